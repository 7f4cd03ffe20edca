/*
 * Base FrameLayout for floating views, with empty hooks that subclasses override to redraw on side
 * or press changes and to handle taps.
 */
package cn.seltazo.assis.floats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class KKFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {}

    open fun clickFloat() {}
}

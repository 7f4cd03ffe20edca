package cn.seltazo.assis.basic.widgets.xview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that stacks its children vertically unless the XML sets `android:orientation`.
 * Subclasses (ChargeFragmentHeader) inflate their content into it.
 */
open class LineLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        if (attrs?.getAttributeValue(ANDROID_NS, "orientation") == null) {
            orientation = VERTICAL
        }
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}

/*
 * A text view whose paint draws fake-bold text; the two shorter constructors delegate to the
 * three-argument one, so every instance sets the flag.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class FakeBoldText : AppCompatTextView {
    constructor(context: Context) : this(context, null, 0)


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.isFakeBoldText = true
    }

}

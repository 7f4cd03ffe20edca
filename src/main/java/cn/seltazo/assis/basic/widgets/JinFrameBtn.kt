/*
 * A frame layout that reads a button type and a corner radius from XML, and keeps the type in step
 * with the selected state.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import cn.seltazo.assis.R

class JinFrameBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var btnType = 0
    private var mRadius = 0f

    companion object {
        const val BTN_TYPE_OUTLINE = 0
        const val BTN_TYPE_FILL = 1
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GFrameBtn)

        //获取属性
        btnType = typedArray.getInt(R.styleable.GFrameBtn_btn_type, btnType)
        // Read in pixels and stored as a float; 0 when the attribute is absent.
        mRadius =
            typedArray.getDimensionPixelSize(R.styleable.GFrameBtn_btn_radius, 0) * 1.0f

        typedArray.recycle()
    }

    override fun setSelected(selected: Boolean) {
        // Selecting always switches to fill and deselecting to outline, overriding the btn_type
        // set in XML.
        btnType = if (selected) {
            BTN_TYPE_FILL
        } else {
            BTN_TYPE_OUTLINE
        }
        super.setSelected(selected)
    }

}

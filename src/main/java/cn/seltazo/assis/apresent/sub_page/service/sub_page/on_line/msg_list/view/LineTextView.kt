package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that tells its listener its line count after each layout that changes it (text set,
 * width changed), e.g. to show an "expand" link only when the text needs more than one line.
 */
class LineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mLineCountChange: ((Int) -> Unit)? = null
    private var mLastLineCount = -1

    fun setLineCountChange(change: ((Int) -> Unit)?) {
        mLineCountChange = change
        // A new listener hears the current count once the text is laid out.
        mLastLineCount = -1
        if (layout != null) notifyLineCount()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        notifyLineCount()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The new layout is made on the next pass; count the lines after it.
        post { notifyLineCount() }
    }

    private fun notifyLineCount() {
        if (layout == null) return
        val count = lineCount
        if (count != mLastLineCount) {
            mLastLineCount = count
            mLineCountChange?.invoke(count)
        }
    }
}

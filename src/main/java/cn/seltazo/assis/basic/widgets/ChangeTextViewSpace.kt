/*
 * Horizontal LinearLayout that shows a label taken from XML attributes. A text made only of CJK
 * ideographs is spread out, one character per TextView, with spacer views between them; any other
 * text is shown whole in one TextView with the suffix appended. The init block reads the text, an
 * end suffix and the two spacing flags, then builds every child once, and nothing here rebuilds
 * them later. Each TextView is created with this layout's own attributes, so text styling set on
 * this view carries over to them.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.seltazo.assis.R
import com.blankj.utilcode.util.SizeUtils

class ChangeTextViewSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var mTextViewTxt: String = ""
    private var mTextViewEndTxt: String = ""
    private var mMiddleTab: Boolean = false
    private var mSpaceRound: Boolean = false

    init {
        this.orientation = HORIZONTAL
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace)
        mTextViewTxt = attributes.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
        mTextViewEndTxt =
            attributes.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
        mMiddleTab = attributes.getBoolean(R.styleable.ChangeTextViewSpace_mTextMiddleTab, false)
        mSpaceRound = attributes.getBoolean(R.styleable.ChangeTextViewSpace_mTextSpaceRound, false)
        attributes.recycle()
        applySpacing(context, attrs)
    }


    private fun applySpacing(context: Context, attrs: AttributeSet?) {
        // Empty text leaves the layout without children.
        if (mTextViewTxt.isEmpty()) return
        if (checkIfChineseOnly(mTextViewTxt)) {
            if (mSpaceRound) {
                addView(View(context), LayoutParams(SizeUtils.dp2px(12F), 1))
            }
            // One TextView per character, separated by spacer views
            for (index in 0..mTextViewTxt.length - 1) {
                val view = TextView(context, attrs)
                // Only the last character carries the end suffix, so the suffix stays attached to
                // the text.
                if (index == mTextViewTxt.length - 1) {
                    val stringBuffer = StringBuilder(mTextViewTxt[index].toString())
                    stringBuffer.append(mTextViewEndTxt)
                    view.text = stringBuffer
                } else {
                    view.text = mTextViewTxt[index].toString()
                }
                addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                // With either flag, every character is followed by a fixed 12dp gap, but the last
                // one under mSpaceRound, whose closing gap follows below. Otherwise zero-width,
                // weight-1 spacers between characters spread them across the full width.
                if (mMiddleTab && !mSpaceRound || mSpaceRound && index != mTextViewTxt.length - 1) {
                    addView(View(context), LayoutParams(SizeUtils.dp2px(12F), 1))
                } else {
                    if (index != mTextViewTxt.length - 1) {
                        addView(View(context), LayoutParams(0, 1, 1F))
                    }
                }
            }
            if (mSpaceRound) {
                addView(View(context), LayoutParams(SizeUtils.dp2px(12F), 1))
            }
        } else {
            val view = TextView(context, attrs)
            val stringBuffer = StringBuilder(mTextViewTxt)
            stringBuffer.append(mTextViewEndTxt)
            view.text = stringBuffer
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun isEnglish(charaString: String): Boolean {
        var count = 0
        val x = charaString.toCharArray()
        for (c in x) {
            if (c.isLetter()) count++
        }
        return count > x.size / 2
    }

    /**
     * True only for a non-empty string whose every character lies in U+4E00 to U+9FA5. Spaces,
     * digits, punctuation or Latin letters send the text down the single-TextView path.
     */
    private fun checkIfChineseOnly(inputStr: String): Boolean =
        inputStr.matches("^[\\u4e00-\\u9fa5]+$".toRegex())


}

package cn.seltazo.assis.basic.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Spannable text styled by chained calls: first(part) selects the first occurrence of part, and
 * the calls after it style that range, e.g.
 * JssSpannableString(ctx, "Pay 9.99").first("9.99").bold().textColor(R.color.cs_line).
 * When part does not occur (or is empty) nothing is selected and the style calls do nothing.
 */
class JssSpannableString(private val context: Context, source: CharSequence) : SpannableString(source) {

    private var mStart = 0
    private var mEnd = 0

    fun first(part: String): JssSpannableString {
        val index = if (part.isEmpty()) -1 else toString().indexOf(part)
        if (index >= 0) {
            mStart = index
            mEnd = index + part.length
        } else {
            mStart = 0
            mEnd = 0
        }
        return this
    }

    fun bold(): JssSpannableString {
        setRangeSpan(StyleSpan(Typeface.BOLD))
        return this
    }

    fun textColor(@ColorRes colorRes: Int): JssSpannableString {
        setRangeSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)))
        return this
    }

    /**
     * Makes the selected range a link in the given colour, without underline; tapping it runs
     * action. The TextView gets a link movement method so the tap reaches the span.
     */
    fun onClick(textView: TextView, @ColorRes colorRes: Int, action: () -> Unit): JssSpannableString {
        val color = ContextCompat.getColor(context, colorRes)
        setRangeSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                action()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        })
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        return this
    }

    private fun setRangeSpan(span: Any) {
        if (mEnd > mStart) {
            setSpan(span, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

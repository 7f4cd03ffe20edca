/*
 * Floating notice that inflates a layout with a text field and a close button, shows HTML content
 * through setContent, and runs a callback the caller supplies when close is tapped.
 */
package cn.seltazo.assis.floats

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import cn.seltazo.assis.R

@SuppressLint("SetTextI18n")
class KKNoticeFloating @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : KKFloatView(context, attrs, defStyle) {

    private var hintTv: TextView? = null

    init {
        inflate(context, R.layout.main_july_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    fun setContent(mContent: String) {
        hintTv?.text = Html.fromHtml(mContent)
    }

    /**
     * Each call replaces the button's previous listener; a null callback makes taps do nothing.
     */
    fun onCloseView(callbacks: (() -> Unit)?) {
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }

}

// Stand-in for XPopup's ConfirmPopupView: a centred card built in code with a title, a message,
// and a cancel and a confirm button. Confirm calls the OnConfirmListener, then dismisses unless
// the builder's autoDismiss is false; cancel dismisses. Button texts can be changed, and cancel hidden with isHideCancel.
package cn.seltazo.assis.des.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.seltazo.assis.des.xpopup.core.CenterPopupView
import cn.seltazo.assis.des.xpopup.interfaces.OnConfirmListener
import kotlin.math.min

open class ConfirmPopupView(context: Context) : CenterPopupView(context) {

    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var confirmText: CharSequence = context.getString(android.R.string.ok)
    private var cancelText: CharSequence = context.getString(android.R.string.cancel)
    private var confirmListener: OnConfirmListener? = null

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var confirmView: TextView? = null
    private var cancelView: TextView? = null

    /** true hides the cancel button, leaving confirm alone. */
    var isHideCancel = false
        set(value) {
            field = value
            cancelView?.visibility = if (value) View.GONE else View.VISIBLE
        }

    /**
     * Takes no hint argument here, unlike XPopup's setTitleContent(title, content, hint).
     */
    internal fun setTitleContent(title: CharSequence?, content: CharSequence?) {
        this.title = title
        this.content = content
        titleView?.let { bindText(it, title) }
        contentView?.let { bindText(it, content) }
    }

    internal fun setConfirmListener(listener: OnConfirmListener?) {
        confirmListener = listener
    }

    fun setConfirmText(text: CharSequence?): ConfirmPopupView {
        confirmText = text ?: ""
        confirmView?.text = confirmText
        return this
    }

    fun setCancelText(text: CharSequence?): ConfirmPopupView {
        cancelText = text ?: ""
        cancelView?.text = cancelText
        return this
    }

    override fun getMaxWidth(): Int {
        val own = super.getMaxWidth()
        if (own > 0) return own
        val window = resources.displayMetrics.widthPixels
        return min((window * WIDTH_PART).toInt(), dp(MAX_WIDTH_DP))
    }

    /**
     * The card is built in code here, while XPopup's ConfirmPopupView inflates its own confirm
     * layout resource, so that layout and its view ids are not available.
     */
    override fun createImplView(parent: ViewGroup): View {
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(12).toFloat()
            }
            setPadding(dp(20), dp(20), dp(20), dp(8))
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }
        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(Color.parseColor("#222222"))
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            bindText(this, title)
        }
        contentView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.parseColor("#555555"))
            gravity = Gravity.CENTER
            setPadding(0, dp(12), 0, dp(16))
            bindText(this, content)
        }
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        cancelView = button(cancelText, Color.parseColor("#888888")).apply {
            visibility = if (isHideCancel) View.GONE else View.VISIBLE
            // Cancel only dismisses: this stub has no cancel listener, while XPopup's
            // ConfirmPopupView calls its OnCancelListener before dismissing.
            setOnClickListener { dismiss() }
        }
        confirmView = button(confirmText, Color.parseColor("#1A7CF5")).apply {
            setOnClickListener {
                confirmListener?.onConfirm()
                if (popupInfo.autoDismiss) dismiss()
            }
        }
        buttons.addView(cancelView, LinearLayout.LayoutParams(0, dp(44), 1f))
        buttons.addView(confirmView, LinearLayout.LayoutParams(0, dp(44), 1f))
        card.addView(titleView)
        card.addView(contentView)
        card.addView(buttons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return card
    }

    private fun button(text: CharSequence, color: Int) = TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(color)
        gravity = Gravity.CENTER
    }

    private fun bindText(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private companion object {
        const val WIDTH_PART = 0.8f
        const val MAX_WIDTH_DP = 320
    }
}

/*
 * Shows the privacy agreement as a centred popup. Its text joins the server-supplied protocol to a
 * localised tip, and part of that tip links to the privacy policy page. Agreeing sets isAgree and
 * closes the popup, while refusing swaps to a second layout and keeps it open. Every dismissal
 * calls hideSysUI.
 */
package cn.seltazo.assis.auth

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.jin_setting.JinApi
import cn.seltazo.assis.basic.utils.JssSpannableString
import cn.seltazo.assis.basic.utils.hideSysUI
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView

/**
 *  隐私协议弹窗
 */
class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * 是否同意隐私协议
     */
    var isAgree = false

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        for (id in intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        val messageTextView = findViewById<TextView>(R.id.tv_message_content)
        // Without LinkMovementMethod, the clickable span set below would not receive taps.
        messageTextView.setMovementMethod( LinkMovementMethod.getInstance())

        val mApi = ArenTry.getConfigurator().gameApiUrl
        // A missing API config or protocol leaves an empty prefix. Each two-character backslash-n
        // sequence from the server becomes a real line break, so "A", backslash-n, "B" shows A and
        // B on two lines.
        var protocol = mApi?.protocol ?: ""
        if (protocol.isNotEmpty()){
            protocol = protocol.replace("\\n","\n")
        }
        val context = ArenTry.getContext()

        val tip_2 = context.getString(R.string.login_tip_2)
        val tip_1 = context.getString(R.string.str_login_alert_dialog_content, tip_2)
        // tip_1 is bolded, and tip_2 is coloured and made clickable. A tap opens the page from
        // JinApi.policyIdeal in WebViewActivityJin under the privacy policy title, with an empty
        // third argument.
        messageTextView.text = JssSpannableString(getContext(), protocol + tip_1)
            .first(tip_1).bold().first(tip_2).textColor(R.color.cs_line).onClick(messageTextView, R.color.cs_line){
                val showTitle = ArenTry.getContext().getString(R.string.str_privacy_policy)
                val webPage = JinApi.policyIdeal()
                WebViewActivityJin.entry(ArenTry.getContext(), showTitle, "", webPage)
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                // Refusing leaves the dialog open on its second layout (the hint that agreeing is
                // needed); callers read isAgree as false.
                isAgree = false
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    override fun getMaxWidth(): Int {
        // Caps the popup at 60% of the screen width, so a screen 1920 px wide gives 1152 px.
        return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }
}

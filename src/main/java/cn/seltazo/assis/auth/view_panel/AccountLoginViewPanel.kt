/*
 * Drives the account-and-password login screen inside a panel. initView finds the fields, may
 * prefill the account from the first saved user, and wires the click listeners. As text changes,
 * the login button's selected state follows check(). A login click re-runs check(), asks
 * onPolicyAgree, then posts "/login". On success the panel broadcasts that login finished, saves
 * the user, reports it to the app's user-event callback and closes the host Activity. The register
 * and forget links only invoke callbacks set by the host.
 */
package cn.seltazo.assis.auth.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthEventProxy
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.des.xpopup.XPopup

class AccountLoginViewPanel constructor(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var btnLogin: TextView? = null
    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null


    /**
     * Invoked on a register link click; if the host never sets it, the click does nothing.
     */
    var registerAction: (() -> Unit)? = null

    var forgetAction: (() -> Unit)? = null

    /**
     * Login goes ahead unless this returns exactly false, so when it is null the request is sent
     * with no policy check.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)
        // Prefill the account field with the most recent saved user
        if (mContext is AuthEventProxy && (mContext as AuthEventProxy).isAuthLogin()) {
            val accountList = AuthInfo.getAccountList()
            if (accountList.isNotEmpty()) {
                // Only the first saved account is used, and a null user name puts empty text in
                // the field.
                loginAccount?.setText(accountList[0].user ?: "")
            }
        }
        // Both fields recompute the same check so the button's look tracks the two values
        // together; the selected state is only visual.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        val ids = intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        )
        // One listener serves all four views, and onClick tells them apart by id.
        for (i in ids) {
            mContentView?.findViewById<View>(i)?.setOnClickListener(this)
        }
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun getLayoutId(): Int = R.layout.main_account_v2_login_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // Keeps the superclass params but centres the panel and stretches it to the parent's
        // width.
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid rejects quick repeat clicks on the same view, so rapid
                // taps open one popup rather than a stack.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.ll_forget -> {
                forgetAction?.invoke()
            }
            R.id.ll_register -> {
                registerAction?.invoke()
            }
            R.id.btn_login -> {
                // The button stays clickable while unselected, so the fields are checked again
                // here before any request.
                if (check()) {
                    onLogin()
                }
            }
        }
    }


    private fun showContactSever() {
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext)).show()

    }


    /**
     * True only when both fields are non-empty; a password "a" with an empty account gives false,
     * and a space counts as input.
     */
    private fun check(): Boolean {
        val pass = loginPass?.textString ?: ""
        if (pass.isNotEmpty()) {
            val account = loginAccount?.textString ?: ""
            if (account.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    private fun onLogin() {
        // A null callback yields null, not false, so the request still proceeds.
        if (onPolicyAgree?.invoke() == false) {
            return
        }
        // The raw field text goes out as "user" and "pass", and the reply is parsed into AuthUser.
        HttpHelper.newInstance().url("/login")
            .addParam("user", loginAccount?.textString ?: "")
            .addParam("pass", loginPass?.textString ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { res ->
                res.success {
                    onLogInUser(it)
                }
                res.failure {
                    // Shows the server's failure message as it comes back.
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        ArenTry.getContext().getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }


    /**
     * The steps run in order: broadcast, save, notify, finish. mContext must be an Activity, or
     * the final cast throws.
     */
    fun onLogInUser(response: AuthUser) {
        LocalBroadcastManager.getInstance(ArenTry.getContext())
            .sendBroadcast(Intent(ArenTry.getContext(), AuthFinishReceiver::class.java).also {
                it.action = AuthFinishReceiver.ACTION_LOGIN_FINISH
                it.putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
            })
        AuthInfo.saveLogInUser(response)
        ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()

    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Shows the panel at once with no animation, and the previous panel is not used.
        mContentView?.visibility = View.VISIBLE
    }

}

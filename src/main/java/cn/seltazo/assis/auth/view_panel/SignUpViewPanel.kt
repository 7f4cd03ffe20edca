/*
 * Builds a full-screen sign-up panel that reads an account, a password and its confirmation,
 * checks them locally and posts them with the install channel to the register endpoint. A reply
 * parsed as AuthUser goes to onLogInUser, which broadcasts login completion, stores the user,
 * passes it as JSON to the user-event callback and removes the panels. The agreement checkbox is
 * seeded through onDealInit, which must be called before initView for the checkbox to show that
 * value. Its final state goes back through the callback whenever removeFromParent runs. Policy and
 * service links open a web panel on top of this one.
 */
package cn.seltazo.assis.auth.view_panel

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAnim
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.jin_setting.JinApi
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.utils.ChannelUtil

class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    
    /**
     * Receives the agreement state the user left when this panel is removed, so the caller can
     * keep its own checkbox in sync.
     */
    private var onDealChange: ((isChecked: Boolean) -> Unit)? = null
    
    /**
     * Seed value for the checkbox, also reported on removal if the checkbox view was never found.
     */
    private var isCheckBoxChecked = false
    /**
     * Returns this so it can be chained straight after the constructor.
     */
    fun onDealInit(isCheckBoxChecked: Boolean, onDealChange: ((isChecked: Boolean) -> Unit)?): SignUpViewPanel {
        this.isCheckBoxChecked = isCheckBoxChecked
        this.onDealChange = onDealChange
        return this
    }
    
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null
    
    
    /**
     * Left empty; the exit animation runs in onRemove instead.
     */
    override fun exitAnim() {
    }
    
    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.isChecked = isCheckBoxChecked
        
        mContentView?.findViewById<View>(R.id.cs_page_back)?.setOnClickListener(this)
        mContentView?.findViewById<View>(R.id.cs_login)?.setOnClickListener(this)
        mContentView?.findViewById<View>(R.id.btn_tip)?.setOnClickListener(this)
        mContentView?.findViewById<View>(R.id.tv_server)?.setOnClickListener(this)
        mContentView?.findViewById<View>(R.id.tv_policy)?.setOnClickListener(this)
    }
    
    override fun getLayoutId(): Int {
        return R.layout.main_register_account_v2_view_holder
    }
    
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
    
    /**
     * Only the three link buttons are debounced, so quick repeated taps don't stack several web
     * panels; btn_tip and tv_policy both open the policy page.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(view))
                    onPolicy()
            }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(view))
                    onServer()
            }
            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(view))
                    onPolicy()
            }
        }
    }
    
    private fun onRegister() {
        val account = mAccountTv?.textString ?: ""
        val pass = mPassTv?.textString ?: ""
        val confirmPass = mConfirmPassTv?.textString ?: ""
        
        
        // A missing checkbox counts as agreed, so a null view skips the agreement check rather
        // than blocking sign-up.
        val isChecked = mCheckbox?.isChecked ?: true
        if (!isChecked) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }
        // Checks run in order (agreement, emptiness, match) and only the first failure is shown;
        // an empty confirmation with a non-empty password falls through to the mismatch message.
        if (account.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(mContext, ArenTry.getContext().getString(R.string.str_name_or_password_not_null_hint))
            return
        }
        if (confirmPass != pass) {
            ToastView.toastInfo(mContext, ArenTry.getContext().getString(R.string.str_password_unequal_hint))
            return
        }
        // A null channel is sent as an empty inv value.
        val channel = ChannelUtil.getChannel(mContext)
        HttpHelper.newInstance().url("/register")
            .addParam("user", account)
            .addParam("pass", pass)
            .addParam("verify", confirmPass)
            .addParam("inv", channel ?: "")
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                // Failure shows the message from the error, while cancel shows the generic
                // network-exception text.
                resultCall.failure { error ->
                    ToastView.toastInfo(ArenTry.getContext(), error.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_network_connection_exception))
                }
            }
    }
    
    private fun onPolicy() {
        // The web panel shares this panel's parent and is added relative to the current content
        // view.
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(JinApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }
    
    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(JinApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }
    
    
    /**
     * Broadcasts completion, saves the user through AuthInfo, shows the success toast, passes the
     * user as JSON to the user-event callback and finally calls removeAllFromParent.
     */
    internal fun onLogInUser(response: AuthUser) {
        //发送登录完成广播
        LocalBroadcastManager.getInstance(ArenTry.getContext()).sendBroadcast(
            Intent(ArenTry.getContext(), AuthFinishReceiver::class.java).apply {
                action = AuthFinishReceiver.ACTION_LOGIN_FINISH
                putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
            }
        )
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, ArenTry.getContext().getString(R.string.str_register_success))
        ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }
    
    override fun removeFromParent() {
        super.removeFromParent()
        // Prefers the live checkbox state, and falls back to the seed only when the checkbox is
        // null.
        onDealChange?.invoke(mCheckbox?.isChecked ?: isCheckBoxChecked)
    }
    
    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }
    
    override fun onRemove() {
        // super.onRemove is called only inside the lambda handed to AuthAnim.exitAnim, not
        // directly here.
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}

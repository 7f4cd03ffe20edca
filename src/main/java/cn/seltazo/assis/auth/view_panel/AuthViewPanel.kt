/*
 * Builds a login screen panel that lets the user sign in with a phone code, an account and
 * password, or a third-party provider. initView finds the views and wires the click listeners. It
 * also builds the phone and account sub-panels and syncs the ViewSwitcher with the checked radio
 * button. Every sign-in path is gated by the policy checkbox. Third-party buttons also pass
 * through the first-launch consent dialog in onBeforeLogin. The provider SDK then returns AuthData
 * to onSuccessData, which posts it to the server. On a successful response, onLogInUser broadcasts
 * completion, saves the user and finishes the hosting Activity.
 */
package cn.seltazo.assis.auth.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAlertDialog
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
import cn.seltazo.assis.basic.utils.otherlogin.AuthData
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback
import cn.seltazo.assis.utils.ChannelUtil
import cn.seltazo.assis.utils.HttpImpl
import cn.seltazo.assis.utils.third_auth.FaceBookSdkManager
import cn.seltazo.assis.utils.third_auth.GoogleSdkManager
import cn.seltazo.assis.utils.third_auth.LineSdkManager
import cn.seltazo.assis.utils.third_auth.SevenPlayTwitterManager
import cn.seltazo.assis.utils.third_auth.tiktok.TiktokManager

class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {


    // 用于记住上一个选中的按钮显示的是第几个layout值（适用于滑动切换，根据id显示时无需使用）
    private var showIndex = 0

    /**
     * Phone verification-code sub-panel, created only when the layout contains mMobileLayout.
     */
    private var mMobileLogin: MobileAuthViewPanel? = null

    /**
     * Policy agreement checkbox, read by every login path and by the sign-up panel as the shared
     * consent state.
     */
    private var mCheckbox: CheckBox? = null

    /**
     * Account and password sub-panel, created only when the layout contains mAccountLayout.
     */
    private var mAccount: AccountLoginViewPanel? = null

    /**
     * Holds the phone and account layouts in the same order as the radio buttons in mLogin, so
     * showLayer can map a radio position to a child index.
     */
    private var mViewSwitcher: ViewSwitcher? = null

    /**
     * RadioGroup whose checked position chooses the visible login layout.
     */
    private var mLogin: RadioGroup? = null

    private var mLoginFl: FrameLayout? = null

    /**
     * Released by onUnRegisterForSignInResult whenever the panel is removed.
     */
    private var mSignInLauncher: ActivityResultLauncher<String>? = null


    override fun getLayoutId(): Int {
        return R.layout.main_july_login
    }

    override fun initView() {
        // initListener must run after these lookups, and showLayer must run after the sub-panels
        // exist, because both read this view tree.
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        initListener()

        //手机验证码登录
        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(mContext, it).apply {
                // The sub-panel calls this before logging in and proceeds only on true. A null
                // checkbox counts as not agreed here, unlike in onBeforeLogin.
                onPolicyAgree = {
                    val isSuccess = mCheckbox?.isChecked == true
                    if (!isSuccess) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                    }
                    isSuccess
                }
            }
            // Inside let, this refers to the AuthViewPanel, so the phone panel is attached as a
            // child of this panel.
            mMobileLogin?.addToParent(this)
        }
        //账号密码登录
        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(mContext, it).apply {
                addToParent(this@AuthViewPanel)
                onPolicyAgree = {
                    val isSuccess = mCheckbox?.isChecked == true
                    if (!isSuccess) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                    }
                    isSuccess
                }
                // Sign-up and forgot-password panels open over this panel's content view rather
                // than replacing it.
                registerAction = {
                    onRegister()
                }

                forgetAction = {
                    onForget()
                }
            }

        }

        // Syncs the switcher with the initial checked state. The listener is attached afterwards,
        // so this first sync does not clear the input fields.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)

    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onRegister() {
        // Seeds the sign-up panel with the current agreement state, and its callback writes any
        // change back so both screens show the same consent.
        SignUpViewPanel(mContext, mParentView).onDealInit(mCheckbox?.isChecked ?: false){ isSelect->
            mCheckbox?.isChecked = isSelect
        }.addToParent(mContentView)
    }

    /**
     * Switching tabs clears the typed input in both sub-panels, so half-entered credentials do not
     * linger on the hidden layout.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /*
      具体切换哪个layout根据被选中的RadioButton所在当前RadioGroup中的位置。这种方式只适用于RadioButton顺序排列的情况，
     */
    private fun showLayer() {
        // 获取RadioGroup 对象
        val radioGroup = mLogin
        if (radioGroup != null) {
            // 判断哪个RadioButton被选中，取得该RadioButton所在的位置
            var index = 0
            // Non-RadioButton children still advance the index, so layout order must match child
            // order, separators included.
            val total = radioGroup.childCount
            if (total > 0) {
                do {
                    val view = radioGroup.getChildAt(index)
                    if (view is RadioButton) {
                        if (view.isChecked) {
                            break
                        }
                    }
                    index++
                } while (index < total)
            }
            // 没有选中的RadioButton时显示第一个
            if (index == total) {
                index = 0
            }
            // Example: with showIndex 0 and the second button checked, index is 1, so the
            // difference is 1 and showNext plays the forward switch. Moving back from 1 to 0 gives
            // -1 and showPrevious. A larger jump sets displayedChild directly.
            if (index - showIndex == 1) {
                mViewSwitcher?.showNext()
            } else if (index - showIndex == -1) {
                mViewSwitcher?.showPrevious()
            } else if (index - showIndex != 0) { // 其他情况

                mViewSwitcher?.displayedChild = index
            }
            // Remembered so the next change can compute the relative step.
            showIndex = index
        }
    }

    private fun initListener() {
        // Read once per initListener call, so later config changes do not re-show or re-hide the
        // buttons.
        val isTourist = ArenTry.getConfigurator().gameConfig?.isTouristAllowed() == true
        // These are exactly the ids handled in onClick. A view left out of this list never gets
        // the click listener.
        intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon
        ).forEach { id ->
            val view = mContentView?.findViewById<View>(id)
            view?.setOnClickListener(this)
            // Listeners are attached before hiding. The Google channel hides the Facebook, Twitter
            // and Line icons, and non-tourist configs hide "other login". A null gameConfig
            // counts as non-tourist.
            if (HttpImpl.getInstance().isGoogleChannel() && googleChannelHiddenIds().contains(id) && view != null) {
               view.visibility = View.GONE
            }
            if (!isTourist && touristOnlyIds().contains(id) && view != null) {
                view.visibility = View.GONE
            }
        }

    }

    private fun touristOnlyIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.tv_other_login
        )
    }


    private fun googleChannelHiddenIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon
        )
    }


    /**
     * Stretches the panel to fill its parent instead of using the base size.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Quick login ignores the checkbox but still goes through the first-launch consent
            // dialog.
            R.id.tv_other_login -> onBeforeLogin(true) { showFastLoginDialog() }
            R.id.google_icon -> onBeforeLogin(false) { onSignByGoogle((v!!).id) }
            // Debounced so rapid taps do not stack duplicate web panels.
            R.id.btn_tip, R.id.tv_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            R.id.facebook_icon -> onBeforeLogin(false) { onFacebookLogIn() }
            R.id.line_icon -> onBeforeLogin(false) { onLineLogIn() }
            R.id.twitter_icon -> onBeforeLogin(false) { onTwitterLogIn() }
            R.id.tiktok_icon -> onBeforeLogin(false) { enterTiktok() }
        }
    }


    private fun onTwitterLogIn() {
        // Casts the context to Activity, so this panel requires an Activity context. The same
        // holds for TikTok login and for onLogInUser.
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }

            })
    }

    private fun enterTiktok() {
        TiktokManager.getInstance()
            .logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(authData: AuthData) {
                    onSuccessData(authData)
                }

            })
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(JinApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(JinApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }


    /**
     * Both removal paths release the sign-in launcher and null it, so repeated removal calls are
     * harmless.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }


    private fun onUnRegisterForSignInResult() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }


    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSignByGoogle(id: Int) {
        // Unlike the sub-panel check, a missing checkbox counts as agreed here because only an
        // explicit false blocks.
        val isSuccess = mCheckbox?.isChecked != false

        if (isSuccess == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }

        // The SDK callback hands the provider's AuthData to the shared server login.
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSuccessData(authData: AuthData) {


        // Exchanges third-party identity for an app user. A null channel is sent as an empty
        // string.
        HttpHelper.newInstance()
            .url("/loginthird")
            .addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType)
            .addParam("nickname", authData.mNickName)
            .post(mContext, ClazzParse(AuthUser::class.java)) { res ->
                res.success {
                    // The server result is tagged with the provider type before saving, so the
                    // stored user records how it signed in.
                    it.mLogInType = authData.mType
                    onLogInUser(it)
                }

                res.failure {
                    // Failures show the server's message. Cancel is treated as a network problem
                    // and shows a generic connection-error text.
                    ToastView.toastInfo(ArenTry.getContext(), it.msg)
                }

                res.cancel {
                    ToastView.toastInfo(
                        ArenTry.getContext(),
                        ArenTry.getContext()
                            .getString(R.string.str_network_connection_exception)
                    )
                }
            }

    }


    /**
     * Runs unit only when consent allows. If the checkbox is unchecked and ignorebox is false, it
     * shows a toast. On first launch it shows the consent dialog first. Otherwise it runs unit
     * immediately.
     */
    private fun onBeforeLogin(ignorebox: Boolean = false, unit: (() -> Unit)?) {
        if (mCheckbox?.isChecked == false && !ignorebox) {
            ToastView.toastInfo(
                ArenTry.getContext(),
                ArenTry.getContext().getResources().getString(R.string.tip)
            )
        } else if (ArenTry.getConfigurator().isFirstLaunched) {
            val authAlertDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext).hasStatusBar(false).hasNavigationBar(false).setPopupCallback(
                object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Dismissing without agreeing skips the action and keeps the first-launch
                        // flag set, so the dialog returns on the next attempt.
                        if (authAlertDialog.isAgree) {
                            ArenTry.getConfigurator().firstLaunched(false)
                            unit?.invoke()
                        }
                    }
                }
            ).hasBlurBg(true).asCustom(authAlertDialog).show()
        } else {
            unit?.invoke()
        }
    }


    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext, mParentView).apply {
            // Checking the account radio fires onCheckedChanged, which switches to the account
            // layout and clears both forms.
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
        }.addToParent(mContentView)
    }


    /**
     * Public so the sub-panels can finish login the same way. The broadcast goes out first, then
     * the user is saved, the form is hidden, the user event receives the JSON, and the Activity
     * closes.
     */
    fun onLogInUser(authUser: AuthUser?) {
        LocalBroadcastManager.getInstance(ArenTry.getContext())
            .sendBroadcast(Intent(ArenTry.getContext(), AuthFinishReceiver::class.java).apply {
                action = AuthFinishReceiver.ACTION_LOGIN_FINISH
                putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
            })

        AuthInfo.saveLogInUser(authUser)
        ToastView.toastInfo(mContext, mContext.getString(R.string.str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        (mContext as Activity).finish()
    }

    /**
     * Left empty. The exit animation runs in onRemove instead.
     */
    override fun exitAnim() {

    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }


    /**
     * Actual removal is deferred to the animation's completion callback, so the panel stays
     * attached until the exit animation ends.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    private fun logInByBoxLogin(id: Int) {

    }
}

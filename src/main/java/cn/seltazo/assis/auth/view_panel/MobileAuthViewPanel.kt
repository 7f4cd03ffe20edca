/*
 * A phone-number login panel: the user enters a number and an SMS code, and a successful login
 * closes the hosting Activity. The code button validates the number, then posts to /sms. The
 * reply's "time" value starts a countdown on the shared timer, which disables the button until
 * onTheEnd re-enables it. The next button validates the number and asks onPolicyAgree, then checks
 * the code and posts to /mobile. A success goes to onLogInUser, which broadcasts, saves and
 * notifies before finishing. The selected country code is shared state: it sets the validation
 * rule and the area parameter of both requests.
 */
package cn.seltazo.assis.auth.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.aweb.view_holder.KKV2WebViewViewPanel
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.timer.EndTimerListener
import cn.seltazo.assis.basic.utils.timer.ITimerListener
import cn.seltazo.assis.basic.utils.timer.TimerDelegate
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.enums.PopupPosition
import cn.seltazo.assis.utils.ChannelUtil
import cn.seltazo.assis.utils.KKUtil
import cn.seltazo.assis.utils.country_code.CountryCodePanelPop
import cn.seltazo.assis.utils.country_code.CountryCodingV2

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    /**
     * Login continues only when this returns true. A null value counts as not agreed, so no login
     * request is sent until a caller assigns it.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    private var mAuthCode: EditTextWithDelete? = null
    private var mobileTv: EditTextWithDelete? = null
    private var authCodeBtn: Button? = null

    private var verifyNext: TextView? = null

    //国家代码
    private var tvCountryCode: TextView? = null
    private var mInputMobileFrame:View? = null
    /**
     * Replaced by the country popup's callback. It decides which rule checkMobile applies and
     * supplies sms_area to both requests.
     */
    private var mCurrentCountryCode : CountryCodingV2
    /**
     * One timer instance is reused for every countdown. startTimer starts it, while clear,
     * removeFromParent and removeAllFromParent stop it.
     */
    private val mJsTimer = TimerDelegate.newInstance()

    init {
        mCurrentCountryCode = KKUtil.createCurrentCountryCode()
    }

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        authCodeBtn = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)

        //国家代码
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.onCode

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both listeners compute the same condition, so whichever field changes, the next button
        // is selected only while both are non-empty. For example, a typed number with an empty
        // code gives false.
        mAuthCode?.setOnAfterTextChanged {
            val result = mobileTv?.textString?.isNotEmpty() == true &&
                    mAuthCode?.textString?.isNotEmpty() == true
            verifyNext?.isSelected = result
        }
        mobileTv?.setOnAfterTextChanged {
            val result = mobileTv?.textString?.isNotEmpty() == true &&
                    mAuthCode?.textString?.isNotEmpty() == true
            verifyNext?.isSelected = result
        }
        // One listener serves all four views, and onClick dispatches on the view id.
        val ids = intArrayOf(R.id.contact_sever, R.id.txt_mobile_verify_next,
            R.id.mCountryCode, R.id.btn_mobile_reg_code)
        ids.forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId() = R.layout.main_mobile_v2_login_view_holder

    /**
     * Stops any running countdown and makes the code button clickable again before emptying both
     * inputs.
     */
    fun clear() {
        stopTimer()
        authCodeBtn?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun layoutParams() = super.layoutParams().apply {
        gravity = Gravity.CENTER
        width = FrameLayout.LayoutParams.MATCH_PARENT
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Debouncing keeps rapid taps from opening several contact popups.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.mCountryCode -> {
                showCountryCode(v)
            }

            R.id.txt_mobile_verify_next -> {
                // The policy callback is consulted only after the number passes. The code itself
                // is checked afterwards, inside onLogIn.
                if (checkMobile() && checkMobile()) {
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()
                    }
                }
            }

            R.id.btn_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()
                }
            }

            else -> {

            }
        }
    }

    private fun showContactSever() {
        XPopup.Builder(mContext)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ContactSeverPop(mContext))
            .show()
    }

    /**
     * Shows a toast for each failure and returns false, so callers just stop.
     */
    private fun checkMobile(): Boolean {
        var isMobile = true
        val mobile = mobileTv?.textString ?: ""
        // For the China region, the number must match the exact mobile regex. Any other region
        // only requires a non-empty value. For example, "12345" fails under China but passes
        // elsewhere.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            isMobile = RegexUtils.isMobileExact(mobile)
            if (!isMobile) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint))
            }
        } else if (mobile.isEmpty()) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint_1))
            isMobile = false
        }
        return isMobile
    }

    private fun checkAuthCode(): Boolean {
        val mCodeName = mAuthCode?.textString ?: ""
        var check = true
        if (TextUtils.isEmpty(mCodeName)) {
            ToastView.toastInfo(
                mContext, ArenTry.getContext()
                    .getString(R.string.str_enter_verification_code_alert)
            )
            check = false
        }
        return check
    }

    private fun onLogIn() {
        // Only emptiness is checked here, and no format rule applies to the code.
        if (!checkAuthCode()) {
            return
        }
        onRegister()
    }

    //验证码注册、登录
    private fun onRegister() {
        val mCode = mAuthCode?.textString ?: ""
        val mobileValue = mobileTv?.textString ?: ""
        // Sends the number and code, the numeric area code as a string, and the channel or an
        // empty string. The reply is parsed into an AuthUser.
        HttpHelper.newInstance()
            .url("/mobile")
            .addParam("user", mobileValue)
            .addParam("code", mCode)
            .addParam("sms_area", mCurrentCountryCode.code.toString())
            .addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
            .post(
                mContext,
                ClazzParse(AuthUser::class.java)
            ) { res ->
                res.success {
                    // A parsed user completes the login through onLogInUser. Failures and
                    // cancellations only show a toast, which leaves the inputs for another try.
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        ArenTry.getContext()
                            .getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }

    /// 登录回调，并退出界面
    fun onLogInUser(mAuthUser: AuthUser) {
        // Other components are told through a local broadcast before the user is saved, the user
        // event receives the user as JSON, and the Activity finishes last. The cast requires
        // mContext to be an Activity.
        LocalBroadcastManager.getInstance(ArenTry.getContext())
            .sendBroadcast(Intent(ArenTry.getContext(), AuthFinishReceiver::class.java).apply {
                action = AuthFinishReceiver.ACTION_LOGIN_FINISH
                putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
            })
        AuthInfo.saveLogInUser(mAuthUser)
        ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(mAuthUser))
        (mContext as Activity).finish()
    }


    private fun onWeb(mTitle: String, mAddress: String) {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(mAddress)
            .setTitleTxt(mTitle)
            .addToParent(mContentView)
    }

    //验证码获取
    private fun onVerify() {
        val mobileValue = mobileTv?.textString ?: ""
        // Unlike /mobile, this request sends onCode as the area value.
        HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", mobileValue)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .postString(mContext) { resultCall ->
                resultCall.successRaw {
                    // Parsing errors are caught and shown as a connection toast. Because
                    // onVerifyPars throws before disabling the button, the button stays clickable
                    // in that case.
                    try {
                        onVerifyPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            ArenTry.getContext()
                                .getString(R.string.str_network_connection_exception)
                        )
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.str_network_connection_exception)
                    )
                }
            }
    }

    //验证码发送成功手解析
    @Throws(JSONException::class)
    fun onVerifyPars(mJson: String) {
        // Falls back to the integer resource when "time" is absent. For example, {"time":60} gives
        // 60, while {} gives the resource value.
        val mTime = JSONObject(mJson).optInt(
            "time",
            ArenTry.getContext().resources.getInteger(R.integer.base_waiting_time)
        ).toLong()
        // Disabled before the countdown starts. Only onTheEnd or clear make it clickable again.
        authCodeBtn?.isClickable = false
        startTimer(mTime)
    }

    private fun startTimer(mTime: Long) {
        // Listeners and settings are applied on every start because the same timer object is
        // reused across requests.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(mTime)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    //展示国家代码选择
    private fun showCountryCode(v: View?) {
        val pop = CountryCodePanelPop(mContext)
        // The popup matches the input frame's width and sits two frame heights below. Both values
        // fall back to 0 if the frame is missing.
        pop.w = mInputMobileFrame?.width ?: 0
        pop.mCurrentCountryCode = mCurrentCountryCode
        pop.anchorHeight = 2*(mInputMobileFrame?.height?:0)
        // Updates both the label and the state, so later checks and requests use the newly picked
        // code.
        pop.callback = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }

    /**
     * Stopping the timer here prevents the countdown from updating the button after the panel is
     * removed.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    /**
     * Same as removeFromParent: the countdown is stopped after removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Only makes the content visible, with no animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Writes the remaining counter value into the button label on each tick.
     */
    override fun onTimer(counter: Long) {
        authCodeBtn?.text = ArenTry.getContext().getString(
            R.string.str_reget_verification_code_count_down,
            counter.toString()
        )
    }

    /**
     * Restores the button for another request once the countdown ends.
     */
    override fun onTheEnd() {
        authCodeBtn?.isClickable = true
        authCodeBtn?.setText(R.string.str_reget)
    }

}

/*
 * Runs a phone-based password reset screen. initView binds the views and sends clicks to onClick,
 * which validates input and then either posts to "/sms" for a verification code or posts the
 * mobile number, code and new password to "/resets". A successful SMS reply goes to
 * onVerifyCodingPars, which swaps the clickable state of the two buttons and starts mJsTimer.
 * onTimer relabels the code button on each tick, and onTheEnd restores the buttons.
 * mCurrentCountryCode is shared by the country picker, the SMS area parameter and the mobile
 * validation rule, and removing the panel stops the timer.
 */
package cn.seltazo.assis.auth.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAnim
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.jin_setting.JinApi
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.timer.EndTimerListener
import cn.seltazo.assis.basic.utils.timer.ITimerListener
import cn.seltazo.assis.basic.utils.timer.TimerDelegate
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.enums.PopupPosition
import cn.seltazo.assis.utils.KKUtil
import cn.seltazo.assis.utils.country_code.CountryCodePanelPop
import cn.seltazo.assis.utils.country_code.CountryCodingV2

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ForgetPassWordViewPanel(context: Context,
                              mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null

    private var authCodeBtn: Button? = null
    private var mLogin: Button? = null

    /**
     * Starts from KKUtil and is replaced only by the picker callback; its locale picks the
     * validation rule and its onCode is sent as sms_area.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null

    private var mCheckbox: CheckBox? = null

    /**
     * One timer per panel, reused for every code request; startTimer sets its listeners again on
     * each start.
     */
    private val mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    override fun initView() {
        mCheckbox = getMContentView()?.findViewById(R.id.checkbox)
        mInputMobileFrame = getMContentView()?.findViewById(R.id.mPwInputMobileFrame)

        tvCountryCode = getMContentView()?.findViewById(R.id.tvCountryCode)

        authCodeBtn = getMContentView()?.findViewById(R.id.cs_auth_code_btn)
        mLogin = getMContentView()?.findViewById(R.id.cs_login)
        mobileTv = getMContentView()?.findViewById(R.id.mobileTv)
        passWordTv = getMContentView()?.findViewById(R.id.ext_pass)
        authCodeTv = getMContentView()?.findViewById(R.id.cs_auth_code)

        tvCountryCode?.text = mCurrentCountryCode.onCode

        val needListenerIds = intArrayOf(R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code_btn,
            R.id.mCountryCode,
            R.id.cs_login)

        // Each id gets this panel as its click listener; an id missing from the layout is skipped
        // by the safe call instead of throwing.
        needListenerIds.forEach { mId -> getMContentView()?.findViewById<View>(mId)?.setOnClickListener(this) }

    }


    override fun getLayoutId(): Int {
        return R.layout.main_forget_pass_word_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The tip and country-code buttons go through DebouncingUtils, so a quick repeat click
            // is ignored; the other buttons act on every click.
            R.id.btn_tip -> if (v != null && DebouncingUtils.isValid(v))
                onPolicy()
            R.id.cs_page_back -> removeFromParent()
            // With && short-circuiting, checkMobile runs only after checkOther passes, so the user
            // sees at most one validation toast per click.
            R.id.cs_login -> if (checkOther() && checkMobile())
                onReset()
            R.id.cs_auth_code_btn -> if (checkMobile())
                requestAuthCode()
            R.id.mCountryCode -> if (v != null && DebouncingUtils.isValid(v))
                showCountryCode(v)
            else -> {
            }
        }
    }

    /**
     * Missing views fall back to empty strings; the outcome is only shown as a toast, and the
     * panel stays open after success.
     */
    private fun onReset() {
        val mobile = mobileTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""
        val password = passWordTv?.textString ?: ""

        HttpHelper
            .newInstance()
            .url("/resets")
            .addParam("user", mobile)
            .addParam("code", code)
            .addParam("pass", password)
            .postString { res ->
                res.successRaw {
                    ToastView.toastInfo(mContext,
                        ArenTry.getContext().getString(R.string.str_reset_password_success_hint))
                }

                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                res.cancel {
                    ToastView.toastInfo(mContext,
                        mContext.getString(R.string.str_network_connection_exception))
                }
            }
    }

    //检查其他数据
    private fun checkOther(): Boolean {

        val pw = passWordTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""

        // Blocks only when the checkbox exists and is unchecked; if the view is absent, null is
        // not equal to false and the check passes.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG)
                .show()
            return false
        }

        // apply returns the Boolean unchanged and adds a toast on false; for example, password
        // "abc" with code "" gives false and shows the hint.
        return (pw.isNotEmpty() && code.isNotEmpty())
            .apply {
                if (!this)
                    ToastView.toastInfo(mContext,
                        ArenTry.getContext().getString(R.string.str_account_or_password_verification_code_not_null_hint))
            }
    }

    private fun checkMobile(): Boolean {
        val mMobile = mobileTv?.textString ?: ""

        // When the selected locale equals Locale.CHINA.country ("CN"), the number must match
        // RegexUtils' exact mobile pattern; for any other country it only has to be non-empty.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            return RegexUtils
                .isMobileExact(mMobile)
                .apply {
                    if (!this)
                        ToastView.toastInfo(mContext, mContext.getString(R.string.str_illegal_phone_number_hint))
                }
        }
        return mMobile.isNotEmpty()
            .apply {
                if (!this)
                    ToastView.toastInfo(mContext,
                        mContext.getString(R.string.str_illegal_phone_number_hint_1))
            }

    }

    /**
     * Sends the number with type "reset" and the current area code; the countdown starts only from
     * the success branch.
     */
    private fun requestAuthCode() {
        val mMobile = mobileTv?.textString ?: ""

        HttpHelper
            .newInstance()
            .url("/sms")
            .addParam("user", mMobile)
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .postString { res ->
                res.successRaw {
                    // A reply that is not valid JSON is caught here and shown as a network error,
                    // so the buttons are not toggled and no countdown starts.
                    try {
                        onVerifyCodingPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext,
                            ArenTry.getContext().getString(R.string.str_network_connection_exception))
                    }
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                res.cancel {
                    ToastView.toastInfo(mContext,
                        mContext.getString(R.string.str_network_connection_exception))
                }
            }

    }

    @Throws(JSONException::class)
    internal fun onVerifyCodingPars(response: String) {
        val obj = JSONObject(response)
        // The code button is disabled before the countdown so no new code can be requested while
        // it runs; the submit button is made clickable only from this point until onTheEnd.
        authCodeBtn?.isClickable = false
        mLogin?.isClickable = true
        // Uses the reply's "time" field when present, else the base_waiting_time resource; for
        // example, {"time":60} passes 60 to startTimer.
        val time = obj.optInt("time",
            ArenTry.getContext().resources.getInteger(R.integer.base_waiting_time))
        startTimer(time.toLong())
    }

    //开始计时
    private fun startTimer(time: Long) {
        // Listeners are attached before startTimer so that ticks and the end event reach this
        // panel.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    private fun showCountryCode(v: View) {
        val pop = CountryCodePanelPop(mContext)
        // Matches the popup width to the mobile input frame; this stays 0 if the frame is null,
        // and the frame's width is 0 if it has not been laid out yet.
        var showWidth = 0

        if (mInputMobileFrame != null) {
            showWidth = mInputMobileFrame?.width ?: 0
        }
        pop.w = showWidth
        pop.mCurrentCountryCode = mCurrentCountryCode
        // Updates both the label and the stored country, so later validation and SMS requests use
        // the new choice.
        pop.callback = { it ->
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }

        // Shown on the right without a shadow or blur background; isDestroyOnDismiss means each
        // click builds a fresh CountryCodePanelPop.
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

    //协议
    private fun onPolicy() {
        //协议
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(JinApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(getMContentView())
    }

    /**
     * Formats the remaining counter into the count-down string resource on every tick.
     */
    override fun onTimer(counter: Long) {
        authCodeBtn
            ?.apply {
                text = ArenTry.getContext().getString(R.string.str_reget_verification_code_count_down,
                    counter.toString())
            }
    }

    /**
     * Reverses onVerifyCodingPars: the code button works again, the submit button stops, and the
     * label changes to the re-get text.
     */
    override fun onTheEnd() {
        authCodeBtn?.isClickable = true
        mLogin?.isClickable = false
        authCodeBtn?.setText(R.string.str_reget)
    }

    /**
     * Stops the timer as well, so ticks no longer update the button of a removed panel.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    /**
     * Same timer stop for the case where every panel is removed at once.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, getMContentView())
    }

    /**
     * Left empty; the exit animation is started from onRemove instead.
     */
    override fun exitAnim() {
    }

    override fun onRemove() {
        // super.onRemove is passed inside the lambda, so the base removal is left to
        // AuthAnim.exitAnim rather than run at once.
        AuthAnim.exitAnim(getMContentView()) {
            super.onRemove()
        }
    }

}

/*
 * Shows a dialog that binds a mobile number to the account in two server steps. The country-code
 * label opens a side panel that replaces the stored country code. The code button checks the
 * number and posts to /sms, and a parsed reply starts a countdown on the single TimerDelegate. The
 * text in both fields decides whether the bind button is enabled, while the countdown's start and
 * end switch which of the two buttons is clickable. The bind button posts the number and code to
 * /bind, and the result reaches the host through isBindOver, which onDismiss also calls with
 * false.
 */
package cn.seltazo.assis.apresent.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.timer.EndTimerListener
import cn.seltazo.assis.basic.utils.timer.ITimerListener
import cn.seltazo.assis.basic.utils.timer.TimerDelegate
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.enums.PopupPosition
import cn.seltazo.assis.utils.KKUtil
import cn.seltazo.assis.utils.country_code.CountryCodePanelPop
import cn.seltazo.assis.utils.country_code.CountryCodingV2

import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * Acts as its own timer listener and end listener, so the countdown drives the code button's label
 * and the switch of clickable buttons directly.
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {
    companion object {
        /**
         * Arguments start as an empty Bundle, and nothing in this dialog reads them.
         */
        fun newInstance() = AccountBandWithMobileDialog().apply {
            arguments = Bundle()
        }
    }

    /**
     * Host callback that gets true after the /bind request succeeds and false each time onDismiss
     * runs.
     */
    var isBindOver: ((succ: Boolean) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(
            STYLE_NO_TITLE,
            R.style.Account_Band_With_Mobile_Dialog
        )
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has been built, so the theme is applied here; a
        // null window is passed on as it is.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.main_july_account_band_with_mobile_pop, container, false)
        return rootView
    }

    private var mobileBanding: Button? = null
    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    private var mobileTvInputFrame: View? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mobileTvInput: EditTextWithDelete? = null
    /**
     * The initial country comes from KKUtil. Its onCode is shown on the label, its code goes to
     * /sms as sms_area, and its locale picks the rule in checkMobile.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // A tap on the root that no child consumes closes the dialog, which also runs onDismiss.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils rejects repeated clicks on the same view within its window, so one
            // quick burst of taps opens one panel or sends one request.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            // The number is checked before any /sms request; a failed check shows its own toast
            // and sends nothing.
            if (DebouncingUtils.isValid(it) && checkMobile()) {
                onVerify()
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }
        // Both watchers run the same test, so the bind button is enabled only while neither field
        // is empty, whichever field changed last; for example, typing a number while the code is
        // empty keeps it disabled.
        mobileTvInput?.getEditor()?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val codeStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobileStr.isNotEmpty() && codeStr.isNotEmpty()
        }
        mAuthCodeInput?.getEditor()?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val codeStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobileStr.isNotEmpty() && codeStr.isNotEmpty()
        }
    }

    /**
     * Sends the number without the country code. On success it shows a toast, reports true to
     * isBindOver and dismisses; a failure shows the server's message, and a cancel shows the
     * network error toast.
     */
    private fun onBanding() {
        val user = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        HttpHelper.newInstance()
            .url("/bind")
            .addParam("user", user)
            .addParam("code", code)
            .postString(requireContext()) { result ->
                result.successRaw {
                    ToastView.toastInfo(
                        ArenTry.getContext(),
                        ArenTry.getContext().getString(R.string.str_binding_success_hint)
                    )
                    val cb = this@AccountBandWithMobileDialog.isBindOver
                    cb?.invoke(true)
                    this@AccountBandWithMobileDialog.dismiss()
                }
                result.failure {
                    ToastView.toastInfo(ArenTry.getContext(), it.msg)
                }
                result.cancel {
                    ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_network_connection_exception))
                }
            }
    }

    private var mType = ""
    /**
     * Asks the server to send a bind code for the number in the chosen area, with type fixed to
     * "bind".
     */
    private fun onVerify() {
        val user = mobileTvInput?.textString ?: ""
        HttpHelper.newInstance()
            .url("/sms")
            .addParam("user", user)
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .postString(requireContext()) { result ->
                result.successRaw {
                    // Any exception from parsing the reply, not only JSONException, becomes the
                    // network error toast.
                    try { onVerifyPars(it) } catch (ex: Exception) {
                        ex.printStackTrace()
                        ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_network_connection_exception))
                    }
                }
                result.failure {
                    ToastView.toastInfo(ArenTry.getContext(), it.msg)
                }
                result.cancel {
                    ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_network_connection_exception))
                }
            }
    }

    /**
     * A missing "time" yields 0 and a missing "type" yields an empty string. Clickability changes
     * after parsing, so JSON that throws leaves both buttons as they were.
     */
    @Throws(JSONException::class)
    internal fun onVerifyPars(response: String) {
            val `object` = JSONObject(response)
        // From here the code button stops responding until the countdown ends and the bind button
        // becomes clickable; whether it is enabled still depends on the text watchers.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
            val time = `object`.optInt("time").toLong()
            mType = `object`.optString("type")
            startTimer(time)
    }

    private fun startTimer(time: Long) {
        // Listeners are attached before startTimer so the ticks and the end reach this dialog; the
        // same delegate is reused for every code request.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private var mJsTimer = TimerDelegate.newInstance()
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * counter is the remaining count from the count-down delegate, put into the re-get label.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = ArenTry.getContext().getString(
            R.string.str_reget_verification_code_count_down, counter.toString()
        )
    }

    /**
     * Reverses the state set in onVerifyPars: the code button can be tapped again, and the bind
     * button stops responding until a new code is requested.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.str_reget)
    }

    /**
     * Returns false and shows a toast when the number fails. For CN the text must pass
     * RegexUtils.isMobileExact; for any other country a non-empty string such as "12345" passes.
     */
    private fun checkMobile(): Boolean {
        var check = true
        val txt = mobileTvInput?.textString ?: ""
        // Locale.CHINA.country is "CN", the country's locale. Only that country gets the exact
        // mobile-number regex. Any other country needs only a non-empty number.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            check = RegexUtils.isMobileExact(txt)
            if (!check) ToastView.toastInfo(
                ArenTry.getContext(), ArenTry.getContext().getString(
                    R.string.str_illegal_phone_number_hint
                )
            )
        }
        else if (txt.isEmpty()){
            check = false
            ToastView.toastInfo(
                ArenTry.getContext(), ArenTry.getContext().getString(
                    R.string.str_illegal_phone_number_hint_1
                )
            )
        }
        return check
    }

    private fun showCountryCode() {
        // A new panel is built on each open, and isDestroyOnDismiss releases it after it closes.
        // Its width follows the number input frame, or 0 when that frame is missing.
        val panelPop = CountryCodePanelPop(requireContext())
        panelPop.w = mobileTvInputFrame?.width ?: 0
        panelPop.mCurrentCountryCode = mCurrentCountryCode
        // The chosen entry replaces both the label and the stored code, so the next /sms request
        // and checkMobile use it.
        panelPop.callback = {
            mCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(requireContext()).hasShadowBg(false).hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(panelPop)
            .show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireActivity throws once the fragment is detached, so hiding the system UI is guarded
        // and cannot stop the steps below.
        try {
            hideSysUI(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stopping the timer keeps its ticks from updating a closed dialog.
        stopTimer()
        isBindOver?.invoke(false)
    }
}

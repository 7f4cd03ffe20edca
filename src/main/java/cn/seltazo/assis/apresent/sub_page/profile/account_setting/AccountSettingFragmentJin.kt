/*
 * Account settings screen that loads the saved nickname and whether a password is set from
 * "/editPwdInfo", then either reveals the save button or shows AccountSettingPop. Saving posts the
 * new nickname and password to "/editAccount" and closes the page on success. When the popup is
 * dismissed, the page either opens password setting or closes itself, depending on the popup's
 * toPwSetting flag. mLoading switches between loading, content and error for the info request
 * only.
 */
package cn.seltazo.assis.apresent.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.profile.password_setting.PasswordSettingFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback

import org.json.JSONObject

class AccountSettingFragmentJin : JinBaseFragmentJin() {
    var mLoading: LoadingLayout? = null

    private var mTitle: String = ""

    /**
     * 所保存的资料姓名
     */
    private var mAccountPri: TextView? = null

    /**
     * 输入新姓名
     */
    private var mInputAccountNew: EditTextWithDelete? = null

    /**
     * 输入密码
     */
    private var mSettingPassWord: EditTextWithDelete? = null

    private  var  mKeep:TextView? =null
    /**
     * 未设置密码时置为 true，页面再次可见时重新请求
     */
    private var reloadPwdInfoOnVisible = false


    companion object {
        fun newInstance(title: String): AccountSettingFragmentJin {
            val args = Bundle()
            val fragment = AccountSettingFragmentJin()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_setting_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "title" key, the title falls back to an empty string, so
        // mNavBack shows no text.
        mTitle = arguments?.getString("title") ?: ""
    }


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val mNavBack = view.findViewById<TextView>(R.id.mNavBack)
        mNavBack.text = mTitle
        mNavBack.setOnClickListener { pop() }
        mLoading = view.findViewById<LoadingLayout>(R.id.mLoading)

        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById(R.id.keep);
        mKeep?.setOnClickListener {
              onKeep();
        }
        // The save button stays hidden until onEditPwdInfo reports that a password is already set.
        mKeep?.visibility = View.GONE;

        requestPwdInfo();
    }

    private fun onKeep(){
        var newName = mInputAccountNew?.textString ?: ""
        var password = mSettingPassWord?.textString ?: ""
        // The nickname is checked before the password, so with both fields empty only the nickname
        // hint is shown, and no request is sent.
        if (newName.isEmpty()){
            ToastView.toastInfo(_mActivity ,ArenTry.getContext().getString(R.string.account_setting_input_account_new))
            return;
        }
        if (password.isEmpty()){
            ToastView.toastInfo(_mActivity ,ArenTry.getContext().getString(R.string.account_setting_input_pass_word))
            return;
        }
        // On success the page toasts and pops back; a failure shows the server's msg, and a cancel
        // is reported as no network.
        HttpHelper.newInstance().url("/editAccount")
                .addParam("pwd", password).addParam("nick" , newName).postString(requireContext()){
            successRaw {
                ToastView.toastInfo(_mActivity ,ArenTry.getContext().getString(R.string.account_setting_succeed))
                pop()
            }
            failure{
                ToastView.toastInfo(_mActivity ,it.msg)
            }
            cancel{
                ToastView.toastInfo(_mActivity ,ArenTry.getContext().getString(R.string.str_not_network))
            }

        }
    }

    /**
     * 修改密码初始信息
     */
    private fun requestPwdInfo() {
        // The loading view stays up until one of the three callbacks swaps it for content or an
        // error.
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/editPwdInfo").postString {
            successRaw{
                // If the response is not JSON or lacks an "info" object, onEditPwdInfo throws, and
                // the catch shows a data error instead of content.
                try {
                    onEditPwdInfo( it )
                    mLoading?.showContent()
                }catch ( e : Exception ){
                    e.printStackTrace()
                    mLoading?.setMErrorText( ArenTry.getContext().getString(R.string.data_exception) )
                    mLoading?.showError()
                }
            }
            failure{
                mLoading?.setMErrorText( it.msg )
                mLoading?.showError()
            }
            cancel{
                mLoading?.setMErrorText( ArenTry.getContext().getString(R.string.str_not_network) )
                mLoading?.showError()
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The flag is only set after an "issetPwd" of "0", so the info request runs again only on
        // later visits after that, such as returning from password setting.
        if (reloadPwdInfoOnVisible) {
            requestPwdInfo()
        }
    }

    private var accountSettingPop: AccountSettingPop? = null

    /**
     * 修改密码初始信息
     */
    fun onEditPwdInfo(response: String) {
        // optString gives "" for missing keys, so a response without "issetPwd" takes the else
        // branch and shows the save button.
        val info = JSONObject(response).getJSONObject("info");
        val nick = info.optString("nick")
        mAccountPri?.setText(nick)
        if (info.optString("issetPwd") == "0") {
            reloadPwdInfoOnVisible = true
            showPop()
        } else {
            //已设置密码
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop() {
        // Because accountSettingPop is never cleared, the popup is created and shown at most once
        // per fragment instance, even when the info is reloaded.
        if (accountSettingPop != null) {
            return
        }
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // toPwSetting is true only if tips_pw was tapped; any other dismissal,
                    // including exit, closes this page.
                    if (accountSettingPop != null && accountSettingPop!!.toPwSetting) {
                        toPw();
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw() {
        start(PasswordSettingFragmentJin.newInstance())
    }


}

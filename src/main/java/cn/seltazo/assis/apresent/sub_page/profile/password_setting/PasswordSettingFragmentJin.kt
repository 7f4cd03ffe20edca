/*
 * Lets the user set or change the account password. On view setup the fragment shows a loading
 * state and fetches /editPwdInfo. A successful reply builds the input panel, sets the title, picks
 * set or reset mode and reveals the save button. Saving checks the three inputs, posts them to
 * /editPwd and, on success, clears the user and sends them to the login screen. The save button
 * stays hidden until the panel exists, so sendOver only runs once mSettingViewHolder has been
 * created.
 */
package cn.seltazo.assis.apresent.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout

import org.json.JSONObject

/**
 * 备注： 修改密码fragment
 */
class PasswordSettingFragmentJin : JinBaseFragmentJin(), ViewPanelProxy, View.OnClickListener {

    /**
     * The layout must contain the mPanelView, mLoading, mNavBack and keep ids that onInitView
     * looks up.
     */
    override fun getLayoutId(): Int = R.layout.main_password_setting_fragment

    private var mPanelView: ViewPanelRootView? = null
    var mLoading: StateLayout? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    private var mNavBack: TextView? = null
    private var keep: TextView? = null

    /**
     * Defaults to true, so if issetPwd is neither "1" nor "0" the old password is still required.
     */
    private var isResetPw: Boolean = true

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)

        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // Keeps save unclickable until onEditPwdInfo has built the panel.
        keep?.visibility = View.GONE

        requestPwdInfo()

    }

    /**
     * 备注：获取修改密码信息
     */
    private fun requestPwdInfo() {
        mLoading?.isNoBackground = true
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/editPwdInfo").postString {
            successRaw({
                try {
                    // onEditPwdInfo throws on malformed JSON or a missing "info" object. The catch
                    // then shows "数据异常" instead of the content.
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    mLoading?.setErrorTextEx("数据异常")
                    mLoading?.showError()
                }
            })
            failure({
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            })
            cancel({
                mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
                mLoading?.showError()
            })
        }
    }

    /**
     * 备注：获取修改密码信息的回调
     * @param pResponse 返回数据 json
     * @throws : Exception
     */
    fun onEditPwdInfo(pResponse: String) {
        // JSONObject throws if pResponse is not JSON or has no "info" object. optString returns ""
        // for absent keys.
        val mResult = JSONObject(pResponse).getJSONObject("info")
        val nick = mResult.optString("nick")
        //渲染账户信息
        mPanelView?.run {
            // The panel is built and attached only when mPanelView was found.
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, this)
            mSettingViewHolder?.setOnAccountTxt(nick)

            //账户是否存在重置密码
            mSettingViewHolder?.setOnResetPw("1" == mResult.optString("issetPwd"))
            //视图加载到父布局
            mSettingViewHolder?.addToParent(this@PasswordSettingFragmentJin)
        }

        keep?.visibility = View.VISIBLE

        // For example, issetPwd "0" gives the pw_set title and isResetPw false, so an empty old
        // password passes validation.
        val isPrimary = mResult.optString("issetPwd")
        //页面标题显示
        if (isPrimary == "1") {
            mNavBack?.text = _mActivity.getString(R.string.pw_reset)
            isResetPw = true
        } else if (isPrimary == "0") {
            mNavBack?.text = _mActivity.getString(R.string.pw_set)
            isResetPw = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.keep -> {
                sendOver()
            }
            else -> {

            }
        }
    }


    /**
     * 备注：校验输入并提交修改密码
     */
    private fun sendOver() {

        //原密码
        val mPrimaryPw = mSettingViewHolder?.getPrimaryPw() ?: ""
        //新密码
        val mNewPw = mSettingViewHolder?.getNewPw() ?: ""
        //再次输入新密码
        val mConfirmPw = mSettingViewHolder?.getConfirmPw() ?: ""

        // Branches are tried in order. For example, new "abc", confirm "abd" and old "" in set
        // mode skips the first two checks and hits the mismatch toast.
        when {
            mNewPw.isEmpty() -> {
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pwd))
            }
            mPrimaryPw.isEmpty() && isResetPw -> {
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pri_pwd))
            }
            mNewPw != mConfirmPw -> {
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_pri_eq_new))
            }
            else -> {
                // old_pass is sent even when empty, which happens in set mode.
                HttpHelper.newInstance()
                        .url("/editPwd")
                        .addParam("old_pass", mPrimaryPw)
                        .addParam("new_pass", mNewPw)
                        .addParam("q_pass", mConfirmPw)
                        .postString(requireContext()) {
                            // The response body is not examined, so any raw success counts as a
                            // completed change.
                            successRaw({ onEnterLogin() })
                            failure({ ToastView.toastInfo(_mActivity, it.msg) })
                            cancel({ ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network)) })
                        }

            }
        }

    }

    /**
     * 备注：修改成功直接重新登录
     */
    fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, ArenTry.getContext().getString(R.string.m_log_in_again))
        // The user is cleared before the auth screen opens, and the host activity is finished so
        // the user cannot return here.
        ArenTry.userEvent().userClear(_mActivity)
        AuthActivityJin.athEntry(_mActivity)
        _mActivity.finish()
    }

    companion object {
        fun newInstance(): PasswordSettingFragmentJin {

            // Arguments are an empty bundle, since the fragment reads no arguments.
            val args = Bundle()

            val fragment = PasswordSettingFragmentJin()
            fragment.arguments = args

            return fragment
        }
    }

}

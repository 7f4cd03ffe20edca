/*
 * Shows the saved accounts, newest login first, lets the user pick or delete one in a drop-down
 * popup, and signs in again with the chosen account's stored token. initView fills mLs once from
 * AuthInfo, and the popup panel reads and edits that same list, with selectedItemPosition kept
 * pointing at the chosen entry. Login runs the agreement dialog when needed, then the checkbox
 * check, then a POST to "/token". On success it broadcasts the result, saves the user and finishes
 * the Activity. mLs is written back through AuthInfo.setAccounts on success and whenever the panel
 * is removed.
 */
package cn.seltazo.assis.auth.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAlertDialog
import cn.seltazo.assis.auth.AuthAnim
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.auth.view_panel.AuthViewPanel
import cn.seltazo.assis.auth.view_panel.KKWebViewViewUserDealPanel
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.jin_setting.JinApi
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    override fun getLayoutId(): Int =
        R.layout.main_july_token_view_holder

    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null

    /**
     * Makes the panel fill its parent and centres it, whatever the base class set for width and
     * height.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params?.gravity = Gravity.CENTER
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * Working list of accounts, newest first. The popup panel returns this same list, and
     * selectedItemPosition indexes into it.
     */
    internal var mLs = mutableListOf<AuthUser>()
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    /**
     * Stays 0 when the list is empty; the login branch checks the bounds before using it.
     */
    private var selectedItemPosition = 0

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)

        intArrayOf(
            R.id.btn_login, R.id.rl_other_login, R.id.tv_username, R.id.cs_page_back,
            R.id.btn_tip
        ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }

        // The list is loaded only here, so the first entry (the most recent login) is preselected.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v)) onVanish()
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
            // Login is not debounced. It runs only after showProtocol calls back, and if the
            // chosen account is already the current user, the Activity just finishes without a
            // request.
            R.id.btn_login -> {
                showProtocol {
                    if (selectedItemPosition in mLs.indices) {
                        val user = mLs[selectedItemPosition]
                        val token = user.token
                        // A null userid is compared as an empty string.
                        val userid = user.userid ?: ""
                        if (AuthInfo.getUserid() != userid) onLogIn(token, userid)
                        else {
                            (mContext as Activity).finish()
                        }
                    }
                }
            }

            R.id.rl_other_login -> {
                if (DebouncingUtils.isValid(v)) intoLogin()
            }

            R.id.tv_username -> {
                onShowPop()
            }
        }
    }

    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView)
            .setWebUrl(JinApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * The popup hosts a HistoryAccountViewPanel whose account list is mLs itself. Its width
     * matches mUserList (0 if that view is missing) and its height is 160dp.
     */
    private fun onShowPop() {
        mDropIcon?.isSelected = true

        // 使用自定义样式的弹框
        val layoutView: View =
            LayoutInflater.from(mContext).inflate(R.layout.main_july_history_account_view_pop, null)
        val mViewHolderContentP = layoutView.findViewById<ViewPanelRootView>(R.id.mContentP)
        val mHistoryAccountViewPanel: HistoryAccountViewPanel =
            object : HistoryAccountViewPanel(mContext, mViewHolderContentP) {
                override fun onAccountList(): List<AuthUser> {
                    return mLs
                }
            }
        mHistoryAccountViewPanel.mViewWidth = mUserList?.width ?: 0
        mHistoryAccountViewPanel.mViewHeight = SizeUtils.dp2px(160f)
        mViewHolderContentP.addViewHolder(this, mHistoryAccountViewPanel)
        val window = PopupWindow(
            layoutView,
            mHistoryAccountViewPanel.mViewWidth,
            mHistoryAccountViewPanel.mViewHeight
        )

        // A null index keeps the current selection. Either way the name is refreshed and the popup
        // closes.
        mHistoryAccountViewPanel.onAction = {
            selectedItemPosition = it ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            window.dismiss()
        }

        // The selected index is adjusted before removal so it still names the same user. For
        // example, with [A,B,C] and C selected at 2, deleting 0 moves the selection to 1, and
        // after removal [B,C][1] is still C. Deleting the selected entry falls back to 0.
        mHistoryAccountViewPanel.onItemDeleteAction = {
            if (it != null) {
                if (it == selectedItemPosition) {
                    selectedItemPosition = 0
                } else if (it < selectedItemPosition) {
                    // 删除项在当前选中项之前，选中下标随之前移
                    selectedItemPosition--
                }
                mLs.remove(mLs[it])
                // If the last account is deleted, there is nothing left to pick, so the full login
                // panel opens.
                if (mLs.isEmpty()) {
                    window.dismiss()
                    intoLogin()
                } else {
                    username?.text = mLs[selectedItemPosition].user
                }
            }
        }

        // Undoes the selected state set on the drop icon when the popup opened.
        window.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        // Outside touches, together with the transparent background, let a tap outside the popup
        // close it.
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置显示、消失动画
        window.animationStyle = android.R.style.Animation_Toast
        // 在 mUserList 控件底部、x 轴偏移 0、y 轴偏移 10 像素的位置弹出 PopupWindow
        window.showAsDropDown(mUserList, 0, 10)
    }

    /**
     * The agreement dialog appears only on first launch and only when a protocol is configured.
     * The callback runs only if the user agreed when the dialog closed, and agreeing clears the
     * first-launch flag, so later calls run the callback at once.
     */
    private fun showProtocol(mCallBack: (() -> Unit)? = null) {
        val protocol = ArenTry.getConfigurator().gameApiUrl?.protocol

        if (!protocol.isNullOrEmpty() && ArenTry.getConfigurator().isFirstLaunched) {
            // 实例化自定义的页面效果
            val dialog = AuthAlertDialog(mContext)
            // 使用new XPopup.Builder(context).对PopupView进行配置和展示
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (dialog.isAgree) {
                            ArenTry.getConfigurator().firstLaunched(false)
                            if (mCallBack != null) mCallBack()
                        }
                    }
                })
                .shadowBgColor(Color.TRANSPARENT)
                .asCustom(dialog).show()
        } else if (mCallBack != null) mCallBack()
    }

    private fun onLogIn(token: String, uid: String) {
        // When the checkbox exists and is unchecked, a tip toast is shown and no request is sent.
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
            return
        }
        // Posts the stored uid and token, and parses the reply as an AuthUser.
        HttpHelper.newInstance()
            .url("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                resultCall.failure {
                    ToastView.toastInfo(
                        ArenTry.getContext(),
                        it.msg
                    )
                    // After the message is shown, a 400 code sends the user to the full login
                    // panel.
                    if (it.code == 400) {
                        intoLogin()
                    }
                }
                resultCall.cancel {
                    ToastView.toastInfo(
                        ArenTry.getContext(),
                        ArenTry.getContext()
                            .getString(R.string.str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * The login-finished broadcast is sent before the user is saved, the user-event callback gets
     * the response as JSON, and the edited account list is persisted before the Activity closes.
     */
    private fun onLogInUser(response: AuthUser) {
        //发送登录结果广播
        LocalBroadcastManager.getInstance(ArenTry.getContext()).sendBroadcast(
            Intent(ArenTry.getContext(), AuthFinishReceiver::class.java).apply {
                action = AuthFinishReceiver.ACTION_LOGIN_FINISH
                putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
            }
        )

        AuthInfo.saveLogInUser(response)
        ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        AuthInfo.setAccounts(mLs)

        (mContext as Activity).finish()
    }

    /**
     * Sorts by lastLogInTime ascending, then reverses. For example, times 5, 9, 7 become 5, 7, 9
     * and are returned as 9, 7, 5. A single-entry list skips the sort.
     */
    private fun onAccountList(): List<AuthUser> {
        val accounts = AuthInfo.getAccountList()
        if (accounts.size > 1) {
            accounts.sortBy {
                it.lastLogInTime
            }
        }
        return accounts.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * Stacks the full login panel on top of this panel's content view.
     */
    internal fun intoLogin() {
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Persists mLs so deletions made in the popup are kept even without a login.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        AuthInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs)
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    override fun exitAnim() {

    }

    /**
     * super.onRemove runs only when the exit animation calls back.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}

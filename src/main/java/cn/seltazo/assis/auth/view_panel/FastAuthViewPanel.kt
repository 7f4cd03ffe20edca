/*
 * Shows a full-screen login panel with a guest-login button, a switch to account login, and links
 * to the service terms, the privacy policy and a policy page. One click listener, attached in
 * initView, handles every button. The guest button shows a tip toast while the checkbox is
 * unticked. Otherwise it posts to the tourist endpoint. A successful response is broadcast
 * locally, stored, confirmed with a toast and passed to the user event callback, and then the
 * hosting Activity is finished. Entry is animated, and removal waits for the exit animation in
 * onRemove.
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
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAnim
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.aweb.WebViewActivityJin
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
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.utils.ChannelUtil

class FastAuthViewPanel(
	context: Context,
	mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), View.OnClickListener {

	var onAccountLogin: (() -> Unit)? = null

	/**
	 * Copied into the checkbox only in initView, so it must be set before the view is built. Later
	 * ticks on the checkbox are not written back here.
	 */
	var isCheckBoxChecked: Boolean = false
	private var mCheckBox: CheckBox? = null

	override fun initView() {
		mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
		mCheckBox?.isChecked = isCheckBoxChecked

		intArrayOf(
			R.id.btn_dialog_s, R.id.btn_mobile_reg_clause,
			R.id.btn_mobile_reg_policy, R.id.btn_dialog,
			R.id.btn_tip, R.id.play_page_back
		).forEach {
			mContentView?.findViewById<View>(it)?.setOnClickListener(this)
		}
	}

	override fun getLayoutId(): Int = R.layout.main_fast_login_dialog

	override fun layoutParams(): FrameLayout.LayoutParams =
		super.layoutParams().apply {
			gravity = Gravity.CENTER
			height = FrameLayout.LayoutParams.MATCH_PARENT
			width = FrameLayout.LayoutParams.MATCH_PARENT
		}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.play_page_back -> removeFromParent()

			R.id.btn_dialog_s -> {
				// Comparing with false means a null checkbox is not treated as unticked, so the
				// login request still goes out.
				if (mCheckBox?.isChecked == false) {
					Toast.makeText(
						ArenTry.getContext(),
						ArenTry.getContext().resources.getString(R.string.tip),
						Toast.LENGTH_LONG
					).show()
				} else touristLogin()
			}

			// The debounce check on this view stops a burst of taps from stacking several policy
			// panels.
			R.id.btn_tip -> if (DebouncingUtils.isValid(v)) onPolicy()
			R.id.btn_mobile_reg_clause -> WebViewActivityJin.entry(
				mContext, ArenTry.getContext().getString(R.string.str_service_terms),
				url = JinApi.serviceIdeal()
			)

			R.id.btn_mobile_reg_policy -> WebViewActivityJin.entry(
				mContext, ArenTry.getContext().getString(R.string.str_privacy_policy),
				url = JinApi.registerProtocol()
			)

			R.id.btn_dialog -> {
				// The callback runs before the panel removes itself. If no callback is set, the
				// panel is just removed.
				onAccountLogin?.invoke()
				removeFromParent()
			}
		}
	}

	private fun onPolicy() {
		// The policy page opens as another panel in the same parent view, on top of this one.
		KKWebViewViewUserDealPanel(mContext, mParentView)
			.setWebUrl(JinApi.policyIdeal())
			.setTitleTxt(AppUtils.getAppName())
			.addToParent(mContentView)
	}

	private fun touristLogin() {
		HttpHelper.newInstance()
			.url("/tourist")
			.addParam("inv", ChannelUtil.getChannel(mContext) ?: "")
			.post(mContext, ClazzParse(AuthUser::class.java)) { res ->
				res.success { onLogInUser(it) }
				// A failed request shows the server's message. A cancelled one shows a generic
				// network error toast.
				res.failure { ToastView.toastInfo(ArenTry.getContext(), it.msg) }
				res.cancel { ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_network_connection_exception)) }
			}
	}

	private fun onLogInUser(response: AuthUser) {
		val broadcastManager = LocalBroadcastManager.getInstance(ArenTry.getContext())
		val intent = Intent(ArenTry.getContext(), AuthFinishReceiver::class.java)
		intent.action = AuthFinishReceiver.ACTION_LOGIN_FINISH
		intent.putExtra(AuthFinishReceiver.EXTRA_LOGIN_FINISH, true)
		broadcastManager.sendBroadcast(intent)

		// Saving happens after the broadcast is sent. The method then finishes mContext, so
		// mContext must be an Activity or the cast throws.
		AuthInfo.saveLogInUser(response)
		ToastView.toastInfo(mContext, mContext.getString(R.string.str_login_success_hint))
		ArenTry.userEvent().onLogInCallBack(GsonUtils.toJson(response))
		(mContext as Activity).finish()
	}

	override fun enterInAnim(mPreView: ViewPanelView?) {
		AuthAnim.enterInAnim(mPreView, mContentView)
	}

	/**
	 * Left empty because the exit animation is played from onRemove instead.
	 */
	override fun exitAnim() {
	}

	override fun onRemove() {
		// The panel is only removed once the exit animation has finished
		AuthAnim.exitAnim(mContentView) {
			super.onRemove()
		}
	}
}

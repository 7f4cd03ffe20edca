/*
 * Hosts the sign-in flow as a stack of view panels inside one activity. The companion's entry
 * helpers start it with an optional "type" extra. That value picks the first panel and is exposed
 * to the panels through isAuthLogin, isSwitchAccount, isOutTokenEntry and getEvent. Back presses
 * pop panels before closing the activity, and a local broadcast receiver, registered only for the
 * login panel, closes it once login finishes. On destroy the receiver is removed and the auth
 * proxy's endLogin is called.
 */
package cn.seltazo.assis.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.receiver.AuthFinishListenerReceiver
import cn.seltazo.assis.auth.receiver.AuthFinishReceiver
import cn.seltazo.assis.auth.user_account_switch.TokenAuthViewPanel
import cn.seltazo.assis.auth.view_panel.AuthViewPanel
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.utils.callback.CallbackManager
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.workground.WorkGround

class AuthActivityJin : JinBaseActivityJin(), ViewPanelProxy, AuthEventProxy ,AuthFinishListenerReceiver {

    /*   布局容器根容器  */
    private var mRootContainer: ViewPanelRootView? = null
    /*   用于标识加载中过渡  */
    private var mLoading: LoadingLayout? = null
    /*   用于标识过程  */
    private var mType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_july_login_frame)

        /*  标识传递的参数  */
        mType = intent.getStringExtra("type")?: ""

        /*  view对象 */
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)

        /*   显示内容 */
        mLoading?.showContent()

        onHandle()

        // Each time the "GameApi" callback fires, the same check runs again, so a gameApiUrl that
        // is still missing starts another fetch.
        CallbackManager.getInstance().addCallback("GameApi") {
            onHandle()
        }

        val accountList = AuthInfo.getAccountList()
        // Stored accounts lead to the account-switch panel unless this is an authorisation login,
        // which always gets the full login panel. For example, two saved accounts with type
        // switch_account or out_token show TokenAuthViewPanel.
        if (accountList.isNotEmpty() && mType != auth_login) {

            // 切换账号主界面
            mRootContainer?.addViewHolder(this, TokenAuthViewPanel(this, mRootContainer!!))

        }else{
            // 登陆特定界面
            mRootContainer?.addViewHolder(this, AuthViewPanel(this, mRootContainer!!))

            // Only the login panel lets a tap on the surrounding zone close the activity, and only
            // that branch registers the login-finished receiver.
            findViewById<View>(R.id.mZone).setOnClickListener {
                finish()
            }
            /*  注册广播  */
            onRegisterBroadcast()
        }
    }

    private fun onHandle() {
        // 没有gameApi-手动获取
        if (ArenTry.getConfigurator().gameApiUrl == null) {
            WorkGround.getGameApi(this)
        }
    }

    /**
     * The dim background is applied only once the enter animation has completed, not in onCreate.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        /*   背景处理  */
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.black_06)
    }

    /**
     * If the top panel has a previous view, back removes just that panel. Only a panel with no
     * mPreView lets back fall through to the base class.
     */
    override fun onBackPressedSupport() {
        val mLastContentView: ViewPanelView? = mRootContainer?.getLastViewHolderContentView()
        if (null != mLastContentView && null != mLastContentView.mPreView) {
            mLastContentView.mCurrentProxy?.removeFromParent()
            return
        }
        super.onBackPressedSupport()
    }


    /**
     * Panels call this to close the whole flow, which ends the activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    /**
     * endLogin runs on every destroy, whichever way the activity was closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        ArenTry.userEvent().endLogin()
    }

    /*   注册LocalBroadcast服务，监听登入成功后销毁页面  */
    private var mAuthFinishReceiver: AuthFinishReceiver? = null
    /**
     * Removing any earlier receiver first keeps a single registration, so one login-finished
     * broadcast cannot trigger finish twice.
     */
    private fun onRegisterBroadcast() {
        if (null != mAuthFinishReceiver) {
            onUnRegisterBroadcast()
        }
        mAuthFinishReceiver = AuthFinishReceiver()
        mAuthFinishReceiver?.setListenerReceiver(this)

        val intentFilter = AuthFinishReceiver.intentFilter
        LocalBroadcastManager.getInstance(ArenTry.getContext()).registerReceiver(mAuthFinishReceiver!!, intentFilter)
    }

    private fun onUnRegisterBroadcast() {
        // Returns at once when the account-switch panel was shown, since no receiver was
        // registered in that case.
        if (null == mAuthFinishReceiver) {
            return
        }
        // The listener link is cleared before unregistering, so the receiver holds no reference to
        // this activity afterwards.
        mAuthFinishReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(ArenTry.getContext()).unregisterReceiver(mAuthFinishReceiver!!)
        mAuthFinishReceiver = null
    }

    override fun getEvent(): String {
        return mType
    }

    /**
     * Invoked through the listener handed to AuthFinishReceiver when the login-finished broadcast
     * arrives.
     */
    override fun onLogInFinish() {
        finish()
    }

    companion object{

        const val TAG = "AuthActivityJin"

        /*
        * 入口
        * */
        fun entry(context: Context) {
            // From an activity, the flow joins the caller's task, and CLEAR_TOP removes any
            // activities above an existing AuthActivityJin. From any other context, Android
            // requires FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context is Activity){
                val intent = Intent(context, AuthActivityJin::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
                return
            }
            val intent = Intent(context, AuthActivityJin::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        const val auth_login = "auth_login"

        /*
            用于授权登入入口
         */
        fun athEntry(context: Context){
            // Unlike entry, these helpers set no launch flags, so they expect an Activity context.
            val intent = Intent(context, AuthActivityJin::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        const val out_token = "out_token"

        /*
            用于Token过期的通用登入接口封装
         */
        fun outTokenEntry(context: Context) {
            val intent = Intent(context, AuthActivityJin::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        const val switch_account = "switch_account"

        /*
            用于切换账号快速登入
         */
        fun switchAccount(context: Context) {
            val intent = Intent(context, AuthActivityJin::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }
    }
}

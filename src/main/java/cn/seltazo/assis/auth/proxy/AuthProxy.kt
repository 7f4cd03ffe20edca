/*
 * Acts as the login facade, with one lazily created instance. onLogin stores the caller's callback
 * and opens the login screen, and onLogInCallBack later passes the user JSON to that callback
 * until endLogin clears it. The user-center and service entries send a logged-out user to login
 * without a callback. userClear signs out of the provider named on the current user, ends the
 * login and resets role info, and it can also notify userLoginExit.
 */
package cn.seltazo.assis.auth.proxy

import android.app.Activity
import android.content.Context
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.bchart.GamePartDelegate
import cn.seltazo.assis.dangle.FloatManager
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.utils.HttpImpl
import cn.seltazo.assis.utils.third_auth.FaceBookSdkManager
import cn.seltazo.assis.utils.third_auth.GoogleSdkManager
import cn.seltazo.assis.utils.third_auth.LineSdkManager
import cn.seltazo.assis.utils.third_auth.SevenPlayTwitterManager
import cn.seltazo.assis.utils.third_auth.tiktok.TiktokManager

class AuthProxy private constructor() {
    // 用户登出
    var userLoginExit: AuthExit? = null

    // 静态工厂: 这个方法作用为了得到这个类的实例
    companion object {
        private var mInstance: AuthProxy? = null

        /**
         * The instance is created on the first read, and every later read returns the same one.
         */
        val instance: AuthProxy
            get() {
                var proxy = mInstance
                if (proxy == null) {
                    proxy = AuthProxy();
                    mInstance = proxy;
                }
                return proxy;
            }
    }

    /**
     * 登录注册回调
     */
    private var mAuthCallback: AuthCallback? = null;
    private fun getUserLoginCallback(): AuthCallback? {
        return mAuthCallback;
    }

    // 跳转登录界面
    fun onLogin(mActivity: Activity, mAuthCallback: AuthCallback?) {
        // If a user is already logged in, a toast is shown and the new callback is not stored.
        if (!this.isLogOut()) {
            mActivity?.let {
                ToastView.toastInfo(
                    it,
                    it.getString(R.string.user_log_out_not_yet)
                );
            }
            return;
        }
        // onLogInCallBack delivers the login result only to the callback stored here.
        this.mAuthCallback = mAuthCallback;
        // 检测模拟器
        HttpImpl.getInstance().isEmulator();
        AuthActivityJin.entry(mActivity);
    }

    // 结束用户登录回调
    fun endLogin() {
        // After this call, onLogInCallBack no longer reaches the caller.
        mAuthCallback = null;
    }

    // 用户直接退出登录，不跳转页面
    fun onExitLogin(mActivity: Activity) {
        // Passing false means userLoginExit is not notified.
        this.userClear(mActivity, false);
    }

    // 用户中心
    fun enterUserCenter(mActivity: Activity) {
        mActivity?.let {
            // The login started here has no callback, so the result reaches no caller.
            if (this.isLogOut()) {
                this.onLogin(it, null);
                return;
            }
            PresentPackActivityJin.entryUserCenter(it);
        }
    }

    // 客服中心
    fun enterServiceCenter(mActivity: Activity) {
        mActivity?.let {
            if (this.isLogOut()) {
                this.onLogin(it, null);
                return;
            }
            PresentPackActivityJin.entryService(it);
        }
    }

    // 清空用户数据
    fun userClear(mActivity: Activity?, withCallback: Boolean = true) {
        FloatManager.getInstance().onDestroy(mActivity)
        // 关闭第三方登录
        when (ArenTry.userEvent().loginUserInfo()?.mLogInType) {
            "TikTok" -> {
                deleteTiktok()
            }
            "google" -> {
                // Google sign-out needs a Context, so the app context is used when no activity is
                // given.
                deleteGoogle(mActivity ?: ArenTry.getContext())
            }
            "twitter" -> {
                deleteTwitter()
            }
            "line" -> {
                deleteLINE()
            }
            "facebook" -> {
                deleteFacebook()
            }
        }

        // The provider is chosen from the user's login type read above. A null or unmatched type
        // skips the provider sign-out.
        AuthInfo.exitLogin()
        // 重置角色信息
        GamePartDelegate.getInstance().resetRoleInfo()
        // onExitLogin passes false, and other callers notify the listener by default.
        if (withCallback) {
            userLoginExit?.onLoginExit()
        }
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut();
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout();
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut();
    }

    // 获取设备id
    fun getUuid(): String {
        return AuthInfo.getUuid();
    }

    fun isLogOut(): Boolean {
        return AuthInfo.isLoginOut();
    }

    // 获取用户信息
    fun loginUserInfoStr(): String {
        // Returns an empty string when logged out. Otherwise it returns the logged-in AuthUser
        // serialized to JSON.
        if (isLogOut()) return "";
        return GsonUtils.toJson(AuthInfo.getLogInUser());
    }

    // 获取用户信息
    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    // 登录回调
    fun onLogInCallBack(userInfoStr: String) {
        // An empty string does not set the token-refresh flag, but the callback below still
        // receives it.
        if (userInfoStr.isNotEmpty()) {
            ArenTry.getConfigurator()
                .withReFreshTokenOver(true);
        }
        // With no stored callback, for example after endLogin, nothing is delivered and
        // mHintUserInfo stays unchanged.
        if (this.getUserLoginCallback() != null) {
            FloatManager.getInstance().mHintUserInfo = true;
            this.getUserLoginCallback()?.onLoginSuccess(userInfoStr);
        }
    }
}

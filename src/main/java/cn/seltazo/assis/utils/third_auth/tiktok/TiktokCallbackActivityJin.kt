/*
 * Receives the TikTok authorization redirect and reads the auth response from the launching intent
 * through the shared TiktokManager singleton. It then either exchanges the auth code for user info
 * or shows the error. On success it records the granted scopes and swaps the code for tokens. It
 * then hands an AuthData built from the user's openId and nickname to the manager's callback
 * before finishing. Manager state is cleared whenever this activity is destroyed.
 */
package cn.seltazo.assis.utils.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.otherlogin.AuthData
import cn.seltazo.assis.utils.third_auth.tiktok.model.UserInfoTiktok

class TiktokCallbackActivityJin : JinBaseActivityJin() {

    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, TiktokCallbackActivityJin::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_tiktok_call_back_activity)
        // If authApi or the parsed response is null, the whole block is skipped and the activity
        // stays on its layout.
        TiktokManager.getInstance().authApi?.getAuthResponseFromIntent(intent, TiktokManager.getInstance().redirectUri())?.let {
            val authCode = it.authCode
            val grantedScopes = it.grantedPermissions
            if (authCode.isNotEmpty()) {
                onNotify(authCode, grantedScopes)
            } else {
                val error = it.errorCode
                // An empty auth code paired with error code 0 shows no toast and leaves the
                // activity open.
                if (error != 0) {
                    // Message priority: errorMsg with errorCode first, then authErrorDescription
                    // with authError, and otherwise errorCode with authError.
                    val msg: String = if (it.errorMsg != null) {
                        ArenTry.getContext().getString(R.string.error_code_with_message, it.errorCode, it.errorMsg)
                    } else if (it.authErrorDescription != null) {
                        ArenTry.getContext().getString(R.string.error_code_with_error_description, it.authError, it.authErrorDescription)
                    } else {
                        ArenTry.getContext().getString(R.string.error_code_with_error, it.errorCode, it.authError)
                    }
                    ToastView.toastInfo(this, msg)
                    finish()
                }
            }
        }
    }

    private fun onNotify(authCode: String, grantedScopes: String?) {
        Log.d("onNotify", "authCode = $authCode")
        // A null scope list is stored as an empty string.
        TiktokManager.getInstance().updateGrantedScope(grantedScopes ?: "")
        TiktokManager.getInstance().accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
            override fun onAccessToken(userInfo: UserInfoTiktok) {
                // the third AuthData parameter keeps its default value
                TiktokManager.getInstance().callBack?.onAccessToken(AuthData(
                    "TikTok",
                    userInfo.openId,
                    mNickName = userInfo.nickName))
                this@TiktokCallbackActivityJin.finish()
            }
            // Both token outcomes finish the activity, so onDestroy then clears the manager.
            override fun onAccessTokenFailed(mMsg: String) {
                ToastView.toastInfo(this@TiktokCallbackActivityJin, mMsg)
                this@TiktokCallbackActivityJin.finish()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        TiktokManager.getInstance().clear()
    }
}

/*
 * Runs a LINE login that asks for the profile scope and turns its result into an AuthData callback
 * or a toast. auth registers an activity-result launcher on the caller's registry under a fixed
 * key, then launches it. SignInContract builds the login intent and maps a non-OK result to an
 * empty Intent. onLineIntent unregisters the launcher before it reads the result, so the next auth
 * call registers again with its own callback. logOut runs the SDK client's logout on the IO
 * executor, and one shared instance is held in the companion object.
 */
package cn.seltazo.assis.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.AppInfo
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.otherlogin.AuthData

import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult

class LineSdkManager private constructor() {

    /**
     * Non-null only from registration until the result arrives; unRegister clears it so each login
     * captures the callback passed to its own auth call.
     */
    private var mSignInLauncher: ActivityResultLauncher<String>? = null

    fun auth(
        mContext: Context,
        result: ((AuthData) -> Unit)
    ) {
        // The cast throws ClassCastException when the context is not an AppCompatActivity.
        val activity: AppCompatActivity = (mContext as AppCompatActivity)
        // If an earlier launcher is still registered because no result has arrived yet, it is
        // reused, and its result still goes to the earlier call's callback.
        if (mSignInLauncher == null) {
            mSignInLauncher = activity.activityResultRegistry.register(
                TAG,
                SignInContract()
            ) { intent ->
                onLineIntent(intent, result)
            }
        }
        // Launching with TAG is what makes SignInContract build the login intent; any other input
        // produces an empty Intent.
        mSignInLauncher?.launch(TAG)
    }

    private fun onLineIntent(intent: Intent?, resultCallBack: ((AuthData) -> Unit)) {
        // Unregistering first lets a later auth register under the same key with a new callback.
        unRegister()
        val loginResult: LineLoginResult = LineLoginApi.getLoginResultFromIntent(intent)
        // The result callback is invoked only on SUCCESS with a profile; every other path shows a
        // toast and ends there.
        when (loginResult.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // ログイン成功
                if (loginResult.lineProfile != null) {
                    // A missing userId or displayName becomes an empty string, and the third
                    // AuthData field is always null here.
                    resultCallBack.invoke(
                        AuthData(
                            "line",
                            loginResult.lineProfile?.userId ?: "",
                            null,
                            loginResult.lineProfile?.displayName ?: ""
                        )
                    )
                } else {
                    // A success that carries no profile is reported to the user as an ordinary
                    // failure.
                    ToastView.toastInfo(
                        ArenTry.getContext(),
                        ArenTry.getContext().getString(R.string.login_auth_failure)
                    )
                }
            }
            LineApiResponseCode.CANCEL -> {
                // キャンセル
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext().getString(R.string.login_auth_cancle)
                )
            }
            else -> {
                // ログイン失敗
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext().getString(R.string.login_auth_failure)
                )
            }
        }
    }

    private fun unRegister() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    /**
     * Line 退出登录
     */
    fun logOut() {
        // Logout runs off the calling thread; any exception is only printed, and nothing tells the
        // caller when it has finished.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                val apiClient = LineApiClientBuilder(
                    ArenTry.getContext(),
                    AppInfo.lineAppId(ArenTry.getContext()),
                ).build()
                apiClient.logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private inner class SignInContract : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // Only the shared TAG key produces the LINE login intent with the profile scope.
            return if (input == TAG) {
                LineLoginApi.getLoginIntent(
                    context,
                    AppInfo.lineAppId(ArenTry.getContext()),
                    LineAuthenticationParams.Builder()
                        .scopes(listOf(Scope.PROFILE))
                        .build()
                )
            } else Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Cancelled or failed activity results reach onLineIntent as an empty Intent instead
            // of null.
            return if (resultCode != Activity.RESULT_OK)
                Intent()
            else intent
        }
    }

    companion object {
        private const val TAG = "LineSdkManager"
        private var mInstance: LineSdkManager? = null
        /**
         * Created on first call and reused afterwards, so the launcher field is shared by every
         * caller.
         */
        fun getInstance(): LineSdkManager {
            if (mInstance == null) {
                mInstance = LineSdkManager()
            }
            return mInstance!!
        }
    }
}

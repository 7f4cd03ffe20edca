/*
 * Runs Google sign-in through an activity-result launcher and reports the account as AuthData.
 * auth registers the launcher on the given AppCompatActivity if needed and launches it with TAG,
 * which SignInContract turns into the sign-in client's intent. The returned intent is parsed into
 * an account, and failures surface as toasts. The client and the launcher are kept between calls,
 * and logOut signs out and then discards the client.
 */
package cn.seltazo.assis.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.otherlogin.AuthData

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

class GoogleSdkManager {

    private constructor()

    companion object {
        private const val TAG = "GoogleSdkManager"
        private var mInstance: GoogleSdkManager? = null
        fun getInstance(): GoogleSdkManager {
            if (mInstance == null) {
                mInstance = GoogleSdkManager()
            }
            return mInstance!!
        }

    }

    /**
     * Built on demand by createGoogleSignInIntent or logOut, and cleared after each sign-out.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mSignInLauncher: ActivityResultLauncher<String>? = null

    fun auth(mContext: Context, result: ((AuthData) -> Unit)) {
        // The cast throws if the context is not an AppCompatActivity, since the launcher needs its
        // activityResultRegistry.
        mContext as AppCompatActivity
        if (mSignInLauncher == null)
            mSignInLauncher =
                mContext.activityResultRegistry.register(TAG, SignInContract()) {
                    onGoogleIntent(it, result)
                }
        mSignInLauncher?.launch(TAG)
    }

    fun logOut(mContext: Context) {
        if (mGoogleSignInClient == null)
            mGoogleSignInClient = createGoogleSign(mContext)
        mGoogleSignInClient?.signOut()
        // Dropping the client makes the next sign-in build a new one from the context it is given.
        mGoogleSignInClient = null
    }

    private fun unRegister() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    private fun onGoogleIntent(
        mIntent: Intent?,
        result: ((AuthData) -> Unit)
    ) {
        // The launcher is removed before parsing, so a failed sign-in does not stop the next auth
        // call from registering again.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only an ApiException shows a toast. A network error adds the no-network text on a
            // new line, any other status appends its code, and other exceptions are only printed.
            if (e is ApiException){
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    if (e.statusCode == GoogleSignInStatusCodes.NETWORK_ERROR)
                        StringBuilder(ArenTry.getContext().getString(R.string.login_auth_failure)).append(
                            "\n"
                        ).append(ArenTry.getContext().getString(R.string.str_not_network))
                            .toString()
                    else
                        StringBuilder(ArenTry.getContext().getString(R.string.login_auth_failure)).append(
                            "failed code="
                        )
                            .append(e.statusCode)
                            .toString()
                )
            }
        }
    }

    private fun onParseGoogleIntent(
        mIntent: Intent?,
        result: ((AuthData) -> Unit)
    ) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // getResult throws the task's ApiException when sign-in failed, which onGoogleIntent turns
        // into a toast. A missing id or display name becomes an empty string.
        val account = task.getResult(ApiException::class.java)
        result(AuthData("google", account.id?:"",null,account.displayName?:""))
    }

    /**
     * Requests the id and email on top of the default sign-in options.
     */
    private fun createGoogleSign(mContext: Context): GoogleSignInClient = mContext.let { context ->
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        GoogleSignIn.getClient(context, gso)
    }

    private fun createGoogleSignInIntent(
        mContext: Context
    ): Intent? {
        if (mGoogleSignInClient == null)
            mGoogleSignInClient = createGoogleSign(mContext)
        return mGoogleSignInClient?.signInIntent
    }

    private inner class SignInContract : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            var mIntent: Intent? = null
            // Only the TAG input yields the sign-in intent. Any other input, or a missing client
            // intent, gives an empty Intent, so a non-null value is always returned.
            if (input == TAG) {
                mIntent = createGoogleSignInIntent(context)
                if (mIntent == null) {
                    mIntent = Intent()
                }
            } else {
                mIntent = Intent()
            }
            return mIntent!!
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }
            return intent
        }

    }
}

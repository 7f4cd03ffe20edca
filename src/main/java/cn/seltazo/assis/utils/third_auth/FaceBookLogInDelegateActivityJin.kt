/*
 * Runs a Facebook sign-in inside its own screen and hands the outcome back to whoever started it.
 * userAuth builds the starting intent, onCreate registers the SDK callback and then starts the
 * login, and onActivityResult feeds the SDK's reply into the shared callback manager, which fires
 * that callback. A success is returned as a RESULT_OK intent carrying the AuthData, while a cancel
 * or error only shows a toast and finishes, leaving the default result.
 */
package cn.seltazo.assis.utils.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.otherlogin.AuthData

internal class FaceBookLogInDelegateActivityJin : JinBaseActivityJin() {

    companion object {

        const val user_auth = "user_auth"
        const val paramResKey = "accessToken"

        fun userAuth(context: Context): Intent {
            val intent = Intent(context, FaceBookLogInDelegateActivityJin::class.java)
            intent.putExtra("event", user_auth)
            return intent
        }
    }

    /**
     * Read from the "event" extra in onCreate, empty when the extra is missing, and stamped onto
     * each successful AuthData.
     */
    private var event: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_face_book_log_in_delegate)

        event = intent.getStringExtra("event") ?: ""

        // The callback must be registered before login starts, or the SDK reply routed through
        // onActivityResult would find no listener.
        registerFacebookLogIn()
        onFacebookLogIn()

    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onSuccess(authData: AuthData) {
                authData.mEvent = event
                onSuccessData(authData)
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext().getString(R.string.login_auth_cancle)
                )
                this@FaceBookLogInDelegateActivityJin.finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext()
                        .getString(R.string.login_auth_failure) + ':' + (message ?: "")
                )
                this@FaceBookLogInDelegateActivityJin.finish()
            }
        })
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(authData: AuthData) {
        val intent = Intent()
        // Stored under paramResKey, the key that FaceBookSdkManager.onResult reads back.
        intent.putExtra(paramResKey, authData)
        setResult(RESULT_OK, intent)
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the Facebook login result never reaches the callback registered
        // in registerFacebookLogIn.
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }


}

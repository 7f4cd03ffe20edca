/*
 * Wraps the Facebook login SDK behind one shared instance and an activity-result launcher. A
 * caller passes a callback to resultRegister, which launches FaceBookLogInDelegateActivityJin.
 * That screen registers a JsFacebookLoginCallBack here and calls login, and after the SDK succeeds
 * a Graph "me" request fetches the id and name to build AuthData. The screen returns that
 * AuthData, and onResult unregisters the launcher and hands the data to the caller's callback. The
 * launcher and the callback manager are state held across these calls.
 */
package cn.seltazo.assis.utils.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.otherlogin.AuthData

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager {
    private constructor() {
        FacebookSdk.sdkInitialize(ArenTry.getContext())
    }

    /**
     * Shared with the delegate screen, whose onActivityResult passes the SDK reply here so that
     * the registered FacebookCallback runs.
     */
    val callbackManager = CallbackManager.Factory.create()

    companion object {
        private const val TAG = "FaceBookSdkManager"
        private var mInstance: FaceBookSdkManager? = null
        // Created lazily on the first call, which also runs the constructor's SDK initialisation.
        fun getInstance(): FaceBookSdkManager {
            if (mInstance == null) {
                mInstance = FaceBookSdkManager()
            }
            return mInstance!!
        }
    }

    fun registerCallback(
        callBack: JsFacebookLoginCallBack?
    ) {
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d(TAG, "onSuccess")
                    val accessToken = loginResult.accessToken
                    // Runs once the access token is known. The profile fields come from the
                    // response JSON, and a missing id or name becomes an empty string.
                    val request = GraphRequest.newMeRequest(accessToken) { user, graphResponse ->
                        callBack?.let {
                            // No profile (the request failed): an error, not a sign-in without an id.
                            if (user == null) {
                                it.onError("")
                                return@let
                            }
                            val userId=user?.optString("id")?:""
                            val userName=user?.optString("name")?:""
                            it.onSuccess(AuthData("facebook",userId, null,userName))
                        }
                    }
                    val parameters = Bundle()
                    parameters.putString("fields", "picture,name,id,email,permissions")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    callBack?.onCancel()
                }

                override fun onError(error: FacebookException) {
                    if (error is FacebookAuthorizationException) {
                        Log.d(TAG, error.toString())
                        // On an authorization failure, a token that is still held is dropped by
                        // logging out.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    val s = error.message ?: ""
                    // The error message is read as JSON. For example,
                    // {"errorMessage":"denied","errorCode":12} gives "denied(12)", absent keys
                    // give "" and 0, and a message that is not JSON, including an empty one, gives
                    // an empty error.
                    try {
                        val jsonObject = JSONObject(s)
                        val errorMessage = jsonObject.optString("errorMessage") //错误信息
                        val errorCode = jsonObject.optInt("errorCode") //错误code
                        Log.d(TAG, errorCode.toString())
                        callBack?.onError("$errorMessage($errorCode)")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callBack?.onError("")
                    }
                }
            })
    }

    fun login(context: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(
            context,
            listOf("public_profile", "email")
        )
    }

    private var mLoginLauncher: ActivityResultLauncher<String>? = null

    fun resultRegister(mContext: Context, result: ((AuthData) -> Unit)) {
        mContext as AppCompatActivity
        // The launcher is registered once under TAG and kept until onResult clears it. While it
        // exists, a later call reuses it as it is.
        if (mLoginLauncher == null) {
            mLoginLauncher =
                mContext.activityResultRegistry.register(TAG, LoginContract()) {
                    onResult(it, result)
                }
        }
        mLoginLauncher?.launch(FaceBookLogInDelegateActivityJin.user_auth)
    }

    private fun unRegister() {
        mLoginLauncher?.unregister()
        mLoginLauncher = null
    }

    private fun onResult(mIntent: Intent?, result: ((AuthData) -> Unit)) {
        // Unregistering first lets the next resultRegister call register a fresh launcher under
        // the same key.
        unRegister()
        mIntent ?: return
        // A cancelled or failed screen yields the empty Intent from parseResult, so no AuthData is
        // found and result is not called.
        val authData = mIntent.getSerializableExtra(FaceBookLogInDelegateActivityJin.paramResKey)
        if (authData is AuthData) {
            result(authData)
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    private inner class LoginContract : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            val mIntent: Intent
            if (input == FaceBookLogInDelegateActivityJin.user_auth) {
                mIntent = FaceBookLogInDelegateActivityJin.userAuth(context)
            } else {
                mIntent = Intent()
            }
            return mIntent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Any non-OK code, including the cancel that the delegate screen leaves by finishing
            // without setResult, becomes an empty Intent rather than null.
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }
            return intent
        }
    }
}

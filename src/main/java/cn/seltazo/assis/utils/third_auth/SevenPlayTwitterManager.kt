/*
 * Wraps Twitter login around a dedicated page activity. twitterInit sets up the Twitter SDK with a
 * key and secret read from string resources. The lazily built auth client is created on the first
 * call to authTwitter, onActivityResult or logOut, so initialization has to come first. logIn
 * stores the result callback and starts SevenPlayTwitterActivityJin, which calls authTwitter and
 * forwards its activity results. On success, AuthData goes to the stored callback, the callback is
 * cleared and the page closes; logOut cancels pending authorization and clears the active session.
 */
package cn.seltazo.assis.utils.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.otherlogin.AuthData

import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class SevenPlayTwitterManager {
    /**
     * Set by logIn and cleared only after a success; a failure leaves it set until the next logIn
     * replaces it.
     */
    private var mAuthTwitterCallback: AuthTwitterCallback? = null

    fun twitterInit() {
        val authConfig = TwitterAuthConfig(twitterKey(), twitterSecret())
        Twitter.initialize(
            TwitterConfig.Builder(ArenTry.getContext())
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build()
        )
    }

    private fun twitterKey(): String {
        return ArenTry.getContext().getString(R.string.twitter_consumer_key)
    }

    private fun twitterSecret(): String {
        return ArenTry.getContext().getString(R.string.twitter_consumer_secret)
    }

    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        // The callback is kept on the shared instance because the started activity only knows the
        // page callback.
        this.mAuthTwitterCallback = mAuthTwitterCallback
        SevenPlayTwitterActivityJin.entry(activity)
    }

    private val mTwitterAuthClient: TwitterAuthClient by lazy {
        TwitterAuthClient()
    }

    fun authTwitter(activity: Activity, mAuthTwitterPageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity,
            object: Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {
                    val userName = result?.data?.userName ?: ""
                    // If result or data is null, toString gives the text "null" rather than an
                    // empty string.
                    val userId = result?.data?.userId.toString()
                    Log.i("userName", userName)
                    Log.i("userId", userId)
                    mAuthTwitterCallback?.success(
                        AuthData(
                            "twitter",
                            userId,
                            null,
                            userName,
                        )
                    )
                    // Cleared so that a later authorization cannot deliver to an earlier login
                    // request.
                    mAuthTwitterCallback = null
                    mAuthTwitterPageCallback?.close(null)
                }

                override fun failure(exception: TwitterException?) {
                    // Failure cancels the pending authorization and closes the page, but the
                    // stored AuthTwitterCallback is not told.
                    mTwitterAuthClient.cancelAuthorize()
                    Log.d(TAG, "failure: " + exception?.message)
                    // The empty-string fallback keeps the message non-null, so the page still
                    // shows a toast.
                    mAuthTwitterPageCallback?.close(exception?.message ?: "")
                }
            }
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass the activity result to the auth client.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun logOut() {
        mTwitterAuthClient.cancelAuthorize()
        // Logout also cancels any authorization in progress before the stored session is dropped.
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    interface AuthTwitterPageCallback {
        fun close(message: String?)
    }

    companion object {
        private const val TAG = "TwitterManager"
        private var mManager: SevenPlayTwitterManager? = null

        /**
         * Created on first call and then reused, so the stored callback and auth client are shared
         * across the app.
         */
        fun getInstance(): SevenPlayTwitterManager {
            if (mManager == null) {
                mManager = SevenPlayTwitterManager()
            }
            return mManager!!
        }
    }
}

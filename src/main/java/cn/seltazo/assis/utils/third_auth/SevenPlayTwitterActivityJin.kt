/*
 * Hosts the Twitter authorization step. On creation it asks the shared SevenPlayTwitterManager to
 * authorize, passing itself as both the host activity and the page callback. It forwards activity
 * results so the auth client can finish the flow, and close ends the screen.
 */
package cn.seltazo.assis.utils.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.utils.ToastView

class SevenPlayTwitterActivityJin : JinBaseActivityJin(), SevenPlayTwitterManager.AuthTwitterPageCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_seven_play_twitter_activity)
        SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the auth client never receives the login result, so neither
        // success nor failure is delivered.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun close(message: String?) {
        // Success passes null, so no toast appears; failure passes a message or an empty string,
        // and a toast is shown in both cases.
        message?.let {
            ToastView.toastInfo(this, it)
        }
        finish()
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    companion object {
        fun entry(activity: Activity) {
            val intent = Intent(activity, SevenPlayTwitterActivityJin::class.java)
            activity.startActivity(intent)
        }
    }
}

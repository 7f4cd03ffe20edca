package cn.seltazo.assis.auth.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {

    // 静态工厂
    companion object {
        const val ACTION_LOGIN_FINISH = "AuthFinishReceiver";
        const val EXTRA_LOGIN_FINISH = "LogInFinish"

        /**
         * Builds a new filter on each read, matching the action the login panels send when a
         * login has finished ("AuthFinishReceiver").
         */
        val intentFilter: IntentFilter
            get() {
                val filter = IntentFilter();
                filter.addAction(ACTION_LOGIN_FINISH);
                return filter;
            }
    }

    private var mListenerReceiver: AuthFinishListenerReceiver? = null

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    /**
     * Context and intent are ignored; with no listener set, the broadcast does nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }
}

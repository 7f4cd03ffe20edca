/*
 * Forwards each delivered broadcast unchanged to one settable listener; with no listener set, the
 * broadcast is dropped. Its filter lists only the token-expiry action, and senders put the boolean
 * result under GIFT_BAG_V2_RESULT.
 */
package cn.seltazo.assis.apresent.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** 礼物包--广播接收器 */
class PresentPackReceiver : BroadcastReceiver() {
    private var mListenerReceiver : PresentPackListenerReceiver? = null
    companion object {
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"
        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"
        fun getIntentFilter():IntentFilter {
            return IntentFilter().apply {
                addAction(USER_INFO_OUT_TOKEN)
            }
        }
    }
    /**
     * Passing null detaches the owner before unregistering.
     */
    fun setListenerReceiver(mListenerReceiver: PresentPackListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onListenerReceiver(context, intent)
    }
 }

/*
 * Callback through which the receiver hands broadcasts to its owner.
 */
package cn.seltazo.assis.apresent.receiver

import android.content.Context
import android.content.Intent

/** 礼物包接收器回调 */
interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}

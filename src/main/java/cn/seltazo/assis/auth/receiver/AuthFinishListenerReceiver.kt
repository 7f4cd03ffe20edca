/*
 * AuthFinishReceiver calls this on each broadcast it receives.
 */
package cn.seltazo.assis.auth.receiver

// 刷新回调
interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}

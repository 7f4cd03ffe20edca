/*
 * Checks HTTP result frames: code 400 starts a sign-out flow on the main thread and makes
 * onListener return false, while every other code returns true untouched.
 */
package cn.seltazo.assis.https_capture

import android.content.Intent

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seltazo.assis.apresent.receiver.PresentPackReceiver
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.DataFrameEntity
import cn.seltazo.assis.basic.http_helper.HttpListener
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.ActivityUtils

class VFHttpListener : HttpListener {

    override fun onListener(mEntity: DataFrameEntity): Boolean {
        when (mEntity.code) {
            400 -> {
                notifyUi(mEntity)
                return false
            }
        }
        return true
    }

    private fun notifyUi(mEntity: DataFrameEntity) {
        // The work runs later on the main thread, where the toast must be shown; onListener has
        // already returned false by then.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            LocalBroadcastManager.getInstance(JinContext.getContext()).apply {
                // Sends a local broadcast with the token-out action and the result flag set to
                // true, then clears user state against the top activity and toasts the server
                // message.
                sendBroadcast(
                    Intent(
                        JinContext.getContext(),
                        PresentPackReceiver::class.java
                    ).setAction(PresentPackReceiver.USER_INFO_OUT_TOKEN).apply {
                        putExtra(PresentPackReceiver.GIFT_BAG_V2_RESULT, true)
                    }
                )
            }
            ArenTry.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(JinContext.getContext(), mEntity.message)
        }
    }
}

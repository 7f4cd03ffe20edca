package cn.seltazo.assis.utils.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付
 *
 * Pays a signed order string (orderInfo from the server's dataJson) with Alipay's PayTask, off
 * the main thread, and reports the result status on the main thread:
 * 9000 success; 8000 (processing) and 6004 (result unknown) dealing; 6001 cancelled;
 * 4000 pay failed -> onError(ERROR_PAY); 6002 network -> onError(ERROR_NETWORK);
 * no readable status -> onError(ERROR_RESULT); any other status -> onError(status).
 */
class Alipay(
    private val mActivity: Activity,
    private val mOrderInfo: String,
    private val mCallback: AlipayResultCallBack?
) {

    interface AlipayResultCallBack {
        fun onSuccess()

        fun onDealing()

        fun onError(errorCode: Int)

        fun onCancel()
    }

    companion object {
        private const val TAG = "Alipay"

        const val ERROR_RESULT = 1      // 支付结果解析错误
        const val ERROR_PAY = 2         // 支付失败
        const val ERROR_NETWORK = 3     // 网络连接错误
    }

    fun doPay() {
        Thread {
            val result: Map<String, String>? = try {
                PayTask(mActivity).payV2(mOrderInfo, true)
            } catch (e: Exception) {
                Log.e(TAG, "payV2", e)
                null
            }
            mActivity.runOnUiThread {
                onResult(result)
            }
        }.start()
    }

    private fun onResult(result: Map<String, String>?) {
        val resultStatus = result?.get("resultStatus")
        Log.d(TAG, "onResult: $result")
        when (resultStatus) {
            "9000" -> mCallback?.onSuccess()
            "8000", "6004" -> mCallback?.onDealing()
            "6001" -> mCallback?.onCancel()
            "4000" -> mCallback?.onError(ERROR_PAY)
            "6002" -> mCallback?.onError(ERROR_NETWORK)
            null, "" -> mCallback?.onError(ERROR_RESULT)
            else -> mCallback?.onError(resultStatus.toIntOrNull() ?: ERROR_RESULT)
        }
    }
}

// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): the Alipay SDK cannot be had
// here. It never pays: payV2 answers at once with resultStatus "6001" (the user cancelled), as
// Alipay does when its cashier is closed unpaid. Called members only.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /**
     * Pays the signed order string; blocks, so it must be called off the main thread. Answers the
     * map the real task does: resultStatus, result, memo.
     */
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        return mapOf(
            "resultStatus" to "6001",
            "result" to "",
            "memo" to "cancelled (Alipay is not available)"
        )
    }
}

/*
 * Keeps one shared PaymentListener for the current payment. onPlayingParam stores it and returns a
 * new PaymentParamBuilder, getIPayListener reads it back, and payingEnd clears it.
 */
package cn.seltazo.assis.apayment.proxy

import cn.seltazo.assis.apayment.proxy.PaymentListener
import cn.seltazo.assis.apayment.proxy.PaymentParamBuilder

class PaymentProxy private constructor() {

  /**
   * 支付监听器
   */
  private var mPaymentListener: PaymentListener? = null

  companion object {
    private var mInstance: PaymentProxy? = null

    @JvmStatic
    fun getInstance(): PaymentProxy {
      var proxy = mInstance
      if (proxy == null) {
        proxy = PaymentProxy()
        mInstance = proxy
      }
      return proxy
    }
  }

  /**
   * Overwrites any listener stored by an earlier call, so only the latest caller is notified.
   */
  fun onPlayingParam(mPaymentListener: PaymentListener): PaymentParamBuilder {
    this.mPaymentListener = mPaymentListener
    return PaymentParamBuilder()
  }

  fun getIPayListener(): PaymentListener? {
    return mPaymentListener
  }

  fun payingEnd() {
    this.mPaymentListener = null
  }
}

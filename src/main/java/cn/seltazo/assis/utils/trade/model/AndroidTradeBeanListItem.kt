/*
 * Gson reads one trade list entry from JSON, adding a "des" string to the base
 * TradeBean.NorTradeBeanListItem. The companion holds string constants that name pay modes and
 * channels.
 */
package cn.seltazo.assis.utils.trade.model

import cn.seltazo.assis.basic.trade.TradeBean

import com.google.gson.annotations.SerializedName

/**
 * Gson fills des from the "des" key. The class has no no-arg constructor, so a missing key can
 * leave this non-null String null at runtime.
 */
data class AndroidTradeBeanListItem(

    @SerializedName("des") val des: String

) : TradeBean.NorTradeBeanListItem() {


    companion object {
        const val APPS_FLYER_ORDER = "yxpay"

        const val customPay = "custom"

        const val googlePaying = "gopay"


        /**浏览器*/
        const val MODEL_PAY_BROWSER = "browser"//浏览器
        const val MODEL_PAY_WEB_VIEW = "webview"//WebView
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"//小程序
        /**支付宝*/
        const val MODEL_PAY_A_LI_PAY = "alipay"//支付宝
        const val MODEL_PAY_HEE_PAY = "heepay"
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

    }
}

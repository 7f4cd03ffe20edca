/*
 * Base type for payment channel entries. The base returns an empty pay type name, while the
 * Gson-mapped list item returns its payType field, so callers can handle any entry through the
 * same call.
 */
package cn.seltazo.assis.basic.trade

import com.google.gson.annotations.SerializedName

open class TradeBean {
    open fun getPayTypeName(): String {
        return ""
    }

    open class NorTradeBeanListItem(
        @SerializedName("payImg") val payImg: String = "",
        @SerializedName("payName") val payName: String = "",
        @SerializedName("payType") val payType: String = "",
        @SerializedName("payIsHalf") val payIsHalf: String = ""
        ) : TradeBean(){
        override fun getPayTypeName(): String {
            return payType
        }
    }

    companion object{
        const val googlePaying = "gopay"
    }

}

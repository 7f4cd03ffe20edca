/*
 * Gson wrapper for a JSON object whose "list" array holds trade list entries.
 */
package cn.seltazo.assis.utils.trade.model

import cn.seltazo.assis.basic.trade.TradeBean

import com.google.gson.annotations.SerializedName

data class PayBeanList(
    @SerializedName("list") val list: List<TradeBean.NorTradeBeanListItem>
)

/*
 * Gson wrapper whose single "info" field holds a ChargeBeanFrame.
 */
package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBean(
    @SerializedName(value = "info")
    val info: ChargeBeanFrame
)

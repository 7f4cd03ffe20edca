/*
 * Gson reads the payment text and the account types into this class.
 * accountTypeListIndexOfSelected is -1 until it is set, and -1 is no position in accountTypeList.
 */
package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFrame(
    @SerializedName(value = "payDescriptionTitle") val payDescriptionTitle: String? = null,
    @SerializedName(value = "payDescription") val payDescription: String? = null,
    @SerializedName(value = "accountTypeListIndexOfSelected") var accountTypeListIndexOfSelected: Int = -1,
    @SerializedName(value = "accountTypeList") val accountTypeList: List<ChargeBeanFrameAccountType>? = null
)

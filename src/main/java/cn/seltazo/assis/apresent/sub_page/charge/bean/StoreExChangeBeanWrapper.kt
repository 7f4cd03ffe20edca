package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * The /transferPayList answer: one page of orders, and the text of the "apply" button.
 * Gson can leave the fields null when the keys are absent, despite the types.
 */
data class StoreExChangeBeanWrapper(
    @SerializedName("list")
    val list: List<StoreExChangeBean>? = null,
    @SerializedName("submitName")
    val submitName: String = "",
)

package cn.seltazo.assis.apresent.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * A question and its answer shown under the account list.
 */
data class AccountBandSettingQuestion(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null,
)

package cn.seltazo.assis.apresent.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * The /accountList answer: the bindable accounts and the questions shown under them.
 */
data class AccountBandSettingData(
    @SerializedName("list")
    val list: List<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList: List<AccountBandSettingQuestion>? = null,
)

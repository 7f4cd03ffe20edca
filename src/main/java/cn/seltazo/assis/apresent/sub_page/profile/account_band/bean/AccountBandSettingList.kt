package cn.seltazo.assis.apresent.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * One bindable account of /accountList. id: 1 Facebook, 2 LINE, 3 Google, 4 mobile, 5 Twitter;
 * name is the login type (e.g. "Facebook"); isLogin "1" shows the logIn icon and a tap binds
 * (AccountBandSettingFragmentJin), otherwise the noLogin icon and a tap unbinds.
 */
data class AccountBandSettingList(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("isLogin")
    private val login: String? = null,
    @SerializedName("logIn")
    val logIn: String = "",
    @SerializedName("noLogin")
    val noLogin: String? = null,
) {
    fun isLogin(): String = login ?: ""
}

package cn.seltazo.assis.basic.utils

import com.google.gson.annotations.SerializedName

/**
 * One tab of the user centre from /config "menu": the page id (1 gift packs, 2 service, 3 top-up,
 * 4 profile) and its status; status -1 hides the tab.
 */
data class MenuButtonConfig(
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: Int = 1
) {
    val isOnHide: Boolean
        get() = status == HIDE

    companion object {
        const val HIDE = -1
    }
}

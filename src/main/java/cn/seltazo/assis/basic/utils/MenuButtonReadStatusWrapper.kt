package cn.seltazo.assis.basic.utils

import com.google.gson.annotations.SerializedName

/**
 * /menuRed data: the unread state of each user-centre tab, e.g.
 * {"list":[{"id":1,"status":"0"},{"id":4,"status":"1"}]}.
 */
data class MenuButtonReadStatusWrapper(
    @SerializedName("list") val list: List<MenuButtonReadStatus>? = null
) {
    /**
     * Page id as text → its status ("0" read, anything else unread), e.g. {"1"="0", "4"="1"}.
     */
    fun toMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        list?.forEach { map[it.id.toString()] = it.status ?: "0" }
        return map
    }
}

data class MenuButtonReadStatus(
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: String? = "0"
)

/*
 * Holds a config that Gson reads from JSON: contact lists, a url, a time value and an optional
 * protocol that defaults to an empty string. Each contact list is reduced to its first entry, or
 * to an empty string when the list is empty.
 */
package cn.seltazo.assis.basic.data_clzz

import com.google.gson.annotations.SerializedName

data class ApiEntity constructor(
    @SerializedName("email")
    val email: List<String>,
    @SerializedName("line")
    val line: List<String>,
    @SerializedName("time")
    val time: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("WeChat")
    val wechat: List<String>,
    @SerializedName("protocol")
    val protocol: String = ""
) {

    override fun toString(): String {
        // Leaves out protocol, so two entries that differ only in protocol print the same.
        return "ApiEntity(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    val firstWechat: String
        get() = if (wechat.isEmpty()) "" else wechat[0]

    fun contactInfo(): Map<String, String> {
        return mapOf(Pair("email", if (email.isNotEmpty()) email[0] else ""),
            Pair("line", if (line.isNotEmpty()) line[0] else ""),
            Pair("wechat", if (wechat.isNotEmpty()) wechat[0] else "")
        )
    }

    companion object {
        const val API_ENTITY_REQUESTED: String = "ApiEntityRequested"
    }
}

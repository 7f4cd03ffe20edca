/*
 * Holds one system message as Gson maps it from JSON: title, avatar image URL, date and body text.
 */
package cn.seltazo.assis.apresent.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
    @SerializedName("title")
    val title:String,
    @SerializedName("avatarImages")
    val avatarImages:String,
    @SerializedName("date")
    val date:String,
    @SerializedName("content")
    val content:String
)

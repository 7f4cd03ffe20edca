/*
 * Profile response mapped by Gson field names; ProfileHeaderView reads its images, count and
 * texts, and list carries the menu entries.
 */
package cn.seltazo.assis.apresent.sub_page.profile

import com.google.gson.annotations.SerializedName

data class UserProfileBean(
    @SerializedName("userAvatarImages")
    val userAvatarImages: String, // 用户头像
    @SerializedName("systemMessageImages")
    val systemMessageImages: String,// 系统消息  图标
    @SerializedName("messageNum")
    val messageNum: Int,// 消息数量  角标
    @SerializedName("backgroundImages")
    val backgroundImages: String,// 背景
    @SerializedName("nick")
    val nick: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("money")
    val money: String,
    @SerializedName("uid")
    val uid: String,

    @SerializedName("list")  // 列表
    val list: List<UserProfileFun>? = null
)

package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * 聊天列表主体用集合
 */
data class ChatListBeanLs(
    @SerializedName("list") val list: List<ChatListBean>?,
    @SerializedName("readList") val readList: Any?=null,
    @SerializedName("dataTime") val dataTime: Int,
    @SerializedName("info") var info: OnLineBean? = null,

    )

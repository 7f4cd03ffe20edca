package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * 聊天列表 添加用集合
 */
data class ChatAddListBean(
    @SerializedName("list") val list: List<ChatAddBean>
)

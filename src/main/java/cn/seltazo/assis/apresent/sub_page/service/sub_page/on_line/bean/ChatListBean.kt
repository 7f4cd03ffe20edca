/*
 * Describes one chat message that Gson fills from JSON. Keys missing from the JSON leave the
 * empty-string defaults in place, and uiPos stays at -1. The helper methods read the string codes
 * for sender, read state, question grouping and content type. The class is open so ChatAddBean can
 * reuse it.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * 聊天列表主体用对象
 */
open class ChatListBean {

    @SerializedName("chat_id")
    val chatId: String = ""
    @SerializedName("userid")
    val userId: String = ""
    @SerializedName("touid")
    val touId: String = ""

    /**
     * 发送的数据
     */
    @SerializedName("content")
    val content: String = ""

    /**
     * 服务器名字
     */
    @SerializedName("aname")
    val serviceNick: String = ""

    /**
     * 头像
     */
    @SerializedName("avatarImages")
    var avatarImages: String? = null
        /**
         * Only this class can assign it, while Gson still sets it by reflection.
         */
        private set

    /**
     * 日期
     */
    @SerializedName("date")
    val dateStr: String = ""

    /**
     * 是否已读
     */
    @SerializedName("isread")
    var isRead: String = ""

    /**
     * 如果已读，后台返回的用户消息已读内容
     */
    @SerializedName("isreadContent")
    var isReadContent: String = ""

    /**
     * 是不是这个用户发送的消息 1是
     */
    @SerializedName("isuser")
    val isUser: String = ""

    /**
     * 内容类型 0文本 1图片 2视频 3普通问题 4 表情
     */
    @SerializedName("contenttype")
    val contentType: String = ""

    /**
     * 多个问题的分组id
     */
    @SerializedName("question_id")
    val questionId: String = "" //问题分组

    /**
     * 多个问题的一个问题出现内容
     */
    @SerializedName("title")
    val title: String = ""

    /**
     * 多个问题的一个问题答案的出现的详细内容
     */
    @SerializedName("description")
    val description: String = ""

    /**
     * 保存 显示在屏幕上 的索引
     */
    @SerializedName("uiPos")
    var uiPos: Int = -1

    /**
     * Nullable unlike most fields, so a missing video key leaves null rather than an empty string.
     */
    @SerializedName("video")
     var video: String? = null



    /**
     * 判断 当前是不是这个用户 自己的聊天内容说出来的话
     */
    fun isOnUserId() = isUser == "1"


    /**
     * 判断 是否未读
     */
    fun isUnRead() = isRead == "0"

    /**
     * 返回 聊天id 转long 计算
     */
    fun chatIdNum() = try {
        // An empty or non-numeric id such as "a1" throws here and falls back to 0L.
        chatId.toLong()
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }

    /**
     * 判断 问题分组 出现的多种问题的情况 是不是后台返回的 无问题分组id
     */
    fun isMoreQuest() = questionId != "0"


    /**
     * 判断 是否视频
     */
    fun isVideo() = contentType == "2"

    /**
     * Each check compares the raw string exactly, so " 3" or "03" matches no type.
     */
    fun isNorQuestion() = contentType == "3"

    fun isEmj() = contentType == "4"

    fun isImg() = contentType == "1"

    fun isTxt() = contentType == "0"


}

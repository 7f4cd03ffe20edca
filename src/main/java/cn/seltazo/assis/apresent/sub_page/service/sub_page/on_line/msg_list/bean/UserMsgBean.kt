/*
 * List-item bean for text messages sent by the user, with itemType fixed at UserMsg (1000). Gson
 * serializes the chat record it wraps as "mChatModel".
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class UserMsgBean(
    @SerializedName("mChatModel")
     override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType: Int = UserMsgBean.onItemType()

    companion object {
        fun onItemType() =  OnLineMsgBean.UserMsg
    }
}

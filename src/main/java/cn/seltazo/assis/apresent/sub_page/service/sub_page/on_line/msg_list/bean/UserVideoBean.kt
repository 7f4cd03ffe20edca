/*
 * List-item bean for video messages sent by the user, with itemType fixed at UserVideo (1020).
 * Gson maps its chat record as "mChatModel".
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class UserVideoBean (
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType = onItemType()

    companion object {
        fun onItemType(): Int =  OnLineMsgBean.UserVideo
    }
}

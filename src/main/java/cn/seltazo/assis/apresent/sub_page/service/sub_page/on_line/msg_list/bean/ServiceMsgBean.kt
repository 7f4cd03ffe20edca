/*
 * List-item bean for plain-text service messages. Its itemType is always ServiceMsg (2000), and
 * Gson serializes the wrapped chat record as "mChatModel".
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class ServiceMsgBean(
    @SerializedName("mChatModel")
     override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType = ServiceMsgBean.onItemType()

    companion object {
        fun onItemType():Int =  OnLineMsgBean.ServiceMsg
    }
}

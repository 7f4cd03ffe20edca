/*
 * List-item bean for service emoji messages, with itemType fixed at ServiceMsgEmj (2030). Gson
 * maps the chat record it holds to the "mChatModel" field.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class ServiceMsgEmjBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType = ServiceMsgEmjBean.onItemType()

    companion object {
        fun onItemType() : Int =  OnLineMsgBean.ServiceMsgEmj
    }
}

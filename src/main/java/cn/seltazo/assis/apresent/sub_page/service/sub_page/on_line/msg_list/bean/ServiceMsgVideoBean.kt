/*
 * List-item bean for service video messages. Its itemType is always ServiceMsgVideo (2020), and
 * Gson reads and writes the wrapped chat record under the "mChatModel" key.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class ServiceMsgVideoBean(
    @SerializedName("mChatModel")
     override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType: Int = ServiceMsgVideoBean.onItemType()

    companion object {
        fun onItemType() : Int =  OnLineMsgBean.ServiceMsgVideo
    }
}

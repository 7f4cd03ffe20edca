/*
 * List-item bean for service image messages, with itemType ServiceMsgImg (2010). Unlike the
 * data-class beans, it uses identity equality, and Gson maps its record as "mChatModel".
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

class ServiceMsgImgBean (
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType = onItemType()

    companion object {
        fun onItemType(): Int =  OnLineMsgBean.ServiceMsgImg
    }
}

/*
 * List-item bean for image messages sent by the user, with itemType UserMsgImg (1010). Gson maps
 * the wrapped chat record under the "mChatModel" key.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.google.gson.annotations.SerializedName

data class UserMsgImgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?): OnLineMsgBean {

    override val itemType = onItemType()

    companion object {
        fun onItemType() : Int = OnLineMsgBean.UserMsgImg
    }
}

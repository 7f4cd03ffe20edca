/*
 * Renders a service agent's emoji message, using the trimmed content as the emoji image address
 * beside the sender name, time and avatar, with no click handling.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder

/**
 * 表情信息
 *
 */
class ServiceMsgEmjProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    override val itemViewType: Int
        get() = ServiceMsgEmjBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_service_emj_msg_bean

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's list position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        // A null model or null content becomes an empty address after trimming.
        val content = (mChatModel?.content ?: "").trim { it <= ' ' }

        helper?.setImageNetUrl(R.id.mEmj, content) //表情地址
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "") // 头像
    }
}

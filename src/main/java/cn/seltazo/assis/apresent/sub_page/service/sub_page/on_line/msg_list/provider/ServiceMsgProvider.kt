/*
 * Renders a plain text message from a service agent, with the trimmed content as the title plus
 * name, time and avatar; the bubble is tagged in convert and measured on each attach.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.bubble.BubbleLayout

/**
 * 文字信息
 *
 */
class ServiceMsgProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    override val itemViewType: Int
        get() = ServiceMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_service_msg_bean

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        val content = mChatModel?.content ?: ""
        // A null model or null content gives an empty title; trimming strips leading and trailing
        // chars up to ' '.
        val mTitle = content.trim { it <= ' ' }

        helper?.setText(R.id.mTitle, mTitle)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        // The tag text holds the trimmed title, so content "hi" gives "ServiceMsgProvider hi".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider $mTitle"
    }

    override fun onViewAttachedToWindow(holder: JinBaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        // An unconstrained measure on each attach gives the bubble a size taken from its text
        // before layout.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout)
            .measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }
}

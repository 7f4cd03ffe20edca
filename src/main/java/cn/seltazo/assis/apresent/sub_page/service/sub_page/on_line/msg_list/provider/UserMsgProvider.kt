/*
 * Shows a plain-text chat message as a list row. convert binds the trimmed text, the time, the
 * read status and the avatar. It also tags the bubble view with the provider name and the text.
 * onViewAttachedToWindow measures the bubble again each time a row is attached.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.bubble.BubbleLayout

/**
 * 文本消息
 */
class UserMsgProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    override val itemViewType: Int
        get() = UserMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_user_msg

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.let {
            it.uiPos = helper?.layoutPosition ?: 0
        }
        val content = mChatModel?.content ?: ""
        // Leading and trailing whitespace is stripped before display; a null content shows as
        // empty text.
        helper?.setText(R.id.mTitle, StringBuilder("$content").toString().trim())
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        val mBubbleLayout = helper?.getView<BubbleLayout>(R.id.mBubbleLayout)
        // For example, content " hi " gives the tag "UserMsgProvider hi".
        mBubbleLayout?.setTag(
            StringBuffer().append("UserMsgProvider")
                .append(" ")
                .append(content.trim())
            .toString()
        )
    }

    override fun onViewAttachedToWindow(holder: JinBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Passing 0 for both specs measures the bubble with UNSPECIFIED mode, so it reports its
        // natural size.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }

}

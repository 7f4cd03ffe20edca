/*
 * Renders a service agent's video message and plays it in a VideoViewPop when the thumbnail is
 * tapped. convert shows the trimmed content as the thumbnail image, while onChildClick passes the
 * video field to the popup, so the two come from different model fields.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.XPopup

/**
 * 视频
 *
 */
class ServiceMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    init {
        // Only the video thumbnail is a click target.
        addChildClickViewIds(R.id.mVideo)
    }

    override val itemViewType: Int
        get() = ServiceMsgVideoBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_service_video_bean

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        val content = mChatModel?.content ?: ""
        val mTitle = content.trim { it <= ' ' }

        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, mTitle)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mVideo -> {
                val attachFragment = adapter?.attachFragment
                // Unlike the image and multi-message rows, there is no screen-width fallback here:
                // with no host fragment the tap does nothing, and repeated taps within the
                // debounce window are also dropped.
                if (DebouncingUtils.isValid(view) && attachFragment != null) {
                    // requireView needs the fragment's view to exist; its width caps the popup.
                    val mPopMaxWidth = attachFragment.requireView().width
                    val mPopMaxHeight = ScreenUtils.getAppScreenHeight()
                    val mDialog = VideoViewPop(context)

                    val mChatModel = data.mChatModel
                    // Both the cover and the video path are set from the trimmed video field; a
                    // null model or null field gives empty strings.
                    mDialog.mVideoCoverPath = (mChatModel?.video ?: "").trim { it <= ' ' }
                    mDialog.mVideoPath = (mChatModel?.video ?: "").trim { it <= ' ' }

                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(mPopMaxWidth)
                        .maxHeight(mPopMaxHeight)
                        .popupHeight(mPopMaxHeight)
                        .asCustom(mDialog)
                        .show()
                }
            }
        }
    }
}

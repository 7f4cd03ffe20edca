/*
 * Shows a video message as a list row and opens a video popup when the preview is tapped. convert
 * loads the message content as an image into mVideo, and it records the row position in the model
 * as the other providers do. A tap on mVideo passes the debounce check and also needs an attached
 * fragment. It then builds VideoViewPop from the message's video field and shows it in an XPopup.
 * The popup is sized to the fragment view's width and the full screen height.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.XPopup

/**
 * 视频消息
 */
class UserMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    init {
        // Registering mVideo routes its taps to onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }

    override val itemViewType: Int
        get() = UserVideoBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_user_video

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.let {
            it.uiPos = helper?.layoutPosition ?: 0
        }
        helper?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mVideo -> {
                val mFragment = adapter?.attachFragment ?: null
                // When no fragment is attached, or the tap is debounced, the popup is not shown.
                if (DebouncingUtils.isValid(view) && mFragment != null) {
                    val attachFragment = mFragment
                    val width = attachFragment.requireView().width
                    // The full screen height is used, with no 40dp margin as in the image preview.
                    val height = ScreenUtils.getAppScreenHeight()
                    VideoViewPop(context).let { pop ->
                        data.mChatModel.let { bean ->
                            pop.mVideoCoverPath = (bean?.video ?: "").trim()
                            // The cover and the video path get the same trimmed value; a null
                            // model or video gives empty strings for both.
                            pop.mVideoPath = (bean?.video ?: "").trim()
                        }
                        XPopup.Builder(context)
                            .hasStatusBar(false)
                            .hasNavigationBar(false)
                            .maxWidth(width)
                            .maxHeight(height)
                            .popupHeight(height)
                            .asCustom(pop)
                            .show()
                    }
                }
            }
        }
    }
}

/*
 * Shows an image chat message as a row in a multi-type list and opens a large preview when the
 * image is tapped. convert writes the row's layout position back into the message model, then
 * binds the time, the read status, the image and the avatar. The init block registers the image
 * view, which makes the list send taps on it to onChildClick. That handler drops rapid repeat
 * taps, then shows ImgPreviewPop with the same trimmed URL inside an XPopup. The popup is sized to
 * the fragment view's width and to the screen height minus 40dp.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import cn.seltazo.assis.des.xpopup.XPopup

/**
 * 图片消息
 */
class UserMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    init {
        // Without this registration, taps on the image never reach onChildClick and the preview
        // cannot open.
        addChildClickViewIds(R.id.mImg)
    }

    /**
     * The adapter picks this provider for items whose type equals the value UserMsgImgBean
     * reports.
     */
    override val itemViewType: Int
        get() = UserMsgImgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_user_msg_img

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.let {
            // When the holder is null, the stored position is 0.
            it.uiPos = helper?.layoutPosition ?: 0
        }
        // A null content becomes an empty URL; otherwise the URL is trimmed, so " a.png " loads
        // "a.png".
        helper?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        // Taps on other child views, and repeat taps that DebouncingUtils rejects, open nothing.
        if (view.id == R.id.mImg) if (DebouncingUtils.isValid(view)) {
            val mChatModel = data.mChatModel
            ImgPreviewPop(context).let { pop ->
                pop.imgUrl = (mChatModel?.content ?: "").trim()
                // Fall back to 70% of the screen width when no attached fragment view is available
                var width = adapter?.attachFragment?.requireView()?.width
                width = if (width == null) (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    else width
                var height = ScreenUtils.getAppScreenHeight()
                // For example, a 2400 px screen at density 3 loses 120 px, which leaves 2280.
                height -= SizeUtils.dp2px(40f)
                // maxHeight and popupHeight get the same value, so the popup uses that full
                // height.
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

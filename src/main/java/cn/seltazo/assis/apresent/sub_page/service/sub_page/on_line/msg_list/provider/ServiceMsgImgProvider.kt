/*
 * Renders a service agent's image message and opens an ImgPreviewPop when the image is tapped.
 * convert loads the trimmed content as the image address, and onChildClick hands that same trimmed
 * address to the popup, so the list and the preview show one source.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import cn.seltazo.assis.des.xpopup.XPopup

/**
 * 图片信息
 *
 */
class ServiceMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    init {
        // Only the image is a click target in this row.
        addChildClickViewIds(R.id.mImg)
    }

    override val itemViewType: Int
        get() = ServiceMsgImgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_service_img_msg_bean

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim { it <= ' ' })
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mImg -> {
                // Ignores repeated taps on the image within the debounce window.
                if (DebouncingUtils.isValid(view)) {
                    val mChatModel = data.mChatModel
                    val mDialog = ImgPreviewPop(context)
                    mDialog.imgUrl = (mChatModel?.content ?: "").trim { it <= ' ' }

                    val attachFragment = adapter?.attachFragment
                    // Width is the host fragment's view width, or else 70% of the app screen
                    // width; requireView needs that view to exist.
                    val mPopMaxWidth = attachFragment?.requireView()?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // Height always comes from the screen: a 2340 px screen at density 2.75 loses
                    // 110 px and gives 2230.
                    val mPopMaxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)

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

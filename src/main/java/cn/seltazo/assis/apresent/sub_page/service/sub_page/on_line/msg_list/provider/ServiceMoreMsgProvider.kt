/*
 * Shows a service agent's multi-part message row (title, description, name, time and avatar) and
 * opens a ServiceMoreMsgPop when the bubble or its label is tapped. convert binds the model and
 * tags the bubble. Each attach re-measures the bubble, and onChildClick sizes the popup and passes
 * it only the questionId.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.bubble.BubbleLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import cn.seltazo.assis.des.xpopup.XPopup

/**
 * 多个信息
 *
 */
class ServiceMoreMsgProvider : JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>() {

    /**
     * Registers both views as child-click targets, so taps on either one reach onChildClick below.
     */
    init {
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override val itemViewType: Int
        get() = ServiceMoreMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_july_provider_service_more_msg_bean

    override fun convert(helper: JinBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // Stores the row's list position on the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        // Only an empty, non-null title falls back to the content; a null title or a null model
        // leaves mTitle null. Trimming drops leading and trailing chars up to ' ', so "  hi\n"
        // becomes "hi".
        val mTitle = if (mChatModel?.title?.isEmpty() == true) {
            mChatModel.content.trim { it <= ' ' }
        } else {
            mChatModel?.title
        }

        helper?.setText(R.id.mTitle, mTitle)
            ?.setText(R.id.mServiceName , mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMoreMsgProvider $mTitle"
    }

    override fun onViewAttachedToWindow(holder: JinBaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Measures with no size limits, so the bubble has a size taken from its content as soon as
        // it is attached.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout)
            .measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)

        val id = view.id
        if (id == R.id.mBubbleLayout || id == R.id.mPopTv) {
            Log.d(TAG, "onChildClick: ")
            // Repeated taps on the same view inside the debounce window are skipped, so only one
            // popup opens.
            if (DebouncingUtils.isValid(view)) {
                val mChatModel = data.mChatModel
                val mDialog = ServiceMoreMsgPop(context)

                val hostFragment = adapter?.attachFragment
                // Uses the host fragment's view width, or else 70% of the app screen width, so
                // 1080 px gives 756. requireView needs the fragment's view to exist at the time of
                // the tap.
                val mPopMaxWidth = hostFragment?.requireView()?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                val mPopMaxHeight = hostFragment?.requireView()?.height ?: ScreenUtils.getAppScreenHeight()

                mDialog.questionId = mChatModel?.questionId ?: ""
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(mPopMaxWidth)
                    .maxHeight(mPopMaxHeight - SizeUtils.dp2px(42f))
                    .asCustom(mDialog)
                    .show()
            }
        }
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }
}

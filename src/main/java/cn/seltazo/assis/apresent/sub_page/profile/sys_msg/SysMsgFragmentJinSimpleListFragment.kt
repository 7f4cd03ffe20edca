/*
 * Lists system messages page by page below a fixed header whose toolbar closes the screen.
 * onNetRequest posts the current page index. Each callback either hands items to loadListData or
 * puts error text on the loading view. convertItem then binds each message's avatar, title, date
 * and content into the item layout.
 */
package cn.seltazo.assis.apresent.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder

class SysMsgFragmentJinSimpleListFragment :
    JinSimpleListFragment<SysMsgBean>() {

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.main_sys_msg_fragment_header)
        addBagLayout(R.layout.main_cs_bg_layout)

        // Clicking the toolbar text in the fixed header pops this screen; nothing is wired if the
        // header or that view is missing.
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener {
            pop()
        }
    }

    override fun convertItem(holder: JinBaseViewHolder, item: SysMsgBean) {
        // Each later setter is reached through a safe call, so if one returns null the remaining
        // bindings are skipped.
        holder?.run {
            setImageNetUrl(R.id.mAvatar, item.avatarImages)
                ?.setText(R.id.mTitle, item.title)
                ?.setText(R.id.mDate, item.date)
                ?.setText(R.id.mDes, item.content)
        }
    }

    override fun onNetRequest() {
        HttpHelper.newInstance()
            .url("/systemMessageList")
            .addParam("page", pageIndex)
            .post<SysMsgBeanFrame>(parse = ClazzParse(SysMsgBeanFrame::class.java)) {
                // Both success paths reveal the content, but this raw one passes an empty list, so
                // the page gets no items from it.
                successRaw {
                    mLoading?.showContent()
                    loadListData(emptyList())
                }

                success {
                    mLoading?.showContent()
                    loadListData(it.list)
                }

                failure {
                    mLoading?.setMErrorText(it.msg)
                    mLoading?.showError()
                }
                // A cancelled request is reported with the no-network text rather than a server
                // message.
                cancel{
                    mLoading?.setMErrorText(ArenTry.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            }
    }

    override fun getItemLayout(): Int = R.layout.main_sys_msg_fragment_item

    override fun listEmptyViewLayoutId(): Int = R.layout.main_sys_msg_fragment_empty_view

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = ArenTry.getContext().getText(R.string.july_no_msg)
    }

    /**
     * msg is ignored, so every failure shows the same no-network tip in the empty view.
     */
    override fun preFailedView(msg: String?) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = ArenTry.getContext().getText(R.string.str_not_network)
    }

    companion object {
        /**
         * The arguments bundle is attached empty; nothing is put in it.
         */
        fun newInstance(): SysMsgFragmentJinSimpleListFragment {
            val args = Bundle()
            val fragment = SysMsgFragmentJinSimpleListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

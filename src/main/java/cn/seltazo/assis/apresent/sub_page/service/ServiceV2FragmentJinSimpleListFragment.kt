/*
 * Shows a list of service entries loaded by one POST to "/serviceMainList": the response's list
 * fills the adapter and its banner is passed to a header view that addHeaderAndFooterInList
 * creates and keeps. Taps branch on the entry id: two ids open sub-pages behind a two-second
 * debounce, two copy the description and show a popup that may jump to another app when it closes,
 * and every other case copies the description and shows a toast. The class also implements the
 * sub-page interface by tracking an opened flag and passing visibility changes to its hooks.
 */
package cn.seltazo.assis.apresent.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.PresentPackSubPageIdeal
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.IssueFragmentJinSimpleListFragment
import cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.MyHistoryFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.ToastView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback
import cn.seltazo.assis.utils.JumpToThirdApp

class ServiceV2FragmentJinSimpleListFragment : JinSimpleListFragment<GiftFloatServiceItemList>(),
    PresentPackSubPageIdeal {

    companion object {
        private const val TAG = "ServiceV2FragmentJinSimpleListFragment"
        fun newInstance(): ServiceV2FragmentJinSimpleListFragment {
            val args = Bundle()
            val fragment = ServiceV2FragmentJinSimpleListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Starts true and changes only through onPageOpenedStatus; isPageOpened reports it.
     */
    private var onViewOpened = true

    private var mHeader : ServiceFragmentHeader? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Base-class flags are set in onCreate, before onInitView builds the view, turning off
        // load-more paging and the always-refresh and back-press options.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport  = false
    }
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_service_fragment_fixed_header)
        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        // Uses the same string resource that title() gives to the sub-page interface; the safe
        // call skips it when the layout has no mTitle view.
        mTitle?.also {
            it.setText(title())
        }
    }

    override fun convertItem(holder: JinBaseViewHolder, item: GiftFloatServiceItemList) {
        // The mReadIcon visibility follows isOnMessage, the unread marker that onItemClick clears.
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = ServiceFragmentHeader(_mActivity)
        // Kept so onHeader can later push the banner into it; until this runs, onHeader does
        // nothing.
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun getItemLayout(): Int {
        return R.layout.main_service_fragment_list_item
    }

    override fun onNetRequest() {
        HttpHelper.newInstance().url("/serviceMainList")
            .post(
                deserializable = ClazzParse(GiftFloatServiceList::class.java),
            ) {
                it.success {
                    // The list is loaded before the banner is shown, both from the same response.
                    loadListData(it.list)
                    onHeader(it)
                }

                it.failure {
                    // The failure path shows the server's message, while a cancelled request is
                    // reported with the no-network string.
                    mLoading?.setErrorText(it.msg)
                    mLoading?.showError()
                }

                it.cancel {
                    mLoading?.setErrorText(ArenTry.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        // The click position indexes the data list, but adapter rows include headers, so the
        // refresh adds headerLayoutCount; with one header, tapping data item 0 refreshes adapter
        // row 1.
        val item = mAdapter?.getItem(position)
        // Opening an entry clears its unread marker
        if (item?.isOnMessage == true){
            item.isMessage = "0"
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
        when(item?.id){
            GiftFloatServiceItemList.ON_LINE_ID->{
                // The debounce key includes the item id, so a second tap on the same entry within
                // 2000 ms is ignored while other entries stay usable; the return skips the copy
                // fallback below.
                if (DebouncingUtils.isValid(TAG + "-" + item.id, 2000L)) {
                    start(MyHistoryFragmentJin.newInstance(item.name))
                }
                return
            }
            GiftFloatServiceItemList.ISSUE_ID->{
                if (DebouncingUtils.isValid(TAG + "-" + item.id, 2000L)) {
                    start(IssueFragmentJinSimpleListFragment.newInstance(item.name))
                }
                return
            }
            GiftFloatServiceItemList.LINE_ID->{
                // The popup's title is set to the entry name, and the description is copied to the
                // clipboard before the popup is shown.
                val pop = ServiceCopyPop(_mActivity).apply {
                    this.mTitle = item.name
                }
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            // Runs when the popup closes and jumps to the LINE add screen only if
                            // the popup set onIntent; any exception is printed and not rethrown.
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
                return
            }
            GiftFloatServiceItemList.EMAIL_ID->{
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext().getString(R.string.july_copy)
                )
                return
            }
            GiftFloatServiceItemList.WE_CHAT_ID->{
                // Same flow as the LINE case, but the jump goes to the WeChat add screen.
                val pop = ServiceCopyPop(_mActivity).apply {
                    this.mTitle = item.name
                }
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
                return
            }
        }
        // Fallback for every other id, and for a null item, which copies an empty string.
        ClipboardUtils.copyText(item?.description ?: "")
        ToastView.toastInfo(
            ArenTry.getContext(),
            ArenTry.getContext().getString(R.string.july_copy)
        )
    }
    fun onHeader(response: GiftFloatServiceList?) {
        // A null response passes a null banner to the header.
        mHeader?.onShowImg(response?.banner)
    }


    override fun icon(): Int {
        return R.drawable.main_gift_floating_service
    }

    override fun title(): Int {
        return R.string.gift_floating_service
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onRootView(): View {
        // requireView throws if the fragment has no view at the time of the call.
        return requireView()
    }

    override fun onSupportVisible() {
        // The qualified super picks the fragment base class's implementation, and the interface
        // hook runs after it; onSupportInvisible follows the same order.
        super<JinSimpleListFragment>.onSupportVisible()
        onPageSupportVisible()

    }

    override fun onSupportInvisible() {
        super<JinSimpleListFragment>.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun animateDuration(): Long {
        // Uses the interface's default duration instead of a base-class value.
        return super<PresentPackSubPageIdeal>.animateDuration()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the base class's init and loaded flags after the fragment is destroyed.
        isInitView = false
        isLoaded = false
    }

    override fun pageId(): Int {
        return 2
    }

}

/*
 * Shows a paged list of the user's work orders, fetched by POST from "/serviceWorkOrderList" ten
 * at a time. onInitView wires up the adapter, the retry action, the refresh notification and the
 * pull-to-refresh and load-more gestures, then calls onFirstLoading. Every request goes through
 * getWorkOrderList. Its result passes through handingList, onDataFill and onEmpty, and each of
 * these branches on isFirstPage, so pageIndex is the shared state that decides whether rows
 * replace or extend the list and which refresh indicator to finish. Tapping a row opens the online
 * order page; the hand-over button opens a send page whose notify callback reloads page 1.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.view.SevenPlayLoadingView
import cn.seltazo.assis.apresent.sub_page.charge.view.SevenPlaySinaRefreshView
import cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.OnLineFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.utils.EventNotify
import cn.seltazo.assis.basic.utils.listview_adapter.CommonListviewAdapter
import cn.seltazo.assis.basic.utils.listview_adapter.ListviewViewHolder
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import cn.seltazo.assis.des.refresh.RefreshListenerAdapter
import cn.seltazo.assis.des.refresh.TwinklingRefreshLayout
import com.blankj.utilcode.util.DebouncingUtils
import java.util.regex.Pattern

/**
--- Description --
 * 我的工单记录
 */
class MyHistoryFragmentJin : JinBaseFragmentJin(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate, or empty when absent; shown as the back button's text
     * and passed on to every page started from here.
     */
    private var mTitle = ""
    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    internal var mLoading: StateLayout? = null
    internal var refreshLayout: TwinklingRefreshLayout? = null
    /**
     * One-based page number sent as "page"; load-more increments it before the request, while
     * refresh and first loading reset it.
     */
    private var pageIndex = FIRST_PAGE_INDEX

    companion object {
        const val FIRST_PAGE_INDEX = 1

        /**
         * The title is stored under the key "mTitle", the same key onCreate reads it back from.
         */
        fun newInstance(mTitle: String): MyHistoryFragmentJin {
            val fragment = MyHistoryFragmentJin()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getLayoutId(): Int  = R.layout.main_my_history_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // On the error screen, retry reruns the full first-page load, loading state included.
        mLoading?.setMRetryAction {
            onFirstLoading()
        }
        // Starts with an empty mutable list; onDataFill later replaces or appends the rows.
        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(_mActivity, R.layout.main_my_history_fragment_item_list, mutableListOf()){
            override fun convert(mHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                // The description has its whitespace stripped by replaceBlank. The unread badge is
                // hidden when onReadNum is null or empty. The avatar's fallback icon depends on
                // whether state equals state_handed.
                mHolder?.setText(R.id.orderNumTv, item?.orderNum?.trim())
                    ?.setText(R.id.dateTv, item?.date)
                    ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                    ?.setText(R.id.stateName, item?.stateName)
                    ?.setText(R.id.unReading, item?.onReadNum())
                    ?.setVisible(R.id.unReading, !item?.onReadNum().isNullOrEmpty())
                    ?.setImageByUrl(R.id.mUserAvatar, item?.avatarImages ?: "", if (item?.state == MyHistoryBean.state_handed) R.mipmap.main_july_service_icon_true else R.mipmap.main_july_service_icon_false)
            }
        }
        mListView?.adapter = mListViewAdapter
        // The clicked position indexes the adapter, and the row view goes to enterMsg so taps can
        // be debounced per view.
        mListView?.setOnItemClickListener { _, it, idx, _ ->
            val item:MyHistoryBean? = mListViewAdapter?.getItem(idx)
            enterMsg(item, it)
        }
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }

        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        // Both views share this fragment as their click listener, and onClick dispatches on the
        // view id.
        for (id in arrayOf(R.id.mNavBack, R.id.history_hand_over)){
            view.findViewById<View>(id).setOnClickListener(this@MyHistoryFragmentJin)
        }
        /**
         * 注册通知，刷新数据
         */
        EventNotify.instance.with(MyHistoryListBean.TO_REFRESH).observerSticky(this, true){
            // A TO_REFRESH notification reloads page 1 without the full-screen loading state, so
            // the current rows stay visible until the reply replaces them.
            doRefresh()
        }

        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
        })
        // Runs last, so the views, adapter and listeners the response callbacks use are already
        // assigned.
        onFirstLoading()
    }

    private fun doLoadMore() {
        // Incremented before the request, so isFirstPage is false when the reply arrives and its
        // rows are appended; after page 1, for example, this asks for page 2.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        // Unlike onFirstLoading, this neither shows the loading state nor disables the gestures.
        pageIndex = FIRST_PAGE_INDEX
        getWorkOrderList()
    }

    internal fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // \s covers spaces, tabs, carriage returns and newlines, so "a b\nc" becomes "abc"; a
            // null input returns an empty string.
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(str)
            dest = m.replaceAll("")
        }
        return dest
    }

    /**
     * 跳转工单信息
     */
    private fun enterMsg(item: MyHistoryBean?, it: View) {
        // Repeated taps on the same row within the debounce window are ignored; a missing work_id
        // is passed as an empty string.
        if (DebouncingUtils.isValid(it)){
            start(OnLineFragmentJin.newInstance(mTitle, item?.work_id ?: ""))
        }
    }

    /**
     * 刷新数据
     */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = FIRST_PAGE_INDEX
        // Both gestures stay off during the first load. A non-empty first page turns them back on
        // in handingList, and an empty one turns refresh back on in onEmpty.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    private fun getWorkOrderList(){
        // pageIndex is read when the request is built, but the callbacks below check isFirstPage
        // when the reply arrives.
        HttpHelper.newInstance().url("/serviceWorkOrderList")
            .addParam("pagesize", 10)
            .addParam("page", pageIndex)
            .post(null, ClazzParse(MyHistoryListBean::class.java)){
                it.success {
                    handingList(it)
                }
                it.failure {
                    // On page 1 the error screen shows the server message and the header stops. On
                    // a later page only the footer stops and load-more is turned off, so the rows
                    // already loaded stay.
                    if (isFirstPage()){
                        mLoading?.setErrorText(it.msg)
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    }else{
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
                it.cancel {
                    if (isFirstPage()){
                        // A cancelled request is shown as a network error, using the string
                        // resource in place of a server message.
                        mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    }else{
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            }
    }

    /**
     * 处理列表
     */
    internal fun handingList(response: MyHistoryListBean?) {
        // A null response, a null list and an empty list all count as empty and go to onEmpty.
        if (response?.list?.isNullOrEmpty() == false) {
            mLoading?.showContent()
            onDataFill(response)
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                // A non-empty first page is the point where both load-more and refresh become
                // available.
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }
        } else {
            onEmpty()
        }
    }

    private fun onDataFill(response: MyHistoryListBean?) {
        if (isFirstPage()) {
            // Page 1 discards the old rows; later pages append to them.
            mListViewAdapter?.replace(response?.list ?: emptyList())
        } else {
            mListViewAdapter?.addAll(response?.list ?: emptyList())
        }
    }

    /**
     * 无数据显示
     */
    private fun onEmpty() {
        // An empty first page shows the empty state but keeps refresh on so the user can retry. An
        // empty later page is treated as the end of the data, so load-more is turned off.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * 是否第一页
     */
    internal fun isFirstPage():Boolean{
        // Compares the current pageIndex, so the answer changes as soon as doLoadMore or doRefresh
        // runs.
        return pageIndex == FIRST_PAGE_INDEX
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack -> pop()
            R.id.history_hand_over ->{
                if (DebouncingUtils.isValid(v)){
                    // The send page is created with the same title, and its onNotify callback
                    // reloads the list from page 1.
                    val fragment = MyIssueSendFragmentJin.newInstance(mTitle)
                    // When the send page notifies, the list is reloaded from page 1, where the
                    // new order is.
                    fragment.onNotify = {
                        doRefresh()
                    }
                    start(fragment)
                }
            }
        }
    }
}

/*
 * Base fragment for a paged list screen. onInitView finds the layout's views, sets up the
 * RecyclerView with a layout manager, decoration and an adapter whose rows are filled by
 * convertItem, and makes this class the listener for swipe refresh, load more and item clicks.
 * lazyInit calls onFirstRequest, and onRefresh and onLoadMore reset or advance pageIndex; all
 * three then call the subclass's onNetRequest. The subclass answers with loadListData or onFailed,
 * which compare pageIndex with 1 to choose first-page or later-page handling. mData is passed to
 * the adapter as its data list.
 */
package cn.seltazo.assis.basic

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.recycler_ls.JinBaseQuickAdapter
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.blankj.utilcode.util.NetworkUtils

abstract class JinSimpleListFragment<T> : JinBaseFragmentJin(),
    OnItemClickListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Looked up in the current view on each read, so addBagLayout must run only after onInitView.
     */
    private val mBag: FrameLayout? get() = view?.findViewById<FrameLayout>(R.id.mBag)
    protected open var headerFixed: LinearLayout? = null
    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Read only in onInitView, so a subclass changes it by overriding the property; a later
     * assignment does not add or remove the decoration.
     */
    protected open var isAddDividerItemDecoration = true
    /**
     * Read only in onInitView, where it decides whether the load-more listener is attached and
     * load more is enabled.
     */
    protected open var isEnableLoadMore = true

    protected open var listEmptyView: ViewGroup? = null

    /**
     * data
     */
    protected var mData: MutableList<T> = ArrayList()

    /**
     * adapter
     */
    var mAdapter: JinBaseQuickAdapter<T>? = null
        protected set
    /**
     * Set to false by onLoadMore and onRefresh, so it stays true until the user first refreshes or
     * scrolls for more.
     */
    protected open var mFirstRequest = true
    /**
     * Number of the first page; isFirstPage and onRefresh compare against or reset to this value.
     */
    private val mPrimaryPageIndex = 1

    /**
     * Decides whether swipe refresh is enabled after setup and after each result in onEndUp;
     * onFirstRequest and onLoadMore switch it off while their request runs.
     */
    protected open var isAlwaysRefresh = true
    /**
     * Page the pending onNetRequest should fetch: starts at 1, each onLoadMore adds 1 and
     * onRefresh sets it back to 1. Example: after two load-mores it is 3, so loadListData appends
     * instead of replacing.
     */
    protected var pageIndex = mPrimaryPageIndex
    open var mContent: FrameLayout? = null
        protected set
    open var footerFixed: LinearLayout? = null
        protected set
    open var mLoading: LoadingLayout? = null
        protected set

    companion object {
        private const val TAG = "JinSimpleListFragment"
    }

    final override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading);
        //add before init adapter
        mRecyclerView?.setLayoutManager(getLayoutManager());
        // The loop removing existing decorations runs only when the RecyclerView already has some;
        // the new one from addItemDecoration is added afterwards.
        if (isAddDividerItemDecoration) {
            val itemDecoration = addItemDecoration()
            val count: Int = mRecyclerView?.itemDecorationCount?:0
            if (count > 0) {
                var i = 0
                do {
                    mRecyclerView?.removeItemDecorationAt(i++)
                } while (i < count)
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        // The adapter is built after the layout manager is set, and header and footer views are
        // added to it before it is attached to the RecyclerView.
        mAdapter = getAdapter()
        //add before setAdapter()
        addHeaderAndFooterInList()
        // Lets list headers and footers stay visible while the empty view is shown.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mRecyclerView?.setAdapter(mAdapter)
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Load more may trigger even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mSwipeRefreshLayout?.setEnabled(isAlwaysRefresh)
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        mSwipeRefreshLayout?.setElevation(0f)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                JinContext.getContext(),
                R.color.g_base_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // Subclass hook, called once all list, adapter and refresh setup above is done.
        onInitView(savedInstanceState)

        // Inflated with the root view as parent only for layout params, which requires the root to
        // be a ViewGroup; isUseEmpty stays false until onEmpty or onFailed shows it on the first
        // page.
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(listEmptyViewLayoutId(), view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false
    }

    @LayoutRes
    protected open fun listEmptyViewLayoutId(): Int {
        return R.layout.g_base_list_empty_view
    }

    protected open fun onInitView(savedInstanceState: Bundle?) {}
    override fun lazyInit() {
        super.lazyInit()
        // The first request starts here rather than in onInitView.
        onFirstRequest()
    }

    protected fun addFixedHeader(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    protected fun addFixedContent(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    protected fun addFixedFoot(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }
    protected fun addBagLayout(@LayoutRes layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }
    protected open fun addHeaderAndFooterInList() {}

    /**
     * 页首网络请求，会有loading效果，和重试效果
     */
    protected open fun onFirstRequest() {
        mLoading?.showLoading()
        //禁用刷新下拉
        mSwipeRefreshLayout?.setEnabled(false)
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry re-enters this method, so it shows the loading screen again and repeats the
        // request with the unchanged pageIndex.
        mLoading?.setRetryListener { onFirstRequest() }
        onNetRequest()
    }

    /**
     * 网络请求，子类实现
     */
    abstract fun onNetRequest()
    protected open fun getAdapter(): JinBaseQuickAdapter<T> {
        val itemLayout = getItemLayout()
        // Rows are bound by the superclass convert first, then by the subclass's convertItem.
        return object : JinBaseQuickAdapter<T>(itemLayout, mData ) {
            override fun convert(holder: JinBaseViewHolder, item: T) {
                super.convert(holder, item)
                this@JinSimpleListFragment.convertItem(holder, item)
            }
        }
    }
    abstract fun getItemLayout():Int

    /**
     * 创建RecyclerView的LayoutManager
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * 创建RecyclerView的ItemDecoration
     */
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        val mDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        // A transparent drawable, so no visible line is painted.
        mDecoration.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return mDecoration
    }

    abstract fun convertItem(helper: JinBaseViewHolder, item: T)
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.setEnabled(false)
        // pageIndex is advanced before the request; onFailed does not reduce it again.
        pageIndex++
        onNetRequest()
    }

    override fun onRefresh() {
        mFirstRequest = false
        // pageIndex goes back to 1 and the list is cleared before the request, so loadListData
        // takes the first-page branch and replaces the data.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
    }

    /**
     * 加载数据
     */
    fun loadListData(ls: Collection<T>?) {
        // Null and empty input are handled alike. Example: pageIndex 1 with 20 items replaces the
        // list via setList; pageIndex 3 with 20 items appends them and ends the load-more footer's
        // loading state; an empty result goes to onEmpty.
        mLoading?.showContent()
        if (!ls.isNullOrEmpty()){
            if (isFirstPage()) {
                mAdapter?.setList(ls);
            } else {
                mAdapter?.addData(ls);
                mAdapter?.loadMoreModule?.loadMoreComplete();
            }
        }else{
            onEmpty()
        }
        onEndUp()
    }

    private fun onEndUp() {
        // Stops the spinner only if a swipe refresh is running, then restores the enabled state
        // from isAlwaysRefresh.
        if (null != mSwipeRefreshLayout && mSwipeRefreshLayout!!.isRefreshing()) {
            mSwipeRefreshLayout?.setRefreshing(false)
        }
        mSwipeRefreshLayout?.setEnabled(isAlwaysRefresh)
    }

    private fun onEmpty() {

        // An empty first page shows the empty view by clearing the list; an empty later page marks
        // load more as finished, with the end footer kept visible because gone is false.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(emptyList())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    protected open fun preEmptyView() {
        val startingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        startingLayout?.setMEmptyText(JinContext.getContext().getString(R.string.g_base_no_msg))
        startingLayout?.showEmpty()
    }

    private fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    open fun onFailed(str: String? = null) {
        // A failure on a later page stops load more the same way an empty page does; either way
        // the loading screen and the refresh spinner end, as in loadListData.
        mLoading?.showContent()
        if (isFirstPage()){
            // A null message becomes an empty string, which preFailedView then replaces with the
            // default no-message text.
            preFailedView(str ?: "")
            mAdapter?.isUseEmpty = true
        }else{
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
        onEndUp()
    }

    protected open fun preFailedView(str: String? = null) {
        val startingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        // Both an empty string and the literal text "null" fall back to the default message.
        startingLayout?.setMErrorText(if (str.isNullOrEmpty() || "null" == str) JinContext.getContext().getString(R.string.g_base_no_msg) else str)
        startingLayout?.showError()
        // The network check finishes later; if the device is offline it overwrites the message
        // just shown with the no-network text on the same layout.
        NetworkUtils.isAvailableAsync { isAvailable ->
            if (!isAvailable) {
                startingLayout?.setMErrorText(JinContext.getContext().getString(R.string.g_base_str_not_network))
                startingLayout?.showError()
            }

        }

    }
}

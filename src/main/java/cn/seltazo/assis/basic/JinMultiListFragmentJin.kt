/*
 * Base fragment for a paged, multi-type list that sits on a swipe-refresh layout, with slots for a
 * fixed header, content, footer and background. onInitView wires the layout manager, divider,
 * adapter, click, load-more and refresh listeners, then starts the first request either at once or
 * from lazyInit. Subclasses fetch data in onNetRequest using pageIndex and report back through
 * loadListData or onFailed. Those calls pick between replacing the list, appending to it, or
 * showing the adapter's empty view, and onEndUp finally hides loading and restores swipe-refresh.
 */
package cn.seltazo.assis.basic

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.almost.JinBaseMultiAdapter
import cn.seltazo.assis.basic.almost.JinBaseMultiProviders
import cn.seltazo.assis.basic.almost.JinNewMultiItemEntity
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.blankj.utilcode.util.NetworkUtils

/**
 * 列表页面抽取基类
 */
abstract class JinMultiListFragmentJin<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, JinBaseViewHolder>>
    : JinBaseFragmentJin(),
    OnItemClickListener, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TAG = "JinMultiListFragmentJin"
    }

    protected open val mData: MutableList<T> = mutableListOf()

    /**
     * These lazy view lookups keep their first result, null included, so they must first be read
     * only after the fragment's view exists.
     */
    protected open val headerFixed: LinearLayout? by lazy { view?.findViewById(R.id.header) }

    protected open val mContent: FrameLayout? by lazy { view?.findViewById(R.id.content_frame) }

    private val footerFixed: LinearLayout? by lazy { view?.findViewById(R.id.footer) }

    private val mBag: FrameLayout? by lazy { view?.findViewById(R.id.mBag) }

    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy {
        view?.findViewById(R.id.mSwipeRefreshLayout)
    }

    protected open val mRecyclerView: RecyclerView? by lazy {
        view?.findViewById(R.id.mRecyclerView)
    }

    /**
     * Read only in onInitView, so a subclass must change it before the view is initialised.
     */
    protected open var isAddDividerItemDecoration = true

    /**
     * 默认开启加载更多 [BaseLoadMoreModule]
     */
    protected open var isEnableLoadMore = true

    /**
     * 是否开启懒加载，默认是
     */
    var isLazyLoading = true

    /**
     * Top-level loading layout for the first request, separate from the LoadingLayout inside
     * listEmptyView.
     */
    protected open var mLoading: LoadingLayout? = null

    protected open var mAdapter: JinBaseMultiAdapter<T, P>? = null

    /**
     * mFirstRequest 首次加载标识
     */
    protected open var mFirstRequest = true

    /**
     * mPrimaryPageIndex 首页页码
     */
    protected val mPrimaryPageIndex = 1

    /**
     * isAlwaysRefresh 加载结束后是否保持下拉刷新可用
     */
    protected open var isAlwaysRefresh = true
    /**
     * Starts at mPrimaryPageIndex (1); onLoadMore increments it and onRefresh resets it, and
     * isFirstPage compares against it.
     */
    protected var pageIndex = mPrimaryPageIndex

    override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        // 设置 LayoutManager
        mRecyclerView?.layoutManager = getLayoutManager()
        // 添加分隔线 ItemDecoration
        if (isAddDividerItemDecoration) {
            val addItemDecoration = addItemDecoration()
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                for (x in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(x)
                }
            }
            mRecyclerView?.addItemDecoration(addItemDecoration)
        }
        // Header and footer are enabled alongside the empty view so that views added by
        // addHeaderAndFooterInList stay visible when the list is empty.
        mRecyclerView?.setHasFixedSize(true)
        // 加载 Adapter
        // 设置 Adapter
        mAdapter = createAdapter()
        addHeaderAndFooterInList()
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mAdapter?.attachFragment(this)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.run {
            // The fragment itself receives item clicks; the default onItemClick does nothing, so
            // subclasses override it.
            setOnItemClickListener(this@JinMultiListFragmentJin)
            if (isEnableLoadMore) {
                loadMoreModule?.setOnLoadMoreListener(this@JinMultiListFragmentJin)
            }
            // Set whether or not the listener was attached, so turning isEnableLoadMore off leaves
            // paging disabled.
            loadMoreModule?.isEnableLoadMore = isEnableLoadMore
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        }
        mSwipeRefreshLayout?.run {
            elevation = 0f
            setProgressBackgroundColorSchemeResource(android.R.color.white)
            setColorSchemeColors(
                ContextCompat.getColor(
                    JinContext.getContext(),
                    R.color.g_base_primary_color
                )
            )
        }
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // The subclass hook runs after adapter and refresh setup but before the empty view exists
        // and before a non-lazy first request.
        onInitView(savedInstanceState)

        // 设置 适配器 空布局，初始化也是一种请求状态
        // 并且可以根据空布局是否显示来判断 当前页面 目前所在的请求状态
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(R.layout.g_base_list_empty_view, view as ViewGroup, false) as ViewGroup
        // The empty view is attached now but hidden by isUseEmpty = false; onEmpty or onFailed on
        // the first page turns it on.
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false

        // Exactly one path fires the first request: here when lazy loading is off, otherwise
        // lazyInit; isLazyLoading must be set before onInitView runs.
        if (!isLazyLoading) {
            onFirstRequest()
        }
    }

    protected open var listEmptyView: ViewGroup? = null

    override fun lazyInit() {
        super.lazyInit()
        if (isLazyLoading) {
            onFirstRequest()
        }
    }

    /**
     * 首次请求获取数据
     */
    private fun onFirstRequest() {
        // Shows the full-page loading state and blocks swipe-refresh and load-more so no second
        // request overlaps the first; onEndUp re-enables swipe-refresh.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry re-enters this method, which repeats the same loading setup before requesting
        // again.
        mLoading?.setRetryListener { onFirstRequest() }
        onNetRequest()
    }

    /**
     * 子 struct 必须实现，发起列表数据请求
     */
    abstract fun onNetRequest()

    /**
     * 子 struct 必须实现, 提供列表的 ItemProvider
     */
    abstract fun listItemProviderList(): List<P>

    /**
     * 子 struct 可选实现，获取 LayoutManager
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * 子 struct 可选实现，获取 Adapter
     */
    protected open fun createAdapter(): JinBaseMultiAdapter<T, P> {
        // The default adapter gets its providers from listItemProviderList through an anonymous
        // JinBaseMultiProviders, and is given mData as its initial data.
        return object :
            JinBaseMultiAdapter<T, P>(object : JinBaseMultiProviders<T, P> {
                override fun listItemProvider(): List<P> {
                    return listItemProviderList()
                }
            }, mData) {
        }
    }

    /**
     * 子 struct 可选实现，获取 ItemDecoration
     */
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
    }

    /**
     * 子 struct 可选实现，添加 header
     */
    protected open fun addHeaderAndFooterInList() {
    }

    /**
     * 子 struct 可选实现
     */
    protected open fun onInitView(savedInstanceState: Bundle?) {

    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View, position: Int
    ) {

    }

    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清除已添加的数据
        mAdapter?.clears()
        // Clears the list and detaches the fragment from the adapter when the fragment is
        // destroyed.
        mAdapter?.detachFragment()
    }

    // ---------- 加载更多与下拉刷新的方法
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        // Advanced before the request so onNetRequest sees the next page; from 1 it becomes 2,
        // isFirstPage turns false, and loadListData appends.
        pageIndex++
        onNetRequest()
    }

    override fun onRefresh() {
        mFirstRequest = false
        // Load-more is blocked while the refresh runs so a page request cannot interleave with it.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Resetting to page 1 makes the next loadListData replace the data rather than append it.
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    // ---------- 数据更新的方法
    protected open fun loadListData(ls: Collection<T>?) {
        Log.d(TAG, "loadListData: $ls")
        Log.d(TAG, "loadListData: ${mLoading == null}")
        // A null list counts as failure, an empty one as no data. A non-empty first page replaces
        // mData in place and redraws, while later pages are appended and end the load-more
        // spinner. Every branch then reaches onEndUp.
        if (ls == null) {
            onFailed()
        } else if (ls.isEmpty()) {
            onEmpty()
        } else if (isFirstPage()) {
            mData.clear()
            mData.addAll(ls)
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.addData(ls)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        onEndUp()
    }

    protected fun onEndUp() {
        mLoading?.showContent()
        // Only cleared if a pull-to-refresh is actually running, and the swipe gesture is then
        // re-enabled only when isAlwaysRefresh is true.
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
    }

    protected fun onEmpty() {
        // On page 1 an empty result shows the empty view with the no-message text. On later pages
        // it stops the load-more footer and marks the end of paging.
        if (isFirstPage()) {
            // 更改 loading 及 empty 显示
            preEmptyView()
            mAdapter?.isUseEmpty = true
        } else {
            // 显示 加载结束
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    private fun preEmptyView() {
        // The LoadingLayout looked up here is the one inside the inflated empty view, not
        // mLoading.
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
        loadingLayout?.setMEmptyText(
            JinContext.getContext().getString(R.string.g_base_no_msg)
        )
        loadingLayout?.showEmpty()
    }

    protected fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    protected open fun onFailed(errorMsg: String? = null) {
        // Failure follows the same split as onEmpty. Page 1 shows an error state in the empty
        // view, while later pages just end load-more without rolling back pageIndex.
        if (isFirstPage()) {
            // 更改 loading 及 empty 显示
            preFailedView(errorMsg)
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    protected open fun preFailedView(errorMsg: String? = null) {
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
        // A missing network overrides any message and shows the no-network text. Otherwise
        // errorMsg is shown, falling back to the no-message string when it is null.
        if (!NetworkUtils.isAvailable()) {
            loadingLayout?.setMErrorText(
                JinContext.getContext().getString(R.string.g_base_str_not_network)
            )
            loadingLayout?.showError()
        } else {
            loadingLayout?.setMErrorText(
                errorMsg ?: JinContext.getContext().getString(R.string.g_base_no_msg)
            )
            loadingLayout?.showError()
        }
    }
}

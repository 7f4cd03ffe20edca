/*
 * Shows a paged table of store exchange records inside a loading layout and a pull-to-refresh
 * container, and fetches each page by POST from "/transferPayList". initView wires the views, the
 * table styling and the refresh and load-more listeners. onFirstLoading starts the first request,
 * and doRefresh and doLoadMore reset or advance pageIndex before calling onNetRequest. The
 * response callback passes rows to loadListData, which hands page-1 rows to upTableData and later
 * pages to addTableData. On failure or cancel, page 1 gets a full error view, while a later page
 * gets a toast and has pageIndex rolled back. pageIndex, isFirstLoading and isEmpty are shared by
 * all these calls.
 */
package cn.seltazo.assis.apresent.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeBean
import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeBeanWrapper
import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeTab
import cn.seltazo.assis.apresent.sub_page.charge.view.OrderStatusDrawFormat
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.SmartTableFrame
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.des.form.core.SmartTable
import cn.seltazo.assis.des.form.data.CellInfo
import cn.seltazo.assis.des.form.data.column.Column
import cn.seltazo.assis.des.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils

import androidx.core.content.ContextCompat

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 门店兑换面板
 */

class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    companion object {
        /**
         * pageIndex starts here and isFirstPage compares against it, so every page-1 versus
         * later-page branch depends on this value.
         */
        const val FIRST_PAGE_INDEX = 1
    }

    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Sent as "page". It is raised before a load-more and lowered again on failure or cancel, so
     * after a failed page 3 request it is back at 2 and the next load-more asks for 3 again.
     */
    private var pageIndex: Int = FIRST_PAGE_INDEX
    /**
     * Optional hook set by the owner, called with submitName from each successful response.
     */
    var mApplyOrderText: ((text: String) -> Unit)? = null
    /**
     * Gate for onFirstLoading. It is cleared when that runs and set again at the start of every
     * response callback, so after any response onFirstLoading can start a new load.
     */
    private var isFirstLoading = true
    /**
     * Reused on every grid draw so no Rect is allocated per cell.
     */
    private var mRect: Rect = Rect()
    /**
     * Set true by any null or empty result and false by a non-empty first page; doRefresh passes
     * it to mTable.setSelected.
     */
    private var isEmpty: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v3_content_view_holder
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        mLoading?.setLoading(R.layout.main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.main_store_ex_change_v3_content_view_holder_empty)
        // The table stays selected until rows arrive; loadListData clears it, and the empty and
        // error paths set it again.
        mTable?.setSelected(true)
        initTable()
        initRefresh()
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout?.setOnRefreshListener { doRefresh() }
        refreshLayout?.setOnLoadMoreListener { doLoadMore() }
    }

    private fun initTable() {
        mTable?.setColumnsHandler { column, _ -> handColumn(column) }
        mTable?.setViewSizeChange { _, _ -> }
        mTable?.setTableInitExtra { smartTable: SmartTable<StoreExChangeTab> ->
            smartTable.config?.isFixedXSequence = true
            // Grid format that draws a line along the top of column id 5 cells and reports no
            // horizontal lines for any cell.
            smartTable.config?.tableGridFormat = object : BaseGridFormat() {
                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    // Column 5 is the order status column
                    val isOrderStatus = cellInfo != null && cellInfo.column != null &&
                            5 == cellInfo.column.id
                    // The elvis binds tighter than >=, so a null rect counts as top 0 and passes
                    // the check.
                    if (isOrderStatus && rect?.top ?: 0 >= 0) {
                        // The line runs from x = 0 to the cell's right edge, not from the cell's
                        // left edge; for top 120 and right 800 it goes from (0,120) to (800,120).
                        mRect.set(0, rect?.top ?: 0, rect?.right ?: 0, (rect?.top ?: 0) + SizeUtils.dp2px(1f))
                        // Changes the color and style of the passed-in paint object, and they stay
                        // set on it after this call.
                        paint?.color = ContextCompat.getColor(mContext, R.color.cs_line)
                        paint?.style = Paint.Style.FILL
                        paint?.run {
                            canvas?.drawLine(
                                mRect.left.toFloat(), mRect.top.toFloat(),
                                mRect.right.toFloat(), mRect.top.toFloat(), this
                            )
                        }
                    }
                }

                override fun isShowHorizontalLine(
                    col: Int,
                    row: Int,
                    cellInfo: CellInfo<*>?
                ): Boolean {
                    return false
                }
            }
        }
    }

    /**
     * Names each column by its id through getColumnTitle; only id 5 gets OrderStatusDrawFormat.
     */
    private fun handColumn(column: Column<*>?) {
        column?.setColumnName(
            StoreExChangeTab.getColumnTitle(
                column?.id ?: -1
            )
        )
        if (column != null && 5 == column.id)
            column.setDrawFormat(OrderStatusDrawFormat())
    }

    private fun doLoadMore() {
        // Loading shows and the page advances before the request; onNetRequest's failure and
        // cancel branches undo the increment.
        mLoading?.showLoading()
        pageIndex++
        onNetRequest()
    }

    private fun doRefresh() {
        // Uses the isEmpty value from the last response, before this refresh's result is known.
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = FIRST_PAGE_INDEX
        onNetRequest()
    }

    /**
     * 首次加载第一页数据
     */
    fun onFirstLoading() {
        // Runs only once per gate. Refresh and load-more stay disabled until loadListData gets a
        // non-empty first page, the only place that turns them back on.
        if (!isFirstLoading) return
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = FIRST_PAGE_INDEX
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    fun resetFirstLoading() {
        isFirstLoading = true
    }

    private fun onNetRequest() {
        // resetFirstLoading runs first in every outcome. The successRaw handler passes an empty
        // list, so that path ends in onEmpty.
        HttpHelper.newInstance()
            .url("/transferPayList")
            .addParam("page", pageIndex)
            .post(deserializable = ClazzParse(StoreExChangeBeanWrapper::class.java)) {
                resetFirstLoading()
                it.successRaw {
                    loadListData(emptyList())
                }
                it.success {
                    loadListData(it.list)
                    mApplyOrderText?.invoke(it.submitName)
                }
                it.failure {
                    // On page 1 the error replaces the content. On later pages a toast is shown,
                    // the rows already loaded show again and the next load-more asks the same page.
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(it.msg)
                        mLoading?.showError()
                        mTable?.setSelected(true)
                        refreshLayout?.finishRefresh(false)
                    } else {
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        pageIndex--
                        ToastView.toastInfo(ArenTry.getContext(), it.msg)
                    }
                }
                // Same split as failure, but with the no-network string in place of the server
                // message.
                it.cancel {
                    if (isFirstPage()) {
                        mTable?.setSelected(true)
                        mLoading?.setMErrorText(ArenTry.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        pageIndex--
                        ToastView.toastInfo(
                            ArenTry.getContext(),
                            ArenTry.getContext().getString(R.string.str_not_network)
                        )
                    }
                }
            }
    }


    /**
     * The loading view is always switched to content first. A null or empty list goes to onEmpty
     * and sets isEmpty on any page. Rows are wrapped one by one with StoreExChangeTab.create
     * before reaching the table.
     */
    internal fun loadListData(list: List<StoreExChangeBean>?) {
        mLoading?.showContent()
        if (null == list || list.isEmpty()) {
            onEmpty()
            isEmpty = true
        } else {
            if (isFirstPage()) {
                mTable?.upTableData(ArrayList<StoreExChangeTab>().apply {
                    list.forEach {
                        add(StoreExChangeTab.create(it))
                    }
                })
                refreshLayout?.finishRefresh()
                // Re-enables the gestures that onFirstLoading turned off.
                refreshLayout?.setEnableLoadMore(true)
                refreshLayout?.setEnableRefresh(true)
                isEmpty = false
                mTable?.setSelected(false)
            } else {
                mTable?.addTableData(ArrayList<StoreExChangeTab>().apply {
                    list.forEach {
                        add(StoreExChangeTab.create(it))
                    }
                }, true)
                mTable?.setSelected(false)
                refreshLayout?.finishLoadMore()
            }
        }
    }

    private fun onEmpty() {
        // On a later page only load-more is finished as failed. pageIndex is not rolled back, so
        // after an empty page 3 the next load-more asks for page 4.
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(ArenTry.getContext().getString(R.string.july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore(false)
        }
    }

    private fun initRefresh() {
    }

    /**
     * Also true after a failed page 2 request has rolled pageIndex back to 1, even though rows are
     * already shown.
     */
    internal fun isFirstPage(): Boolean {
        return pageIndex == FIRST_PAGE_INDEX
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Makes the panel fill its parent in both directions, on top of the base parameters.
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }
}

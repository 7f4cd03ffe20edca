/*
 * Shows a full-size overlay panel that posts the current search text to the question search
 * endpoint and lists the matching issues. initView wires the views and starts the request, so
 * setSearchText and setItemClickListener, which both return the panel for chaining, have to be
 * called before initView runs. The panel stays open only when the request yields a non-empty list;
 * choosing a row passes that bean to the listener, tapping the outer zone passes null, and both
 * then remove the panel.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueSearchBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueSearchListBean
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout

class IssueSearchPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener, View.OnClickListener {
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mSearchText: String = ""
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null
    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }

    override fun initView() {
        // Stops the parent and its ancestors from intercepting touches, so scroll gestures on the
        // list stay inside the panel.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // ArrayAdapter fills the mIconText view of each row with the item's toString, so that is
        // the text users see.
        mAdapter = ArrayAdapter(mContext, R.layout.main_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        mContentView?.findViewById<View?>(R.id.mZone)?.setOnClickListener(this)
        getSearch()
    }

    private fun getSearch() {
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/serviceQuestionSearch")
            .addParam("search", mSearchText)
            .post(deserializable = ClazzParse(IssueSearchListBean::class.java)) { resultCall ->
                resultCall.successRaw {
                    removeFromParent()
                }
                resultCall.success {
                    // A null or zero-length list closes the panel rather than leaving an empty
                    // one; only a list with at least one entry is shown.
                    if (it.list?.isEmpty() == true || it.list == null) {
                        removeFromParent()
                    } else {
                        mLoading?.showContent()
                        // addAll appends; getSearch is only called from initView, so the adapter
                        // starts empty here.
                        mAdapter?.addAll(it.list)
                    }
                }
                resultCall.failure {
                    removeFromParent()
                }
                resultCall.cancel {
                    removeFromParent()
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_issue_search_pop
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The chosen bean is handed over before the panel is removed.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            gravity = Gravity.TOP
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                // Null tells the listener the panel was dismissed without a choice.
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }
}

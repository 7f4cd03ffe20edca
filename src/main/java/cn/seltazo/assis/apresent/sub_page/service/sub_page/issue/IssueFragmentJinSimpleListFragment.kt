/*
 * Shows a paged list of issues loaded from "/serviceQuestionList", with a search field that opens
 * a result panel over the list. Every text change runs showPop, which removes the previous
 * IssueSearchPanel and builds one for the current text inside mPanelView, fading mContent in, or
 * just fading it out when the text is empty. Picking a search result adds it to mHeader as a tag
 * and opens IssueDetailFragmentJin, as tapping a list row or a header item also does. Back press
 * first closes the topmost panel in mPanelView before the default handling.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueBeanList
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.arentry.ArenTry

class IssueFragmentJinSimpleListFragment : JinSimpleListFragment<IssueBean>(), View.OnClickListener,
    ViewPanelProxy {

    companion object {

        /**
         * The title is stored in the arguments under "mTitle", the same key onCreate reads, so it
         * is restored when Android recreates the fragment.
         */
        fun newInstance(mTitle: String): IssueFragmentJinSimpleListFragment {
            return IssueFragmentJinSimpleListFragment().apply {
                arguments = Bundle().apply {
                    putString("mTitle", mTitle)
                }
            }
        }

        private const val TAG = "IssueFragmentJinSimpleListFragment"
    }

    private var mTitle = ""
    private var mPanelView: ViewPanelRootView? = null
    private var mIssueSearchHolder: IssueSearchPanel? = null
    private var mSearch: EditText? = null

    private var mHeader: IssueFragmentListHeaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes "", so the back button text set in onInitView is never null.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.main_cs_bg_layout)
        addFixedHeader(R.layout.main_issue_fragment_header)
        addFixedContent(R.layout.main_issue_fragment_content)

        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mPanelView = mContent?.findViewById(R.id.mContainer)
        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)

        mSearch = view?.findViewById(R.id.mSearchTv)

        mSearch?.addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including the setText("") done after a pick, so clearing the
            // field also goes through showPop and hides mContent.
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })

    }

    private fun showPop() {
        // The old panel is removed before the text is checked, so an emptied field leaves no stale
        // results behind.
        mIssueSearchHolder?.removeFromParent()

        val info = mSearch?.text?.toString() ?: ""
        if (info.isEmpty()){
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh stays off while search results cover the list; removeAllFromParent sets
        // it back from isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView as ViewGroup)
            .setSearchText(info)
            .setItemClickListener{

                hideSoftInput()

                it?.let {
                    mHeader?.addTag(it)
                }

                // The debounce key joins TAG and question_id, so a second tap on the same issue
                // within 2000 ms is ignored while a different issue still opens; a null item never
                // starts a page.
                if (DebouncingUtils.isValid("$TAG-${it?.question_id}", 2000) && it != null){
                    start(IssueDetailFragmentJin.newInstance(it.question_id))
                }

                // Clearing the text fires afterTextChanged again, which removes this panel through
                // showPop.
                mSearch?.setText("")
                mContent?.goneAlphaAnimation()
            }

        mIssueSearchHolder?.addToParent(this)
    }

    override fun onBackPressedSupport(): Boolean {
        // A panel still shown in mPanelView takes the back press: its proxy removes it and true
        // stops the fragment from popping.
        val last = mPanelView?.getLastViewHolderContentView()
        if (last != null){
            last.mCurrentProxy?.removeFromParent()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun removeFromParent() {
        // Runs the ViewPanelProxy default first, then takes the topmost content view out of
        // mPanelView.
        super<ViewPanelProxy>.removeFromParent()
        val last = mPanelView?.getLastViewHolderContentView()
        if (last != null){
            mPanelView?.removeView(last)
        }
    }

    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        val last = mPanelView?.getLastViewHolderContentView()
        if (last != null){
            mPanelView?.removeView(last)
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh

        // Hides the panel container once all panels are gone, matching the empty-text case in
        // showPop.
        mContent?.goneAlphaAnimation()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        mHeader = IssueFragmentListHeaderView(_mActivity)
        // Header clicks are debounced on the fragment's root view rather than per question_id as
        // list rows are.
        mHeader?.onItemClick = {
            if (DebouncingUtils.isValid(requireView()) && it != null){
                start(IssueDetailFragmentJin.newInstance(it.question_id))
            }
        }
        // mHeader was assigned just above, so the non-null assertion holds here.
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onNetRequest() {

        // pageIndex is sent as "page", so each load fetches the page the base class is currently
        // on.
        HttpHelper.newInstance().url("/serviceQuestionList")
            .addParam("page", pageIndex)
            .post(deserializable = ClazzParse(IssueBeanList::class.java)) {
                // Every outcome calls loadListData, with null when no list came back, so the load
                // for pageIndex always ends.
                it.successRaw {
                    loadListData(null)
                }
                it.success {
                    loadListData(it.list)
                }
                it.failure {
                    loadListData(null)
                    onFailed(it.msg)
                }
                it.cancel {
                    loadListData(null)
                    // A cancelled request is reported with the no-network string.
                    onFailed(ArenTry.getContext().getString(R.string.str_not_network))
                }
            }
    }

    override fun getItemLayout(): Int {
        return R.layout.main_issue_fragment_list_item
    }

    override fun convertItem(
        holder: JinBaseViewHolder,
        item: IssueBean
    ) {
        // Title and description of the IssueBean fill the two text views of
        // main_issue_fragment_list_item.
        holder?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        val item = mAdapter?.getItem(position)
        // With a null item the key ends in "null", and the detail page is opened with an empty id.
        if (DebouncingUtils.isValid("$TAG-${item?.question_id}", 2000)){
            start(IssueDetailFragmentJin.newInstance(item?.question_id ?: ""))
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Only the back button is handled; it pops this fragment.
            R.id.mNavBack -> pop()
        }
    }
}

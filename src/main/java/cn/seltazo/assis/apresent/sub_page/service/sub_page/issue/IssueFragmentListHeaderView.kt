/*
 * Keeps a per-user history of issue searches as tappable tags above the issue list. On
 * construction it restores saved beans from ACache as JSON into the adapter and records each
 * bean's string form in hashSet, which addTag uses to skip repeats. addTag puts new beans first,
 * the clear button wipes cache, adapter and set together, and the adapter is written back to the
 * cache only on detach.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueSearchBean
import cn.seltazo.assis.basic.buffered.ACache
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.widgets.xview.XFlowLayout
import cn.seltazo.assis.basic.widgets.xview.adapter.CommAdapter
import cn.seltazo.assis.basic.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.GsonUtils
import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    /**
     * Called with the bean of a tapped tag; it is read at click time, so it can be set after the
     * adapter is bound.
     */
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null
    /**
     * String forms of the beans currently shown; a bean whose toString matches one here counts as
     * a duplicate.
     */
    private val hashSet: HashSet<String> = HashSet()

    // The layout has to be inflated before the child views below are looked up
    init {
        inflate(context, R.layout.main_issue_fragment_list_header_view, this)
    }

    private val mContent: View = findViewById(R.id.mContent)
    private val mRecyclerView: XFlowLayout = findViewById(R.id.mRecyclerView)
    private val mAdapter: CommAdapter<IssueSearchBean> =
        object : CommAdapter<IssueSearchBean>(context, R.layout.main_issue_fragment_list_header_view_item) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.apply {
                    setText(R.id.mTextView, item?.title)?.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
                }
            }
        }

    init {
        mRecyclerView.setAdapter(mAdapter)
        getFromHistory()

        // Nothing was restored, so the tag area stays hidden until addTag shows it.
        if (mAdapter.data.size <= 0) {
            mContent.visibility = View.GONE
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }


    private fun getFromHistory() {
        try {
            // Failures while reading, parsing or filling are only printed, so a bad cache entry
            // never stops the view from being built.
            val list = GsonUtils.fromJson<List<IssueSearchBean>>(
                ACache.get().getAsString(saveTag()),
                TypeBuilder.newInstance(List::class.java).beginSubType(IssueSearchBean::class.java)
                    .endSubType().build()
            )
            mAdapter.replaceAll(list)
            for (bean in list) {
                hashSet.add(bean.toString())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addTag(mBean: IssueSearchBean?) {
        if (mBean == null) return
        // HashSet.add returns false for a string form already present, which ends the call without
        // touching the adapter.
        if (!hashSet.add(mBean.toString())) return
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        } else {
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }

    private fun saveTag(): String {
        // The key is per user, e.g. user id 42 gives "IssueFragmentListHeader-42", so accounts on
        // one device keep separate histories.
        return "$TAG-${AuthInfo.getUserid()}"
    }

    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                // Cleared titles may be added again by later searches.
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }

    /**
     * History is only saved here, so tags added while attached reach the cache when the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSave()
    }
}

/*
 * Shows a horizontal strip of preview thumbnails for album files and marks the item at
 * currentIndex. mCheckItem is kept parallel to the adapter data mData. addData appends the same
 * items to both lists, and notifyItemChanged replaces the same slot in both. Every index passed in
 * is checked against the size of mCheckItem, and an out-of-range value falls back to 0. Tapping a
 * different thumbnail moves currentIndex, scrolls to it, redraws the strip and reports the item
 * through mListItemClick.
 */
package cn.seltazo.assis.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.utils.setImageLocalUrl
import cn.seltazo.assis.album.utils.setVideoLocalUrl
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

class AlbumPreviewFooterListFragmentJinSimpleListFragment :
    JinSimpleListFragment<AlbumFile>() {


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity!!, LinearLayoutManager.HORIZONTAL, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three flags are off because the strip is filled only through addData.
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }


    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFile) {
        // An edited copy wins over the original: an empty editorPath gives path, while a non-empty
        // one gives editorPath.
        val url = if (TextUtils.isEmpty(item.editorPath)) item.path else item.editorPath


        // Videos show their prePath and ignore url; every other media type shows url.
        when (item.mediaType) {
            // video
            AlbumFile.TYPE_VIDEO -> {
                holder?.setVideoLocalUrl(
                    R.id.preViewImg,
                    item.prePath
                )?.setViewSelect(
                    R.id.mPreViewCheckStatus,
                    currentIndex == holder.layoutPosition
                )
            }
            else -> {
                holder?.setImageLocalUrl(
                    R.id.preViewImg,
                    url
                )?.setViewSelect(
                    R.id.mPreViewCheckStatus,
                    currentIndex == holder.layoutPosition
                )
            }
        }

    }


    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(
            _mActivity!!,
            DividerItemDecoration.HORIZONTAL
        ).apply {
            setDrawable(ContextCompat.getDrawable(_mActivity!!, R.drawable.album_preview_list_shap)
                ?: ColorDrawable())
        }

    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_preview_footer_list_item
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        // Scrolls to an index set earlier through setCurrentIndex, so the chosen thumbnail is
        // visible on first display.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun onFirstRequest() {

    }

    override fun onNetRequest() {

    }


    private var currentIndex = 0

    private val mCheckItem by lazy { mutableListOf<AlbumFile>() }

    // 集合新增集合数据
    fun addData(newData: List<AlbumFile>) {
        // Both lists get the same items in the same order, which keeps their indexes aligned.
        // Nothing is notified here.
        mCheckItem.addAll(newData)
        mData.addAll(newData)
    }

    // 设置选中角标，不处理item选中状态
    fun setCurrentIndex(index: Int) {
        // Out-of-range values reset to 0; for example, index 5 with 3 items gives 0.
        currentIndex = if (index in 0 until mCheckItem.size) index else 0
    }

    //根据index 设置选中状态
    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        // The index moves and scrolls only when it differs, but the check state below is applied
        // in either case.
        if (currentIndex != index) {
            currentIndex = if (index in 0 until mCheckItem.size) index else 0
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        mAdapter?.run {
            // Guards against adapter data that is shorter than mCheckItem before reading the item.
            if (currentIndex < (mAdapter?.data?.size ?: 0)) {
                mAdapter?.getItem(currentIndex)?.apply {
                    this.isChecked = check
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun notifyItemChanged(item: AlbumFile) {
        // Requires currentIndex to be valid in both lists. The replacement keeps them aligned, and
        // only that one row is redrawn.
        mCheckItem[currentIndex] = item
        mData[currentIndex] = item
        mAdapter?.notifyItemChanged(currentIndex)
    }

    var mListItemClick: ((AlbumFile?) -> Unit)? = null

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Tapping the already current thumbnail does nothing, and mListItemClick is not invoked.
        if (currentIndex == position) return
        currentIndex = if (position in 0 until mCheckItem.size) position else 0
        mRecyclerView?.scrollToPosition(currentIndex)
        // Read after currentIndex is updated. The full refresh that follows redraws both the old
        // mark and the new one.
        val clickedItem = mAdapter?.getItem(currentIndex)
        mAdapter?.notifyDataSetChanged()
        mListItemClick?.invoke(clickedItem)
    }


    companion object {
        fun newInstance(): AlbumPreviewFooterListFragmentJinSimpleListFragment {
            val bundle = Bundle()
            val fragment = AlbumPreviewFooterListFragmentJinSimpleListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


}

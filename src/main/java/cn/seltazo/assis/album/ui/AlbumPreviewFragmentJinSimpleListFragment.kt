/*
 * Shows the album files already checked in the parent panel as a horizontal list that snaps one
 * image per page. A fixed header holds a position title and a selected-count button, and a fixed
 * footer holds a checkbox and an embedded thumbnail list fragment. onCreate copies the parent's
 * checkedFiles into mCheckItem, the pager data and the footer. The decoration's index callback and
 * the footer's click callback keep currentIndex, the title, the checkbox and the footer highlight
 * in step. Going back writes the filtered list into checkedFiles, while tapping the count sends
 * that list to the success callback and finishes the panel.
 */
package cn.seltazo.assis.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.bean.FunctionBean
import cn.seltazo.assis.album.interfaces.AlbumPanelNode
import cn.seltazo.assis.album.utils.GalleryDecoration
import cn.seltazo.assis.album.utils.setImageLocalUrl
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.des.fragmentation.ISupportFragment

/**
 * 功能描述：图片预览
 */
class AlbumPreviewFragmentJinSimpleListFragment() :
    JinSimpleListFragment<AlbumFile>(), View.OnClickListener {
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mCheckBox: CheckBox? = null
    private var editorImg: TextView? = null
    private val mPreviewFooterList =
        AlbumPreviewFooterListFragmentJinSimpleListFragment.newInstance()
    /**
     * This is the position in mCheckItem of the page on screen. It is also used for mData, because
     * both lists receive the same items in the same order.
     */
    private var currentIndex: Int = 0
    private var maxSelectedCount: Int = 1
    private val mCheckItem = mutableListOf<AlbumFile>()
    /**
     * This counts the items unchecked on this screen. Checkbox clicks raise and lower it, and
     * computeCheckItemList filters by isChecked only while it is above zero.
     */
    private var unCheckItemCount: Int = 0

    //功能集合对象
    private var funBean: FunctionBean? = null

    //改变事件
    var mChangedListener: (() -> Unit)? = null

    override fun getItemLayout(): Int = R.layout.album_fragment_preview_item


    companion object {
        fun newInstance(): AlbumPreviewFragmentJinSimpleListFragment {
            val bundle = Bundle()
            val fragment = AlbumPreviewFragmentJinSimpleListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        this.isEnableLoadMore = false
        this.isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            // This block runs only when the parent is an AlbumPanelNode. Otherwise mCheckItem, the
            // pager and the footer all stay empty.
            funBean = it.functionBean
            // If the bean or its selectCount is null, the default of 1 is kept.
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
    }

    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFile) {
        // A non-empty editorPath takes precedence, so an edited copy is shown instead of prePath.
        val path = if (TextUtils.isEmpty(item.editorPath)) {
            item.prePath
        } else {
            item.editorPath
        }
        holder?.setImageLocalUrl(R.id.mPhotoView, path)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = GalleryDecoration()
        // The callback receives the page index and the total, so index 2 of 5 shows "3/5". It
        // reads mCheckItem[currentIndex], which means the index must lie inside mCheckItem.
        decoration.setIndexIndicator { currentIndex, i ->
            mToolbar?.text = _mActivity.getString(
                R.string.album_preview_title,
                "${currentIndex + 1}/$i"
            )
            this.currentIndex = currentIndex
            mCheckBox?.isChecked = mCheckItem[currentIndex].isChecked
            mPreviewFooterList.setCurrentIndexCheck(
                this.currentIndex,
                mCheckBox?.isChecked ?: false
            )
        }
        return decoration
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()

        // This only takes effect on opening if setCurrentIndex was called before the view was
        // initialised.
        mRecyclerView?.scrollToPosition(currentIndex)
        val snapHelper = PagerSnapHelper()
        // RecyclerView rejects attaching a SnapHelper while another onFlingListener is set, so the
        // listener is cleared before PagerSnapHelper attaches.
        mRecyclerView?.onFlingListener = null
        snapHelper.attachToRecyclerView(mRecyclerView)
        // The clicked item is found by equality. If nothing matches, currentIndex keeps its old
        // value; if several items match, the last match wins.
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, albumFile ->
                if (it == albumFile) {
                    currentIndex = index
                }
            }
            mToolbar?.text = _mActivity.getString(
                R.string.album_preview_title,
                "${currentIndex + 1}/${mCheckItem.size}"
            )
            mRecyclerView?.scrollToPosition(currentIndex)
        }
    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The footer fragment goes into the selected_List container inside the footer layout, so
        // addFixedContent has to run before this call.
        loadRootFragment(R.id.selected_List, (mPreviewFooterList as ISupportFragment))
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text =
            _mActivity.getString(R.string.album_selector, "${mCheckItem.size}/${maxSelectedCount}")
        mToolbar?.text =
            _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }


    fun setCurrentIndex(currentIndex: Int) {
        // Any out-of-range index falls back to 0, and so does every index while mCheckItem is
        // empty.
        this.currentIndex = if (currentIndex < 0 || currentIndex >= this.mCheckItem.size) {
            0
        } else {
            currentIndex
        }
        this.mPreviewFooterList.setCurrentIndex(this.currentIndex)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }
            R.id.mCheckBox -> {
                // The header shows size minus unchecked. With 4 items and 2 unchecked it reads
                // "2/max", and re-checking one of them gives "3/max".
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount += 1
                } else {
                    unCheckItemCount -= 1
                }
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.album_selector,
                    "${mCheckItem.size - unCheckItemCount}/${maxSelectedCount}"
                )
                mPreviewFooterList.setCurrentIndexCheck(
                    this.currentIndex,
                    mCheckBox?.isChecked ?: false
                )
            }
            R.id.editorImg -> {

            }
        }
    }


    override fun onBackPressedSupport(): Boolean {
        // The shared checkedFiles list is cleared and refilled in place, so the parent sees the
        // new result through the same list object. mChangedListener is then invoked.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    private fun computeCheckItemList(): MutableList<AlbumFile> {
        val files = mutableListOf<AlbumFile>()
        // Every item, checked or not, has its edited path copied into path before any filtering
        // happens.
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }
        // When nothing is unchecked, the whole list is returned without reading isChecked.
        if (unCheckItemCount > 0) {
            mCheckItem.forEach {
                if (it.isChecked) {
                    files.add(it)
                }
            }
        } else {
            files.addAll(mCheckItem)
        }
        return files
    }
}

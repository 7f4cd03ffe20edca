/*
 * Shows album folders as a vertical list with dividers. Each row shows the first file's preview
 * image as a cover, the folder name and a selection mark. The mark is set on the row whose
 * position equals selectedPos. Loading is driven from outside through loadListData(data,
 * selectedPos), because onNetRequest does nothing and load-more is turned off. Taps on a row's
 * selector view are passed, as a position, to the registered AlbumFolderSelector.
 */
package cn.seltazo.assis.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFolder
import cn.seltazo.assis.album.utils.setImageLocalUrl
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class AlbumFolderFragmentJinSimpleListFragment : JinSimpleListFragment<AlbumFolder>(), OnItemChildClickListener {

    private var selectedPos = 0
    private var albumFolderSelector: AlbumFolderSelector? = null

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turn both flags off: the list is only filled by callers, so paging and forced refreshes
        // have nothing to fetch.
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity!!, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ColorDrawable(ContextCompat.getColor(_mActivity!!, R.color.black_06)))
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.album_folder_fragment_item_layout
    }

    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFolder) {
        // Only folders with at least one file are bound; the first file's prePath becomes the
        // cover image.
        if (item.albumFiles != null && item.albumFiles!!.size > 0) {
            holder?.setImageLocalUrl(
                R.id.albumFolderAvatar,
                item.albumFiles?.get(0)?.prePath
            )
                ?.setText(R.id.albumFolderName, item.name)
                ?.setViewSelect(R.id.albumFolderSelector, holder.layoutPosition == selectedPos)
        }
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // Registers only the selector view for child clicks, so onItemChildClick fires just for
        // taps on that view.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    /**
     * Intentionally empty: data arrives only through loadListData.
     */
    override fun onNetRequest() {

    }


    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Stored before loading so that convertItem compares each row against the new value while
        // binding; with selectedPos 2, only the third row is marked.
        this.selectedPos = selectedPos
        loadListData(data)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only forwards the position. selectedPos is not changed here, so the mark moves only when
        // the caller reloads with a new index.
        albumFolderSelector?.onSelector(position)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragmentJinSimpleListFragment {
            val bundle = Bundle()
            val fragment = AlbumFolderFragmentJinSimpleListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }
}

/*
 * Shows the device's media as a four-column selectable grid, with a folder drawer and fixed header
 * and footer controls for confirming or previewing the selection. Media is loaded by
 * MediaSuspendingTask when the base list fragment calls onNetRequest. reloadData stores the
 * folders and shows the files of the folder at currentFolder. Selection lives in three places kept
 * in step: each AlbumFile's isChecked flag, the mCheckItem set, and the FunctionBean's
 * checkedFiles list, which is rewritten after every toggle and read back after previews or a
 * rescan broadcast. The embedded folder fragment reports the chosen folder through onSelector.
 */
package cn.seltazo.assis.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.bean.AlbumFolder
import cn.seltazo.assis.album.bean.FunctionBean
import cn.seltazo.assis.album.constant.AlbumMedia
import cn.seltazo.assis.album.constant.FILE_SCAN
import cn.seltazo.assis.album.global.AlbumAppGlobals
import cn.seltazo.assis.album.interfaces.AlbumPanelNode
import cn.seltazo.assis.album.media_reader.task.MediaSuspendingTask
import cn.seltazo.assis.album.utils.localUriV2
import cn.seltazo.assis.album.utils.setImageLocalUrl
import cn.seltazo.assis.album.utils.setVideoLocalUrl
import cn.seltazo.assis.album.view.AlbumFolderLayout
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.decoration.GridSpacingItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.SizeUtils

class AlbumFragmentJinSimpleListFragment : JinSimpleListFragment<AlbumFile>(), OnItemChildClickListener, View.OnClickListener, AlbumFolderFragmentJinSimpleListFragment.AlbumFolderSelector {

    /**
     * Folders from the last load, in loader order. currentFolder indexes into this list, and
     * copies of it are handed to the folder fragment.
     */
    private val mAlbumFolderData: MutableList<AlbumFolder> = mutableListOf()
    /**
     * Shared by the grid layout manager and the spacing decoration, so the spacing always matches
     * the column count.
     */
    private val spanCount: Int = 4
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mPreViewTextView: TextView? = null
    /**
     * The current selection. Being a set, a file added twice counts once under AlbumFile's
     * equality.
     */
    private val mCheckItem: HashSet<AlbumFile> = HashSet()
    private var funBean: FunctionBean? = null
    private var albumFolderMask: AlbumFolderLayout? = null
    private var albumFolderAvatar: ImageView? = null
    private var albumFolderName: TextView? = null

    /**
     * Created together with this fragment so that onCreate can register this fragment as its
     * selector before it is loaded into the drawer container.
     */
    private val albumFolderFragment = AlbumFolderFragmentJinSimpleListFragment.newInstance()
    /**
     * Index into mAlbumFolderData of the folder on screen. 0 is the first folder the loader
     * returned.
     */
    private var currentFolder = 0
    /**
     * Upper bound on mCheckItem size. It stays 1 unless the parent panel's FunctionBean supplies
     * selectCount.
     */
    private var maxSelectedCount = 1

    /**
     * On FILE_SCAN, clears the inherited isLoaded flag, rebuilds mCheckItem from
     * funBean.checkedFiles and refreshes the labels.
     */
    private val mFileReScan = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (intent?.action) {
                FILE_SCAN -> {
                    isLoaded = false
                    mCheckItem.clear()
                    funBean?.checkedFiles?.let { mCheckItem.addAll(it) }
                    presentData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so the receiver lives exactly as long as the
        // fragment. Android 14 (targetSdk 34) refuses a receiver registered without an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _mActivity?.registerReceiver(mFileReScan, IntentFilter(FILE_SCAN), Context.RECEIVER_NOT_EXPORTED)
        } else {
            _mActivity?.registerReceiver(mFileReScan, IntentFilter(FILE_SCAN))
        }
        // Without this call the folder fragment has no way to report a choice, so onSelector would
        // never switch folders.
        albumFolderFragment.setAlbumFolderSelector(this)
        // The whole media list arrives in one callback, so paging is switched off.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration = GridSpacingItemDecoration(
        spanCount,
        SizeUtils.dp2px(2f),
        true
    )

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Keeps headers visible beside the empty view, so the camera tile is still shown when
        // there is no media.
        mAdapter?.headerWithEmptyEnable = true
        // 初始化顶部根布局
        initRootHeader()
        // 初始化底部根布局
        initRootFooter()
        // 初始化中间内容布局
        initCenter()

        // Draws the labels once before any load. With nothing selected, the counter reads "0/max"
        // and both buttons are disabled.
        presentData()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // 初始化可随列表滚动的Header
        initListHeader()
    }

    /**
     * With 2 files selected and a limit of 9, "2/9" goes into album_selector and "2" into the
     * preview label. Both buttons are enabled only when at least one file is selected.
     */
    internal fun presentData() {
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.album_selector,
            "${mCheckItem.size}/$maxSelectedCount"
        )
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0

        mPreViewTextView?.text =
            _mActivity.getString(R.string.album_selector_preview, mCheckItem.size.toString())
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }

    private fun initListHeader() {
        // Makes the checkbox a child click target, so a tap on it reaches onItemChildClick rather
        // than a plain item click.
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)

        // The camera tile is added only when funBean exists and its isUseCamera is set.
        if (funBean == null || !funBean!!.isUseCamera) return
        val inflate = LayoutInflater.from(_mActivity)
            .inflate(R.layout.album_fragment_list_header, view as ViewGroup, false)
        // Clearing the headers first means repeated calls leave a single camera header.
        mAdapter?.removeAllHeaderView()
        mAdapter?.addHeaderView(inflate)

        inflate.findViewById<ImageView>(R.id.mCameraCover).let {
            it.setOnClickListener(this)
            it.setImageResource(R.drawable.album_camera_icon)
        }
    }

    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        // While the drawer is open, swipe refresh is disabled so drags don't reload the list. The
        // folder name's selected state mirrors whether the drawer is open.
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isOpen ?: false)
            albumFolderName?.isSelected = albumFolderMask?.isOpen ?: false
        }

        // Hosts the folder fragment inside the mask's popup container. The id falls back to 0 when
        // that view is missing.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    private fun initRootHeader() {
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.album_fragment_root_header)

        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mToolbar?.let {
            // The title follows mediaType. A null or unknown type gets the generic album_file
            // text.
            it.text = when (funBean?.mediaType) {
                AlbumMedia.MEDIA_FOR_ALL -> AlbumAppGlobals.getContext().getString(R.string.album_media)
                AlbumMedia.MEDIA_FOR_IMAGE -> AlbumAppGlobals.getContext().getString(R.string.album_pic)
                AlbumMedia.MEDIA_FOR_VIDEO -> AlbumAppGlobals.getContext().getString(R.string.album_video)
                else -> AlbumAppGlobals.getContext().getString(R.string.album_file)
            }
        }
        mToolbar?.setOnClickListener {
            onBackPressedSupport()
        }

        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        // Confirming hands the caller a list copy of the selection, then asks the parent panel to
        // finish.
        mCheckItemTextView?.setOnClickListener {
            funBean?.successCallback?.onSuccess(mCheckItem.toList())

            (parentFragment as? AlbumPanelNode)?.let {
                it.finish()
            }
        }
    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.album_fragment_root_footer)

        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)

        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.apply {
            // A tap on the folder row is routed to onClick, which toggles the drawer.
            findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this@AlbumFragmentJinSimpleListFragment)
        }

        mPreViewTextView?.setOnClickListener {
            // Nothing happens when the selection is empty. presentData also disables the button in
            // that case.
            if (mCheckItem.isEmpty()) return@setOnClickListener
            // Only MEDIA_FOR_IMAGE opens the image previewer. All other media types, including
            // mixed and unknown ones, open the video previewer.
            if (funBean?.mediaType == AlbumMedia.MEDIA_FOR_IMAGE) {
                val albumPreviewFragment = AlbumPreviewFragmentJinSimpleListFragment.newInstance()
                albumPreviewFragment.setCurrentIndex(0)
                // When the preview reports a change, funBean.checkedFiles is taken as the source:
                // mCheckItem is rebuilt from it, the grid is redrawn and the labels are refreshed.
                albumPreviewFragment.mChangedListener = {
                    mCheckItem.clear()
                    funBean?.checkedFiles?.let { files ->
                        mCheckItem.addAll(files)
                    }
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(albumPreviewFragment)
            } else {
                val albumVideoPreviewFragment =
                    AlbumVideoPreviewFragmentJinSimpleListFragment.newInstance()
                albumVideoPreviewFragment.setCurrentIndex(0)
                albumVideoPreviewFragment.mChangedListener = {
                    mCheckItem.clear()
                    funBean?.checkedFiles?.let { files ->
                        mCheckItem.addAll(files)
                    }
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(albumVideoPreviewFragment)
            }
        }
    }

    private fun loadMedia() {
        // Runs in lifecycleScope, which ties the work to this fragment's lifecycle. The callback
        // swaps the loading view for the content and then applies the folders.
        MediaSuspendingTask.instance
            .getMediaList(lifecycleScope, funBean) {
                mLoading?.showContent()
                reloadData(it)
            }
    }

    override fun preEmptyView() {
        // The empty message follows mediaType. An unknown type reuses the generic no-media text.
        mLoading?.showEmpty()
        mLoading?.setMEmptyText(
            when (funBean?.mediaType) {
                AlbumMedia.MEDIA_FOR_ALL -> AlbumAppGlobals.getContext().getString(R.string.album_no_media)
                AlbumMedia.MEDIA_FOR_IMAGE -> AlbumAppGlobals.getContext().getString(R.string.album_no_img)
                AlbumMedia.MEDIA_FOR_VIDEO -> AlbumAppGlobals.getContext().getString(R.string.album_no_video)
                else -> AlbumAppGlobals.getContext().getString(R.string.album_no_media)
            }
        )
    }

    private fun reloadData(it: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(it)
        // currentFolder indexes the freshly loaded folder list; it starts at the first folder, and
        // goes back to it when a rescan leaves fewer folders. No folder at all shows an empty one.
        if (currentFolder >= mAlbumFolderData.size) currentFolder = 0
        val albumFolder = mAlbumFolderData.getOrNull(currentFolder) ?: AlbumFolder()
        Log.d(TAG, "reloadData albumFiles :${albumFolder.albumFiles.size}")
        loadListData(albumFolder.albumFiles)

        // The folder row thumbnail is the first file's prePath when the folder has any files.
        albumFolderAvatar?.localUriV2(if (albumFolder.albumFiles.isNotEmpty()) albumFolder.albumFiles[0].prePath else "")
        albumFolderName?.text = albumFolder.name

        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // Both branches hide the same views, so fewer than two folders hides the footer, the
        // folder panel and the confirm button.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else if (mAlbumFolderData.size <= 1) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val parentFragment = parentFragment
        // Back first closes an open drawer and otherwise defers to the parent panel. It always
        // returns true, so the event never falls through to default handling.
        if (albumFolderMask?.isOpen == true) {
            albumFolderMask?.toggle()
        } else if (parentFragment is AlbumPanelNode) {
            parentFragment.onBackPressed()
        }
        return true
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(_mActivity, spanCount)
    override fun getItemLayout(): Int = R.layout.album_fragment_item
    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFile) {
        // 媒体类型 2 为视频
        if (item.mediaType == AlbumFile.TYPE_VIDEO) {
            holder?.setVideoLocalUrl(R.id.bg_cover, item.prePath)
                ?.setText(
                    R.id.mSizeTv,
                    Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
                )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            holder?.setImageLocalUrl(R.id.bg_cover, item.path)
                ?.setText(
                    R.id.mSizeTv,
                    Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
                )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        if (view.id == R.id.albumChecked) {
            val albumFile = mAdapter?.getItem(position)
            // 已选达到上限不让选
            if (mCheckItem.size >= maxSelectedCount && albumFile != null && !albumFile.isChecked) {
                Toast.makeText(_mActivity, "最多选" + maxSelectedCount, Toast.LENGTH_SHORT).show()
                return
            }
            albumFile?.isChecked = !(albumFile?.isChecked ?: false)

            if (albumFile != null && albumFile.isChecked) {
                mCheckItem.add(albumFile)
            } else if (albumFile != null) {
                mCheckItem.remove(albumFile)
            }

            // The shared list is replaced wholesale by mCheckItem, so preview screens and rescans
            // see the same selection.
            funBean?.checkedFiles?.clear()
            funBean?.checkedFiles?.addAll(mCheckItem)
            presentData()

            // position does not count headers, so it is shifted by the header count. With the
            // camera header present, item 0 is adapter row 1.
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                // The folder fragment gets a copy of the folders together with currentFolder, so
                // it can mark which folder is current.
                val list = mutableListOf<AlbumFolder>()
                list.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(list, currentFolder)
            }
        }
    }

    override fun onSelector(position: Int) {
        // Picking the folder already shown returns before the toggle, so the drawer stays open.
        if (currentFolder == position) return
        currentFolder = position

        val list = mutableListOf<AlbumFolder>()
        list.addAll(mAlbumFolderData)

        // A copy is passed because reloadData clears mAlbumFolderData before addAll. Passing the
        // field itself would empty it and add nothing back.
        reloadData(list)
        albumFolderMask?.toggle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the receiver does not outlive the fragment.
        _mActivity?.unregisterReceiver(mFileReScan)
    }

    companion object {
        private const val TAG = "AlbumFragmentJinSimpleListFragment"
        private const val TAG_ID = 1000

        @JvmStatic
        fun newInstance(): AlbumFragmentJinSimpleListFragment {
            val args = Bundle()
            val fragment = AlbumFragmentJinSimpleListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows the files already picked in an album panel as a horizontally paged, looping video preview,
 * with a header counter, a per-file checkbox and a footer thumbnail list. onCreate copies the
 * parent AlbumPanelNode's checked files into mCheckItem and the list data, and passes the same
 * data to the footer fragment. The pager callbacks, the decoration's index indicator and footer
 * clicks all update currentIndex, which drives the title, the checkbox state and which player
 * starts. Confirming or going back builds the final selection with computeCheckItemList and hands
 * it back through the function bean. Playback is released on pause, on release of the current
 * page, and when the playing page detaches outside fullscreen.
 */
package cn.seltazo.assis.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.bean.FunctionBean
import cn.seltazo.assis.album.interfaces.AlbumPanelNode
import cn.seltazo.assis.album.utils.GalleryDecoration
import cn.seltazo.assis.album.utils.JZMediaExo
import cn.seltazo.assis.album.utils.OnViewPagerListener
import cn.seltazo.assis.album.utils.ViewPagerLayoutManager
import cn.seltazo.assis.album.utils.localUrl
import cn.seltazo.assis.album.utils.videolist.visibility.items.ListItem
import cn.seltazo.assis.album.utils.videolist.visibility.scroll.ItemsProvider
import cn.seltazo.assis.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.netVideoUrl
import cn.seltazo.assis.des.video_player.jzvd.JZDataSource
import cn.seltazo.assis.des.video_player.jzvd.Jzvd

class AlbumVideoPreviewFragmentJinSimpleListFragment
    : JinSimpleListFragment<AlbumFile>(), View.OnClickListener , OnViewPagerListener, ItemsProvider {

    private var funBean:FunctionBean? = null;

    private var mToolbar:TextView?=null
    private var editorImg:TextView?=null
    private var mCheckBox:CheckBox?=null

    private var mCheckItemTextView:TextView?=null
    private var maxSelectedCount = 1
    private  val mCheckItem = mutableListOf<AlbumFile>()
    // Number of files switched off with the checkbox; the header shows mCheckItem.size minus this,
    // and computeCheckItemList filters by isChecked only while it is above zero.
    private var unCheckItemCount = 0
    // Position shared by the pager, the footer and the checkbox; it indexes mCheckItem directly,
    // so it must stay below mCheckItem.size.
    private var currentIndex = 0

    private val mPreviewFooterList = AlbumPreviewFooterListFragmentJinSimpleListFragment.newInstance()

    private var mScrollState = 0

    // Called after back has written the new selection into the function bean.
    var mChangedListener:(()->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
        // Without an AlbumPanelNode parent nothing is loaded, leaving every list empty and
        // maxSelectedCount at 1.
        var mParentFragment = parentFragment
        if (mParentFragment is AlbumPanelNode){
            funBean = mParentFragment.functionBean
            maxSelectedCount = funBean?.selectCount ?:maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: mutableListOf())
            // mData and mCheckItem hold the same AlbumFile objects, so toggling isChecked through
            // one is seen by the pager, the footer and the final result.
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }



    companion object {
        fun newInstance(): AlbumVideoPreviewFragmentJinSimpleListFragment {
            val args = Bundle()
            val fragment = AlbumVideoPreviewFragmentJinSimpleListFragment()
            fragment.arguments = args
            return fragment
        }
    }
    // A horizontal pager layout that reports page selection and release back to this fragment
    // through OnViewPagerListener.
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return ViewPagerLayoutManager(_mActivity, OrientationHelper.HORIZONTAL, false)
            .apply {
                setOnViewPagerListener(this@AlbumVideoPreviewFragmentJinSimpleListFragment)
            }
    }

    // Each page loops its video; local files take the poster from prePath, remote ones derive it
    // from the video path.
    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFile) {
        var videoView = holder?.getView(R.id.mVideoFrame) as AlbumVideoPlayer?
        val jzDataSource = JZDataSource(item.path)
        jzDataSource.isLocal = item.isLocal
        jzDataSource.looping = true
        videoView?.setUp(jzDataSource, 0, JZMediaExo::class.java)
        if (item.isLocal){
          videoView?.posterImageView?.localUrl( item.prePath )
        }else{
            videoView?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_video_preview_item
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }
    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // Index is zero-based, so index 2 of 5 shows "3/5"; the checkbox and footer highlight
            // then follow that file's isChecked.
            setIndexIndicator { index, total ->
                mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${index+1}/${total}")
                currentIndex = index
                mCheckBox?.setChecked(mCheckItem[index].isChecked)
                mPreviewFooterList.setCurrentIndexCheck(currentIndex,mCheckBox?.isChecked?:false)
            }
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Applies any index set through setCurrentIndex before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)
        // Finds the clicked file by equality in mCheckItem; if it is not found, currentIndex keeps
        // its old value and the pager scrolls back there.
        mPreviewFooterList.mListItemClick = {
            clickedFile ->
                mCheckItem.forEachIndexed { index, albumFile ->

                    if (clickedFile ==albumFile){
                        currentIndex = index
                    }
                }

            mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${currentIndex+1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }

        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // Releases every player when the detached page holds the URL of the globally current
            // player, unless that player is in fullscreen, so audio does not continue off screen.
            override fun onChildViewDetachedFromWindow(view: View) {
                val player = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                // screen 1 is the fullscreen mode
                if (player != null && Jzvd.CURRENT_JZVD != null && player.jzDataSource != null && player.jzDataSource!!.containsTheUrl(
                        Jzvd.CURRENT_JZVD!!.jzDataSource.currentUrl
                    )
                    && Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD!!.screen != Jzvd.SCREEN_FULLSCREEN
                ) {
                    Jzvd.releaseAllVideos()
                }
            }
        })
    }

    private  fun initContentFrameView(){
        addFixedContent(R.layout.album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }
    private  fun initHeaderView(){
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(R.string.album_selector,"${mCheckItem.size}/${ maxSelectedCount}")
        mToolbar?.text = _mActivity.getString(R.string.album_preview_title, "${currentIndex+1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    /**
     * 效果预览设置选中图片位置
     */
    fun setCurrentIndex(currentIndex: Int) {
        // Out-of-range values fall back to 0, for example -1 or a value equal to the list size;
        // with an empty list any value becomes 0.
        this.currentIndex =if (currentIndex < 0 || currentIndex >= mCheckItem.size) 0 else currentIndex
        mPreviewFooterList.setCurrentIndex(this.currentIndex)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.mCheckItemTextView ->{
                // The confirm counter returns the computed selection to the caller and then closes
                // the whole panel.
                this.funBean?.successCallback?.onSuccess(computeCheckItemList())
                var parentFragment = parentFragment
                if (parentFragment is AlbumPanelNode){
                    parentFragment.finish()
                }
            }
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckBox ->{
               // Toggles the file on screen; with 4 files, unchecking one makes unCheckItemCount 1
               // and the header "3/max", and checking it again brings it back to 0.
               val checkedFile = mCheckItem[currentIndex]
                checkedFile.setChecked(!checkedFile.isChecked)
                if (!checkedFile.isChecked) {
                    unCheckItemCount++
                }else{
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(R.string.album_selector,"${mCheckItem.size - unCheckItemCount}/${ maxSelectedCount}")
                mPreviewFooterList.setCurrentIndexCheck(currentIndex,mCheckBox?.isChecked?:false)
            }
            R.id.editorImg ->{

            }
        }
    }

    /**
     * 计算选中的值
     */
    private fun computeCheckItemList():MutableList<AlbumFile> {
        // Any file with an edited copy has its path replaced by editorPath before the result is
        // built; this changes the shared objects themselves.
        mCheckItem.forEach {
            if(!TextUtils.isEmpty(it.editorPath)){
                it.path = it.editorPath
            }
        }
      return  mutableListOf<AlbumFile>().apply {
            // When nothing was unchecked the whole list is returned as it stands; otherwise only
            // files with isChecked set are kept, in their original order.
            if (unCheckItemCount > 0) {
                mCheckItem.forEach {
                    if (it.isChecked) {
                       add(it)
                    }
                }
            }else{
                addAll(mCheckItem)
            }
        }
    }

    // Gives the visibility tracker the player of a bound page, or null when that position has no
    // view holder laid out.
    override fun getListItem(position: Int): ListItem? {
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        return if (holder is JinBaseViewHolder) {
            holder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        } else null
    }
    override fun listItemSize(): Int {
        return mData.size
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean{
        // A back press first goes to the player, for example to leave fullscreen, and only then is
        // the selection written back.
        if(Jzvd.backPress()){
            return true
        }
        // mCheckItem is a separate list built from checkedFiles, so clearing checkedFiles first
        // does not empty the list that computeCheckItemList reads.
        funBean?.checkedFiles?.clear()
        // The bean's list is cleared and refilled in place, so anyone holding a reference to it
        // sees the new selection.
        funBean?.checkedFiles?.addAll( computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    // Starts playback once the list is ready, using the index set before display.
    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }
    // Only the release of the page currently shown stops playback, so releasing a neighbouring
    // page leaves it running.
    override fun onPageRelease(isNext: Boolean, position: Int) {
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    // Selecting the page already current does nothing; otherwise playback starts before
    // currentIndex moves to the new position.
    override fun onPageSelected(position: Int, isBottom: Boolean) {
        if (currentIndex == position) {
            return;
        }
        autoPlayVideo(position);
        currentIndex = position
    }

    private fun autoPlayVideo(position: Int) {
        if (mRecyclerView != null) {
            // The position argument is not used to find the view; the first attached child of the
            // RecyclerView is the one started.
            var item = mRecyclerView?.getChildAt(0);
            if (item != null) {
                var jzvd = item?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                jzvd?.startVideoAfterPreloading();
            }
        }
    }
}

/*
 * Shows album videos as a horizontal, one-per-page list and plays them with the Jzvd player using
 * the Exo engine. The data comes from setFunctionBean, not from a request. ViewPagerLayoutManager
 * reports page selection and release back to this fragment, which starts the new page's video and
 * stops the old one. GalleryDecoration reports the page index shown in the header title.
 * currentIndex is shared by the decoration callback, the page callbacks and autoplay. The header
 * reads mCheckItem.size when the view is built, so the bean is set before onInitView.
 */
package cn.seltazo.assis.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.bean.FunctionBean
import cn.seltazo.assis.album.bean.FunctionVideoBean
import cn.seltazo.assis.album.utils.GalleryDecoration
import cn.seltazo.assis.album.utils.JZMediaExo
import cn.seltazo.assis.album.utils.OnViewPagerListener
import cn.seltazo.assis.album.utils.ViewPagerLayoutManager
import cn.seltazo.assis.album.utils.videoLocalUrl
import cn.seltazo.assis.album.utils.videolist.visibility.items.ListItem
import cn.seltazo.assis.album.utils.videolist.visibility.scroll.ItemsProvider
import cn.seltazo.assis.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.netVideoUrl
import cn.seltazo.assis.des.fragmentation.anim.DefaultVerticalAnimator
import cn.seltazo.assis.des.fragmentation.anim.FragmentAnimator
import cn.seltazo.assis.des.video_player.jzvd.JZDataSource
import cn.seltazo.assis.des.video_player.jzvd.Jzvd

class AlbumSimpleVideoPreviewFragmentJinSimpleListFragment : JinSimpleListFragment<AlbumFile>(),
    View.OnClickListener,
    ItemsProvider,
    OnViewPagerListener {

    /**
     * Zero-based index of the shown page. It is written by the decoration indicator and
     * onPageSelected, and read to skip reselecting a page and to release only the current page.
     */
    private var currentIndex = 0
    private var functionBean: FunctionBean? = null
    private var mCheckItemTextView: TextView? = null
    private var mScrollState = 0
    private var mToolbar: TextView? = null
    private var maxSelectedCount = 1
    /**
     * Videos copied from the bean. Its size is the total shown in the title.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a static Jzvd setting, so it applies to every player in the process, not only
        // this fragment.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL)
        // The list is fixed from the bean, so loading more and refreshing are turned off.
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    fun setFunctionBean(functionBean: FunctionVideoBean?) {
        this.functionBean = functionBean
        // A null bean or null list keeps the previous value, initially 1. A list of 3 videos gives
        // 3.
        this.maxSelectedCount = functionBean?.videoList?.size ?: this.maxSelectedCount
        // This appends, so calling setFunctionBean twice duplicates every entry in both lists.
        mCheckItem.addAll(functionBean?.videoList ?: listOf())
        mData.addAll(mCheckItem)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.main_cs_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false

        initHeaderView()
        // Starts at currentIndex, which is 0 unless it was changed before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)
        // Release playback when the playing item's view leaves the window (unless in fullscreen)
        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val player = view.findViewById<AlbumVideoPlayer?>(R.id.mVideoFrame)

                // Release happens only when the detached player's source holds the URL now
                // playing. Detaching other pages leaves playback running.
                if (player != null

                    && (Jzvd.CURRENT_JZVD != null
                            && player.jzDataSource != null
                            && player.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                    )
                            && Jzvd.CURRENT_JZVD != null
                            && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN)
                ) {
                    Jzvd.releaseAllVideos()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {

            }
        })

    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.visibility = View.GONE
        // With the first of 3 videos, "1/3" is formatted into the title string.
        mToolbar?.text =
            _mActivity.getString(R.string.album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun convertItem(holder: JinBaseViewHolder, item: AlbumFile) {
        val videoPlayer = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        // Looping makes each clip repeat while its page stays shown.
        val source = JZDataSource(item.path)
        source.isLocal = item.isLocal
        source.looping = true
        videoPlayer?.setUp(source, 0, JZMediaExo::class.java)
        // Local files load their poster from prePath, while remote ones derive it from path.
        if (item.isLocal) {
            videoPlayer?.posterImageView?.videoLocalUrl(item.prePath)
        } else {
            videoPlayer?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.album_fragment_video_preview_item
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // The index is zero-based, so index 2 of 5 shows "3/5" and stores 2 in currentIndex.
            setIndexIndicator { currentIndex, total ->
                mToolbar?.text = _mActivity.getString(
                    R.string.album_preview_title, "${currentIndex + 1}/$total"
                )
                this@AlbumSimpleVideoPreviewFragmentJinSimpleListFragment.currentIndex = currentIndex
            }
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // The list is horizontal and not reversed. This fragment is registered to receive page
        // select and release callbacks.
        return ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false).apply {
            onViewPagerListener = this@AlbumSimpleVideoPreviewFragmentJinSimpleListFragment
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.mToolbar) {
            onBackPressedSupport()
        }
    }

    override fun getListItem(position: Int): ListItem? {
        // Only a holder currently bound at that position yields a player. Otherwise null is
        // returned.
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (holder is JinBaseViewHolder) {
            return holder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        }
        return null
    }

    override fun listItemSize(): Int {
        return mData.size
    }

    override fun onPause() {
        super.onPause()
        // All players are released on pause, so playback does not resume by itself.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {
        // Jzvd consumes back first, for example while a player is fullscreen, before the fragment
        // handles it.
        if (Jzvd.backPress()) {
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * Nothing is requested, because the data comes from setFunctionBean.
     */
    override fun onFirstRequest() {

    }

    override fun onNetRequest() {
    }


    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    override fun onInitComplete() {
        // Starts playback on the initial page once the list is set up.
        autoPlayVideo(currentIndex)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {

        // Only the page tracked as current stops playback.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Reselecting the same page returns without restarting its video.
        if (currentIndex == position) {
            return
        }
        autoPlayVideo(position)
        currentIndex = position
    }

    private fun autoPlayVideo(position: Int) {
        // Uses the first attached child rather than a lookup by position. Nothing happens if there
        // is no child or it has no player.
        val view = mRecyclerView?.getChildAt(0)
        val player = view?.findViewById<AlbumVideoPlayer?>(R.id.mVideoFrame)
        player?.startVideoAfterPreloading()
    }
}

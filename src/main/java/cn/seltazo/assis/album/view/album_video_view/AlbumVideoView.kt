/*
 * Shows a list item's video as a cover image over a texture video view, and plays the stored path
 * only while the list marks the item active. convertItem binds an AlbumFile: it stops and clears
 * any earlier video, keeps the new path and loads the cover from a local or remote source.
 * setActive then plays that path, and deactivate stops it. The view also acts as an animator
 * listener that hides whichever view finishes animating.
 */
package cn.seltazo.assis.album.view.album_video_view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.view.ViewPropertyAnimatorListener

import cn.seltazo.assis.R
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.utils.videoLocalUrl
import cn.seltazo.assis.album.utils.videolist.visibility.items.ListItem
import cn.seltazo.assis.album.utils.videolist.widget.TextureVideoView
import cn.seltazo.assis.basic.utils.inflate
import cn.seltazo.assis.basic.utils.netVideoUrl

class AlbumVideoView(context: Context, set: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, set, defStyleAttr), ListItem, ViewPropertyAnimatorListener {

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_ACTIVED = 1
        private const val STATE_DEACTIVED = 2

        private const val TAG = "AlbumVideoView"
        private const val SHOW_LOGS = true
    }

    /**
     * Moves to STATE_ACTIVED in setActive, to STATE_DEACTIVED in deactivate and back to STATE_IDLE
     * in reset.
     */
    private var videoState = STATE_IDLE
    private var videoLocalPath: String? = null
    private lateinit var videoView: TextureVideoView
    private lateinit var mVideoCover: ImageView
    private lateinit var mVideoProgress: ProgressBar

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    init {
        inflate(R.layout.album_video_view, true)
        videoView = findViewById(R.id.video_view)
        mVideoCover = findViewById(R.id.mVideoCover)
        mVideoProgress = findViewById(R.id.video_progress)

        // The video surface starts fully transparent, which leaves the cover image as the visible
        // content.
        videoView.setAlpha(0f)
    }

    private fun reset() {
        videoState = STATE_IDLE
        videoView.stop()
        videoLocalPath = null
    }

    override fun setActive(newActiveView: View, newActiveViewPosition: Int) {
        Log.i(TAG, "setActive $newActiveViewPosition path $videoLocalPath")
        videoState = STATE_ACTIVED
        // If activation comes before any convertItem, or right after reset, the path is null and
        // nothing is played.
        videoLocalPath?.let {
            videoView.setVideoPath(it)
            videoView.start()
        }
    }

    override fun deactivate(currentView: View, position: Int) {
        Log.w(TAG, "deactivate $position")
        videoState = STATE_DEACTIVED
        videoView.stop()
    }

    fun convertItem(item: AlbumFile) {
        // Clearing first stops any video left from the previous item when this view is reused for
        // a new one.
        reset()
        videoLocalPath = item.getPath()
        Log.d(TAG, "convertItem: path ${item.getPath()}")
        if (item.isLocal) {
            mVideoCover.videoLocalUrl(item.prePath)
        }else{
            mVideoCover.netVideoUrl(item.getPath())
        }
    }

    override fun onAnimationStart(view: View?) {

    }

    override fun onAnimationEnd(view: View?) {
        view?.visibility  = View.GONE
    }

    override fun onAnimationCancel(view: View?) {

    }

}

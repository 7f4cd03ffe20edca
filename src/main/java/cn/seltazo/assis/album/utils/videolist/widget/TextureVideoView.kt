/*
 * Plays one video path on a looping MediaPlayer that draws into this view's surface. The path, the
 * player, the surface and a pending start flag are shared by all the methods. If start is called
 * before onSurfaceTextureAvailable, it only sets the flag, and the surface callback calls start
 * again. A playback error, a destroyed surface, detaching from the window and a new path each stop
 * and free the player.
 */
package cn.seltazo.assis.album.utils.videolist.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView

/**
 * A TextureView that plays one local video with android.media.MediaPlayer.
 * setVideoPath chooses the file, start plays it (as soon as the surface exists), stop ends and
 * frees the player.
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    companion object {
        private const val TAG = "TextureVideoView"
    }

    private var mPath: String? = null
    private var mPlayer: MediaPlayer? = null
    private var mSurface: Surface? = null

    // start() was asked for before the surface existed
    private var mStartWhenReady = false

    init {
        surfaceTextureListener = this
    }

    fun setVideoPath(path: String) {
        // The same path keeps the current player. A different path stops it, so the next start
        // opens the new file.
        if (path != mPath) {
            stop()
        }
        mPath = path
    }

    fun start() {
        // Without a path, start does nothing and nothing is deferred.
        val path = mPath ?: return
        val surface = mSurface
        if (surface == null) {
            mStartWhenReady = true
            return
        }
        mStartWhenReady = false
        // When a player already exists it is reused, and no second one is made.
        mPlayer?.let {
            if (!it.isPlaying) it.start()
            return
        }
        val player = MediaPlayer()
        mPlayer = player
        try {
            player.setDataSource(path)
            player.setSurface(surface)
            player.isLooping = true
            player.setOnPreparedListener { mp ->
                if (mPlayer === mp) mp.start()
            }
            player.setOnErrorListener { mp, what, extra ->
                Log.w(TAG, "play error $what/$extra: $path")
                if (mPlayer === mp) stop()
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                true
            }
            player.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "cannot play $path", e)
            stop()
        }
    }

    fun stop() {
        mStartWhenReady = false
        val player = mPlayer ?: return
        // Cleared first, so callbacks still queued for this player fail their mPlayer === mp
        // checks.
        mPlayer = null
        try {
            if (player.isPlaying) player.stop()
        } catch (e: IllegalStateException) {
            // not prepared yet: release below frees it anyway
        }
        player.release()
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mSurface = Surface(surfaceTexture)
        if (mStartWhenReady) start()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        stop()
        mSurface?.release()
        mSurface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}

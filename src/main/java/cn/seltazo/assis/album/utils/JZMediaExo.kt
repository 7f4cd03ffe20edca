/*
 * Wraps one MediaPlayer at a time as the Jzvd player's engine. mediaPlayer and isPrepared are the
 * shared state: prepare makes the player, onPrepared sets isPrepared, and releasePlayer clears
 * both. Every control and getter does nothing, or returns 0 or false, until isPrepared is set.
 * Each listener checks that the event came from the current player, and post then checks that this
 * engine is still the Jzvd's, so late events from a released player never reach the Jzvd. To load
 * a new source, call release before prepare.
 */
package cn.seltazo.assis.album.utils

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import android.view.Surface
import cn.seltazo.assis.des.video_player.jzvd.JZMediaInterface
import cn.seltazo.assis.des.video_player.jzvd.Jzvd

/**
 * The album's player engine for Jzvd (Jzvd.setUp(source, 0, JZMediaExo::class.java)), built on
 * android.media.MediaPlayer. It plays jzvd.jzDataSource.currentUrl (a local path or an http
 * address), loops when the source says so, draws on the surface the player's TextureView gives
 * (setSurface, before or after prepare) and reports prepared / completion / error / info / size /
 * buffering / seek back to the Jzvd on the main thread.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    companion object {
        private const val TAG = "JZMediaExo"
    }

    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var isPrepared = false

    override fun prepare() {
        // While a player exists, a second prepare does nothing, so release has to come first.
        if (mediaPlayer != null) return
        val player = MediaPlayer()
        mediaPlayer = player
        // Set true only in onPrepared for this player. The guards below rely on it because
        // MediaPlayer throws IllegalStateException when it is controlled before it is prepared.
        isPrepared = false
        try {
            val source = jzvd.jzDataSource
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            // Looping is read from the source only here, when the player is prepared.
            player.isLooping = source.looping
            player.setOnPreparedListener(this)
            player.setOnCompletionListener(this)
            player.setOnErrorListener(this)
            player.setOnInfoListener(this)
            player.setOnVideoSizeChangedListener(this)
            player.setOnBufferingUpdateListener(this)
            player.setOnSeekCompleteListener(this)
            player.setDataSource(source.currentUrl.toString())
            // Attaches a surface the TextureView gave before prepare. A surface given later
            // arrives through setSurface.
            surface?.let { player.setSurface(it) }
            // Returns at once. onPrepared or onError follows later on the player's callback
            // thread.
            player.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "prepare failed", e)
            // Frees the half-built player so that the next prepare starts fresh, then reports a
            // generic error to the Jzvd.
            releasePlayer()
            post { jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        }
    }

    override fun start() {
        val player = mediaPlayer ?: return
        if (isPrepared) player.start()
    }

    override fun pause() {
        val player = mediaPlayer ?: return
        if (isPrepared && player.isPlaying) player.pause()
    }

    override fun isPlaying(): Boolean {
        val player = mediaPlayer ?: return false
        return isPrepared && player.isPlaying
    }

    override fun seekTo(time: Long) {
        val player = mediaPlayer ?: return
        // MediaPlayer takes milliseconds as an Int, so the Long is narrowed.
        if (isPrepared) player.seekTo(time.toInt())
    }

    override fun release() {
        releasePlayer()
        // The surface belongs to the player's TextureView, which frees it.
        surface = null
    }

    override fun getCurrentPosition(): Long {
        val player = mediaPlayer ?: return 0
        // Reads 0 until the player is prepared, so progress starts from zero.
        return if (isPrepared) player.currentPosition.toLong() else 0
    }

    override fun getDuration(): Long {
        val player = mediaPlayer ?: return 0
        return if (isPrepared) player.duration.toLong() else 0
    }

    override fun setSurface(surface: Surface?) {
        this.surface = surface
        // The surface is kept even when there is no player yet, so prepare can attach it later. A
        // null surface detaches the current one.
        mediaPlayer?.setSurface(surface)
    }

    /**
     * Runs [event] on the main thread, unless this engine was replaced or released meanwhile.
     */
    private fun post(event: () -> Unit) {
        handler.post {
            // Compares identity, so an event queued before release or replacement is dropped.
            if (jzvd.mediaInterface === this) event()
        }
    }

    private fun releasePlayer() {
        val player = mediaPlayer ?: return
        // Cleared before release, so any later callback from this player fails the mp !==
        // mediaPlayer check.
        mediaPlayer = null
        isPrepared = false
        player.setSurface(null)
        player.release()
    }

    // ---- MediaPlayer events, handed to the Jzvd on the main thread ----

    override fun onPrepared(mp: MediaPlayer) {
        if (mp !== mediaPlayer) return
        isPrepared = true
        post { jzvd.onPrepared() }
    }

    override fun onCompletion(mp: MediaPlayer) {
        if (mp !== mediaPlayer) return
        post { jzvd.onCompletion() }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (mp !== mediaPlayer) return true
        post { jzvd.onError(what, extra) }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (mp !== mediaPlayer) return false
        post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        if (mp !== mediaPlayer) return
        post { jzvd.onVideoSizeChanged(width, height) }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        if (mp !== mediaPlayer) return
        post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        if (mp !== mediaPlayer) return
        post { jzvd.onSeekComplete() }
    }
}

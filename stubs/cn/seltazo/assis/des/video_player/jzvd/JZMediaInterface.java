// Stand-in for JZVD's JZMediaInterface (des.video_player.jzvd): the media engine a Jzvd plays
// through. Jzvd.setUp(source, screen, SomeMedia.class) names the implementation; each startVideo()
// makes a new one through its (Jzvd) constructor, then calls prepare(). The implementation
// opens jzvd.jzDataSource (getCurrentUrl(), looping, isLocal) and reports back to the player on
// the main thread (handler.post): jzvd.onPrepared() once ready (the player then calls start()),
// jzvd.onCompletion(), jzvd.onError(what, extra), jzvd.onInfo(what, extra),
// jzvd.setBufferProgress(percent), jzvd.onSeekComplete() and
// jzvd.onVideoSizeChanged(width, height). The picture goes to the Surface given by
// setSurface(surface), which may come before or after prepare() and is null when the view's
// surface is gone. The player's TextureView uses this object as its SurfaceTextureListener.
package cn.seltazo.assis.des.video_player.jzvd;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

public abstract class JZMediaInterface implements TextureView.SurfaceTextureListener {

    /** The player this engine plays for. */
    public final Jzvd jzvd;
    /** A main-thread handler for the callbacks to jzvd. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    /** Opens jzvd.jzDataSource; calls jzvd.onPrepared() when it can start. */
    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void seekTo(long timeMs);

    /** Frees the engine; no callback may follow. */
    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    /** The surface to draw the video on, or null when there is none any more. */
    public abstract void setSurface(Surface surface);

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

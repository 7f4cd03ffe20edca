// Stand-in for JZVD's Jzvd (des.video_player.jzvd): the base video player view. setUp(source,
// screen, engineClass) loads a source; startVideo() makes the JZMediaInterface engine of that
// class, puts a JZTextureView in the surface container and prepares; the engine calls back
// onPrepared (the player starts it), onCompletion (a looping source starts again), onError,
// onInfo, setBufferProgress, onVideoSizeChanged. One player plays at a time: CURRENT_JZVD;
// releaseAllVideos() stops it. The start button (and a tap on the video) plays, pauses and resumes;
// a bottom bar shows the position with a seek bar.
// getLayoutId() names a layout to inflate (0: none). Views of that layout are used by id name when
// present (surface_container, start, bottom_seek_progress, current, total; JzvdStd adds poster and
// loading); every view not found is made in code.
package cn.seltazo.assis.des.video_player.jzvd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.Locale;

/**
 * Unlike JZVD's Jzvd, this stub has no fullscreen or tiny-window switching: screen is only stored
 * and read by backPress(). It also has no swipe gestures for seeking, volume or brightness, so any
 * tap on the video goes to onClick.
 */
public abstract class Jzvd extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;
    public static final int SCREEN_TINY = 2;

    public static final int STATE_IDLE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_AUTO_COMPLETE = 5;
    public static final int STATE_ERROR = 6;

    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER = 0;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT = 1;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP = 2;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL = 3;

    private static final long PROGRESS_MS = 300;

    /** The player that is playing (or preparing), if any. */
    public static Jzvd CURRENT_JZVD;
    public static int VIDEO_IMAGE_DISPLAY_TYPE = VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER;

    public int state = STATE_IDLE;
    public int screen = SCREEN_NORMAL;
    public JZDataSource jzDataSource;
    public Class<?> mediaInterfaceClass;
    public JZMediaInterface mediaInterface;
    public JZTextureView textureView;

    public ViewGroup textureViewContainer;
    public ImageView startButton;
    public SeekBar progressBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    /** The bar holding the seek bar and times when made in code; null otherwise. */
    protected View bottomContainer;
    private StartIconDrawable startIcon;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING || state == STATE_PAUSE) {
                updateProgress();
                postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout to inflate into the player; 0 makes every view in code. */
    public abstract int getLayoutId();

    /** Inflates getLayoutId(), finds or makes the views. Subclasses add theirs after super. */
    protected void init(Context context) {
        int layout = getLayoutId();
        if (layout != 0) {
            inflate(context, layout, this);
        }
        setBackgroundColor(0xFF000000);

        View v = byName("surface_container");
        if (v instanceof ViewGroup) {
            textureViewContainer = (ViewGroup) v;
        } else {
            textureViewContainer = new FrameLayout(context);
            addView(textureViewContainer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        v = byName("start");
        if (v instanceof ImageView) {
            startButton = (ImageView) v;
        } else {
            startButton = new ImageView(context);
            startIcon = new StartIconDrawable();
            startButton.setImageDrawable(startIcon);
            addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        }

        v = byName("bottom_seek_progress");
        progressBar = v instanceof SeekBar ? (SeekBar) v : null;
        v = byName("current");
        currentTimeTextView = v instanceof TextView ? (TextView) v : null;
        v = byName("total");
        totalTimeTextView = v instanceof TextView ? (TextView) v : null;
        if (progressBar == null) {
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0x66000000);
            bar.setPadding(dp(12), dp(4), dp(12), dp(4));
            if (currentTimeTextView == null) {
                currentTimeTextView = timeText(context);
                bar.addView(currentTimeTextView);
            }
            progressBar = new SeekBar(context);
            bar.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (totalTimeTextView == null) {
                totalTimeTextView = timeText(context);
                bar.addView(totalTimeTextView);
            }
            addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bottomContainer = bar;
        }
        // A layout with a seek bar but no time texts: the times are kept off screen.
        if (currentTimeTextView == null) {
            currentTimeTextView = timeText(context);
        }
        if (totalTimeTextView == null) {
            totalTimeTextView = timeText(context);
        }
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        startButton.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
    }

    private TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setText(formatTime(0));
        return tv;
    }

    protected int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /** The view of the inflated layout with the app id of this name, or null. */
    protected View byName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    // ---- API -----------------------------------------------------------------------------------

    /** Loads a source; the engine class is instantiated at each startVideo(). */
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        if (this == CURRENT_JZVD && this.jzDataSource != null && jzDataSource != null
                && this.jzDataSource.containsTheUrl(jzDataSource.getCurrentUrl())) {
            // The same video again (e.g. a list rebinding this player): keep playing.
            this.jzDataSource = jzDataSource;
            this.mediaInterfaceClass = mediaInterfaceClass;
            return;
        }
        if (this == CURRENT_JZVD) {
            releaseAllVideos();
        }
        this.jzDataSource = jzDataSource;
        this.screen = screen;
        this.mediaInterfaceClass = mediaInterfaceClass;
        onStateNormal();
    }

    /** Starts playing from the beginning (stopping whatever player plays now). */
    public void startVideo() {
        if (jzDataSource == null || jzDataSource.getCurrentUrl() == null || mediaInterfaceClass == null) {
            onStateError();
            return;
        }
        if (CURRENT_JZVD != null) {
            CURRENT_JZVD.reset();
        }
        // Unlike JZVD, no audio focus is requested when a video starts, and none is given up in
        // reset().
        CURRENT_JZVD = this;
        try {
            mediaInterface = newMediaInterface();
        } catch (Exception e) {
            onStateError();
            return;
        }
        textureView = new JZTextureView(getContext());
        textureView.setSurfaceTextureListener(mediaInterface);
        textureViewContainer.addView(textureView, 0,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        onStatePreparing();
        mediaInterface.prepare();
    }

    /** Starts a player already prepared, else startVideo(). */
    public void startVideoAfterPreloading() {
        if (state == STATE_PREPARED && mediaInterface != null) {
            mediaInterface.start();
            onStatePlaying();
        } else {
            startVideo();
        }
    }

    private JZMediaInterface newMediaInterface() throws Exception {
        // JZVD looks the constructor up with getConstructor(Jzvd.class). This loop also accepts
        // any public one-parameter constructor whose parameter type this player is an instance of,
        // such as one taking JzvdStd.
        for (Constructor<?> c : mediaInterfaceClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 1 && p[0].isInstance(this)) {
                return (JZMediaInterface) c.newInstance(this);
            }
        }
        throw new NoSuchMethodException(mediaInterfaceClass.getName() + "(Jzvd)");
    }

    /** Stops the player that plays now, if any. */
    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            Jzvd jzvd = CURRENT_JZVD;
            CURRENT_JZVD = null;
            jzvd.reset();
        }
    }

    /**
     * True when back was used by a player: a fullscreen player (set up with SCREEN_FULLSCREEN)
     * playing now is released. False otherwise.
     */
    public static boolean backPress() {
        // JZVD's backPress also acts on a SCREEN_TINY player and brings a player that went
        // fullscreen from a list back to its normal screen. Here only a SCREEN_FULLSCREEN player
        // counts, and it is released.
        if (CURRENT_JZVD != null && CURRENT_JZVD.screen == SCREEN_FULLSCREEN) {
            releaseAllVideos();
            return true;
        }
        return false;
    }

    public static void setVideoImageDisplayType(int type) {
        VIDEO_IMAGE_DISPLAY_TYPE = type;
        if (CURRENT_JZVD != null && CURRENT_JZVD.textureView != null) {
            CURRENT_JZVD.textureView.requestLayout();
        }
    }

    /** Releases the engine and the surface and goes back to the poster. */
    public void reset() {
        removeCallbacks(progressTask);
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
        JZMediaInterface media = mediaInterface;
        mediaInterface = null;
        if (media != null) {
            media.release();
        }
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        onStateNormal();
    }

    // ---- engine callbacks (main thread) -------------------------------------------------------

    public void onPrepared() {
        if (mediaInterface == null) {
            return;
        }
        // JZVD seeks here to a saved position (SAVE_PROGRESS) or a seekToInAdvance value before
        // starting. This stub saves no positions, so every start plays from 0.
        state = STATE_PREPARED;
        mediaInterface.start();
        onStatePlaying();
    }

    public void onCompletion() {
        if (mediaInterface == null) {
            return;
        }
        if (jzDataSource != null && jzDataSource.looping) {
            mediaInterface.seekTo(0);
            mediaInterface.start();
            return;
        }
        onStateAutoComplete();
    }

    public void onError(int what, int extra) {
        if (mediaInterface == null) {
            return;
        }
        JZMediaInterface media = mediaInterface;
        mediaInterface = null;
        media.release();
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        onStateError();
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            onBuffering(false);
        }
    }

    public void setBufferProgress(int bufferProgress) {
        progressBar.setSecondaryProgress(bufferProgress);
    }

    public void onSeekComplete() {
        onBuffering(false);
    }

    public void onVideoSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    // ---- states --------------------------------------------------------------------------------

    protected void onStateNormal() {
        state = STATE_NORMAL;
        setKeepScreenOn(false);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(formatTime(0));
        totalTimeTextView.setText(formatTime(0));
        updateViews();
    }

    protected void onStatePreparing() {
        state = STATE_PREPARING;
        updateViews();
    }

    protected void onStatePlaying() {
        state = STATE_PLAYING;
        setKeepScreenOn(true);
        removeCallbacks(progressTask);
        post(progressTask);
        updateViews();
    }

    protected void onStatePause() {
        state = STATE_PAUSE;
        setKeepScreenOn(false);
        updateViews();
    }

    protected void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
        setKeepScreenOn(false);
        removeCallbacks(progressTask);
        progressBar.setProgress(100);
        currentTimeTextView.setText(totalTimeTextView.getText());
        updateViews();
    }

    protected void onStateError() {
        state = STATE_ERROR;
        setKeepScreenOn(false);
        removeCallbacks(progressTask);
        updateViews();
    }

    /** Buffering shown or hidden (JzvdStd shows its loading view). */
    protected void onBuffering(boolean buffering) {
    }

    /** Shows the views for the current state. */
    protected void updateViews() {
        boolean playing = state == STATE_PLAYING;
        startButton.setVisibility(state == STATE_PREPARING || playing ? INVISIBLE : VISIBLE);
        startButton.setSelected(playing);
        if (startIcon != null) {
            startIcon.setPlaying(playing);
        }
        if (bottomContainer != null) {
            // In JZVD's JzvdStd the controls hide again after a few seconds of playing. Here the
            // bar stays shown for as long as the state is playing or paused.
            bottomContainer.setVisibility(playing || state == STATE_PAUSE ? VISIBLE : INVISIBLE);
        }
    }

    private void updateProgress() {
        if (mediaInterface == null) {
            return;
        }
        long position = mediaInterface.getCurrentPosition();
        long duration = mediaInterface.getDuration();
        if (duration > 0) {
            progressBar.setProgress((int) (position * 100 / duration));
        }
        currentTimeTextView.setText(formatTime(position));
        totalTimeTextView.setText(formatTime(duration));
    }

    private static String formatTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // ---- input ---------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Unlike JZVD, where the start button first shows a mobile-data warning for a network
        // video when not on Wi-Fi, a tap here starts at once.
        switch (state) {
            case STATE_PLAYING:
                if (mediaInterface != null) {
                    mediaInterface.pause();
                    onStatePause();
                }
                break;
            case STATE_PAUSE:
                if (mediaInterface != null) {
                    mediaInterface.start();
                    onStatePlaying();
                }
                break;
            case STATE_PREPARING:
                break;
            default:
                startVideo();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mediaInterface != null) {
            currentTimeTextView.setText(formatTime(progress * mediaInterface.getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaInterface != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            long duration = mediaInterface.getDuration();
            if (duration > 0) {
                onBuffering(true);
                mediaInterface.seekTo(seekBar.getProgress() * duration / 100);
            }
            post(progressTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            removeCallbacks(progressTask);
            post(progressTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        super.onDetachedFromWindow();
    }

    /** The start button's icon when made in code: a play triangle, or pause bars while playing. */
    private static final class StartIconDrawable extends Drawable {
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private boolean playing;

        StartIconDrawable() {
            circle.setColor(0x88000000);
            mark.setColor(0xFFFFFFFF);
        }

        void setPlaying(boolean playing) {
            if (this.playing != playing) {
                this.playing = playing;
                invalidateSelf();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float r = Math.min(getBounds().width(), getBounds().height()) / 2f;
            canvas.drawCircle(cx, cy, r, circle);
            if (playing) {
                float w = r * 0.18f;
                float h = r * 0.45f;
                canvas.drawRect(cx - r * 0.3f, cy - h, cx - r * 0.3f + w, cy + h, mark);
                canvas.drawRect(cx + r * 0.3f - w, cy - h, cx + r * 0.3f, cy + h, mark);
            } else {
                path.reset();
                path.moveTo(cx - r * 0.3f, cy - r * 0.45f);
                path.lineTo(cx + r * 0.45f, cy);
                path.lineTo(cx - r * 0.3f, cy + r * 0.45f);
                path.close();
                canvas.drawPath(path, mark);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            mark.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mark.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

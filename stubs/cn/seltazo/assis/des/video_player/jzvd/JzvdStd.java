// Stand-in for JZVD's JzvdStd (des.video_player.jzvd): the standard player: Jzvd plus a poster
// image (posterImageView, shown until the video plays) and a loading spinner shown while
// preparing and buffering. A subclass's layout may hold them under the id names poster and
// loading; otherwise they are made in code.
package cn.seltazo.assis.des.video_player.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class JzvdStd extends Jzvd {

    public ImageView posterImageView;
    public View loadingProgressBar;
    private boolean buffering;

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        View v = byName("poster");
        if (v instanceof ImageView) {
            posterImageView = (ImageView) v;
        } else {
            posterImageView = new ImageView(context);
            posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Above the video surface (or the layout holding it), below the buttons.
            View top = textureViewContainer;
            while (top.getParent() != this && top.getParent() instanceof View) {
                top = (View) top.getParent();
            }
            addView(posterImageView, indexOfChild(top) + 1,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingProgressBar = byName("loading");
        if (loadingProgressBar == null) {
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            addView(progress, new LayoutParams(dp(40), dp(40), Gravity.CENTER));
            loadingProgressBar = progress;
        }
        updateViews();
    }

    @Override
    protected void onBuffering(boolean buffering) {
        this.buffering = buffering;
        updateViews();
    }

    @Override
    protected void onStateNormal() {
        buffering = false;
        super.onStateNormal();
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        if (posterImageView == null || loadingProgressBar == null) {
            // Still inside Jzvd.init: the views of this class come next.
            return;
        }
        boolean started = state == STATE_PLAYING || state == STATE_PAUSE;
        posterImageView.setVisibility(started ? INVISIBLE : VISIBLE);
        loadingProgressBar.setVisibility(state == STATE_PREPARING || (state == STATE_PLAYING && buffering) ? VISIBLE : INVISIBLE);
    }
}

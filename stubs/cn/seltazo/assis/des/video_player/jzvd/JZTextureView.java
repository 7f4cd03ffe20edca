// Stand-in for JZVD's JZTextureView (des.video_player.jzvd): the TextureView the video is drawn
// on, sized to the video by Jzvd.VIDEO_IMAGE_DISPLAY_TYPE (fit inside, fill, crop to fill, or the
// video's own size) and centred in its container.
package cn.seltazo.assis.des.video_player.jzvd;

import android.content.Context;
import android.view.TextureView;

/**
 * JZVD's JZTextureView swaps the measured width and height when the view is rotated by 90 or 270
 * degrees; this one ignores rotation.
 */
public class JZTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public JZTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float sx = (float) w / videoWidth;
        float sy = (float) h / videoHeight;
        switch (Jzvd.VIDEO_IMAGE_DISPLAY_TYPE) {
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT:
                break;
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP: {
                float s = Math.max(sx, sy);
                w = Math.round(videoWidth * s);
                h = Math.round(videoHeight * s);
                break;
            }
            case Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL:
                w = videoWidth;
                h = videoHeight;
                break;
            default: {
                float s = Math.min(sx, sy);
                w = Math.round(videoWidth * s);
                h = Math.round(videoHeight * s);
            }
        }
        setMeasuredDimension(w, h);
    }
}

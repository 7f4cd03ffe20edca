// Stand-in for TwinklingRefreshLayout's IBottomView (des.refresh): the view shown below the
// content while it is pulled up and while more is loading.
package cn.seltazo.assis.des.refresh;

import android.view.View;

public interface IBottomView {

    View getView();

    /** fraction: pull distance / bottomHeight; 1 or more means releasing starts a load-more. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** A load-more has started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** The pull is going back without a load-more. */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** The load-more is finished; the view is about to close. */
    void onFinish();

    /** The view is closed. */
    void reset();
}

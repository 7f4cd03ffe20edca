// Stand-in for TwinklingRefreshLayout's IHeaderView (des.refresh): the view shown above the content
// while it is pulled down and while it refreshes (header.SinaRefreshView is one).
package cn.seltazo.assis.des.refresh;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** fraction: pull distance / headHeight; 1 or more means releasing starts a refresh. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** The pull is going back without a refresh. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** A refresh has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh is finished; the header is about to close. */
    void onFinish();

    /** The header is closed. */
    void reset();
}

// Stand-in for TwinklingRefreshLayout (des.refresh): a layout around one content view (its child
// from XML). Dragging down while the content under the finger is at its top opens the header
// (setHeaderView); released past headHeight it stays open and calls onRefresh until
// finishRefreshing(). Dragging up at the content's end does the same with the bottom view
// (setBottomView), onLoadMore and finishLoadmore(). setEnableRefresh/setEnableLoadmore switch the
// two pulls. The content moves with the pull (translationY); header and bottom views slide in
// from the edges.
package cn.seltazo.assis.des.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int REFRESHING = 2;
    private static final int PULLING_UP = 3;
    private static final int LOADING = 4;
    private static final long ANIM_MS = 250;

    private final FrameLayout headerContainer;
    private final FrameLayout bottomContainer;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;

    private final float headHeight;
    private final float maxHeadHeight;
    private final float bottomHeight;
    private final float maxBottomHeight;
    private final int touchSlop;

    private int state = IDLE;
    /** Pull distance: above 0 the header is open, below 0 the bottom view. */
    private float offset;
    private float downX;
    private float downY;
    private float lastY;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headHeight = dp(70);
        maxHeadHeight = dp(140);
        bottomHeight = dp(60);
        maxBottomHeight = dp(120);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) maxHeadHeight, Gravity.TOP));
        bottomContainer = new FrameLayout(context);
        addView(bottomContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) maxBottomHeight, Gravity.BOTTOM));
        applyOffset(0);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- API -----------------------------------------------------------------------------------

    public void setHeaderView(IHeaderView header) {
        headerContainer.removeAllViews();
        headerView = header;
        if (header != null && header.getView() != null) {
            detach(header.getView());
            headerContainer.addView(header.getView(),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.BOTTOM));
        }
    }

    public void setBottomView(IBottomView bottom) {
        bottomContainer.removeAllViews();
        bottomView = bottom;
        if (bottom != null && bottom.getView() != null) {
            detach(bottom.getView());
            bottomContainer.addView(bottom.getView(),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bottomHeight, Gravity.TOP));
        }
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /** Ends a refresh: the header closes. Does nothing when no refresh is showing. */
    public void finishRefreshing() {
        if (offset <= 0 && state != REFRESHING && state != PULLING_DOWN) {
            return;
        }
        if (headerView != null) {
            headerView.onFinish();
        }
        state = IDLE;
        animateTo(0, () -> {
            if (headerView != null) {
                headerView.reset();
            }
        });
    }

    /** Ends a load-more: the bottom view closes. Does nothing when none is showing. */
    public void finishLoadmore() {
        if (offset >= 0 && state != LOADING && state != PULLING_UP) {
            return;
        }
        if (bottomView != null) {
            bottomView.onFinish();
        }
        state = IDLE;
        animateTo(0, () -> {
            if (bottomView != null) {
                bottomView.reset();
            }
        });
    }

    // ---- layout --------------------------------------------------------------------------------

    /** The content: the first child that is not the header or bottom holder. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != bottomContainer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The holders are drawn over the content.
        bringChildToFront(headerContainer);
        bringChildToFront(bottomContainer);
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        headerContainer.setTranslationY(Math.max(0, value) - maxHeadHeight);
        bottomContainer.setTranslationY(maxBottomHeight + Math.min(0, value));
    }

    // ---- touch ---------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != PULLING_DOWN && state != PULLING_UP && !startPull(ev)) {
                    return true;
                }
                pull(ev.getY() - lastY);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the move is vertical, allowed, and the content cannot scroll that way. */
    private boolean startPull(MotionEvent ev) {
        if (state != IDLE) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        View content = content();
        if (dy > 0 && enableRefresh && !canScroll(content, -1, ev.getX(), ev.getY())) {
            state = PULLING_DOWN;
        } else if (dy < 0 && enableLoadmore && !canScroll(content, 1, ev.getX(), ev.getY())) {
            state = PULLING_UP;
        } else {
            return false;
        }
        cancelAnimation();
        lastY = ev.getY();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Whether v, or a view of it under (x, y) (in v's parent's coordinates), can scroll. */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v == null || v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            float lx = x - v.getLeft() - v.getTranslationX() + v.getScrollX();
            float ly = y - v.getTop() - v.getTranslationY() + v.getScrollY();
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cl = c.getLeft() + c.getTranslationX();
                float ct = c.getTop() + c.getTranslationY();
                if (lx >= cl && lx < cl + c.getWidth() && ly >= ct && ly < ct + c.getHeight()
                        && canScroll(c, direction, lx, ly)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void pull(float dy) {
        // Resistance grows as the pull gets longer.
        if (state == PULLING_DOWN) {
            float damp = 1f - 0.6f * Math.min(1f, offset / maxHeadHeight);
            float value = Math.max(0, Math.min(maxHeadHeight, offset + dy * damp));
            applyOffset(value);
            if (headerView != null) {
                headerView.onPullingDown(value / headHeight, maxHeadHeight, headHeight);
            }
        } else if (state == PULLING_UP) {
            float damp = 1f - 0.6f * Math.min(1f, -offset / maxBottomHeight);
            float value = Math.min(0, Math.max(-maxBottomHeight, offset + dy * damp));
            applyOffset(value);
            if (bottomView != null) {
                bottomView.onPullingUp(-value / bottomHeight, maxBottomHeight, bottomHeight);
            }
        }
    }

    private void release() {
        if (state == PULLING_DOWN) {
            if (offset >= headHeight) {
                state = REFRESHING;
                animateTo(headHeight, null);
                if (headerView != null) {
                    headerView.startAnim(maxHeadHeight, headHeight);
                }
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else {
                state = IDLE;
                animateTo(0, () -> {
                    if (headerView != null) {
                        headerView.reset();
                    }
                });
            }
        } else if (state == PULLING_UP) {
            if (-offset >= bottomHeight) {
                state = LOADING;
                animateTo(-bottomHeight, null);
                if (bottomView != null) {
                    bottomView.startAnim(maxBottomHeight, bottomHeight);
                }
                if (listener != null) {
                    listener.onLoadMore(this);
                }
            } else {
                state = IDLE;
                animateTo(0, () -> {
                    if (bottomView != null) {
                        bottomView.reset();
                    }
                });
            }
        }
    }

    private void animateTo(float target, Runnable end) {
        cancelAnimation();
        if (offset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        final boolean releasing = state == IDLE;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_MS);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            applyOffset(value);
            if (releasing && value > 0 && headerView != null) {
                headerView.onPullReleasing(value / headHeight, maxHeadHeight, headHeight);
            } else if (releasing && value < 0 && bottomView != null) {
                bottomView.onPullReleasing(-value / bottomHeight, maxBottomHeight, bottomHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jump to where the running animation was going, so the state stays consistent.
        if (animator != null) {
            animator.end();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}

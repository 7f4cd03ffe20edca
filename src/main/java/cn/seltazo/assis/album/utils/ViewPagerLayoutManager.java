/*
 * Makes a RecyclerView page one item at a time and reports page events. onAttachedToWindow hooks a
 * PagerSnapHelper and a child attach listener, and onDetachedFromWindow unhooks both. The scroll
 * overrides record the last scroll delta in mDrift. The detach listener reads it to tell the
 * direction of a page that left. When scrolling goes idle, the snap helper's view becomes the
 * selected page.
 */
package cn.seltazo.assis.album.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that pages one item at a time (PagerSnapHelper) and reports the pages to
 * an OnViewPagerListener: onInitComplete when the first page is laid out, onPageSelected when a
 * scroll settles on a page, onPageRelease when a page leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    /**
     * One helper per manager, tied to whichever RecyclerView this manager is currently attached
     * to.
     */
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;
    // Sign of the last scroll: >= 0 towards the next page, < 0 towards the previous one.
    private int mDrift;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Fires when the child just attached is the only one laid out, as with the
                    // first page of a fresh layout.
                    if (mOnViewPagerListener != null && getChildCount() == 1) {
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (mOnViewPagerListener != null) {
                        // The first argument is true when the last scroll went forward, with a
                        // delta of 0 or more. getPosition gives the adapter position of the page
                        // that left.
                        mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OnViewPagerListener getOnViewPagerListener() {
        return mOnViewPagerListener;
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching to the same RecyclerView again is skipped, so the helper and the listener are
        // not added twice.
        if (mRecyclerView == view) {
            return;
        }
        mRecyclerView = view;
        // PagerSnapHelper refuses a RecyclerView that already has a fling listener.
        if (view.getOnFlingListener() == null) {
            mPagerSnapHelper.attachToRecyclerView(view);
        }
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        // The helper is detached only while a fling listener is still set.
        if (view.getOnFlingListener() != null) {
            mPagerSnapHelper.attachToRecyclerView(null);
        }
        mRecyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Mid-scroll states are ignored, so a page is reported only once the scroll has settled.
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // Example: with 5 items, settling on position 4 gives (4, true).
        mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested delta, not the consumed one, so a push past the last page still
        // records its direction.
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}

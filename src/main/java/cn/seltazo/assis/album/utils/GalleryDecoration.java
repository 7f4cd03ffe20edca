/*
 * Reports the current page of a RecyclerView to a listener by recomputing the first fully visible
 * item position on every draw pass; it draws nothing itself. currentPos keeps the last reported
 * position and starts at -1.
 */
package cn.seltazo.assis.album.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryDecoration extends RecyclerView.ItemDecoration {


    /**
     * Stays -1 until a position is reported, and is only updated while an indicator is set.
     */
    private int currentPos = -1;
    private GalleryIndexIndicator indexIndicator;


    public int getCurrentPos() {
        return currentPos;
    }

    public interface GalleryIndexIndicator {
        void onIndexChanged(int currentPos, int itemCount);
    }

    public void setIndexIndicator(GalleryIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int itemCount = adapter.getItemCount();
        // The layout manager has to be a LinearLayoutManager or a subclass of it; any other type
        // fails this cast.
        LinearLayoutManager lmanager = (LinearLayoutManager) parent.getLayoutManager();
        if (lmanager == null) {
            return;
        }

        int firstItem = lmanager.findFirstCompletelyVisibleItemPosition();
        // -1 means no item is fully visible, for example mid-scroll between pages, and the last
        // reported position is kept.
        if (firstItem == -1) {
            return;
        }
        if (indexIndicator != null) {
            currentPos = firstItem;
            // Called on every draw pass, so the listener can receive the same position many times.
            indexIndicator.onIndexChanged(firstItem, itemCount);
        }

    }
}

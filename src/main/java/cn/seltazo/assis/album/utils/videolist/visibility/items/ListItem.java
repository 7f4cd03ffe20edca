package cn.seltazo.assis.album.utils.videolist.visibility.items;

import android.view.View;

/**
 * A list row that plays while it is the active (most visible) row.
 */
public interface ListItem {

    /**
     * This row became the active one: start its playback.
     */
    void setActive(View newActiveView, int newActiveViewPosition);

    /**
     * This row stopped being the active one: stop its playback.
     */
    void deactivate(View currentView, int position);
}

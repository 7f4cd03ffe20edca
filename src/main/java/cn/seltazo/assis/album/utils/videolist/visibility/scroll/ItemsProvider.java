package cn.seltazo.assis.album.utils.videolist.visibility.scroll;

import cn.seltazo.assis.album.utils.videolist.visibility.items.ListItem;

/**
 * Gives the playable rows of a list by adapter position.
 */
public interface ItemsProvider {

    /**
     * The row at this position, or null when it is not laid out.
     */
    ListItem getListItem(int position);

    int listItemSize();
}

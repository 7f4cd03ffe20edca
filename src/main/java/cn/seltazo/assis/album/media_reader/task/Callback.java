/*
 * Receives the album folders produced once a media scan finishes.
 */
package cn.seltazo.assis.album.media_reader.task;

import cn.seltazo.assis.album.bean.AlbumFolder;

import java.util.Collection;

public interface Callback {
    void onScanCallback(Collection<AlbumFolder> albumFolders);
}

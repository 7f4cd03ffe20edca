package cn.seltazo.assis.album.media_reader.task;

import cn.seltazo.assis.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the folder list from doInBackground to onPostExecute; the list starts empty and is
 * filled in place.
 */
class ResultWrapper {
    private final List<AlbumFolder> mAlbumFolders = new ArrayList<>();

    public List<AlbumFolder> getAlbumFolders() {
        return mAlbumFolders;
    }
}

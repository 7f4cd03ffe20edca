/*
 * Extends the shared selection settings with video options: filters by duration, by size and by
 * MIME type, plus a playlist. The constructor marks the media type as video. Each filter stays
 * null until its setter is called, so readers of the getters must handle null.
 */
package cn.seltazo.assis.album.bean;

import cn.seltazo.assis.album.constant.AlbumMedia;

import java.util.ArrayList;
import java.util.List;

public class FunctionVideoBean extends FunctionBean {

    /**
     * Filter video by duration.
     */
    private Filter<Long> mVideoDurationFilter;
    /**
     * Filter video by file size.
     */
    private Filter<Long> mVideoMaxSizeFilter;
    /**
     * Filter video by MimeType.
     */
    private Filter<String> mVideoTypeFilter;
    /**
     * Playlist.
     */
    private final List<AlbumFile> mVideoList = new ArrayList<>();


    public FunctionVideoBean() {
        mMediaType = AlbumMedia.MEDIA_FOR_VIDEO;
    }

    public void videoDurationFilter(Filter<Long> filter) {
        this.mVideoDurationFilter = filter;
    }

    public void videoMaxSizeFilter(Filter<Long> filter) {
        this.mVideoMaxSizeFilter = filter;
    }

    public void withVideoList(List<AlbumFile> videoList) {
        // Clears the playlist first, so each call replaces it. Every added file is marked
        // TYPE_VIDEO, which changes the caller's objects in place. A null argument throws
        // NullPointerException after the clear, leaving the playlist empty.
        mVideoList.clear();
        for (AlbumFile album : videoList) {
            album.setMediaType(AlbumFile.TYPE_VIDEO);
            this.mVideoList.add(album);
        }
    }

    public void videoTypeFilter(Filter<String> filter) {
        this.mVideoTypeFilter = filter;
    }

    public Filter<Long> getVideoSizeFilter() {
        // Returns the filter set through videoMaxSizeFilter, or null if none was set.
        return mVideoMaxSizeFilter;
    }


    public Filter<Long> getVideoDurationFilter() {
        return mVideoDurationFilter;
    }

    public Filter<String> getVideoTypeFilter() {
        return mVideoTypeFilter;
    }

    public List<AlbumFile> getVideoList() {
        // Returns the live list rather than a copy.
        return mVideoList;
    }
}

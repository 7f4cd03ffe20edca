/*
 * Hands out one shared Album, created lazily through a nested holder class, whose methods each
 * build a new SingleImageAlbum or VideoAlbum. Each one is set up either by a boolean flag or by a
 * list of files, and no state is kept between calls.
 */
package cn.seltazo.assis.album;

import cn.seltazo.assis.album.bean.AlbumFile;
import cn.seltazo.assis.album.impl.SingleImageAlbum;
import cn.seltazo.assis.album.impl.VideoAlbum;

import java.util.List;

/**
 * 相册的入口
 */
public class Album {

    private Album() {
    }

    public static Album getInstance() {
        // The JVM initialises AlbumHolder only on first access, so INSTANCE is created once
        // without any explicit locking.
        return AlbumHolder.INSTANCE;
    }

    /**
     * 选择单张图
     */
    public SingleImageAlbum singleImage() {
        return new SingleImageAlbum(false);
    }

    public SingleImageAlbum singleImage(boolean useCamera) {
        return new SingleImageAlbum(useCamera);
    }


    /**
     * 选择多张图
     */
    public SingleImageAlbum multipleImageAlbum() {
        return new SingleImageAlbum(true);
    }

    public SingleImageAlbum multipleImageAlbum(boolean useCamera) {
        return new SingleImageAlbum(useCamera);
    }


    /**
     * 选择单个视频
     */
    public VideoAlbum singleVideo() {
        return new VideoAlbum(false);
    }

    /**
     * 选择多个视频
     */
    public VideoAlbum multipleVideo() {
        return new VideoAlbum(true);
    }

    /**
     * 播放视频
     *
     */
    public VideoAlbum onPlayVideo(List<AlbumFile> albumFiles) {
        // Unlike the other factories, this one passes the files instead of a flag, which selects
        // VideoAlbum's list constructor.
        return new VideoAlbum( albumFiles);
    }

    private static final class AlbumHolder {
        /**
         * Initialised when AlbumHolder is first loaded, which happens during the first getInstance
         * call.
         */
        private static final Album INSTANCE = new Album();
    }
}

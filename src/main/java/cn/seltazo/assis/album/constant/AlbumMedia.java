package cn.seltazo.assis.album.constant;

/**
 * 媒体类型常量
 */
public class AlbumMedia {
    /**
     * 所有资源
     */
    public final static String MEDIA_FOR_ALL = "all";
    /**
     * 图片
     */
    public final static String MEDIA_FOR_IMAGE = "image";
    /**
     * 视频
     */
    public final static String MEDIA_FOR_VIDEO = "video";
}

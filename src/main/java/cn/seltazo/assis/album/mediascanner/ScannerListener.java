package cn.seltazo.assis.album.mediascanner;

import android.net.Uri;

/**
 * Callbacks for adding files to the media library, once per file and once at the end.
 */
public interface ScannerListener {
    /**
     * 单个资源加入媒体库时回调
     *
     * @param path 资源路径
     * @param uri  资源的uri地址
     */
    void oneComplete(String path, Uri uri);

    /**
     * 全部完成后回调
     */
    void allComplete(String[] paths);
}

/*
 * Lists images and videos together. getAllMediaFile runs an image reader and a video reader over
 * one shared bucket map and one combined folder. It then sorts each folder and returns the
 * combined folder followed by the per-bucket folders.
 */
package cn.seltazo.assis.album.media_reader;

import cn.seltazo.assis.R;
import cn.seltazo.assis.album.bean.AlbumFolder;
import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取所有媒体文件读取器
 */
public class AllMediaReader implements AlbumMediaReader {
    @Override
    public void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder) {

    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        // Sharing the map merges buckets across types, so an image and a video in bucket "Camera"
        // land in one folder. The video reader gets no bean, so no video filtering applies.
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_images_videos));

        // 获取图片列表
        new ImageMediaReader().scanMediaFile(albumFolderMap, allAlbumFolder);
        // 获取视频列表
        new VideoMediaReader().scanMediaFile(albumFolderMap, allAlbumFolder);
        // 每个文件夹内部排序
        List<AlbumFolder> albumFolders = new ArrayList<>();
        Collections.sort(allAlbumFolder.getAlbumFiles());
        albumFolders.add(allAlbumFolder);

        // HashMap iteration leaves the bucket order unspecified; only the combined folder's first
        // place is fixed.
        for (Map.Entry<String, AlbumFolder> entry : albumFolderMap.entrySet()) {
            // 相册文件夹
            AlbumFolder albumFolder = entry.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }

        return albumFolders;
    }

    /**
     * 配置读取器
     * @param functionBean FunctionBean
     */
    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }
}

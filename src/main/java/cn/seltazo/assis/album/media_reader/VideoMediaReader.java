/*
 * Reads video rows from the external MediaStore into album folders, optionally screening them with
 * filters from a video function bean set through withFunctionBean. scanMediaFile builds an
 * AlbumFile per row and decides whether to drop it. For each kept file it generates and saves a
 * thumbnail, then adds the file to the combined folder and its bucket folder. getAllMediaFile
 * wraps a scan into a sorted folder list with the combined folder first.
 */
package cn.seltazo.assis.album.media_reader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.seltazo.assis.R;
import cn.seltazo.assis.album.bean.AlbumFile;
import cn.seltazo.assis.album.bean.AlbumFolder;
import cn.seltazo.assis.album.bean.Filter;
import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.bean.FunctionVideoBean;
import cn.seltazo.assis.album.global.AlbumAppGlobals;
import cn.seltazo.assis.album.utils.AlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频媒体读取器
 */
public class VideoMediaReader implements AlbumMediaReader {

    /**
     * Null until withFunctionBean is called; while null, every row is kept with no filter and no
     * file-existence check.
     */
    private FunctionVideoBean mVideoBean;

    //媒体库查询参数
    private List<String> projection() {
        // Column positions are looked up by name with indexOf, so entries can be reordered as long
        // as the same list feeds both the query and the reads.
        String[] generalProjection = {
                MediaStore.Video.Media.DATA,//视频路径
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,//相册名
                MediaStore.Video.Media.MIME_TYPE,//类型
                MediaStore.Video.Media.DATE_ADDED,//添加时间
                MediaStore.Video.Media.LATITUDE,//纬度
                MediaStore.Video.Media.LONGITUDE,//经度
                MediaStore.Video.Media.SIZE,//文件大小
                MediaStore.Video.Media.DURATION,//时长
                MediaStore.Video.Media._ID,//视频id,
        };
        // Wrapped in an ArrayList so the result is a growable list rather than the fixed-size
        // array view.
        return new ArrayList<>(
                Arrays.asList(generalProjection)
        );
    }

    //媒体库查询
    private Uri collection() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder) {
        List<String> projection = projection();
        // No selection or sort order is given, so every video row is read; a null cursor ends the
        // scan with nothing added.
        Cursor cursor = getContentResolver().query(collection(),
                projection.toArray(new String[0]), null, null, null);
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {

            String path = cursor.getString(projection.indexOf(MediaStore.Video.Media.DATA));
            String bucket = cursor.getString(projection.indexOf(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            String mimeType = cursor.getString(projection.indexOf(MediaStore.Video.Media.MIME_TYPE));
            long addDate = cursor.getLong(projection.indexOf(MediaStore.Video.Media.DATE_ADDED));
            float latitude = cursor.getFloat(projection.indexOf(MediaStore.Video.Media.LATITUDE));
            float longitude = cursor.getFloat(projection.indexOf(MediaStore.Video.Media.LONGITUDE));
            long size = cursor.getLong(projection.indexOf(MediaStore.Video.Media.SIZE));
            long duration = cursor.getLong(projection.indexOf(MediaStore.Video.Media.DURATION));
            long id = cursor.getLong(projection.indexOf(MediaStore.Video.Media._ID));

            Log.d("scanMediaFile", "scanMediaFile: " + id);
            Log.d("scanMediaFile", "scanMediaFile: path " + path);

            AlbumFile albumFile = new AlbumFile();
            albumFile.setMediaType(AlbumFile.TYPE_VIDEO);
            albumFile.setPath(path);
            albumFile.setBucketName(bucket);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);
            albumFile.setDuration(duration);

            // A filter returning true marks a match, and each match disables the file.
            // filterVisibility then decides the file's fate: true keeps it listed but disabled,
            // false drops it. For example, with visibility false and a type filter matching the
            // mime type, the row is skipped. Duration is passed as the raw column value, while
            // size goes through AlbumUtils.toMb first.
            boolean forbidden = false;
            if (mVideoBean != null) {
                Filter<Long> videoFileSizeFilter = mVideoBean.getVideoSizeFilter();
                boolean filterVisible = mVideoBean.getFilterVisibility();
                if (videoFileSizeFilter != null &&
                videoFileSizeFilter.filter(AlbumUtils.toMb(size))) {
                    forbidden = !filterVisible;
                    albumFile.setDisable(true);
                }
                Filter<String> videoTypeFilter = mVideoBean.getVideoTypeFilter();
                if ( videoTypeFilter != null && videoTypeFilter.filter(mimeType)) {
                    forbidden = !filterVisible;
                    albumFile.setDisable(true);
                }
                Filter<Long> videoDurationFilter = mVideoBean.getVideoDurationFilter();
                if (videoDurationFilter != null && videoDurationFilter.filter(duration)) {
                    forbidden = !filterVisible;
                    albumFile.setDisable(true);
                }

                // A file missing on disk is dropped whatever the visibility setting, but this
                // check runs only when a bean is set.
                if (!new File(albumFile.getPath()).exists()) {
                    Log.d("scanMediaFile", "scanMediaFile: path is not ");
                    forbidden = true;
                }
            }

            if (!forbidden) {
                // Thumbnails are made synchronously for each kept row. The name joins bucket, add
                // date, size, duration and id: bucket Camera, date 100, size 2048, duration 5000
                // and id 42 give Camera_100_2048_5000_42.png.
                albumFile.setThumbnailPath(getThumbnailPath(path, albumFile.getBucketName() + "_" + albumFile.getAddDate()+ "_" + albumFile.getSize() + "_" + albumFile.getDuration() + "_" +  id + ".png"));
                allAlbumFolder.addAlbumFile(albumFile);
                AlbumFolder albumFolder = albumFolderMap.get(bucket);
                if (albumFolder != null) {
                    albumFolder.addAlbumFile(albumFile);
                } else {
                    albumFolder = new AlbumFolder();
                    albumFolder.setName(bucket);
                    albumFolder.addAlbumFile(albumFile);
                    albumFolderMap.put(bucket, albumFolder);
                }
            }


        }
        cursor.close();
    }

    /**
     * Decodes a mini-kind frame from the file path and returns whatever AlbumUtils.onSaveThumbnail
     * gives back for it. ThumbnailUtils returns null when no frame can be decoded, and that null
     * is passed on.
     */
    private String getThumbnailPath(String path, String saveName) {
        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return AlbumUtils.onSaveThumbnail(saveName, videoThumbnail);
    }

    private String getThumbnailPath(long id, String saveName) {
        Bitmap mVBitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND, null);
        return AlbumUtils.onSaveThumbnail(saveName, mVBitmap);
    }

    /**
     * Resolved through AlbumAppGlobals on every call, so it depends on that Application lookup
     * succeeding.
     */
    private ContentResolver getContentResolver() {
        return AlbumAppGlobals.getContext().getContentResolver();
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        // Same assembly as the image reader but with the video title; a bean set beforehand still
        // screens the scan.
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_videos));

        scanMediaFile(albumFolderMap, allAlbumFolder);
        List<AlbumFolder> albumFolders = new ArrayList<>();
        Collections.sort(allAlbumFolder.getAlbumFiles());
        albumFolders.add(allAlbumFolder);

        for (Map.Entry<String, AlbumFolder> entry : albumFolderMap.entrySet()) {
            // 相册文件夹
            AlbumFolder albumFolder = entry.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolders.add(albumFolder);
        }

        return albumFolders;
    }

    /**
     * 配置Reader
     * @param functionBean FunctionBean
     */
    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // Any bean that is not a FunctionVideoBean fails this cast with ClassCastException; null
        // is accepted and turns filtering off.
        mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }
}

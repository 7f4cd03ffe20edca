/*
 * Reads every image row from the external MediaStore into album folders. scanMediaFile turns each
 * row into an AlbumFile and adds it both to a combined folder and to a folder per bucket name.
 * getAllMediaFile wraps that scan, sorting each folder and putting the combined one first. The
 * function bean is ignored, so no filtering applies.
 */
package cn.seltazo.assis.album.media_reader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import cn.seltazo.assis.R;
import cn.seltazo.assis.album.bean.AlbumFile;
import cn.seltazo.assis.album.bean.AlbumFolder;
import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片读取器
 */
public class ImageMediaReader implements AlbumMediaReader {

    private static final String TAG = "ImageMediaReader";

    /**
     * The scan reads columns by position, so this order is binding: index 4 is latitude and 5 is
     * longitude. Reordering or inserting entries shifts every read after it.
     */
    private static final String[] IMAGES =
            {MediaStore.Images.Media.DATA,
             MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
             MediaStore.Images.Media.MIME_TYPE,
             MediaStore.Images.Media.DATE_ADDED,
             MediaStore.Images.Media.LATITUDE,
             MediaStore.Images.Media.LONGITUDE,
             MediaStore.Images.Media.SIZE
            };
    /**
     * 扫描媒体文件
     * @param albumFolderMap albumFolderMap
     * @param allAlbumFolder allAlbumFolder
     */
    @Override
    public void scanMediaFile(Map<String, AlbumFolder> albumFolderMap,  AlbumFolder allAlbumFolder) {
        ContentResolver contentResolver =
                AlbumAppGlobals.getContext().getContentResolver();
        // No selection or sort order is given, so every image row comes back in the provider's
        // order; sorting happens later in getAllMediaFile.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGES, null, null, null);
        // A null cursor is only logged; the map and combined folder are left as they were.
        if (cursor == null) {
            Log.d(TAG, "scanMediaFile: cursor == null" + (cursor == null));
        } else {

            while (cursor.moveToNext()) {
                //图片路径
                String path = cursor.getString(0);
                //相册名
                String bucket = cursor.getString(1);
                //图片类型
                String mimeType = cursor.getString(2);
                //图片被添加时间
                long addDate = cursor.getLong(3);
                //图片经度
                float longitude = cursor.getFloat(5);
                //图片纬度
                float latitude = cursor.getFloat(4);
                //文件大小
                long size = cursor.getLong(6);

                AlbumFile albumFile = new AlbumFile();
                albumFile.setMediaType(AlbumFile.TYPE_IMAGE);
                albumFile.setPath(path);
                albumFile.setBucketName(bucket);
                albumFile.setMimeType(mimeType);
                albumFile.setAddDate(addDate);
                albumFile.setLatitude(latitude);
                albumFile.setLongitude(longitude);
                albumFile.setSize(size);

                // The same AlbumFile object goes into both folders. Buckets are keyed by name, so
                // two rows in "Camera" produce one folder with two files and a combined folder of
                // two.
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
            cursor.close();
        }

    }


    /**
     * Builds fresh state on each call, so repeated calls rescan the store rather than reuse
     * earlier results.
     */
    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.album_all_images));

        scanMediaFile(albumFolderMap, allAlbumFolder);
        List<AlbumFolder> albumFolders = new ArrayList<>();
        Collections.sort(allAlbumFolder.getAlbumFiles());
        albumFolders.add(allAlbumFolder);
        // Bucket folders follow the combined folder in HashMap order, which is unspecified.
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
        // Returns itself unchanged; the bean has no effect on image scanning.
        return this;
    }
}

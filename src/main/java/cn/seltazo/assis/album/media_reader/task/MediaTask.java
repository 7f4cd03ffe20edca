/*
 * Scans device media on a background thread and hands the resulting album folders to a Callback on
 * the main thread. The FunctionBean's media type picks an image, video or combined reader. Files
 * already in the bean's checked set are then marked in the scan result. doInBackground fills a
 * ResultWrapper, which onPostExecute passes on, so setCallback has to be called before execute. A
 * null bean or an unmatched media type yields an empty wrapper, so the callback still fires, with
 * an empty collection.
 */
package cn.seltazo.assis.album.media_reader.task;

import android.os.AsyncTask;

import cn.seltazo.assis.album.bean.AlbumFile;
import cn.seltazo.assis.album.bean.AlbumFolder;
import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.constant.AlbumMedia;
import cn.seltazo.assis.album.media_reader.AlbumMediaReader;
import cn.seltazo.assis.album.media_reader.AllMediaReader;
import cn.seltazo.assis.album.media_reader.ImageMediaReader;
import cn.seltazo.assis.album.media_reader.VideoMediaReader;

import java.util.List;
import java.util.Set;

public class MediaTask extends AsyncTask<Void, Void, ResultWrapper> {

    /**
     * May stay null; onPostExecute then discards the result.
     */
    private Callback mCallback;
    private final FunctionBean functionBean;

    public MediaTask(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    /**
     * Returns this so the call can be chained before execute.
     */
    public MediaTask setCallback(Callback mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    @Override
    protected ResultWrapper doInBackground(Void... voids) {
        ResultWrapper wrapper = new ResultWrapper();
        if (functionBean == null) {
            return wrapper;
        }
        AlbumMediaReader mediaReader = null;
        switch (functionBean.getMediaType()){
            case AlbumMedia.MEDIA_FOR_ALL:{
                mediaReader = new AllMediaReader();
                break;
            }
            case AlbumMedia.MEDIA_FOR_IMAGE:{
                mediaReader = new ImageMediaReader();
                break;
            }
            case AlbumMedia.MEDIA_FOR_VIDEO:{
                mediaReader = new VideoMediaReader();
                break;
            }
        }

        // The media type matched none of the three cases.
        if (mediaReader == null) {
            return wrapper;
        }

        List<AlbumFolder> albumFolders = mediaReader.getAllMediaFile();

        Set<AlbumFile> checkedFiles = functionBean.getCheckedFiles();
        // Only files in the first folder are marked; entries in other folders keep whatever
        // checked state the reader gave them.
        List<AlbumFile> albumFiles = albumFolders.get(0).getAlbumFiles();
        for (AlbumFile checkedFile : checkedFiles) {
            for (int i = 0; i < albumFiles.size(); i++) {
                AlbumFile cacheFile = albumFiles.get(i);
                // Matching uses AlbumFile.equals, so one checked file marks every equal entry, not
                // just the first.
                if (checkedFile.equals(cacheFile)) {
                    cacheFile.setChecked(true);
                }
            }
        }
        wrapper.getAlbumFolders().addAll(albumFolders);
        return wrapper;
    }

    @Override
    protected void onPostExecute(ResultWrapper resultWrapper) {
        super.onPostExecute(resultWrapper);
        if (mCallback != null) {
            // Runs on the main thread, after doInBackground has returned.
            mCallback.onScanCallback(resultWrapper.getAlbumFolders());
        }
    }
}

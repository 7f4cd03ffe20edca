/*
 * Turns a File into a Uri: a plain file Uri below API 24, and from API 24 on a content Uri from
 * CameraFileProvider built with the application context from AlbumAppGlobals.
 */
package cn.seltazo.assis.album.provider;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import cn.seltazo.assis.album.global.AlbumAppGlobals;

import java.io.File;

public class FileProviderHelper {

    /**
     * 根据文件获取Uri，Android 7.0及以上通过FileProvider获取
     */
    public static Uri getFileUri(File file){
        if(Build.VERSION.SDK_INT >= 24){
            return getFileUriByAndroidN(file);
        }else{
            return getFileUriByNormal(file);
        }
    }

    private static Uri getFileUriByNormal(File file){
        return Uri.fromFile(file);
    }

    private static Uri getFileUriByAndroidN(File file){
        Application applicationContext = AlbumAppGlobals.getContext();
        // The authority must match a declared provider whose configured paths cover the file, or
        // FileProvider throws IllegalArgumentException.
        return CameraFileProvider.getUriForFile(applicationContext, CameraFileProvider.getProviderName(applicationContext), file);
    }
}

/*
 * A FileProvider subclass whose authority string is derived from the app's package name, used to
 * hand out content Uris for files.
 */
package cn.seltazo.assis.album.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 说明：适配安卓7.0localFileUri权限限制而创建的内容提供者重命名文件
 */
public class CameraFileProvider extends FileProvider {

    public static String getProviderName(Context mContext) {
        //返回包名称.android.FileProvider
        return mContext.getPackageName() + ".android.FileProvider";
    }
}

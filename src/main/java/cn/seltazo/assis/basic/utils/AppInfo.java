/*
 * Reads the app's package name, version name and label, and several string entries from the
 * manifest meta-data, through the AndroidUtilCode helpers.
 */
package cn.seltazo.assis.basic.utils;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;

/**
 * <pre>
 *     desc   : utils about app info
 * </pre>
 */
public class AppInfo {


    public static String getPackageName(final Context context) {
        return AppUtils.getAppPackageName();
    }


    public static String getAppVersionName(final Context context) {
        return AppUtils.getAppVersionName();
    }


    public static String getAppName(final Context context) {
        return AppUtils.getAppName();
    }

    public static String gameId(final Context context) {
        // Each meta-data getter reads the app-level meta-data entry with the exact key string
        // shown, including the lowercase-prefixed keys below.
        return MetaDataUtils.getMetaDataInApp("GameID");
    }

    public static String gameChannel(final Context context) {
        return MetaDataUtils.getMetaDataInApp("july_CHANNEL");
    }

    public static String gameVersion(Context context) {
        return MetaDataUtils.getMetaDataInApp("july_GAME_VERSION");
    }

    public static String gameKey(Context context) {
        return MetaDataUtils.getMetaDataInApp("GameKey");
    }

    public static String boxPackageName(Context context) {
        return MetaDataUtils.getMetaDataInApp("BoxPackageName");
    }

    public static String lineAppId(Context context) {
        return MetaDataUtils.getMetaDataInApp("LineAppId");
    }

    public static String baseUrlCrypt(Context context) {
        // Returns the raw BaseUrl entry exactly as stored, with no decoding here.
        return MetaDataUtils.getMetaDataInApp("BaseUrl");
    }
}

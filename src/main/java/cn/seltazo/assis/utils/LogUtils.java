package cn.seltazo.assis.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * All output is gated by mLogB. Null or empty messages are dropped before reaching Log or
 * writToFile.
 */
public class LogUtils {

    private static final String LOG_TAG = "LogUtils";
    public static boolean mLogB = true;

    public static void i(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.i(LOG_TAG, msg);
            writToFile(msg);
        }
    }

    public static void d(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.d(LOG_TAG, msg);
            writToFile(msg);
        }
    }

    /**
     * Uses the caller's tag instead of LOG_TAG.
     */
    public static void d(String tag, String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
            writToFile(msg);
        }
    }

    public static void e(String msg) {
        if (mLogB && !TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, msg);
            writToFile(msg);
        }
    }

    private static void writToFile(String msg) {
    }
}

/*
 * Static logging front end: each public method sends the message to android.util.Log at its level,
 * under LOG_TAG or the given tag. It then hands the same text to writeToFile.
 */
package cn.seltazo.assis.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * All output is gated by isEnabled. Null or empty messages are dropped before reaching Log or
 * writeToFile.
 */
public class LogUtils {

    private static final String LOG_TAG = "LogUtils";
    /**
     * Public and mutable, so any caller can switch off all four methods at runtime.
     */
    public static boolean isEnabled = true;

    public static void i(String msg) {
        if (isEnabled && !TextUtils.isEmpty(msg)) {
            Log.i(LOG_TAG, msg);
            writeToFile(msg);
        }
    }

    public static void d(String msg) {
        if (isEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(LOG_TAG, msg);
            writeToFile(msg);
        }
    }

    /**
     * Only the tag differs from d(String); the file copy receives just the message.
     */
    public static void d(String tag, String msg) {
        if (isEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
            writeToFile(msg);
        }
    }

    public static void e(String msg) {
        if (isEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, msg);
            writeToFile(msg);
        }
    }

    private static void writeToFile(String msg) {
    }
}

package device.info;

import android.util.Log;

/**
 * Log helper of device.info: one method per level, each taking a tag and a message.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Stack traces and other detail, at the most verbose level. */
    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}

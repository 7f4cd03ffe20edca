/*
 * Shows Toasty messages from a few helpers that each ignore a null context or empty message. Only
 * toastInfo is throttled, through a shared timestamp.
 */
package cn.seltazo.assis.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.seltazo.assis.basic.widgets.toasty.Toasty;

public class ToastView {

    /**
     * Time of the last toastInfo actually shown, shared by all callers; it is not updated when a
     * toast is skipped.
     */
    private static long mTime;

    public static void toastInfo(Context context, String message) {

        long time = System.currentTimeMillis();

        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }

        // A toast shown at 1000 ms blocks calls at 2500 ms, since the gap of 1500 is not over
        // 2000, while a call at 3001 shows.
        if ((time - mTime) > 2000) {
            Toasty.info(context, message).show();
            mTime = time;
        }
    }


    public static void toastHint(Activity activity, String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toasty.info(activity, message).show();
    }

    public static void toastUserInfo(Activity activity, String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Uses the extended Toasty overload with short duration and gravity at the top center,
        // with offsets 0 and 10.
        Toasty.info(activity, message, Toast.LENGTH_SHORT, true, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10).show();
    }

    public static void toastHintVip(Activity activity, String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toasty.normal(activity, message).show();
    }
}

/*
 * Shows modal loading dialogs and dismisses them in a batch. A static list keeps every dialog
 * opened by showLoading until stopLoading dismisses those still visible and empties the list. A
 * user cancel is passed to the caller's optional listener.
 */
package cn.seltazo.assis.basic.refresh;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import cn.seltazo.assis.R;

import java.util.ArrayList;
import java.util.List;

public class JinLoading {

    /**
     * Shared by all callers and only emptied by stopLoading; dialogs the user cancelled stay here
     * until then.
     */
    private static final List<AppCompatDialog> LOADERS = new ArrayList<>();

    public static void showLoading(Context mContext, OnCancelListener mOnCancelListener) {

        // Dialogs need an Activity window, so any other context quietly shows nothing and never
        // calls the listener.
        if (!(mContext instanceof Activity)) {
            return;
        }


        final AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.g_play_base_loader_dialog);

        dialog.setContentView(R.layout.g_base_loader_layout);

        Window window = dialog.getWindow();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener may be null, in which case cancelling just closes the dialog.
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCanceled();
                }
            }
        });

        if (window != null)
            window.getAttributes().gravity = Gravity.CENTER;

        // Registered before show so that a later stopLoading can always reach it.
        LOADERS.add(dialog);

        dialog.show();
    }


    /**
     * Dismisses every loader still showing, not only the latest one, and forgets them all.
     */
    public static void stopLoading() {

        for (final AppCompatDialog dialog : LOADERS) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        LOADERS.clear();

    }

    public interface OnCancelListener {
        void onCanceled();
    }
}

// Stand-in for the game framework's ActivityManager (com.nirvana.android): tells a channel SDK the
// game's current activity and a context. The host sets the activity (setActivity, e.g. from the
// game screen's onCreate/onResume) and clears it when that screen is destroyed.
package com.nirvana.android;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class ActivityManager {

    private static volatile WeakReference<Activity> current = new WeakReference<>(null);
    private static volatile Context appContext;

    private ActivityManager() {
    }

    /** Called by the host; null clears the current activity (the application context stays). */
    public static void setActivity(Activity activity) {
        current = new WeakReference<>(activity);
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    /** The game's current activity, or null when the host has set none. */
    public static Activity getActivity() {
        return current.get();
    }

    /** The current activity, or else the application context of the last one set. */
    public static Context getContext() {
        Activity activity = current.get();
        return activity != null ? activity : appContext;
    }
}

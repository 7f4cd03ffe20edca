// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity). authorize
// makes the result Intent a Twitter sign-in would return, carrying the test identity, and feeds it
// to onActivityResult on the main thread (no Twitter app or web page); onActivityResult reads the
// identity back, makes it the active session and tells the callback. cancelAuthorize drops a
// pending authorize.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** The test identity every sign-in completes with. */
    public static final long TEST_USER_ID = 1001L;
    public static final String TEST_USER_NAME = "test_twitter_user";

    private static final int REQUEST_CODE = 140;
    private static final String EXTRA_USER_ID = "com.twitter.sdk.android.core.standin.USER_ID";
    private static final String EXTRA_USER_NAME = "com.twitter.sdk.android.core.standin.USER_NAME";

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pending = callback;
        final Intent result = new Intent()
                .putExtra(EXTRA_USER_ID, TEST_USER_ID)
                .putExtra(EXTRA_USER_NAME, TEST_USER_NAME);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result);
            }
        });
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_USER_ID)) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(data.getLongExtra(EXTRA_USER_ID, 0L),
                data.getStringExtra(EXTRA_USER_NAME));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}

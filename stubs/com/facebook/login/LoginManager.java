// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): a login completes at once
// with the test identity (no Facebook app or web page), sets the current AccessToken and tells
// the registered callback on the main thread; logOut clears the token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class LoginManager {

    /** The test identity every login completes with. */
    public static final String TEST_USER_ID = "test-facebook-1";
    public static final String TEST_USER_NAME = "Test Facebook User";
    public static final String TEST_USER_EMAIL = "test-facebook-1@example.com";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** One callback at a time: a new registration replaces the previous one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new LinkedHashSet<>(permissions);
        final AccessToken token = new AccessToken(TEST_USER_ID, granted);
        AccessToken.setCurrentAccessToken(token);
        final LoginResult result = new LoginResult(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin). getSignInIntent
// gives an Intent for StandInSignInActivity (inside the app, nothing external) that carries the
// test identity; that activity returns it as its result, and
// GoogleSignIn.getSignedInAccountFromIntent reads the account back from the result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** The test identity every sign-in completes with. */
    public static final String TEST_ID = "test-google-1";
    public static final String TEST_DISPLAY_NAME = "Test Google User";
    public static final String TEST_EMAIL = "test-google-1@example.com";

    static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.standin.ID";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.standin.DISPLAY_NAME";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.standin.EMAIL";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, StandInSignInActivity.class);
        if (options.requestId) {
            intent.putExtra(EXTRA_ID, TEST_ID);
        }
        intent.putExtra(EXTRA_DISPLAY_NAME, TEST_DISPLAY_NAME);
        if (options.requestEmail) {
            intent.putExtra(EXTRA_EMAIL, TEST_EMAIL);
        }
        return intent;
    }

    /** Nothing is kept between sign-ins, so signing out completes at once. */
    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "stand-in: signed out");
        return CompletedTask.success(null);
    }
}

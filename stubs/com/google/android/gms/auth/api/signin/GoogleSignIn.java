// Stand-in for Google Sign-In's entry point (com.google.android.gms.auth.api.signin): makes the
// client and reads the signed-in account back from the sign-in screen's result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The account in a result Intent from StandInSignInActivity. An Intent without one (the
     * sign-in was cancelled or gave no data) fails with SIGN_IN_CANCELLED.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ID);
        String name = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME);
        if (id == null && name == null) {
            return CompletedTask.failure(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                    "sign-in cancelled"));
        }
        String email = data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL);
        return CompletedTask.success(new GoogleSignInAccount(id, name, email));
    }
}

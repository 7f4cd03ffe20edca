// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth). getLoginIntent gives an
// Intent for StandInLineLoginActivity (inside the app, nothing external) that carries the test
// identity; that activity returns it as its result, and getLoginResultFromIntent reads the
// profile back from the result Intent.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {

    /** The test identity every login completes with. */
    public static final String TEST_USER_ID = "test-line-1";
    public static final String TEST_DISPLAY_NAME = "Test LINE User";

    static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.standin.CHANNEL_ID";
    static final String EXTRA_SCOPES = "com.linecorp.linesdk.standin.SCOPES";
    static final String EXTRA_USER_ID = "com.linecorp.linesdk.standin.USER_ID";
    static final String EXTRA_DISPLAY_NAME = "com.linecorp.linesdk.standin.DISPLAY_NAME";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        Intent intent = new Intent(context, StandInLineLoginActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        intent.putExtra(EXTRA_USER_ID, TEST_USER_ID);
        // LINE gives the display name only with the profile scope.
        if (scopes.contains(Scope.PROFILE.getCode())) {
            intent.putExtra(EXTRA_DISPLAY_NAME, TEST_DISPLAY_NAME);
        }
        return intent;
    }

    /**
     * SUCCESS with the profile from a StandInLineLoginActivity result; CANCEL for an Intent
     * without one (the login screen was left); INTERNAL_ERROR for no Intent at all.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        LineProfile profile = new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile);
    }
}

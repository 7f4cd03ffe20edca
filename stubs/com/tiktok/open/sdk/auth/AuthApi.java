// Stand-in for the TikTok Open SDK's AuthApi (com.tiktok.open.sdk.auth). authorize plays the
// TikTok app at once: it grants the requested scopes for the test account and opens the
// request's redirect URI with ?code=...&scopes=...&state=..., limited to this app's package (so
// the app's own intent-filter for that URI receives it, nothing external).
// getAuthResponseFromIntent reads that redirect back.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

public class AuthApi {

    /** The auth code every authorization is granted with (prefix; a random part follows). */
    public static final String TEST_AUTH_CODE_PREFIX = "test-tiktok-code-";

    public enum AuthMethod {
        TikTokApp,
        ChromeTab
    }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /** False when the redirect could not be opened. */
    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        Uri redirect = Uri.parse(request.getRedirectUri()).buildUpon()
                .appendQueryParameter("code", TEST_AUTH_CODE_PREFIX + UUID.randomUUID())
                .appendQueryParameter("scopes", request.getScope())
                .appendQueryParameter("state", UUID.randomUUID().toString())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, redirect)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("TikTokAuth", "stand-in: nothing handles " + redirect, e);
            return false;
        }
    }

    /**
     * The response in a redirect Intent for redirectUrl; null when the Intent is not such a
     * redirect.
     */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || redirectUrl == null) {
            return null;
        }
        Uri expected = Uri.parse(redirectUrl);
        if (!String.valueOf(expected.getScheme()).equals(data.getScheme())
                || !String.valueOf(expected.getAuthority()).equals(data.getAuthority())
                || !String.valueOf(expected.getPath()).equals(data.getPath())) {
            return null;
        }
        String code = data.getQueryParameter("code");
        String scopes = data.getQueryParameter("scopes");
        if (code != null && !code.isEmpty()) {
            return new AuthResponse(code, scopes == null ? "" : scopes, 0, null, null, null);
        }
        String error = data.getQueryParameter("error");
        String description = data.getQueryParameter("error_description");
        return new AuthResponse("", "", -1, null, error == null ? "access_denied" : error, description);
    }
}

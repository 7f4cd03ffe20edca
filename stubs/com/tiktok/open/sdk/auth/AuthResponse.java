// Stand-in for the TikTok Open SDK's AuthResponse (com.tiktok.open.sdk.auth): the answer carried
// by the redirect: an auth code and the granted scopes, or an error.
package com.tiktok.open.sdk.auth;

public final class AuthResponse {

    private final String authCode;
    private final String grantedPermissions;
    private final int errorCode;
    private final String errorMsg;
    private final String authError;
    private final String authErrorDescription;

    AuthResponse(String authCode, String grantedPermissions, int errorCode,
                 String errorMsg, String authError, String authErrorDescription) {
        this.authCode = authCode;
        this.grantedPermissions = grantedPermissions;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.authError = authError;
        this.authErrorDescription = authErrorDescription;
    }

    /** "" when the authorization failed. */
    public String getAuthCode() {
        return authCode;
    }

    /** Comma-separated scopes, "" when none. */
    public String getGrantedPermissions() {
        return grantedPermissions;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAuthError() {
        return authError;
    }

    public String getAuthErrorDescription() {
        return authErrorDescription;
    }
}

// Stand-in for the TikTok Open SDK's AuthRequest (com.tiktok.open.sdk.auth): what an
// authorization asks for and where TikTok sends the answer.
package com.tiktok.open.sdk.auth;

public final class AuthRequest {

    private final String clientKey;
    private final String scope;
    private final String redirectUri;
    private final String codeVerifier;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }

    public String getScope() {
        return scope;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}

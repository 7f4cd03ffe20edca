// Stand-in for the TikTok Open SDK's PKCEUtils (com.tiktok.open.sdk.auth.utils): makes a PKCE
// code verifier (RFC 7636: 43-128 characters from the unreserved set).
package com.tiktok.open.sdk.auth.utils;

import java.security.SecureRandom;

public final class PKCEUtils {

    private static final String UNRESERVED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
    private static final SecureRandom RANDOM = new SecureRandom();

    private PKCEUtils() {
    }

    public static String generateCodeVerifier() {
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 64; i++) {
            sb.append(UNRESERVED.charAt(RANDOM.nextInt(UNRESERVED.length())));
        }
        return sb.toString();
    }
}

// Stand-in for the Facebook SDK's AccessToken (com.facebook): who signed in and with which
// permissions; the current one is set by a login and cleared by logOut.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

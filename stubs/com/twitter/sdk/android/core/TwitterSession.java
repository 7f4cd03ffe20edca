// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core): a signed-in user.
package com.twitter.sdk.android.core;

public final class TwitterSession {

    private final long id;
    private final long userId;
    private final String userName;

    /**
     * Unlike Twitter Kit's constructor, this one takes no TwitterAuthToken.
     */
    public TwitterSession(long userId, String userName) {
        this.id = userId;
        this.userId = userId;
        this.userName = userName;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}

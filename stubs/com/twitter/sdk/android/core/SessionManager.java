// Stand-in for Twitter Kit's SessionManager (com.twitter.sdk.android.core): holds the active session.
package com.twitter.sdk.android.core;

public final class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}

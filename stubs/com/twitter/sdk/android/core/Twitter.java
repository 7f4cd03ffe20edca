// Stand-in for Twitter Kit's entry point (com.twitter.sdk.android.core): keeps the configuration
// (its logger and debug flag are used for the stand-in's log lines).
package com.twitter.sdk.android.core;

public final class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        log("initialized, consumer key "
                + (twitterConfig.authConfig == null ? "none" : twitterConfig.authConfig.getConsumerKey()));
    }

    static void log(String msg) {
        TwitterConfig current = config;
        if (current != null && current.debug && current.logger != null) {
            current.logger.d("Twitter", "stand-in: " + msg);
        }
    }
}

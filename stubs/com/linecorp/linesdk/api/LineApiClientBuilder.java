// Stand-in for the LINE SDK's LineApiClientBuilder (com.linecorp.linesdk.api).
package com.linecorp.linesdk.api;

import android.content.Context;

public final class LineApiClientBuilder {

    private final String channelId;

    /**
     * This stub ignores the context, unlike LINE's builder.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}

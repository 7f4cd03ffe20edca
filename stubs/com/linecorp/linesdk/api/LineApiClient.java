// Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api): only logout is used; the
// stand-in keeps no LINE session, so logging out just ends.
package com.linecorp.linesdk.api;

import android.util.Log;

public final class LineApiClient {

    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public void logout() {
        Log.d("LineSdk", "stand-in: logged out of channel " + channelId);
    }
}

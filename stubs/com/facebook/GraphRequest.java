// Stand-in for the Facebook SDK's GraphRequest (com.facebook): the "me" request answers from the
// test profile of the current access token, with the requested "fields" it knows (id, name,
// email), on the main thread; while a test sets offline, it fails as without a network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Set by tests: every request fails, as without a network. */
    public static volatile boolean offline;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Returns nothing and builds the response at once on the calling thread, posting only the
     * callback to the main thread; the SDK's executeAsync returns a GraphRequestAsyncTask and runs
     * the request in the background.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (offline) {
            return new GraphResponse(null, new FacebookException("network unavailable"));
        }
        // Only a token for the test user passes; the SDK sends any token to the Graph API instead.
        if (accessToken == null || !LoginManager.TEST_USER_ID.equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookException("invalid access token"));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", LoginManager.TEST_USER_ID);
                        break;
                    case "name":
                        me.put("name", LoginManager.TEST_USER_NAME);
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", LoginManager.TEST_USER_EMAIL);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}

// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers "me" and "me/friends" from the
// profile the login screen gave (in memory, no network), on the main thread as executeAsync does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** The signed-in user's graph node, with its "friends" list; set by the login screen's answer. */
    static JSONObject me;

    private final AccessToken token;
    private final boolean friends;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, boolean friends, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.token = token;
        this.friends = friends;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static void setMe(JSONObject node) {
        me = node;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, false, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, true, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        // The SDK sends the token to the server to be judged. Here a missing token, any token
        // other than the current object, or no stored node gets error 190.
        if (token == null || token != AccessToken.getCurrentAccessToken() || me == null) {
            FacebookRequestError error = new FacebookRequestError(190, "Invalid OAuth access token.");
            if (friends) {
                arrayCallback.onCompleted(null, new GraphResponse(error, null));
            } else {
                objectCallback.onCompleted(null, new GraphResponse(error, null));
            }
            return;
        }
        try {
            if (!friends) {
                JSONObject node = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (me.has(field)) {
                        node.put(field, me.get(field));
                    }
                }
                objectCallback.onCompleted(node, new GraphResponse(null, null));
                return;
            }
            JSONArray all = me.optJSONArray("friends");
            int total = all == null ? 0 : all.length();
            // after is a plain index into the friends list, unlike the Graph API's opaque cursors.
            // With 30 friends and limit 25, the first page holds 0 to 24 and the next request has
            // after=25.
            int after = Integer.parseInt(parameters.getString("after", "0"));
            int end = Math.min(total, after + Integer.parseInt(parameters.getString("limit", "25")));
            JSONArray page = new JSONArray();
            for (int i = after; i < end; i++) {
                page.put(all.get(i));
            }
            GraphRequest next = null;
            if (end < total) {
                next = new GraphRequest(token, true, null, arrayCallback);
                next.parameters = new Bundle(parameters);
                next.parameters.putString("after", String.valueOf(end));
            }
            arrayCallback.onCompleted(page, new GraphResponse(null, next));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}

// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The login screen is an activity
// started for result (LOGIN_ACTION); its answer carries "access_token", "user_id", the "granted"
// permissions (string array; none listed grants all asked for) and "me", the user's graph node as JSON. No answer is a cancel, an
// "error" extra a failure.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.FacebookActivity.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private Collection<String> requested = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    String[] granted = data.getStringArrayExtra("granted");
                    Set<String> grantedSet = granted == null ? new HashSet<>(requested) : new HashSet<>(Arrays.asList(granted));
                    Set<String> denied = new HashSet<>(requested);
                    denied.removeAll(grantedSet);
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), grantedSet);
                    try {
                        GraphRequest.setMe(new JSONObject(data.getStringExtra("me")));
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                        return;
                    }
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, denied));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions;
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * This is the same as the read login here, while the SDK throws when a read permission is
     * passed to a publish login.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    /**
     * Only the token and the stored node are cleared, while the SDK also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.setMe(null);
    }
}

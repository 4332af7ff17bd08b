/*
 * Implements the provider interface on the Facebook SDK. All Facebook screens register on one
 * CallbackManager, and forwardResult routes each screen's request code from
 * NPActivityResultManager to that manager, so a screen is registered before it is shown. The login
 * state is the SDK's current AccessToken: isConnected, tokenBundle and the graph reads all go
 * through it. Friend paging keeps the next page's request and the latest listener in fields, which
 * logout and each getFriends call reset or replace. App event calls build a new AppEventsLogger on
 * every call and need no login.
 */
package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Facebook over the Facebook SDK: login, the user's graph node and friends, share, game requests
 * and app events. The Facebook screens answer through activity results, so the host activity must
 * hand its activity results to NPActivityResultManager.
 */
public class NPFacebook extends NPAuthPlugin {

    public static final String SERVICE_NAME = "facebook";
    /** addPermission types: read permissions, or publish permissions. */
    public static final int PERMISSION_TYPE_READ = 0;
    /**
     * A permissions call of any type other than PERMISSION_TYPE_PUBLISH asks for read permissions.
     */
    public static final int PERMISSION_TYPE_PUBLISH = 1;

    /**
     * The permissions login asks for. Partial denial still counts as a successful login.
     */
    private static final List<String> LOGIN_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    /**
     * Graph fields of the user node. getUserInfo copies them into the result bundle; middle_name,
     * email and token_for_business go there directly because NPAuthUser has no fields for them.
     */
    private static final String ME_FIELDS = "id,name,first_name,middle_name,last_name,email,birthday,gender,age_range,picture,token_for_business";
    /**
     * Graph fields of each friend node, parsed by toUser. They match ME_FIELDS without
     * middle_name, email and token_for_business.
     */
    private static final String FRIEND_FIELDS = "id,name,first_name,last_name,birthday,gender,age_range,picture";

    /**
     * One manager for every dialog and login of this instance. Each screen's registerCallback
     * attaches to it, and forwardResult feeds it the results.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /** The following page of friends, or null on the last one. */
    private GraphRequest nextFriendsRequest;
    /**
     * The listener of the most recent getFriends call. friendsCallback answers to whatever this
     * holds when a page arrives.
     */
    private NPAuthFriendsListener friendsListener;

    public NPFacebook(Context context) {
        super(context);
    }

    /** Hands the Facebook screen's activity result of this request code to the SDK. */
    private void forwardResult(int requestCode) {
        // Registered every time a screen is about to open, so the screen's result reaches
        // callbackManager whichever screen opened last.
        NPActivityResultManager.getInstance().registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // needAll is false here, so a login where the player declines e.g. user_friends still
        // succeeds with a token.
        requestPermissions(activity, LOGIN_PERMISSIONS, PERMISSION_TYPE_READ, false, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDetail, Bundle resultData) {
                if (listener != null) {
                    // On success the caller gets KEY_SNS_NAME, KEY_ID and KEY_ACCESSTOKEN from the
                    // token just granted; on any other code it gets no bundle.
                    listener.onResult(resultCode, resultDetail, resultCode == NXToyErrorCode.SUCCESS.getCode() ? tokenBundle() : null);
                }
            }
        });
    }

    /** Asks for more permissions; success only when every one of them is granted. */
    public void addPermission(Activity activity, List<String> permissions, int type, NPAuthListener listener) {
        requestPermissions(activity, permissions, type, true, listener);
    }

    /** The login keeps its token when the player declines some of the permissions; needAll refuses that. */
    private void requestPermissions(Activity activity, List<String> permissions, int type, final boolean needAll, final NPAuthListener listener) {
        // Registered anew on every request, so the result goes to this call's listener and needAll
        // setting.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (listener == null) {
                    return;
                }
                // A success is downgraded when all permissions are required and some were denied.
                // Asking for ["publish_actions"] and being refused gives FACEBOOK_USER_CANCEL with
                // "denied [publish_actions]".
                if (!needAll || result.getRecentlyDeniedPermissions().isEmpty()) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                } else {
                    listener.onResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "denied " + result.getRecentlyDeniedPermissions(), null);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user cancel", null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                ToyLog.d("Facebook login failed: " + error.getMessage());
                if (listener != null) {
                    listener.onResult(CODE_UNKNOWN_ERROR, error.getMessage(), null);
                }
            }
        });
        // Routing must be in place before the login screen starts, or its activity result would
        // not reach the callback above.
        forwardResult(LoginManager.REQUEST_CODE);
        if (type == PERMISSION_TYPE_PUBLISH) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        LoginManager.getInstance().logOut();
        // Dropping the stored page means a later getFriends with nextPage true answers with an
        // empty last page, instead of reading on with the old account's request.
        nextFriendsRequest = null;
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if (listener == null) {
            return;
        }
        // Without a current token the call fails at once with FACEBOOK_GET_ACCESSTOKEN_FAILED and
        // no graph request is made.
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not logged in to Facebook", null);
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // A graph error gives SNS_GET_USERINFO_FAILED with the error's message and no
                // bundle.
                if (response.getError() != null) {
                    listener.onResult(NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode(), response.getError().getErrorMessage(), null);
                    return;
                }
                NPAuthUser user = toUser(me);
                // Starts from the token bundle, so the result holds the service name and token
                // besides the profile. KEY_ID is then overwritten with the node's id.
                Bundle bundle = tokenBundle();
                bundle.putString(KEY_ID, user.memID);
                bundle.putString(KEY_NAME, user.name);
                bundle.putString(KEY_FIRSTNAME, user.firstName);
                bundle.putString(KEY_MIDDLENAME, me.optString("middle_name", null));
                bundle.putString(KEY_LASTNAME, user.lastName);
                bundle.putString(KEY_EMAIL, me.optString("email", null));
                bundle.putString(KEY_BIRTHDAY, user.birthDay);
                bundle.putString(KEY_PICTURE_URL, user.pictureURL);
                bundle.putInt(KEY_GENDER, user.gender);
                bundle.putInt(KEY_AGERANGE_MIN, user.agerangeMin);
                bundle.putInt(KEY_AGERANGE_MAX, user.agerangeMax);
                // Unlike the other strings, a missing business token becomes "" instead of null.
                bundle.putString(KEY_FB_BIZ_TOKEN, me.optString("token_for_business", ""));
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", ME_FIELDS);
        request.setParameters(parameters);
        // Runs in the background. The listener is called from the SDK's callback, not from this
        // method.
        request.executeAsync();
    }

    /** A page of the friends who also play; nextPage continues after the last page read. */
    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        // This check and the ones below call the listener without a null check, so a listener is
        // required here.
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not logged in to Facebook", false, null);
            return;
        }
        friendsListener = listener;
        // A first-page call always starts over from a new request, with the limit from
        // getFriendLimitCount. This discards any page the previous read had stored.
        if (!nextPage) {
            nextFriendsRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), friendsCallback);
            Bundle parameters = new Bundle();
            parameters.putString("fields", FRIEND_FIELDS);
            parameters.putString("limit", String.valueOf(getFriendLimitCount()));
            nextFriendsRequest.setParameters(parameters);
        } else if (nextFriendsRequest == null) {
            // Asking for more after the last page is not an error; it succeeds with hasNext false
            // and an empty list.
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", false, new ArrayList<NPAuthUser>());
            return;
        }
        // The first page and every later page share friendsCallback, which stores the following
        // page and answers friendsListener.
        nextFriendsRequest.executeAsync();
    }

    /** Every page request keeps this callback, which answers the listener of the latest getFriends. */
    private final GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback() {
        @Override
        public void onCompleted(JSONArray friends, GraphResponse response) {
            if (response.getError() != null) {
                // On an error the stored request is left as it was, so calling again with nextPage
                // true retries the same page.
                friendsListener.onResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), response.getError().getErrorMessage(), false, null);
                return;
            }
            // The request for the following page, or null on the last page. It becomes both the
            // stored state and the hasNext flag. With three pages, calls with false, true, true
            // get hasNext true, true, false, and a fourth call with true gets an empty list.
            nextFriendsRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            List<NPAuthUser> users = new ArrayList<>();
            // Each element goes through toUser. optJSONObject returns null for an element that is
            // not an object.
            for (int i = 0; i < friends.length(); i++) {
                users.add(toUser(friends.optJSONObject(i)));
            }
            friendsListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", nextFriendsRequest != null, users);
        }
    };

    private static NPAuthUser toUser(JSONObject node) {
        NPAuthUser user = new NPAuthUser();
        user.memID = node.optString("id", null);
        user.name = node.optString("name", null);
        user.firstName = node.optString("first_name", null);
        user.lastName = node.optString("last_name", null);
        user.birthDay = node.optString("birthday", null);
        // Gender maps as follows: "male" to GENDER_MALE, "female" to GENDER_FEMALE, missing or ""
        // to GENDER_NONE, and any other text such as "custom" to GENDER_OTHER.
        String gender = node.optString("gender", "");
        user.gender = "male".equals(gender) ? GENDER_MALE : "female".equals(gender) ? GENDER_FEMALE
                : gender.isEmpty() ? GENDER_NONE : GENDER_OTHER;
        JSONObject ageRange = node.optJSONObject("age_range");
        // Without an age_range both bounds stay 0, and within one a missing "min" or "max" also
        // reads as 0.
        if (ageRange != null) {
            user.agerangeMin = ageRange.optInt("min");
            user.agerangeMax = ageRange.optInt("max");
        }
        JSONObject picture = node.optJSONObject("picture");
        // The address sits at picture.data.url. If either level is missing, pictureURL stays null.
        if (picture != null && picture.optJSONObject("data") != null) {
            user.pictureURL = picture.optJSONObject("data").optString("url", null);
        }
        return user;
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (listener == null) {
            return;
        }
        // Success returns the same three values that login returns, read from the current token.
        if (isConnected()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", tokenBundle());
        } else {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "not logged in to Facebook", null);
        }
    }

    private Bundle tokenBundle() {
        // Assumes a current token. Every caller reaches this only after isConnected or a
        // successful login.
        AccessToken token = AccessToken.getCurrentAccessToken();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
        bundle.putString(KEY_ID, token.getUserId());
        bundle.putString(KEY_ACCESSTOKEN, token.getToken());
        return bundle;
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            // Answers only with a code and never with a bundle, unlike the e-mail plugin's
            // isConnect.
            listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Connected means the SDK has a current token. No expiry or permission check is made here.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /** Sends a game request to these friends; the result bundle has the request id and recipients. */
    public void invite(Activity activity, List<String> ids, String message, String url, final NPAuthListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ID, result.getRequestId());
                // The recipient ids go out as one JSON array string, e.g. ["1","2"], and KEY_ID
                // holds the request id.
                bundle.putString(KEY_FRIENDS_IDS_JSON, new JSONArray(result.getRequestRecipients()).toString());
                reply(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onCancel() {
                reply(listener, NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                // A failed request reports CODE_INVITE_FAIL, unlike share, which reports
                // CODE_UNKNOWN_ERROR.
                reply(listener, CODE_INVITE_FAIL, error.getMessage(), null);
            }
        });
        forwardResult(GameRequestDialog.REQUEST_CODE);
        // The url is sent as the request's data payload, not as a link.
        dialog.show(new GameRequestContent.Builder().setMessage(message).setRecipients(ids).setData(url).build());
    }

    /** Shares a link from the share dialog; NPShareDialog passes no listener. */
    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
        // With no image and no listener, the share result is dropped.
        share(activity, savedInstanceState, title, content, url, null, null);
    }

    /** Shares a link; the result bundle has the post id. */
    public void share(Activity activity, Bundle savedInstanceState, String title, String description, String contentUrl, String imageUrl, final NPAuthListener listener) {
        // A null content or image url stays unset in the content, not parsed.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(contentUrl == null ? null : Uri.parse(contentUrl))
                .setImageUrl(imageUrl == null ? null : Uri.parse(imageUrl))
                .build();
        showShare(activity, content, listener);
    }

    public void shareImage(Activity activity, Bitmap image, final NPListener listener) {
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(image).build())
                .build();
        // Adapts the share result to NPListener: the detail text becomes both texts of the
        // NXToyResult.
        showShare(activity, content, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultDetail, Bundle resultData) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(resultCode, resultDetail, resultDetail));
                }
            }
        });
    }

    private void showShare(Activity activity, ShareContent content, final NPAuthListener listener) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Bundle bundle = new Bundle();
                // The post id comes from the SDK's result and is stored as it is.
                bundle.putString(KEY_POST_ID, result.getPostId());
                reply(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onCancel() {
                reply(listener, NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode(), "user cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                reply(listener, CODE_UNKNOWN_ERROR, error.getMessage(), null);
            }
        });
        forwardResult(ShareDialog.REQUEST_CODE);
        dialog.show(content);
    }

    /**
     * The single null check used by every dialog callback, since each share and invite listener
     * may be null.
     */
    private static void reply(NPAuthListener listener, int code, String detail, Bundle bundle) {
        if (listener != null) {
            listener.onResult(code, detail, bundle);
        }
    }

    /** The deferred deep link of the install; success without KEY_URL when there is none. */
    public void fetchDeferredAppLinkData(Context context, final NPAuthListener listener) {
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Bundle bundle = new Bundle();
                // Reports success even when there is no deferred link; the bundle is then empty
                // rather than null.
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    bundle.putString(KEY_URL, appLinkData.getTargetUri().toString());
                }
                reply(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
    }

    public void logPurchase(Double purchaseAmount, String currency, String jsonParams) {
        // currency must be an ISO 4217 code such as "USD", since Currency.getInstance throws
        // IllegalArgumentException for any other code. Parameters come from toParameters and may
        // be null.
        AppEventsLogger.newLogger(applicationContext).logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), toParameters(jsonParams));
    }

    public void logEvent(String eventName) {
        // Each logging call builds its own AppEventsLogger on the application context; no logger
        // is kept.
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName);
    }

    public void logEvent(String eventName, String jsonParams) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, toParameters(jsonParams));
    }

    public void logEvent(String eventName, double valueToSum) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, String jsonParams) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum, toParameters(jsonParams));
    }

    /** The event parameters of a JSON object, each value as text; none for empty or bad JSON. */
    private static Bundle toParameters(String jsonParams) {
        // Null or empty text means no parameters, and the event is logged without any.
        if (jsonParams == null || jsonParams.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonParams);
            Bundle parameters = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns every value into text: {"level":3,"pay":true} gives "3" and
                // "true", and a nested object gives its JSON text.
                parameters.putString(key, json.getString(key));
            }
            return parameters;
        } catch (JSONException e) {
            ToyLog.d("Facebook event parameters are not a JSON object: " + jsonParams);
            return null;
        }
    }

    public void activateApp(Application application) {
        // Passes the application straight to AppEventsLogger; nothing here depends on login state.
        AppEventsLogger.activateApp(application);
    }

    public void setIsDebugEnabled(boolean enabled) {
        // Changes the Facebook SDK's global debug flag for the whole process, not only for this
        // instance.
        FacebookSdk.setIsDebugEnabled(enabled);
    }
}

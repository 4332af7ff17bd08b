/*
 * Runs Apple sign-in inside a web dialog and keeps the resulting credentials in a private
 * preferences file. signIn builds the page URL and registers handlers for the success and failure
 * redirect schemes. A close listener turns closing the dialog into a cancel. The success handler
 * pulls the id token from the redirect, decodes its payload for the user id and email, and stores
 * all three values. The dialog field marks a sign-in as in progress. The callback field is taken
 * and cleared under a lock, so each signIn call reports at most one outcome, and the getters later
 * read back whatever was stored.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애플로그인을 WebView를 통해서 수행하기 위한 Class
 *
 */
public class NXPAppleWebOAuth implements NXPAppleOAuthInterface {
    private SharedPreferences preferences;
    private NXToyLocaleManager localeManager;

    /**
     * Bundle keys for the success result; NXPAppleSignIn reads these three keys back.
     */
    static final String KEY_USERID = "userId";
    static final String KEY_ID_TOKEN = "idToken";
    static final String KEY_ID_EMAIL = "email";

    /** 애플로그인 인증정보를 저장하기 위한 preference name */
    private static final String APPLE_OAUTH_PREF_NAME = "nxpAppleSignInOAuthPreference";

    /** 애플로그인 유저 식별자를 저장하기 위한 key */
    private static final String USER_ID_PREF_KEY_NAME = "nxpAppleSignInUserIdKey";

    /** 애플로그인 id_token을 저장하기 위한 key */
    private static final String ID_TOKEN_PREF_KEY_NAME = "nxpAppleSignInIdTokenKey";

    /** 애플로그인 이메일 정보를 저장하기 위한 key */
    private static final String EMAIL_PREF_KEY_NAME = "nxpAppleSignInEmailKey";

    /** 애플로그인 웹뷰 성공 리다이렉션 URL */
    private static final String APPLE_SIGN_IN_COMPLETE_SCHEME = "nexon://apple-sign-in/complete";

    /** 애플로그인 웹뷰 실패 리다이렉션 URL */
    private static final String APPLE_SIGN_IN_FAIL_SCHEME = "nexon://apple-sign-in/fail";

    /** 애플 OAuth 과정에서 사용자가 취소한 경우 에러 메시지 */
    private static final String APPLE_SIGN_IN_USER_CANCELLED_MESSAGE = "user_cancelled_authorize";

    /** 애플로그인 웹뷰 URL.
     * {server}, {clientID}, {bundleID} 의 매개변수 필요
     */
    private static final String APPLE_SIGN_IN_WEB_URL = "%s/page/appleid/login/%s.nx?bundleid=%s";

    /**
     * Non-null while a sign-in dialog is open; signIn refuses to start a second flow during that
     * time.
     */
    private NXPWebDialog appleSignInWebDialog;
    /**
     * Set at the start of each flow and cleared by whichever dispatch runs first.
     */
    private SignInCallback signInCallback;
    /**
     * Guards the take-and-clear of the callback and dialog fields.
     */
    private final Object lock = new Object();

    /**
     * Apple 로그인에 대한 인증정보를 관리할 수 있는 Class 의 생성자.
     * @param context context
     */
    public NXPAppleWebOAuth(@NonNull Context context) {
        preferences = context.getSharedPreferences(APPLE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);
        localeManager = NXToyLocaleManager.getInstance(context);
    }

    @Override
    public void signIn(@NonNull Activity activity, @Nullable SignInCallback callback) {
        // A second request while a dialog is open fails only that new caller; the first flow's
        // callback stays in place.
        if (this.appleSignInWebDialog != null) {
            if (callback != null) {
                int errorCode = NXToyErrorCode.APPLE_AUTH_ALREADY_IN_PROGRESS.getCode();
                String message = localeManager.getString(R.string.npres_auth_apple_sign_in_already_in_progress);
                callback.onFailed(errorCode, message);
            }
            return;
        }

        // The callback is stored before the URL is built so that dispatchFailResult can report an
        // empty URL to it.
        this.signInCallback = callback;
        String signInUrl = getSignInUrl();
        // getSignInUrl yields null only when URL encoding fails; this branch leaves no dialog
        // open, so a later signIn can try again.
        if (NXStringUtil.isNullOrEmpty(signInUrl)) {
            int errorCode = NXToyErrorCode.APPLE_AUTH_INTERNAL_ERROR.getCode();
            String message = localeManager.getString(R.string.npres_auth_apple_internal_logic_error);
            dispatchFailResult(errorCode, message);
            return;
        }

        NXPWebInfo webInfo = new NXPWebInfo(signInUrl);
        webInfo.setFullScreen(false);
        webInfo.setTitle(localeManager.getString(R.string.npres_auth_sign_in_with_apple_webview_title));
        webInfo.addSchemeAction(APPLE_SIGN_IN_COMPLETE_SCHEME, createSchemeActionForSucceed());
        webInfo.addSchemeAction(APPLE_SIGN_IN_FAIL_SCHEME, createSchemeActionForFail());

        appleSignInWebDialog = NXPWebDialog.newInstance(activity, webInfo);
        // The dialog receives the scheme handlers registered on webInfo, so both redirect URLs are
        // caught inside the dialog.
        appleSignInWebDialog.setSchemeActions(webInfo.getSchemeActions());
        appleSignInWebDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                // If a result was already dispatched, the callback is null by now and this cancel
                // reports nothing.
                NXPAppleWebOAuth.this.dispatchFailResult(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), "user canceled");
                NXPAppleWebOAuth.this.appleSignInWebDialog = null;
            }
        });

        appleSignInWebDialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void signOut() {
        // Removing all three keys makes isConnected false, because it tests only the stored token.
        preferences.edit()
                .remove(USER_ID_PREF_KEY_NAME)
                .remove(ID_TOKEN_PREF_KEY_NAME)
                .remove(EMAIL_PREF_KEY_NAME)
                .apply();
    }

    @Override
    public boolean isConnected() {
        // A stored user id or email without a token still counts as not connected.
        return NXStringUtil.isNotEmpty(getAccessToken());
    }

    @Override
    @Nullable
    public String getAccessToken() {
        return preferences.getString(ID_TOKEN_PREF_KEY_NAME, null);
    }

    @Override
    @Nullable
    public String getEmail() {
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    @Override
    @Nullable
    public String getUserId() {
        return preferences.getString(USER_ID_PREF_KEY_NAME, null);
    }

    private NXPWebSchemeActionListener createSchemeActionForSucceed() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The redirect query is expected to carry a "token" parameter holding JSON with an
                // id_token field.
                String idToken = getIdToken(schemeData);
                JSONObject user = parseUserJson(idToken);

                String userId = null;
                String email = null;
                if (user != null) {
                    // optString turns a missing sub claim into "", which then fails the check
                    // below; a missing email stays "" and is stored as it is.
                    userId = user.optString("sub", "");
                    email = user.optString("email", "");
                }

                // Both a user id and a token are required; on failure nothing is written, so any
                // previous credentials stay in place.
                if (NXStringUtil.isNullOrEmpty(userId) || NXStringUtil.isNullOrEmpty(idToken)) {
                    dispatchFailResult(NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode(), localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed));
                    dismissSignInWebDialog();
                    return;
                }

                // Credentials are saved before dispatching, so code inside onSignIn that calls the
                // getters already sees the new values, since apply updates the in-memory copy
                // right away.
                preferences.edit()
                        .putString(USER_ID_PREF_KEY_NAME, userId)
                        .putString(ID_TOKEN_PREF_KEY_NAME, idToken)
                        .putString(EMAIL_PREF_KEY_NAME, email)
                        .apply();

                Bundle result = new Bundle();
                result.putString(KEY_USERID, userId);
                result.putString(KEY_ID_TOKEN, idToken);
                result.putString(KEY_ID_EMAIL, email);

                // Dispatching before dismissing clears the callback first, so a close event raised
                // by the dismiss cannot also report a cancel.
                dispatchSignInResult(result);
                dismissSignInWebDialog();
            }
        };
    }

    private NXPWebSchemeActionListener createSchemeActionForFail() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The message comes from the redirect's "error" query parameter, with a localized
                // parsing-failure text when it is missing or empty.
                Map<String, String> queryParams = NXStringUtil.parseQueryString(schemeData);
                String message = queryParams.get("error");
                if (NXStringUtil.isNullOrEmpty(message)) {
                    message = localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed);
                }

                int errorCode;
                // Only an exact match is treated as a user cancel. For example,
                // error=user_cancelled_authorize gives APPLE_AUTH_USER_CANCELED, while any other
                // text, including the fallback message, gives APPLE_AUTH_SERVER_ERROR.
                if (APPLE_SIGN_IN_USER_CANCELLED_MESSAGE.equals(message)) {
                    errorCode = NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode();
                } else {
                    errorCode = NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode();
                }
                dispatchFailResult(errorCode, message);
                dismissSignInWebDialog();
            }
        };
    }

    @Nullable
    private String getSignInUrl() {
        String signInUrl = null;
        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();

        try {
            // Fills the three %s slots in order: the configured Bolt server URL, the client id,
            // and the URL-encoded app id.
            signInUrl = String.format(APPLE_SIGN_IN_WEB_URL,
                    configManager.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl(),
                    configManager.getClientId(),
                    URLEncoder.encode(NXToyCommonPreferenceController.getInstance().getAppId(), "UTF-8")
            );
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed on the platform, so this path is not expected to run; if
            // it did, null would be returned and signIn would report an internal error.
            ToyLog.e("appleSignIn getSignInUrl exception", "error", e.toString());
        }
        return signInUrl;
    }

    @Nullable
    private String getIdToken(String schemeData) {
        Map<String, String> queryParams = NXStringUtil.parseQueryString(schemeData);
        String encodedUser = queryParams.get("token");

        String idToken = null;
        try {
            // A missing id_token field throws JSONException, and the method then returns null,
            // which the success handler reports as a parse error.
            JSONObject user = new JSONObject(encodedUser);
            idToken = user.getString("id_token");
        } catch (JSONException e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
        }

        return idToken;
    }

    @Nullable
    private JSONObject parseUserJson(@Nullable String idToken) {
        if (NXStringUtil.isNullOrEmpty(idToken)) {
            return null;
        }

        JSONObject userJson = null;
        try {
            // JWT payload is the second dot-separated segment
            String[] split = idToken.split("\\.");
            // A token such as "a.b.c" splits into three parts, and the payload is split[1], "b";
            // fewer than two parts cannot hold a payload.
            if (split.length < 2) {
                ToyLog.e("appleSignIn encodedUser parse failed", "error", "idTokenSet is invalid");
                return null;
            }

            // Only the payload segment is decoded (base64url); the signature is not checked here.
            // Any decode or JSON error makes the result null.
            userJson = new JSONObject(new String(Base64.decode(split[1], Base64.URL_SAFE), "UTF-8"));
        } catch (Exception e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
        }

        return userJson;
    }

    /**
     * Reading and clearing the field under the lock ensures that only one of several callers
     * actually dismisses the dialog.
     */
    private void dismissSignInWebDialog() {
        synchronized (lock) {
            NXPWebDialog dialog = appleSignInWebDialog;
            appleSignInWebDialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Take-and-clear means that only the first of onSignIn or onFailed reaches the caller; the
     * callback runs while the lock is still held.
     */
    private void dispatchSignInResult(Bundle bundle) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;

            if (callback != null) {
                callback.onSignIn(bundle);
            }
        }
    }

    /**
     * Shares the single-dispatch rule with dispatchSignInResult, and it is a no-op once either one
     * has run.
     */
    private void dispatchFailResult(int errorCode, String message) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;

            if (callback != null) {
                callback.onFailed(errorCode, message);
            }
        }
    }
}

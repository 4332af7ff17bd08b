/*
 * Adapts Apple sign-in to the social-plugin base class and to the platform's NXPSignIn interface.
 * All credential work is delegated to an NXPAppleWebOAuth instance. login opens the web flow and
 * converts its result keys into the plugin's KEY_ names. getUserInfo, getAccessToken and isConnect
 * only read values that a previous sign-in stored. signIn wraps login so that provider listeners
 * receive an NXPProviderAuthenticationInfo or a failure code.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPAppleSignIn extends NPAuthPlugin implements NXPSignIn {
    /**
     * The name returned by getServiceName.
     */
    private static final String SERVICE_NAME = "apple";

    /**
     * Always an NXPAppleWebOAuth built in the constructor; stored credentials and dialog state
     * live there, not in this class.
     */
    private NXPAppleOAuthInterface appleOAuth;

    public NXPAppleSignIn(Context applicationContext) {
        super(applicationContext);
        appleOAuth = new NXPAppleWebOAuth(applicationContext);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // Below API level 21 the call reports APPLE_AUTH_NOT_SUPPORTED_VERSION with a localized
        // message and never opens the web dialog; with a null listener it does nothing at all.
        if (Build.VERSION.SDK_INT < 21) {
            if (listener != null) {
                NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance(activity);
                String message = toyLocaleManager.getString(R.string.npres_auth_apple_not_supported_version);

                listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_SUPPORTED_VERSION.getCode(), message, null);
            }
            return;
        }

        appleOAuth.signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(@NonNull Bundle bundle) {
                Bundle result = new Bundle();
                // Translates the web flow's keys into the plugin's KEY_ constants. Email falls
                // back to "" when absent. User id and token are copied as they are, and the web
                // flow only reports success when both are non-empty.
                result.putString(KEY_ID, bundle.getString(NXPAppleWebOAuth.KEY_USERID));
                result.putString(KEY_ACCESSTOKEN, bundle.getString(NXPAppleWebOAuth.KEY_ID_TOKEN));
                result.putString(KEY_EMAIL, bundle.getString(NXPAppleWebOAuth.KEY_ID_EMAIL, ""));

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);
                }
            }

            @Override
            public void onFailed(int errorCode, @NonNull String message) {
                if (listener != null) {
                    // Failure codes pass through unchanged, for example
                    // APPLE_AUTH_ALREADY_IN_PROGRESS when a sign-in dialog is already open.
                    listener.onResult(errorCode, message, null);
                }
            }
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Only the stored credentials are cleared, and success is then reported unconditionally.
        appleOAuth.signOut();
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        // Nothing can be reported without a listener, so the call is logged and dropped.
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        String accessToken = appleOAuth.getAccessToken();
        // Connection is judged by the stored token alone; a null or empty token gives
        // APPLE_AUTH_NOT_CONNTECTED even if a user id is stored.
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
            return;
        }

        // Missing email and user id become "", so the Bundle always holds strings for these keys.
        String email = appleOAuth.getEmail();
        if (email == null) {
            email = "";
        }
        String userId = appleOAuth.getUserId();
        if (userId == null) {
            userId = "";
        }

        Bundle userData = new Bundle();
        userData.putString(KEY_ID, userId);
        userData.putString(KEY_ACCESSTOKEN, accessToken);
        userData.putString(KEY_EMAIL, email);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null) {
            // Friends are not available for this provider; a CODE_NOT_SUPPORT result with no list
            // is the only outcome.
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        String accessToken = appleOAuth.getAccessToken();
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            // The same empty-token case that getUserInfo reports as not connected is reported here
            // as APPLE_AUTH_GET_ACCESSTOKEN_FAILED.
            listener.onResult(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(), "failed to get accessToken", null);
            return;
        }

        Bundle result = new Bundle();
        result.putString(KEY_ACCESSTOKEN, accessToken);

        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);

    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // Delegates to isConnected, which checks for a non-empty stored token.
        if (isConnected()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        return appleOAuth.isConnected();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }


    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        // Bridges NPAuthListener results to the provider listener. userData is read only after a
        // success code, and that is the only case where login supplies a non-null Bundle.
        final NPAuthListener authListener = new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String detailInfo, Bundle userData) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onFailure(resultCode, detailInfo);
                    }
                    return;
                }

                String userId = userData.getString(KEY_ID);
                String accessToken = userData.getString(KEY_ACCESSTOKEN);
                String email = userData.getString(NXPAppleSignIn.KEY_EMAIL);

                if (listener != null) {
                    // Builds the authentication info from the Apple login type value plus the user
                    // id, token and email taken from the login Bundle.
                    listener.onSuccess(
                            new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeApple.getValue(), userId, accessToken, email)
                    );
                }
            }
        };

        // Going through login means the API-level check and the in-progress guard apply to this
        // entry point as well.
        this.login(activity, authListener);
    }
}

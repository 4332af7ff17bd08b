/*
 * Adapts Google Play services sign-in to the plugin's auth interfaces. The constructor builds one
 * GoogleSignInClient asking for the e-mail and an id token. login and signIn both go through
 * pickAccount, which registers an RC_SIGN_IN callback with NPActivityResultManager and then
 * launches the picker. getUserInfo, getAccessToken, isConnect and isConnected read the account
 * Play services last cached, so they report failure until a sign-in has succeeded. logout signs
 * the client out, and friends are not supported.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToyApplicationInfoUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * Google sign-in: the account picker of Google Play services, asking for the e-mail and an id token
 * for the game's server web client id (manifest meta-data). The host activity must hand its
 * activity results to NPActivityResultManager.
 */
public class NPGoogleSignIn extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "google";
    /**
     * Request codes passed to startActivityForResult and to the availability error dialog;
     * NPActivityResultManager routes results by code, so these must differ from other codes the
     * host activity uses.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9002;

    private final GoogleSignInClient client;

    public NPGoogleSignIn(Activity activity) {
        super(activity.getApplicationContext());
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(NXToyApplicationInfoUtil.getGoogleWebClientId(applicationContext))
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    /**
     * The ConnectionResult code of Google Play services on this device; with showDialog a
     * resolvable error shows Google's dialog.
     */
    public static int isAvailable(Activity activity, boolean showDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        // The dialog appears only when all three hold: services unusable, showDialog set and the
        // error user-resolvable; the code is returned either way, so callers compare it with
        // ConnectionResult.SUCCESS rather than rely on the dialog.
        if (code != ConnectionResult.SUCCESS && showDialog && availability.isUserResolvableError(code)) {
            Dialog dialog = availability.getErrorDialog(activity, code, REQUEST_PLAY_SERVICES_RESOLUTION);
            if (dialog != null) {
                dialog.show();
            }
        }
        return code;
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        pickAccount(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                if (listener != null) {
                    // The success bundle is built from the account Play services cached for this
                    // sign-in, not from info, so it carries the display name as well.
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(GoogleSignIn.getLastSignedInAccount(applicationContext)));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onResult(errorCode, errorMessage, null);
                }
            }
        });
    }

    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        pickAccount(activity, listener);
    }

    /** Shows the account picker; its answer becomes the authentication info (id, id token, e-mail). */
    private void pickAccount(Activity activity, final NXPProviderAuthenticationListener listener) {
        // The callback is registered before the picker starts so the result cannot arrive
        // unhandled; resultCode is ignored and the outcome comes only from the Intent's sign-in
        // task.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                try {
                    // getResult throws ApiException on any failure, so reaching the next line
                    // means an account exists; listener is called without a null check, so callers
                    // must pass one, as login always does.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.getValue(),
                            account.getId(), account.getIdToken(), account.getEmail()));
                } catch (ApiException e) {
                    ToyLog.d("Google sign-in failed: " + e.getStatusCode());
                    // Cancelling the picker maps to GOOGLE_LOGIN_USER_CANCEL; any other Google
                    // status code reaches the listener unchanged as the error code.
                    if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                        listener.onFailure(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), "user cancel");
                    } else {
                        listener.onFailure(e.getStatusCode(), "Google sign-in failed: " + e.getStatusCode());
                    }
                }
            }
        });
        activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // signOut's task is not awaited; SUCCESS is reported straight away whatever that task's
        // outcome.
        client.signOut();
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(applicationContext);
        if (listener == null) {
            return;
        }
        // No cached account means no successful sign-in yet, or one ended by signOut; this is
        // reported as SNS_GET_USERINFO_FAILED.
        if (account == null) {
            listener.onResult(NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode(), "not signed in to Google", null);
        } else {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(account));
        }
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null) {
            // CODE_NOT_SUPPORT comes from NPAuthPlugin; the boolean and list passed are always
            // false and null.
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(applicationContext);
        if (listener == null) {
            return;
        }
        if (account == null) {
            listener.onResult(NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode(), "not signed in to Google", null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
            // KEY_ACCESSTOKEN carries the Google id token, not an OAuth access token, tagged with
            // SERVICE_NAME so the receiver knows its source.
            bundle.putString(KEY_ACCESSTOKEN, account.getIdToken());
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            // Only the code carries the state: SUCCESS when a cached account exists,
            // SNS_GET_USERINFO_FAILED otherwise, with an empty message and no bundle.
            listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode(), "", null);
        }
    }

    @Override
    public boolean isConnected() {
        return GoogleSignIn.getLastSignedInAccount(applicationContext) != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Copies the id, display name, e-mail and id token. account must be non-null, which
     * getUserInfo checks first and login assumes right after a successful pick.
     */
    private static Bundle toBundle(GoogleSignInAccount account) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, account.getId());
        bundle.putString(KEY_NAME, account.getDisplayName());
        bundle.putString(KEY_EMAIL, account.getEmail());
        bundle.putString(KEY_ACCESSTOKEN, account.getIdToken());
        return bundle;
    }
}

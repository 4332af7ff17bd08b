/*
 * Arena login plugin for the NPAuthPlugin contract. login builds a login dialog from the inherited
 * extraData and passes the dialog's result code, message and bundle on to the caller's listener.
 * The other calls answer at once without opening anything. logout, isConnect and getUserInfo
 * report success, getFriends reports CODE_NOT_SUPPORT, getAccessToken reports success with a token
 * bundle, and isConnected returns false. Each callback is skipped when the given listener is null.
 */
package kr.co.callalin.android.sns.nxarena;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;

public class NXPArena extends NPAuthPlugin {

    /**
     * Returned unchanged by getServiceName.
     */
    private static final String SERVICE_NAME = "Arena";

    public static final int CODE_CLOSE_CLICK = 90203;
    public static final int CODE_BACK_CLICK = 90204;

    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";

    // 자동 입력을 위한 KEY
    public static final String KEY_EMAIL_ID_TO_PASS_BUNDLE = "KEY_EMAIL_ID";
    public static final String KEY_PASSWORD_TO_PASS_BUNDLE = "KEY_PASSWORD";

    public NXPArena(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // A new dialog is built on every call. The wrapper listener below checks the caller's
        // listener for null before forwarding to it.
        final NXPArenaLoginDialog loginDialog = NXPArenaLoginDialog.newInstance(activity, extraData);
        loginDialog.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int resultCode, String message, Bundle extra) {
                if (listener != null) {
                    listener.onResult(resultCode, message, extra);
                }
            }
        });
        // login returns nothing itself, so the outcome reaches the caller only through the
        // listener set above.
        loginDialog.showDialog(activity, "NXPArenaLoginDialog");
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            // The class keeps no session fields, so logout has nothing to clear and reports
            // success with a null message and bundle.
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
    }

    @Override
    public boolean isConnected() {
        // A fixed value: no connection state is tracked by this class.
        return false;
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // User info is whatever isConnect reports (a success code, an empty message and an empty
        // Bundle), forwarded unchanged.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int error, String message, Bundle bundle) {
                if (listener != null) {
                    listener.onResult(error, message, bundle);
                }
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isNextPage, NPAuthFriendsListener listener) {
        // Paging is ignored. The not-supported code comes from NPAuthPlugin, and the other
        // arguments are null, false and null.
        if (listener != null)
            listener.onResult(CODE_NOT_SUPPORT, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // The bundle carries both token keys, each set to an empty string, and is sent with a
        // success code.
        Bundle b = new Bundle();
        b.putString("KEY_ACCESSTOKEN", "");
        b.putString("KEY_SECRETTOKEN", "");
        if (listener != null)
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", b);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            // A new empty Bundle is passed rather than null, so listeners can read it without a
            // null check.
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
        }
    }
}

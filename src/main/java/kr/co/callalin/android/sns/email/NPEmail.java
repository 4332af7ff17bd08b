/*
 * Connects the platform's own e-mail login to the provider interface. login opens the entry
 * dialog, and that dialog chain reports back through one listener. The other calls read the
 * platform session directly: getUserInfo and isConnect give the session's e-mail id when the
 * session type is e-mail. Token and friends calls answer CODE_NOT_SUPPORT, and logout succeeds at
 * once. Login, isConnected and getUserInfo do not share any state of this class; they meet only
 * through NXToySessionManager's session.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;

/**
 * E-mail login: the e-mail entry dialog leads to the password or the sign-up dialog. The account is
 * the platform's own, so there is no provider token or friend list; it is connected while the
 * session is an e-mail one.
 */
public class NPEmail extends NPAuthPlugin {

    private static final String SERVICE_NAME = "Email";

    public NPEmail(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // extraData is the session JSON, as for the Arena login dialog.
        NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(activity, null, extraData);
        // Every result of the dialog chain reaches the caller through this listener: success, a
        // close (90201) or a sign-in error. A 90204 arrives only when back is pressed on the entry
        // screen itself, because back on the later screens reopens the entry screen instead.
        dialog.setResultListener(new NPEmailListener() {

            @Override
            public void onComplete(int resultCode, String resultMessage, Bundle resultData) {
                if (listener != null) {
                    listener.onResult(resultCode, resultMessage, resultData);
                }
            }
        });
        dialog.showDialog(activity, NPEmailLoginCheckDialog.TAG);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Nothing is kept here; the session is the platform's.
        if (listener != null) {
            // Succeeds without changing the session, so isConnected keeps returning whatever the
            // session type says.
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if (listener == null) {
            return;
        }
        // Without an e-mail session the caller gets SNS_GET_USERINFO_FAILED and no bundle.
        if (!isConnected()) {
            listener.onResult(NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode(), "not signed in with e-mail", null);
            return;
        }
        String emailId = NXToySessionManager.getInstance().getSession().getEmailId();
        // The session's e-mail id fills both KEY_ID and KEY_EMAIL. The e-mail is the account id
        // here.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, emailId);
        bundle.putString(KEY_EMAIL, emailId);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_SUPPORT, "e-mail accounts have no friends list", false, null);
        }
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_SUPPORT, "e-mail accounts have no provider token", null);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Delegates to getUserInfo, so a connected check answers with the id bundle, and a failed
        // one answers with SNS_GET_USERINFO_FAILED.
        getUserInfo(context, listener);
    }

    @Override
    public boolean isConnected() {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Connected exactly when the current session's type equals the e-mail login type. A
        // session of any other login type reads as not connected.
        return session.getType() == NXToyLoginType.LoginTypeEmail.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}

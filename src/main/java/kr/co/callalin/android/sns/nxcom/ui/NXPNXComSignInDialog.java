/*
 * Reuses the login form but overrides both exits. login passes the typed id and password straight
 * to a provider listener and closes, with no progress dialog, session or server call. cancel turns
 * both close and back into one failure with a localized message.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The Nexon.com login screen as a provider sign-in (NXPSignIn): it hands back the id and password
 * typed, for the caller's own request, without signing in to the platform. Back and close are
 * LOGIN_USER_CANCELED.
 */
public class NXPNXComSignInDialog extends NPNXComLoginDialog {

    /**
     * Separate from the base's private listener; the base's report path is never reached here,
     * because login and cancel are both overridden.
     */
    private NXPProviderAuthenticationListener resultListener;

    public static NXPNXComSignInDialog newInstance(Activity activity, String cachedId) {
        NXPNXComSignInDialog dialog = new NXPNXComSignInDialog();
        // No session JSON is needed, since this login never reads it.
        dialog.setArguments(arguments(activity, cachedId, null));
        return dialog;
    }

    public void setResultListener(NXPProviderAuthenticationListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void login(String accountId, char[] password) {
        // The id doubles as the email only when it is a valid email address; otherwise email is
        // null.
        String email = NXStringUtil.isValidEmail(accountId) ? accountId : null;
        NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), accountId, password, email);
        if (resultListener != null) {
            resultListener.onSuccess(info);
        }
        // Closes even when no listener is set; the password array goes to the listener as is.
        dismiss();
    }

    @Override
    protected void cancel(int code, String text) {
        if (resultListener != null) {
            // The code and text handed in are ignored, so close and back look the same to the
            // listener.
            resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                    NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_logincancel));
        }
        dismiss();
    }
}

/*
 * Runs the forced password change. onChange first checks that the new password matches its
 * confirmation. It then posts NXPSendResetPasswordForSUserRequest with the e-mail id from the
 * arguments, the current and new passwords and the locale, and sorts the answer into an inline
 * error, an alert or a reported success. Passwords stay in char arrays that are zeroed once used.
 * invokeResult drops the listener after its first call.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCharUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendResetPasswordForSUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The password change an account that must reset its password (VERIFY_MODE_S) goes through: the
 * current password and a new one (twice). Reports once: success with "KEY_EMAIL_ID", back (90204)
 * or close (90203).
 */
public class NXPArenaChangePasswordDialog extends NPDialogBase {

    public static final String TAG = NXPArenaChangePasswordDialog.class.getSimpleName();
    private static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";
    private NXPArenaChangePasswordView changeView;
    private NPAuthListener resultListener;

    /**
     * emailId travels in the arguments and is read back in onChange, where a missing value becomes
     * the empty string.
     */
    public static NXPArenaChangePasswordDialog newInstance(Activity activity, int mode, String emailId) {
        NXPArenaChangePasswordDialog dialog = new NXPArenaChangePasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt("KEY_MODE", mode);
        bundle.putString(KEY_EMAIL_ID, emailId);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View createView() {
        changeView = (NXPArenaChangePasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_change_password_view, null);
        NXClickListener back = new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        };
        // Back and cancel share one handler, so both report CODE_BACK_CLICK through onBackPressed.
        changeView.setBackButtonListener(back);
        changeView.setCancelButtonListener(back);
        changeView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Close is ignored while a request is in flight, so the dialog stays until
                // onComplete has run; otherwise the listener hears CODE_CLOSE_CLICK before
                // dismissal.
                if (!isShowingProgressDialog()) {
                    invokeResult(NXPArena.CODE_CLOSE_CLICK, "user close", new Bundle());
                    dismiss();
                }
            }
        });
        changeView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onChange();
            }
        });
        changeView.setResetPasswordButtonEnabled(false);
        return changeView;
    }

    @Override
    public void onBackPressed() {
        // Same progress guard as close; the listener learns of the back press before the base
        // class handles it.
        if (!isShowingProgressDialog()) {
            invokeResult(NXPArena.CODE_BACK_CLICK, "user cancel", new Bundle());
            super.onBackPressed();
        }
    }

    private void onChange() {
        Editable current = changeView.getCurrentPasswordTextEditable();
        Editable password = changeView.getPasswordTextEditable();
        Editable confirm = changeView.getConfirmPasswordTextViewTextEditable();
        // If any field yields no Editable, the click does nothing and reports nothing.
        if (current == null || password == null || confirm == null) {
            return;
        }
        char[] currentChars = NXCharUtil.getChars(current);
        char[] passwordChars = NXCharUtil.getChars(password);
        char[] confirmChars = NXCharUtil.getChars(confirm);
        // Compared as char arrays, so "abc1" and "abc1" match while "abc1" and "abc12" differ by
        // length; the confirmation copy is zeroed at once because only this comparison needs it.
        boolean same = Arrays.equals(passwordChars, confirmChars);
        Arrays.fill(confirmChars, '\0');
        if (same) {
            final String emailId = getArguments().getString(KEY_EMAIL_ID, "");
            String locale = NXToyCommonPreferenceController.getInstance().getLocale();
            // The request receives the current and new password arrays, which are zeroed at the
            // end of this method after postRequest returns.
            NXPSendResetPasswordForSUserRequest request = new NXPSendResetPasswordForSUserRequest(emailId, currentChars, passwordChars, locale);
            showProgressDialog();
            NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    dismissProgressDialog();
                    // A wrong current password clears only the current-password field and shows
                    // the server's text under it; the new passwords stay typed and the listener is
                    // not called.
                    if (result.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode()) {
                        changeView.clearCurrentPasswordText();
                        changeView.setCurrentPasswordErrorMessage(result.errorText);
                    } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        // Other failures show an alert and leave the dialog open for another try.
                        NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_EMAIL_ID, emailId);
                        // Success reports SUCCESS with errorDetail as the message and the same
                        // e-mail id in the bundle, then dismisses.
                        invokeResult(result.errorCode, result.errorDetail, bundle);
                        dismiss();
                    }
                }
            });
        } else {
            // On a mismatch no request is sent, and the confirm hint text in the stored locale
            // serves as the error.
            changeView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(applicationContext,
                    NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_verify_new_password_confirm_hint));
        }
        // Runs on both branches, so the current and new passwords are zeroed whether or not a
        // request was posted.
        Arrays.fill(currentChars, '\0');
        Arrays.fill(passwordChars, '\0');
    }

    /**
     * The listener is cleared after its first call, so a back or close after success cannot report
     * twice.
     */
    private void invokeResult(int resultCode, String message, Bundle extra) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, message, extra);
            resultListener = null;
        }
    }
}

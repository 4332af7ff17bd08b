/*
 * Starts the forgot-password flow. The send-code button trims the typed e-mail id and posts
 * NXPSendVerificationCodeForArenaAccountResetPasswordRequest. Errors on the id show under the
 * field, and other failures raise an alert. Success opens NXPArenaResetPasswordDialog in
 * VERIFY_MODE_C for the same e-mail. This dialog reports success only through that child's
 * listener, never when the code is sent.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaSendCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * "Forgot password": takes the account's e-mail, has a reset code mailed to it and opens
 * NXPArenaResetPasswordDialog. Reports once: success with "KEY_EMAIL_ID" once the password is
 * reset, back (90204) or close (90203).
 */
public class NXPArenaSendCodeDialog extends NPDialogBase {

    public static final String TAG = NXPArenaSendCodeDialog.class.getSimpleName();
    private NXPArenaSendCodeView sendCodeView;
    private NPAuthListener resultListener;

    /**
     * Only the theme is set; the e-mail id is read from the view when the send button is clicked.
     */
    public static NXPArenaSendCodeDialog newInstance(Activity activity) {
        NXPArenaSendCodeDialog dialog = new NXPArenaSendCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View createView() {
        sendCodeView = (NXPArenaSendCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_send_code_view, null);
        NXClickListener back = new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        };
        // Back and cancel share one handler reporting CODE_BACK_CLICK through onBackPressed.
        sendCodeView.setBackButtonListener(back);
        sendCodeView.setCancelButtonListener(back);
        sendCodeView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Ignored while the send request is in flight; otherwise reports CODE_CLOSE_CLICK,
                // then dismisses.
                if (!isShowingProgressDialog()) {
                    invokeResult(NXPArena.CODE_CLOSE_CLICK, "user close", new Bundle());
                    dismiss();
                }
            }
        });
        sendCodeView.setSendCodeButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Leading and trailing spaces are trimmed, so "  id  " is sent as "id".
                sendCode(sendCodeView.getIdText().trim());
            }
        });
        sendCodeView.setSendVerificationCodeButtonEnabled(false);
        return sendCodeView;
    }

    @Override
    public void onBackPressed() {
        if (!isShowingProgressDialog()) {
            // The listener hears of the back press before the base class handles it.
            invokeResult(NXPArena.CODE_BACK_CLICK, "user cancel", new Bundle());
            super.onBackPressed();
        }
    }

    private void sendCode(final String emailId) {
        // The progress dialog also makes close and back ignore clicks until onComplete dismisses
        // it.
        showProgressDialog();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        NXToyRequestPostman.getInstance().postRequest(new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(emailId, locale),
                new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        dismissProgressDialog();
                        // Format and availability errors on the id show inline under the field so
                        // the user can correct it; the listener is not called.
                        if (result.errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_ID_FORMAT.getCode()
                                || result.errorCode == NXToyErrorCode.ARENA_AUTH_NOT_AVAILABLE_ID.getCode()) {
                            sendCodeView.setIdErrorMessage(result.errorText);
                        } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                        } else {
                            // Nothing is reported yet; the flow continues in the reset dialog.
                            showResetPassword(emailId);
                        }
                    }
                });
    }

    /** The reset dialog's back returns here; its success or close ends this dialog too. */
    private void showResetPassword(final String emailId) {
        Activity activity = getActivity();
        NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(activity, NXPArenaUtil.VERIFY_MODE_C, emailId);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extra) {
                // Any code other than CODE_BACK_CLICK is forwarded unchanged with its bundle
                // before this dialog dismisses; the reset dialog has already dismissed itself on
                // both success and close.
                if (resultCode != NXPArena.CODE_BACK_CLICK) {
                    invokeResult(resultCode, message, extra);
                    dismiss();
                }
            }
        });
        // Shown over this dialog under the reset dialog's TAG; this dialog stays beneath it until
        // the listener above ends it.
        dialog.showDialog(activity, NXPArenaResetPasswordDialog.TAG);
    }

    /**
     * Cleared after the first call, so the forwarded result is reported only once.
     */
    private void invokeResult(int resultCode, String message, Bundle extra) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, message, extra);
            resultListener = null;
        }
    }
}

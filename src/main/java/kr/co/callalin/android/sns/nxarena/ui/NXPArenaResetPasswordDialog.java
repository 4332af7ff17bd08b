/*
 * Finishes a code-based password flow. onReset checks the code, then that the new password matches
 * its confirmation. It then posts NXPVerifyUnprotectNUserRequest or
 * NXPVerifyArenaAccountForResetPasswordRequest, chosen by the mode in the arguments. resendCode
 * posts the matching send-code request for the same mode and e-mail. The code field is cleared
 * after every server answer, and invokeResult reports to the listener at most once.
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
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendVerificationCodeForArenaAccountResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForResetPasswordRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaResetPasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Takes the code mailed to the account and a new password (twice). Mode VERIFY_MODE_C resets a
 * forgotten password; VERIFY_MODE_N reactivates an inactive (unprotected) account. Reports once:
 * success with "KEY_EMAIL_ID", back (90204) or close (90203).
 */
public class NXPArenaResetPasswordDialog extends NPDialogBase {

    public static final String TAG = NXPArenaResetPasswordDialog.class.getSimpleName();
    /**
     * Argument keys: newInstance writes them, and getEmailId and isReactivation read them back.
     */
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";
    private NXPArenaResetPasswordView resetView;
    private NPAuthListener resultListener;

    public static NXPArenaResetPasswordDialog newInstance(Activity activity, int mode, String emailId) {
        NXPArenaResetPasswordDialog dialog = new NXPArenaResetPasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_MODE, mode);
        bundle.putString(KEY_EMAIL_ID, emailId);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View createView() {
        resetView = (NXPArenaResetPasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_reset_password_view, null);
        resetView.setTitle(getLocalizedString(R.string.npres_auth_arena_reset_password_title));
        NXClickListener back = new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        };
        // Back and cancel both report CODE_BACK_CLICK through onBackPressed.
        resetView.setBackButtonListener(back);
        resetView.setCancelButtonListener(back);
        resetView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Ignored while a request is in flight; otherwise reports CODE_CLOSE_CLICK before
                // dismissing.
                if (!isShowingProgressDialog()) {
                    invokeResult(NXPArena.CODE_CLOSE_CLICK, "user close", new Bundle());
                    dismiss();
                }
            }
        });
        // Resend posts a new send-code request for the same mode and e-mail, without closing the
        // dialog or calling the listener.
        resetView.setResendButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                resendCode();
            }
        });
        resetView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onReset();
            }
        });
        resetView.setResetPasswordButtonEnabled(false);
        return resetView;
    }

    @Override
    public void onBackPressed() {
        if (!isShowingProgressDialog()) {
            // Reported before the base class handles the back press; NXPArenaSendCodeDialog treats
            // this code as a return to its own step.
            invokeResult(NXPArena.CODE_BACK_CLICK, "user cancel", new Bundle());
            super.onBackPressed();
        }
    }

    private String getEmailId() {
        // A missing argument becomes the empty string, which is then sent as the e-mail id.
        return getArguments().getString(KEY_EMAIL_ID, "");
    }

    private boolean isReactivation() {
        // Only VERIFY_MODE_N selects reactivation; every other mode, VERIFY_MODE_C included, uses
        // the reset-password requests.
        return getArguments().getInt(KEY_MODE) == NXPArenaUtil.VERIFY_MODE_N;
    }

    private void onReset() {
        String code = resetView.getCodeText();
        Editable passwordEditable = resetView.getPasswordTextEditable();
        Editable confirmEditable = resetView.getConfirmPasswordTextEditable();
        // The code is checked before the passwords are read, so a missing code only shows the
        // need-code message and leaves the password fields untouched.
        if (NXStringUtil.isNull(code)) {
            resetView.setVerificationCodeErrorMessage(getLocalizedString(R.string.npres_auth_arena_need_verification_code));
            return;
        }
        // Without both Editables the click does nothing and nothing is reported.
        if (passwordEditable == null || confirmEditable == null) {
            return;
        }
        final char[] password = NXCharUtil.getChars(passwordEditable);
        char[] confirm = NXCharUtil.getChars(confirmEditable);
        boolean same = Arrays.equals(password, confirm);
        // The confirmation copy is zeroed right after the comparison; on a mismatch the password
        // copy is zeroed too before returning.
        Arrays.fill(confirm, '\0');
        if (!same) {
            Arrays.fill(password, '\0');
            resetView.setConfirmPasswordErrorMessage(getLocalizedString(R.string.npres_auth_arena_verify_new_password_confirm_hint));
            return;
        }

        final String emailId = getEmailId();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        // For example, mode VERIFY_MODE_N builds NXPVerifyUnprotectNUserRequest, and any other
        // mode builds NXPVerifyArenaAccountForResetPasswordRequest, both from the same code,
        // e-mail id, password and locale in the same order.
        NXToyRequest request = isReactivation()
                ? new NXPVerifyUnprotectNUserRequest(code, emailId, password, locale)
                : new NXPVerifyArenaAccountForResetPasswordRequest(code, emailId, password, locale);
        // The password array is zeroed right after the request is built and before it is posted.
        Arrays.fill(password, '\0');
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // The code field is emptied on every answer, success or failure, so a retry needs
                // the code typed again.
                resetView.clearCode();
                // Both code errors show the server's text under the code field; the passwords stay
                // typed and the listener is not called.
                if (result.errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode()
                        || result.errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
                    resetView.setVerificationCodeErrorMessage(result.errorText);
                } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Other failures only alert, and the dialog stays open.
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                } else {
                    // On success both password fields are emptied before SUCCESS is reported with
                    // errorDetail and the e-mail id; then the dialog dismisses.
                    resetView.clearPasswordText();
                    resetView.clearConfirmPasswordText();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_EMAIL_ID, emailId);
                    invokeResult(result.errorCode, result.errorDetail, bundle);
                    dismiss();
                }
            }
        });
    }

    private void resendCode() {
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        NXToyRequest request = isReactivation()
                ? new NXPSendEmailForUnprotectNUserRequest(getEmailId(), locale)
                : new NXPSendVerificationCodeForArenaAccountResetPasswordRequest(getEmailId(), locale);
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                resetView.clearCode();
                // The answer always goes through showErrorAlert: the localised sent-code text on
                // SUCCESS, the server's text otherwise. The listener never hears of a resend.
                NXPArenaUtil.showErrorAlert(getActivity(), result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        ? getLocalizedString(R.string.npres_auth_arena_send_verification_code_success) : result.errorText);
            }
        });
    }

    private String getLocalizedString(int resId) {
        // Looks up resId for the locale stored in NXToyCommonPreferenceController at the time of
        // the call.
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    private void invokeResult(int resultCode, String message, Bundle extra) {
        // Cleared after the first call, so a success followed by a late back cannot report twice.
        if (resultListener != null) {
            resultListener.onResult(resultCode, message, extra);
            resultListener = null;
        }
    }
}

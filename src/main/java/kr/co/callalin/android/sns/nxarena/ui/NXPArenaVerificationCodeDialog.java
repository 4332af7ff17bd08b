/*
 * Shows a dialog where the user enters a verification code sent to an e-mail address, and then
 * either submits it or asks for a new one. The address arrives in the arguments Bundle from
 * newInstance and is read again on each button press. The verify and resend buttons post requests
 * through NXToyRequestPostman and show a progress dialog until the listener's onComplete runs.
 * Outcomes reach the caller through the NPAuthListener given to setResultListener, which
 * invokeResult fires at most once: on back or cancel, on close, or on a successful verification
 * followed by dismissal.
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
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.api.request.NXPResendVerificationCodeForArenaAccountSignUpRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForSignUpRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaVerificationCodeDialog extends NPDialogBase {

    public static final String TAG = NXPArenaVerificationCodeDialog.class.getSimpleName();
    /**
     * Inflated in createView and used by every click handler and request callback, so it is null
     * until createView has run.
     */
    private NXPArenaVerificationCodeView verifyCodeView;

    /**
     * Stores the theme and the e-mail address in the arguments Bundle, from which the click
     * handlers read the address back through getArguments.
     */
    public static NXPArenaVerificationCodeDialog newInstance(Activity activity, String emailId)
    {
        NXPArenaVerificationCodeDialog dialog = new NXPArenaVerificationCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString("KEY_EMAIL_ID", emailId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {

        verifyCodeView = (NXPArenaVerificationCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_verify_code_view, null);

        verifyCodeView.setBackButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();

            }
        });

        verifyCodeView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onClosePressed();
            }
        });

        verifyCodeView.setVerifyCodeButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // An empty entry is rejected locally with a localized message under the field, and
                // no request is sent.
                if (NXStringUtil.isNull(verifyCodeView.getVerificationCodeText())) {
                    verifyCodeView.setCodeErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_verification_code));
                } else {

                    Bundle bundle = getArguments();
                    // A missing address defaults to the empty string, so trim is never called on
                    // null.
                    String emailId = bundle.getString("KEY_EMAIL_ID", "");

                    onVerifyCode(verifyCodeView.getVerificationCodeText(), emailId.trim());
                }
            }
        });

        verifyCodeView.setResendButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Bundle bundle = getArguments();
                String emailId = bundle.getString("KEY_EMAIL_ID", "");
                resendVerificationCode(emailId.trim());
            }
        });

        verifyCodeView.setVerifyButtonEnabled(false);

        // Cancel behaves exactly like the back button and reports CODE_BACK_CLICK.
        verifyCodeView.setCancelButtonListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        return verifyCodeView;
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a request's progress dialog is showing, so a pending verify or
        // resend cannot be abandoned this way.
        if (!progressDialog.isShowing()) {
            invokeResult(NXPArena.CODE_BACK_CLICK, "user cancel", new Bundle());
            super.onBackPressed();
        }
    }

    /**
     * Cleared by invokeResult after one call, so each registered listener hears about at most one
     * outcome.
     */
    private NPAuthListener resultListener;

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    private void onClosePressed() {

        // Close uses the same guard as back: it does nothing while a request is in flight.
        if (!isShowingProgressDialog()) {
            invokeResult(NXPArena.CODE_CLOSE_CLICK, "user close", new Bundle());
            dismiss();
        }

    }

    private void onVerifyCode(final String verificationCode, final String emailId) {

        showProgressDialog();
        NXPVerifyArenaAccountForSignUpRequest request = new NXPVerifyArenaAccountForSignUpRequest(verificationCode, emailId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                // The entered code is cleared for every outcome, so after a rejected code the user
                // types a fresh one.
                verifyCodeView.clearCode();

                int errorCodeAPI = result.errorCode;

                // The two verification-code errors are shown inline under the field and leave the
                // dialog open for another try.
                if (errorCodeAPI == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || errorCodeAPI == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
                    verifyCodeView.setCodeErrorMessage(result.errorText);
                } else if (errorCodeAPI != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText);
                } else {
                    // On success the caller gets the SUCCESS code, the server's errorDetail and
                    // the trimmed address under KEY_EMAIL_ID, and then the dialog closes.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_EMAIL_ID", emailId);
                    invokeResult(errorCodeAPI, result.errorDetail, bundle);
                    dismiss();
                }
            }
        });
    }

    private void resendVerificationCode(String emailId) {
        showProgressDialog();

        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPResendVerificationCodeForArenaAccountSignUpRequest request = new NXPResendVerificationCodeForArenaAccountSignUpRequest(emailId, locale);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                int errorCodeAPI = result.errorCode;

                String errorTextAPI;

                // Failure and success both end in the same alert helper, showing the server's
                // error text on failure and a localized message on success; the dialog stays open
                // either way and no result is reported.
                if (errorCodeAPI != NXToyErrorCode.SUCCESS.getCode()) {
                    errorTextAPI = result.errorText;
                } else {
                    errorTextAPI = NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_send_verification_code_success);
                }

                verifyCodeView.clearCode();

                NXPArenaUtil.showErrorAlert(getActivity(), errorTextAPI);
            }
        });
    }

    /**
     * Does nothing when no listener is set or an outcome was already delivered; for example,
     * pressing close after a successful verify reaches no listener.
     */
    private void invokeResult(int resultCode, String errorDetail, Bundle result) {

        if (resultListener != null) {
            resultListener.onResult(resultCode, errorDetail, result);
            resultListener = null;
        }
    }




}

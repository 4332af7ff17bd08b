/*
 * The screen where a new e-mail address chooses its password. The address arrives in the arguments
 * and is shown read-only, and only the password field is edited. Sign-up posts
 * NXToySignUpNPAARequest; a refusal stays on screen with the server's text. Success reports the
 * address and the password to the listener and closes the dialog. Close and back come from
 * NPEmailDialogBase, and the back button and the device back key take the same path.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginSignUpView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignUpNPAARequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;

/**
 * Sign-up for a new e-mail address: the player chooses a password and the account is made. On
 * success the id (the e-mail) and the password go back in KEY_ID/KEY_ACCESSTOKEN, for the caller
 * to sign in with; a refusal is shown inline.
 */
public class NPEmailSignUpDialog extends NPEmailDialogBase {

	public final static String TAG = "NPEmailSignUpDialog";

	/**
	 * Set by NPEmailLoginCheckDialog to the trimmed address that had no account.
	 */
	public final static String KEY_EMAIL_ID = "emailId";

	private NXPEmailLoginSignUpView signUpView;

	public static NPEmailSignUpDialog newInstance(Activity activity, String emailId) {
		NPEmailSignUpDialog dialog = new NPEmailSignUpDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EMAIL_ID, emailId);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View createView() {
		signUpView = (NXPEmailLoginSignUpView) View.inflate(applicationContext, R.layout.nxp_email_login_signup_view, null);
		// The address is read once and captured for the sign-up click, so the request always uses
		// the address shown in the dialog.
		final String emailId = getArguments().getString(KEY_EMAIL_ID);
		NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(applicationContext);
		signUpView.setTitle(stringWrapper.getString(R.string.np_email_signup_title));
		signUpView.setDescriptionText(stringWrapper.getString(R.string.np_email_signup_desc));
		signUpView.setIdText(emailId);
		signUpView.setEditHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
		// Disabled until the password field has text, and disabled again whenever the field is
		// cleared.
		signUpView.setSignUpButtonEnabled(false);
		signUpView.setEditListener(new NXInputEditView.NPTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				signUpView.setErrorMessage("");
				signUpView.setSignUpButtonEnabled(text.length() > 0);
			}
		});
		signUpView.setSignUpButton(stringWrapper.getString(R.string.np_btn_sign_up), new NXClickListener() {

			@Override
			public void onSwallowClick(View v) {
				// Unlike the address, the password is sent as typed, without trimming.
				onSignUp(emailId, signUpView.getPasswordText());
			}
		});
		signUpView.setOnCloseButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				cancel();
			}
		});
		signUpView.setOnBackButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				// Routed through onBackPressed, so the on-screen back button also sends 90204 and
				// is ignored while a request is pending.
				onBackPressed();
			}
		});
		return signUpView;
	}

	private void onSignUp(final String emailId, final String password) {
		showProgressDialog();
		// The same address is put in both the request and its optional body; the optional body's
		// third value is null.
		NXToySignUpNPAARequest request = new NXToySignUpNPAARequest(emailId, password,
				new NXToySignInRequestOptionalBody(applicationContext, emailId, null));
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				// A refusal keeps the dialog open with the server's text, and the listener is not
				// called.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					signUpView.setErrorMessage(result.errorText);
					return;
				}
				// KEY_ID and KEY_EMAIL both hold the address, and KEY_ACCESSTOKEN holds the
				// password.
				Bundle bundle = new Bundle();
				bundle.putString(NPAuthPlugin.KEY_ID, emailId);
				bundle.putString(NPAuthPlugin.KEY_ACCESSTOKEN, password);
				bundle.putString(NPAuthPlugin.KEY_EMAIL, emailId);
				if (resultListener != null) {
					resultListener.onComplete(result.errorCode, result.errorText, bundle);
				}
				// The dialog closes after reporting, and also when no listener is set.
				dismiss();
			}
		});
	}
}

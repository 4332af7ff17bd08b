/*
 * The first screen of the e-mail login. It posts the typed address to NXToyGetEmailUserInfoRequest
 * and shows a failure inline. On success it picks the next dialog from whether the result carries
 * an npsn, then closes itself. The next dialog gets a wrapping listener: a back result (90204)
 * rebuilds this screen with the address and session, and any other result goes straight to this
 * dialog's own listener. As a result, the caller's listener travels unchanged through any number
 * of back-and-forth rounds.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

/**
 * E-mail entry, the first screen of the e-mail login: the server says whether the address has an
 * account, then the password dialog (known) or the sign-up dialog (new) takes over. Going back
 * from either reopens this screen with the address typed in.
 */
public class NPEmailLoginCheckDialog extends NPEmailDialogBase {

	public final static String TAG = "NPEmailLoginCheckDialog";

	/**
	 * Argument keys. The address is null on the first open and set when the screen is rebuilt
	 * after back; the session is passed on to the password dialog.
	 */
	public final static String KEY_EMAIL_ID = "emailId";
	public final static String KEY_SESSION = "session";

	private NXPEmailLoginCheckView checkView;

	public static NPEmailLoginCheckDialog newInstance(Activity activity, String emailId, String session) {
		NPEmailLoginCheckDialog dialog = new NPEmailLoginCheckDialog();
		Bundle bundle = new Bundle();
		// The theme travels in the arguments together with the address and session, so a rebuilt
		// screen looks the same as the first one.
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EMAIL_ID, emailId);
		bundle.putString(KEY_SESSION, session);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View createView() {
		checkView = (NXPEmailLoginCheckView) View.inflate(applicationContext, R.layout.nxp_email_login_check_view, null);
		NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(applicationContext);
		checkView.setTitle(stringWrapper.getString(R.string.np_email_login_title));
		checkView.setEditHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
		// The first screen has nowhere to go back to; the device back key still cancels.
		checkView.setBackButtonInvisible();
		// Continue starts disabled and is only enabled while the field has text. This keeps an
		// empty field from reaching the server.
		checkView.setContinueButtonEnabled(false);
		checkView.setEditListener(new NXInputEditView.NPTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Any edit clears the last server error. A field of only spaces still enables the
				// button, and it then sends an empty address after trimming.
				checkView.setErrorMessage("");
				checkView.setContinueButtonEnabled(text.length() > 0);
			}
		});
		// Null on the first open leaves the field empty. After a back it restores the address the
		// player had sent.
		checkView.setIdText(getArguments().getString(KEY_EMAIL_ID));
		checkView.setContinueButton(stringWrapper.getString(R.string.np_btn_continue), new NXClickListener() {

			@Override
			public void onSwallowClick(View v) {
				// getPasswordText gives this view's e-mail field.
				onContinue(checkView.getPasswordText().trim());
			}
		});
		checkView.setOnCloseButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				cancel();
			}
		});
		return checkView;
	}

	private void onContinue(final String emailId) {
		// The progress dialog also blocks back, in NPEmailDialogBase, until the reply comes.
		showProgressDialog();
		NXToyRequestPostman.getInstance().postRequest(new NXToyGetEmailUserInfoRequest(emailId), new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				// A failed lookup keeps this screen open and shows the server's text under the
				// field.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					checkView.setErrorMessage(result.errorText);
				} else if (NXStringUtil.isNotNull(((NXToyEmailUserInfoResult) result).npsn)) {
					// A non-null npsn means the address already has an account, so the password
					// dialog follows. A success without npsn leads to sign-up instead.
					showNext(emailId, true);
				} else {
					showNext(emailId, false);
				}
			}
		});
	}

	/** The password dialog for a known address, the sign-up dialog for a new one. */
	private void showNext(final String emailId, boolean known) {
		// The activity and session are read now, because the listener below runs after this dialog
		// has been dismissed.
		final Activity activity = getActivity();
		final String session = getArguments().getString(KEY_SESSION);
		NPEmailListener listener = new NPEmailListener() {

			@Override
			public void onComplete(int resultCode, String resultMessage, Bundle resultData) {
				// Back from the password or sign-up dialog: a new entry dialog is built with the
				// same address and session. The caller's listener is handed over so the chain
				// still ends at it.
				if (resultCode == 90204) {
					NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(activity, emailId, session);
					dialog.setResultListener(resultListener);
					dialog.showDialog(activity, TAG);
				} else if (resultListener != null) {
					// Results other than back are passed on unchanged, including the close code
					// and a completed sign-in or sign-up.
					resultListener.onComplete(resultCode, resultMessage, resultData);
				}
			}
		};
		if (known) {
			NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(activity, emailId, session);
			dialog.setResultListener(listener);
			dialog.showDialog(activity, NPEmailLoginDialog.TAG);
		} else {
			NPEmailSignUpDialog dialog = NPEmailSignUpDialog.newInstance(activity, emailId);
			dialog.setResultListener(listener);
			dialog.showDialog(activity, NPEmailSignUpDialog.TAG);
		}
		// This screen closes as soon as the next one is shown, so only one e-mail dialog is
		// visible at a time.
		dismiss();
	}
}

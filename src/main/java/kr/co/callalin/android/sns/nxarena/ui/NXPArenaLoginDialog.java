/*
 * Shows an account ID and password login form, hashes the password with SHA-512 and posts a
 * sign-in request, then acts on the server's error code. Depending on the code, it ends with one
 * result callback, shows inline field errors, or opens follow-up dialogs for a verification code,
 * a password reset or reactivation. The session arrives as JSON in the dialog arguments and, on
 * success, is filled with the returned tokens and sent back in the result bundle. The last account
 * ID that signed in successfully is kept in private shared preferences and used to prefill the
 * form. A progress dialog stays up during each request or child dialog, and while it shows, back
 * and close do nothing.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendEmailForUnprotectNUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaLoginView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Build instances through newInstance so the arguments bundle that getSession reads is always set.
 */
public class NXPArenaLoginDialog extends NPDialogBase {

	/**
	 * The preference file and key hold the last account ID that signed in; createView reads them
	 * and a SUCCESS result writes them.
	 */
	private final static String ARENA_SHARED_PREFERENCE_NAME = "nxarenainfo";
	private final static String ARENA_ACCOUNT_ID_SHARED_KEY = "nxarenaid";

	public static final String TAG = "NXPArenaLoginDialog";

	/**
	 * Argument key for the session JSON that newInstance stores and getSession parses.
	 */
	private final static String KEY_EXTRA_DATA = "extraData";

	/**
	 * Set by createView and set back to null by dismiss.
	 */
	private NXPArenaLoginView loginView;

	/**
	 * Gets exactly one result, because invokeResult clears it after the first call, so a later
	 * cancel or success reports nothing.
	 */
	private NPAuthListener resultListener;

	/**
	 * Puts the toy default theme under "android:theme" and the session JSON under extraData; if
	 * extraData is null, getString with a default returns the default, and getSession then makes
	 * an empty session.
	 */
	public static NXPArenaLoginDialog newInstance(Activity activity, String extraData) {
		NXPArenaLoginDialog dialog = new NXPArenaLoginDialog();

		Bundle bundle = new Bundle();

		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EXTRA_DATA, extraData);

		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View createView() {
		loginView = (NXPArenaLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_login_view, null);

		SharedPreferences prefs = getArenaSharedPreference();
		// Fills the ID from the last successful login, or leaves it empty when there is no context
		// or no stored ID.
		loginView.setIdText(prefs == null ? "" : prefs.getString(ARENA_ACCOUNT_ID_SHARED_KEY, ""));

		loginView.setLoginButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View view) {
				Context context = view.getContext();
				// Network is checked before the password is read, so the password field stays
				// filled when offline.
				if (NXDeviceUtil.isAvailableNetwork(context) == false) {
					NXToastUtil.show(context, getLocalizedString(R.string.npres_check_network), Toast.LENGTH_SHORT);
				} else {
					// The trimmed ID is what gets sent, stored and placed in the session.
					String accountId = loginView.getIdText().trim();

					Editable passwordEditable = loginView.getPasswordTextEditable();
					if (passwordEditable == null) {
						ToyLog.e("EditText is null.");
						return;
					}

					// The characters are copied out and the field is cleared at once, so the plain
					// password does not stay in the view.
					char chars[] = NXCharUtil.getChars(passwordEditable);
					loginView.clearPasswordText();

					// The plain bytes are hashed and then zeroed; from here on only the hashed
					// string goes on, into onLogin and the request.
					byte[] bytes = NXByteUtil.charArrayToBytes(chars);
					String hashedPassword = NXCrypto.sha512(bytes);
					Arrays.fill(bytes, (byte) 0);

					onLogin(accountId, hashedPassword);
				}
			}
		});

		loginView.setCreateAccountButtonListener(new NXClickListener() {

			@Override
			public void onSwallowClick(View v) {
				showSignUpView();
			}
		});

		loginView.setForgotPasswordButtonListener(new NXClickListener() {

			@Override
			public void onSwallowClick(View v) {
				showForgotPasswordView();
			}
		});

		loginView.setCloseButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View view) {
				onBackPressed();
			}
		});

		loginView.setBackButtonListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View view) {
				onBackPressed();
			}
		});

		loginView.setLoginButtonEnabled(false);

		return loginView;
	}

	@Override
	public void onBackPressed() {
		// Does nothing while a request or child dialog holds the progress dialog, so a cancel
		// cannot overtake the pending login result.
		if (isShowingProgressDialog() == false) {

			Bundle bundle = new Bundle();
			// The cancel result is serialized under "toyresult", the same key the login-result
			// path uses.
			NXToyResult result = new NXToyResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel",
					"user cancel");
			bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
			invokeResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel", bundle);
			super.onBackPressed();
		}
	}

	@Override
	public void dismiss() {
		// Clears the ID and password in the view before dropping the reference; a second dismiss
		// skips this block because loginView is then null.
		if (loginView != null) {
			loginView.setIdText("");
			loginView.clearPasswordText();

			loginView = null;
		}

		super.dismiss();
	}

	public void setResultListener(NPAuthListener listener) {
		this.resultListener = listener;
	}

	private NXToySession getSession() {
		// Each call parses a new object, so onLogin holds its own copy in session and changes only
		// that copy.
		String sessionString = getArguments().getString(KEY_EXTRA_DATA, "");

		if (NXStringUtil.isNotNull(sessionString))
			return NXJsonUtil.fromObject(sessionString, NXToySession.class);

		return new NXToySession();
	}

	private void onLogin(String id, String passward) {
		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

		final String uuid = commonPreferenceController.getUUID();
		final String uuid2 = commonPreferenceController.getUUID2();
		final Activity activity = getActivity();

		// Both device UUIDs are required; if either is missing, a toast is shown and nothing is
		// sent, before the progress dialog appears.
		if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
			NXPArenaUtil.showToastMessage(activity, "UUID is null");
			return;
		}

		final NXToySession session = getSession();

		// Sends "0" unless the passed session is a guest session; a guest session with npsn 12345,
		// for example, sends "12345".
		String mSN = "0";
		if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue())
			mSN = String.valueOf(session.getNpsn());

		final String accountId = id;
		final String password = passward;

		showProgressDialog();

		// The password parameter here is the SHA-512 string from the click handler, not the text
		// the user typed.
		NXToySignInRequest request = new NXToySignInRequest(
				mSN, accountId, password.toCharArray(), uuid, uuid2, NXToyLoginType.LoginTypeNXArena.getValue()
				, new NXToySignInRequestOptionalBody(applicationContext, id, null));

		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				Activity activity = getActivity();

				// The cast relies on the postman returning an NXToyLoginResult for a sign-in
				// request.
				NXToyLoginResult loginResult = (NXToyLoginResult) result;

				// Only on SUCCESS does the session get npSN, token, umKey, the NXArena login type
				// and the account ID, and the ID gets stored; the email ID is set only if the ID
				// is a valid email.
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyLoginResult.ResultSet resultSet = loginResult.result;
					session.setNpsn(resultSet.npSN);
					session.setNPToken(resultSet.npToken);
					session.setUMKey(resultSet.umKey);
					session.setType(NXToyLoginType.LoginTypeNXArena.getValue());
					session.setAccountId(accountId);

					if (NXStringUtil.isValidEmail(accountId)) {
						session.setEmailId(accountId);
					}

					SharedPreferences prefs = getArenaSharedPreference();
					if (prefs != null)
						prefs.edit().putString(ARENA_ACCOUNT_ID_SHARED_KEY, accountId).apply();
				}

				// The int code is mapped to the enum, and the switch decides whether the dialog
				// closes, shows errors or opens another step.
				NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
				switch (errorCode) {
					case SUCCESS:
					case USING_NPSN_USER:
					case WITHDRAWAL_PROCESSING_BY_THE_USER:
					// These four codes all end the dialog with a result, but for the three that
					// are not SUCCESS the session keeps the values it came with, apart from the
					// pending auth info added below.
					case USING_NPSN_USER_NEED_RESOLVE: {
						// For withdrawal in progress or NPSN resolution needed, the session also
						// carries the account ID and hashed password as pending auth info, and the
						// caller receives them in "toysession".
						if (errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER ||
								errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE) {
							NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(
									NXToyLoginType.LoginTypeNXArena.getValue(), accountId, password.toCharArray(), accountId
							);

							session.setPendingAuthInfo(authInfo);
						}

						Bundle extra = new Bundle();
						extra.putString("toyresult", NXJsonUtil.toJsonString(result));
						extra.putString("toysession", NXJsonUtil.toJsonString(session));
						// The result goes out before dismiss, because dismiss clears the view; the
						// listener is then null, so nothing is reported again.
						invokeResult(result.errorCode, result.errorText, extra);
						dismiss();
					}
					break;

					// After the verification dialog succeeds, onLogin runs again with the same ID
					// and hashed password, so the flow comes back through this switch.
					case ARENA_AUTH_NEED_ARENA_VERIFICATION:
						showVerificationCodeView(accountId, passward);
						break;

					// Errors are shown on the ID or password field and the dialog stays open for
					// another try; the password field was already emptied when the click was
					// handled.
					case ARENA_AUTH_INVALID_ID_FORMAT:
					case ARENA_AUTH_NOT_AVAILABLE_ID:
						loginView.setIdErrorMessage(result.errorText);
						break;

					case ARENA_AUTH_WRONG_PASSWORD:
						loginView.setPasswordErrorMessage(result.errorText);
						break;

					// The negative button does nothing and leaves the login form open; the
					// positive button opens the change-password dialog in VERIFY_MODE_S.
					case ARENA_AUTH_PASSWORD_RESET_REQUIRED:
						new NXPAlertDialog.Builder(activity)
								.setMessage(getLocalizedString(R.string.npres_auth_arena_password_reset_required_description))
								.setTitle(getLocalizedString(R.string.npres_auth_arena_password_reset_required_title))
								.setNegativeButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_cancel), new NXClickListener() {
									@Override
									protected void onSwallowClick(View view) {

									}
								})
								.setPositiveButton(getLocalizedString(R.string.npres_auth_arena_password_reset_required_reset_password), new NXClickListener() {
									@Override
									public void onSwallowClick(View view) {
										showResetPasswordViewForSModeUser(accountId);
									}
								})
								.create()
								.show();
						break;

					// The reactivate button first posts a verification email request, and the
					// N-mode reset dialog opens only if that request succeeds.
					case ARENA_AUTH_REACTIVATION_REQUIRED:

						new NXPAlertDialog.Builder(activity)
								.setMessage(getLocalizedString(R.string.npres_auth_arena_reactivation_required))
								.setTitle(getLocalizedString(R.string.npres_auth_arena_reactivation_required_title))
								.setNegativeButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_cancel), new NXClickListener() {
									@Override
									protected void onSwallowClick(View view) {

									}
								})
								.setPositiveButton(getLocalizedString(R.string.npres_auth_arena_reactivation_required_reactivate), new NXClickListener() {
									@Override
									public void onSwallowClick(View view) {
										sendVerificationCodeForUnprotectNModeUser(accountId);
									}
								})
								.create()
								.show();

						break;

					// Any other code gets a generic alert with the server's text, and the login
					// form stays open.
					default:
						NXPArenaUtil.showErrorAlert(activity, result.errorText);
						break;
				}
			}
		});
	}

	/**
	 * Strings come from the locale saved in the common preferences, which can differ from the
	 * device locale.
	 */
	private String getLocalizedString(@StringRes int strId) {
		return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), strId);
	}

	private void showSignUpView() {
		// Opens the sign-up page in a web view; no result comes back to this dialog.
		NXPArenaUtil.showWeb(getActivity(), NXPArenaUtil.getSignUpURL());
	}

	private void showForgotPasswordView() {
		// The progress dialog stays up while the child dialog is open, so onBackPressed here does
		// nothing until the listener dismisses it.
		showProgressDialog();

		final Activity activity = getActivity();

		NXPArenaSendCodeDialog dialog = NXPArenaSendCodeDialog.newInstance(activity);

		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String errorMessage, Bundle extra) {
				dismissProgressDialog();
				// The progress dialog is dismissed first, so onBackPressed passes its check and
				// reports a user cancel when the child is closed; a success with extras fills the
				// ID with the returned email.
				if (resultCode == NXPArena.CODE_CLOSE_CLICK)
					onBackPressed();
				else if (resultCode == NXToyErrorCode.SUCCESS.getCode() && extra != null) {
					String emailId = extra.getString("KEY_EMAIL_ID", "");
					loginView.setIdText(emailId);
				}
			}
		});

		dialog.showDialog(activity, "NXPArenaSendCodeDialog");
	}

	/**
	 * Password is the already hashed string, reused as it is if verification succeeds.
	 */
	private void showVerificationCodeView(final String emailId, final String password) {
		showProgressDialog();

		Activity activity = getActivity();

		NXPArenaVerificationCodeDialog dialog = NXPArenaVerificationCodeDialog.newInstance(activity, emailId);
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String errorMessage, Bundle extra) {
				dismissProgressDialog();
				if (resultCode == NXPArena.CODE_CLOSE_CLICK)
					onBackPressed();
				else if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
					onLogin(emailId, password);
				}
			}
		});

		dialog.showDialog(activity, "NXPArenaVerificationCodeDialog");
	}

	private void sendVerificationCodeForUnprotectNModeUser(final String emailId) {
		showProgressDialog();
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		NXPSendEmailForUnprotectNUserRequest request = new NXPSendEmailForUnprotectNUserRequest(emailId, locale);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				// On failure, the alert shows the server's text and the login form stays; only
				// success leads on to the reset dialog.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					Activity activity = getActivity();
					NXPArenaUtil.showErrorAlert(activity, result.errorText);
				} else {
					showResetPasswordViewForNModeUser(emailId);
				}
			}
		});
	}

	private void showResetPasswordViewForNModeUser(final String emailId) {
		showProgressDialog();

		Activity activity = getActivity();

		// VERIFY_MODE_N takes the reactivation path; VERIFY_MODE_S, below, the
		// password-reset-required one.
		NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(activity, NXPArenaUtil.VERIFY_MODE_N, emailId);
		// Only a close is handled; any other result just removes the progress dialog and leaves
		// the login form up.
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String errorMessage, Bundle extra) {
				dismissProgressDialog();
				if (resultCode == NXPArena.CODE_CLOSE_CLICK)
					onBackPressed();
			}
		});

		dialog.showDialog(activity, "NXPArenaResetPasswordDialog");
	}

	private void showResetPasswordViewForSModeUser(final String emailId) {
		showProgressDialog();

		Activity activity = getActivity();

		NXPArenaChangePasswordDialog dialog = NXPArenaChangePasswordDialog.newInstance(activity, NXPArenaUtil.VERIFY_MODE_S, emailId);
		// As with the N-mode dialog, only a close ends this login, reporting a user cancel.
		dialog.setResultListener(new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String errorMessage, Bundle extra) {
				dismissProgressDialog();
				if (resultCode == NXPArena.CODE_CLOSE_CLICK)
					onBackPressed();
			}
		});

		dialog.showDialog(activity, "NXPArenaChangePasswordDialog");
	}

	/**
	 * Clearing the listener after the call makes the first result the only one delivered.
	 */
	private void invokeResult(int resultCode, String errorMessage, Bundle extra) {
		if (resultListener != null) {
			resultListener.onResult(resultCode, errorMessage, extra);
			resultListener = null;
		}
	}

	/**
	 * Returns null without an application context; each caller checks for null before reading or
	 * writing.
	 */
	private SharedPreferences getArenaSharedPreference() {
		return applicationContext != null ? applicationContext.getSharedPreferences(ARENA_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE) : null;
	}
}

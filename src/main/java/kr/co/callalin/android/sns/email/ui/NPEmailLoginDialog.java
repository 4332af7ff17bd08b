/*
 * Shows a password prompt for a given email account, sends an email sign-in request, and reports
 * the outcome through an NPEmailListener. newInstance packs the email and a session JSON string
 * into the arguments, and createView unpacks them and wires the view's listeners. The Done key and
 * the login button both copy the password into a char array, clear the field and post onLogin to
 * the UI thread. onLogin builds the request and, in its callback, updates the shared session and
 * then either finishes the dialog or keeps it open for another try. Reset-password hands off to
 * NPEmailResetPasswordDialog and dismisses this dialog; the login dialog is rebuilt only when that
 * flow reports code 90204.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPEmailLoginDialog extends NPDialogBase {

	public final static String TAG = "NPEmailLoginDialog";

	public final static String KEY_EMAIL_ID = "emailId";
	/**
	 * The session argument is a JSON string, such as the one Gson produces in onResetPassword, and
	 * setSession parses it into an NXToySession.
	 */
	public final static String KEY_SESSION = "session";
	private NPLocalizedStringWrapper  stringWrapper = null;
	private String emailId;

	/**
	 * Set in createView before any login can start, because onLogin dereferences it. A successful
	 * login writes the new npsn, token, key, type and email into it, and it is then serialized
	 * into the result bundle.
	 */
	private NXToySession session = null;
	private NXPEmailLoginView emailLoginView;

	/**
	 * May stay null; every call site checks it before delivering a result.
	 */
	private NPEmailListener resultListener = null;

	/**
	 * Dialog 생성을 위한 팩토리 메소드
	 * 
	 * @param activity
	 * @param emailId
	 * @param session
	 *            login session
	 * @return
	 */
	public static NPEmailLoginDialog newInstance(Activity activity, String emailId, String session) {
		// All inputs go into the arguments bundle rather than fields, so createView reads them
		// back from getArguments().
		NPEmailLoginDialog dialog = new NPEmailLoginDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EMAIL_ID, emailId);
		bundle.putString(KEY_SESSION, session);
		dialog.setArguments(bundle);
		return dialog;
	}
	
    @Override
	public View createView() {
		emailLoginView = (NXPEmailLoginView)View.inflate(applicationContext, R.layout.nxp_email_login_view, null);
		// A null or empty argument gives a fresh, empty session, so session is never null after
		// this line.
		setSession(getArguments().getString(KEY_SESSION));
		emailId = getArguments().getString(KEY_EMAIL_ID);
		stringWrapper = new NPLocalizedStringWrapper(applicationContext);
		emailLoginView.setTitle(stringWrapper.getString(R.string.np_email_login_title));
		emailLoginView.setIdText(emailId);
		// 비밀번호가 있는 경우에만 버튼을 클릭 가능 상태로 전환
		emailLoginView.setLoginButtonEnabled(false);
		emailLoginView.setEditHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
		// 비밀번호 입력 시 오류 메시지를 지우고, 입력 여부에 따라 로그인 버튼 활성화
		emailLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				emailLoginView.setErrorMessage("");
				if (text.length() > 0) {
					emailLoginView.setLoginButtonEnabled(true);
				} else {
					emailLoginView.setLoginButtonEnabled(false);
				}
			}
		});
		// 키보드의 완료버튼 클릭 처리
		emailLoginView.setEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the Done action is handled. It returns true even when the network is down
				// or the field is null, which consumes the key, while other actions return false
				// and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Context context = v.getContext();
					if (!NXDeviceUtil.isAvailableNetwork(context)) {
						NXToastUtil.show(context, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
					} else {
						Editable pwdEditable = emailLoginView.getPasswordTextEditable();

						if (pwdEditable == null) {
							ToyLog.e("EditText is null.");
						} else {
							// The password is copied out and the field is cleared before logging
							// in, so the text does not stay in the view; the array itself is
							// zeroed later in the request callback.
							char[] password = NXCharUtil.getChars(pwdEditable);
							emailLoginView.setPasswordText("");
							onClickLoginButton(emailId, password);
						}
					}
					result = true;
				}
				return result;
			}
		});
		// "비밀번호 다시설정" 버튼 클릭 처리
		emailLoginView.setForgotButton(stringWrapper.getString(R.string.np_btn_reset_password), new NXClickListener() {
			
			@Override
			public void onSwallowClick(View v) {
				// The reset dialog is opened from a posted Runnable, in the same way the login
				// path goes through onClickLoginButton.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onResetPassword(emailId);
					}
				});
			}
		});
		// 로그인 버튼 클릭 처리
		emailLoginView.setLoginButton(stringWrapper.getString(R.string.np_btn_login), new NXClickListener() {
			
			@Override
			public void onSwallowClick(View v) {
				Context context = v.getContext();
				// This repeats the Done-key path step for step, so a change to one click path
				// should be made in the other as well.
				if (!NXDeviceUtil.isAvailableNetwork(context)) {
					NXToastUtil.show(context, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
				} else {
					Editable pwdEditable = emailLoginView.getPasswordTextEditable();
					if (pwdEditable == null) {
						ToyLog.e("EditText is null.");
					} else {
						char[] password = NXCharUtil.getChars(pwdEditable);
						emailLoginView.setPasswordText("");
						onClickLoginButton(emailId, password);
					}
				}
			}
		});
		// 닫기, 백버튼 (다이얼로그 닫기, 백버튼 클릭 처리)
		emailLoginView.setOnCloseButtonClickListener(new NXClickListener() {
			
			@Override
			protected void onSwallowClick(View v) {
				onCloseBtnClick(v);
			}
		});
		emailLoginView.setOnBackButtonClickListener(new NXClickListener() {
			
			@Override
			protected void onSwallowClick(View v) {
				onBackBtnClick(v);
			}
		});
		return emailLoginView;
	}

	public void onBackBtnClick(View v) {
		onBackPressed();
	}

	/**
	 * Reports CODE_USER_CANCEL with a "toyresult" JSON tagged as an email login, then dismisses
	 * whether or not a listener is set.
	 */
	public void onCloseBtnClick(View v) {
		if (resultListener != null) {
			Bundle bundle = new Bundle();
			NXToyResult result = new NXToyResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel", "user cancel");
			result.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
			bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
			resultListener.onComplete(result.errorCode, result.errorText, bundle);
		}
		dismiss();
	}

	@Override
	public void onBackPressed() {
		// While the progress dialog is showing, that is, while a sign-in request is in flight,
		// back is ignored completely: no callback and no dismissal. Otherwise it reports 90204
		// with a null bundle.
		if (!isShowingProgressDialog()) {
			if (resultListener != null) {
				resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
			}
			super.onBackPressed();
		}
	}

	/**
	 * 결과를 전달할 리스너 지정
	 * 
	 * @param listener
	 *            NPEmailListener
	 */
	public void setResultListener(NPEmailListener listener) {
		this.resultListener = listener;
	}

	private void onClickLoginButton(final String emailId, final char[] password) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				onLogin(emailId, password);
			}
		});
	}
	
	private void onLogin(final String emailId, final char[] password) {
		NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
		String uuidPri = pref.getUUID();
		String uuidSec = pref.getUUID2();
		
		// Both stored UUIDs are required. If either is null, a toast is shown and the method
		// returns before the progress dialog appears or any listener is called.
		if (NXStringUtil.isNull(uuidPri) || NXStringUtil.isNull(uuidSec)) {
			showToastMessage("UUID is null");
			return;
		}
		
		// Only a guest session sends its own npsn; every other session type sends "0". For
		// example, a guest session with npsn 42 sends "42", while an email session sends "0".
		String npsn = "0";
		if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
			npsn = String.valueOf(session.getNpsn());
		}
		
		// The progress dialog is shown before posting and is dismissed first thing in the
		// callback; while it is up, onBackPressed does nothing.
		showProgressDialog();

		NXToySignInRequest request = new NXToySignInRequest(
				npsn
				, emailId, password, uuidPri, uuidSec
				, NXToyLoginType.LoginTypeEmail.getValue()
				, new NXToySignInRequestOptionalBody(applicationContext, emailId, null));
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();
				
				// The cast assumes the postman returns an NXToyLoginResult for a sign-in request.
				NXToyLoginResult loginResult = (NXToyLoginResult) result;
				// The session is changed only on success, where its type switches to email login.
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyLoginResult.ResultSet resultSet = loginResult.result;
					// session 설정
					session.setNpsn(resultSet.npSN);
					session.setNPToken(resultSet.npToken);
					session.setUMKey(resultSet.umKey);
					session.setType(NXToyLoginType.LoginTypeEmail.getValue());
					session.setEmailId(emailId);
				}
				
				NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode); 
				// For the two conflict codes, the provider auth info built from the email and
				// password is stored on the session as pending, so it travels inside the
				// serialized "toysession".
				switch (errorCode) {
				case WITHDRAWAL_PROCESSING_BY_THE_USER:
				case USING_NPSN_USER_NEED_RESOLVE:
					NXPProviderAuthenticationInfo conflictInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeEmail.getValue(),  emailId, password, emailId);
					session.setPendingAuthInfo(conflictInfo);
					break;

				default:
					break;
				}
				
				// TOY 로그인 결과를 처리
				Bundle bundle = new Bundle();
				// "toyresult" is added for every code, but only the branches that call the
				// listener deliver the bundle.
				bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
				
				// Wipes the password after its last use in this callback. Anything still holding
				// the same array reference sees the zeroed contents; conflictInfo has its own copy.
				Arrays.fill(password,  '\0');
				
				
				// SUCCESS and the two conflict codes also add the session and finish the dialog.
				// USING_NPSN_USER finishes without a session. An invalid password, a ban, or any
				// other code keeps the dialog open so the user can retry.
				switch (errorCode) {
				case WITHDRAWAL_PROCESSING_BY_THE_USER:
				case USING_NPSN_USER_NEED_RESOLVE:
				case SUCCESS:
					Gson gson = new Gson();
					// The session is serialized with its type given explicitly, including the
					// fields that were just set above.
					bundle.putString("toysession", gson.toJson(session, NXToySession.class));
					if (resultListener != null) {
						resultListener.onComplete(result.errorCode, result.errorText, bundle);
					}
					dismiss();
					break;
					
				case USING_NPSN_USER:
					if (resultListener != null) {
						resultListener.onComplete(result.errorCode, result.errorText, bundle);
					}
					dismiss();
					break;
				
				case EMAIL_LOGIN_PASSWORD_INVALID:
					// The error text is set on the UI thread, the same way showToastMessage posts
					// its toast.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							emailLoginView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_password_msg));
						}
					});
					break;
				case AUTH_BANNED_USER: {
					// The alert is shown only when the ban-dialog preference is on and the
					// activity is still running; otherwise a toast is shown instead. The message
					// has the form "errorText(errorCode)".
					if (NXToyCommonPreferenceController.getInstance().useBanDialog() && isRunningActivity()) {
						String confirmText = stringWrapper.getString(R.string.confirm);
						String message = result.errorText+"("+result.errorCode+")";
						
						new NXPAlertDialog.Builder(getActivity())
						.setMessage(message)
						.setPositiveButton(confirmText, null)
						.show();
					} else {
						showToastMessage(result.errorText);
					}
					break;
				}
				default:
					showToastMessage(result.errorText);
					break;
				}
			}
		});
	}
	
	/**
	 * 비밀번호 재설정 다이얼로그를 띄운다.
	 * 
	 * @param emailId
	 *            회원이 입력한 email id
	 */
	private void onResetPassword(String emailId) {
		// The session is serialized once here, and the same string is reused to rebuild a login
		// dialog if the reset flow comes back.
		String strSession = new Gson().toJson(session);
		// The activity is captured now because this dialog is dismissed right after the reset
		// dialog is shown, and the listener below runs after that.
		final Activity activity = this.getActivity();
		NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(getActivity(), emailId, strSession);
		dialog.setResultListener(new NPEmailListener() {
			
			@Override
			public void onComplete(int errorCode, String errorMessage, Bundle params) {
				// 90204 is what the reset dialog's back button and the success dialog's go-back
				// button send. It rebuilds a fresh login dialog with the same email, the same
				// session and the same outer listener.
				if (errorCode == 90204) {
					NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(activity, emailId, strSession);
					dialog.setResultListener(resultListener);
					dialog.showDialog(activity, TAG);
				}else{
					// Results without a bundle, such as 90204 from elsewhere or the back path, get
					// a "toyresult" bundle built from the code and message, so the outer listener
					// always receives params.
					if(params == null){
						NXToyResult result = new NXToyResult(errorCode, errorMessage, errorMessage, NXToyLoginType.LoginTypeEmail.getValue());
						params = new Bundle();
						params.putString("toyresult", NXJsonUtil.toJsonString(result));   
					}
					
					if (resultListener != null) {
						resultListener.onComplete(errorCode, errorMessage, params);
					}
				}
			}
		});
		dialog.showDialog(activity, NPEmailResetPasswordDialog.TAG);
		// This instance is dismissed after handing off and is not reused; a return from the reset
		// flow creates a new login dialog.
		dismiss();
	}

    private void showToastMessage(final String msg) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG);
            }
        });
    }

	/**
	 * A null or empty string yields an empty NXToySession; anything else is parsed with
	 * NXJsonUtil.
	 */
	private void setSession(String session) {
		if (NXStringUtil.isNotNull(session)) {
			this.session = NXJsonUtil.fromObject(session, NXToySession.class);
		} else {
			this.session = new NXToySession();
		}
	}
}

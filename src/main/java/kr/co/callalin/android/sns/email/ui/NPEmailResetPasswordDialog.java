/*
 * Shows the email that will receive a password-reset mail and posts the reset request for it. On
 * success it replaces itself with NPEmailResetPasswordSuccessDialog, passing on the same email,
 * session and listener. On failure it shows the server's error text and stays open. Close reports
 * CODE_USER_CANCEL with a bundle, and back reports 90204 with a null bundle unless a request is in
 * flight.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyRequestResetPasswordNPAARequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 비밀번호 초기화 다이얼로그
 *
 */
public class NPEmailResetPasswordDialog extends NPDialogBase {
    public final static String TAG = "NPEmailResetPasswordDialog";
    public final static String KEY_EMAIL_ID = "emailId";
    public final static String KEY_SESSION = "session";

	private NPLocalizedStringWrapper stringWrapper;
	private NPEmailListener resultListener = null;
	private String emailId;
	/**
	 * The session is kept here only to be serialized again for the success dialog.
	 */
	private NXToySession session;

	/**
	 * 비밀번호 초기화를 위한 Mail을 발송하기 전의 Dialog 생성
	 * 
	 * @param activity
	 * 
	 * @param emailId
	 * @param session
	 *            login session
	 */
	public static NPEmailResetPasswordDialog newInstance(Activity activity, String emailId, String session) {
		NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EMAIL_ID, emailId);
		bundle.putString(KEY_SESSION, session);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View createView() {
		NXPEmailLoginResetPasswordView resetView = (NXPEmailLoginResetPasswordView)View.inflate(
		        applicationContext, R.layout.nxp_email_login_reset_passwd_view, null);
		
		// A null or empty argument gives an empty session, so moveToSuccessPage always has one to
		// serialize.
		setSession(getArguments().getString(KEY_SESSION));

        emailId = getArguments().getString(KEY_EMAIL_ID);
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        resetView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        // 이메일 아이디가 없는 경우에는 버튼을 클릭 불가능 상태로 전환
        resetView.setResetPasswordButtonEnabled(false);
        // The button is enabled only when an email argument is present; with none, the email field
        // stays unset and the button stays disabled.
        if (NXStringUtil.isNotNull(emailId)) {
            resetView.setEmail(emailId);
            resetView.setResetPasswordButtonEnabled(true);
        }
        // "비밀번호 초기화" 버튼 클릭 처리
        resetView.setResetPasswordButton(stringWrapper.getString(R.string.np_btn_reset_password), new NXClickListener() {
            
            @Override
            public void onSwallowClick(View v) {
                onResetPassword();
            }
        });
        // 닫기, 뒤로가기 버튼 클릭 처리 (대화창 닫기, 뒤로가기)
        resetView.setOnCloseButtonClickListener(new NXClickListener() {
            
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        
        resetView.setOnBackButtonClickListener(new NXClickListener() {
            
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });
        
        return resetView;
	}

	public void onBackBtnClick(View v) {
		onBackPressed();
	}

	/**
	 * Reports CODE_USER_CANCEL with a "toyresult" tagged as an email login, then dismisses even
	 * when no listener is set.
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
        // Back is ignored while the reset request is running, which is while progressDialog is
        // showing.
        if (progressDialog.isShowing() == false) {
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

	/* 비밀번호 초기화 요청을 서버에 보낸다 */
	private void onResetPassword() {
		// The progress dialog is dismissed first thing in the callback, before the result is
		// checked.
		progressDialog.show();
		NXToyRequestResetPasswordNPAARequest request = new NXToyRequestResetPasswordNPAARequest(emailId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				progressDialog.dismiss();
				
				// Only success moves on. Any other code shows the server's errorText and keeps
				// this dialog open, so the user can press reset again.
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					moveToSuccessPage(emailId);
				} else {
					showToastMessage(result.errorText);
				}
			}
		});
	}

	/**
	 * 메일 전송 완료후 패스워드 초기화 완료 Dialog
	 * @param emailId
	 */
	private void moveToSuccessPage(String emailId) {
		// When the dialog is no longer attached, it returns without showing the success dialog and
		// without dismissing.
		if (getActivity() == null) {
			return;
		}
		// The session is turned back into a JSON string because the success dialog stores it only
		// as a string.
		String session = new Gson().toJson(this.session, NXToySession.class);
		NPEmailResetPasswordSuccessDialog dialog = NPEmailResetPasswordSuccessDialog.newInstance(getActivity(), emailId, session);
		// The listener is passed on unchanged, so the success dialog's results reach whoever this
		// dialog reports to, such as the wrapper the login dialog installs.
		dialog.setResultListener(resultListener);
		dialog.showDialog(this.getActivity(), NPEmailResetPasswordSuccessDialog.TAG);
		dismiss();
	}

	private void showToastMessage(final String msg) {
	    // The toast is dropped when there is no activity to post to.
	    final Activity activity = getActivity();
	    if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG);
                }
            });
        }
	}
    
    private void setSession(String session) {
        if (NXStringUtil.isNotNull(session)) {
            this.session = NXJsonUtil.fromObject(session, NXToySession.class);
        } else {
            this.session = new NXToySession();
        }
    }

}

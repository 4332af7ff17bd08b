/*
 * Confirms that the reset mail was sent, shows the email in the sub-message, and offers a way
 * back. The email and session are kept as argument strings only so that back can rebuild
 * NPEmailResetPasswordDialog. Go-back reports 90204 with a null bundle, close reports
 * CODE_USER_CANCEL with a bundle, and the back button reopens the reset dialog without reporting
 * anything.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordSuccessView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 비밀번호 초기화 메일 발송 완료 Dialog
 * 
 *
 */
public class NPEmailResetPasswordSuccessDialog extends NPDialogBase {
    public final static String TAG = "NPEmailResetPasswordSuccessDialog";
    public final static String KEY_EMAIL_ID = "emailId";
    public final static String KEY_SESSION = "session";

	private NPEmailListener resultListener = null;
	private String emailId;
	/**
	 * This is the raw JSON string from the arguments; it is never parsed here and is only passed
	 * back to the reset dialog.
	 */
	private String session;

	/**
	 * 비밀번호 초기화 Mail 발송 완료 Dialog 생성
	 * 
	 * @param emailId
	 * @param session
	 *            login session
	 */
	public static NPEmailResetPasswordSuccessDialog newInstance(Activity activity, String emailId, String session) {
		NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_EMAIL_ID, emailId);
		bundle.putString(KEY_SESSION, session);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View createView() {
		NXPEmailLoginResetPasswordSuccessView successView = (NXPEmailLoginResetPasswordSuccessView)View.inflate(
		        applicationContext, R.layout.nxp_email_login_reset_passwd_success_view, null);
		
        emailId = getArguments().getString(KEY_EMAIL_ID);
        session = getArguments().getString(KEY_SESSION);

        NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        successView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));

        // 메시지 설정
        successView.setMainMessage(stringWrapper.getString(R.string.np_email_reset_success_msg));
        // The localized sub-message template gets emailId as its only format argument.
        successView.setSubMessage(String.format(stringWrapper.getString(R.string.np_email_reset_success_sub_msg),
                emailId));

        // "돌아가기" 버튼 클릭 처리
        successView.setGoBackButton(stringWrapper.getString(R.string.np_btn_go_back), new NXClickListener() {
            
            @Override
            public void onSwallowClick(View v) {
                // When the listener is the wrapper installed by the login dialog, 90204 makes it
                // rebuild the login dialog. The message is empty and the bundle is null.
                if (resultListener != null) {
                    resultListener.onComplete(90204, "", null);
                }
                dismiss();
            }
        });
        // 닫기, 뒤로가기 버튼 클릭 처리 (대화창 닫기, 뒤로가기)
        successView.setOnCloseButtonClickListener(new NXClickListener() {
            
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });

        successView.setOnBackButtonClickListener(new NXClickListener() {
            
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });
        
        return successView;
	}

	public void onBackBtnClick(View v) {
		onBackPressed();
	}

	public void onCloseBtnClick(View v) {
		// Reports CODE_USER_CANCEL with a "toyresult" tagged as an email login, then dismisses
		// whether or not a listener is set.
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
		// Back sends no result. It rebuilds the reset dialog from the stored email and session
		// string, hands it the same listener and dismisses this dialog.
		NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(getActivity(), emailId, session);
		dialog.setResultListener(resultListener);
		dialog.showDialog(this.getActivity(), NPEmailResetPasswordSuccessDialog.TAG);
		dismiss();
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
}

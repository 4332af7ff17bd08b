/*
 * Builds the second step of a password reset screen: a six-digit code field with a resend button
 * on its right, a new-password field, a confirmation field, and reset, cancel, close and back
 * controls. initView looks up each child by id and fills hints and labels with strings localized
 * for the locale read once from the shared preference controller. It also hooks a text listener on
 * all three fields that wipes that field's error and calls disableButtonIfCharSequenceIsZero. That
 * method enables the reset button only while all three fields hold enough text. Callers wire click
 * listeners, read the entered values and push error messages back through the public setters.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaResetPasswordView extends NXPRelativeLayout{
	/**
	 * Upper bound for the verification code, applied as a LengthFilter;
	 * disableButtonIfCharSequenceIsZero requires a length above 5, so a code counts as complete
	 * only at exactly this length.
	 */
	private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;
	
	private TextView titleTextView;
	private Button resetButton;
	private TextView orCancelTextView;
	
	/**
	 * Code field whose right-side button is the resend control wired by setResendButtonListener.
	 */
	private NXRightClickableEditTextView codeInputEditView;
	private NXInputEditView passwordInputEditView;
	private NXInputEditView confirmPasswordInputEditView;

	public NXPArenaResetPasswordView(Context context) {
		super(context);
	}

	public NXPArenaResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaResetPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView() {
		// The locale is read once here, so every label set below stays in the language current
		// when initView ran.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		
		// The title is kept in a field but given no text here; setTitle fills it later.
		titleTextView = (TextView)findViewById(R.id.nexon_arena_reset_password_title);
		
		TextView mainMessageTextView = (TextView)findViewById(R.id.nexon_arena_reset_password_main_message);
		if(mainMessageTextView != null) {
			mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_verify_description));
		}		
		
		codeInputEditView = (NXRightClickableEditTextView)findViewById(R.id.nexon_arena_reset_password_code_edit_text);			
		if(codeInputEditView != null) {
			// A one-element filter array capping input at 6 characters; LengthFilter trims longer
			// pastes to fit.
			InputFilter[] inputFilters = new InputFilter[1];			
			inputFilters[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);
			
			codeInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_code_hint));			
			codeInputEditView.setFocus();
			// The numeric input type asks for a digit keyboard; the IME flags request an
			// ASCII-capable keyboard, no full-screen extract editor in landscape, and a Done
			// action key.
			codeInputEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			codeInputEditView.setFilter(inputFilters);
			codeInputEditView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
					// Clearing the error first makes a shown error vanish as soon as the user
					// edits the code; the button state is then recomputed from all three fields,
					// not just this one.
					codeInputEditView.setErrorMessage("");
					disableButtonIfCharSequenceIsZero();
				}				
			});			
			codeInputEditView.setRightButtonText(NXLocalizedString.getText(getContext(),
					NXToyCommonPreferenceController.getInstance().getLocale(),
					R.string.npres_auth_arena_reset_password_resend));			
		}
		
		passwordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_reset_password_password_edit_text);
		if(passwordInputEditView != null) {
			passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInputEditView.setTransformationMethod();
			passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
			passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					passwordInputEditView.setErrorMessage(""); // 에러메시지 지우기.
					disableButtonIfCharSequenceIsZero();
				}
			});
		}		
		
		confirmPasswordInputEditView = (NXInputEditView)findViewById(R.id.nexon_arena_reset_password_confirm_edit_text);
		if(confirmPasswordInputEditView != null) {
			confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
			confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPasswordInputEditView.setTransformationMethod();
			confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_confirm_hint));
			confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					confirmPasswordInputEditView.setErrorMessage("");
					disableButtonIfCharSequenceIsZero();
				}
			});
		}
		
		// The reset button gets its label here but its enabled state is left alone; it changes
		// only on a field's text change or through setResetPasswordButtonEnabled.
		resetButton = (Button)findViewById(R.id.nexon_arena_reset_password_reset);
		if(resetButton != null) {
			resetButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify));
		}		
		
		orCancelTextView = (TextView)findViewById(R.id.nexon_arena_reset_password_cancel);
		if(orCancelTextView != null) {
			orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
		}
	}
	
	/**
	 * Close and back buttons are looked up by id on each call rather than cached, and the listener
	 * is dropped when the layout lacks them.
	 */
	public void setCloseButtonListener(NXClickListener listener) {
		ImageButton closeButton = (ImageButton)findViewById(R.id.closeBtn);
		if(closeButton != null) {
			closeButton.setOnClickListener(listener);
		}
	}
	
	public void setBackButtonListener(NXClickListener listener) {
		ImageButton backButton = (ImageButton)findViewById(R.id.backBtn);
		if(backButton != null) {
			backButton.setOnClickListener(listener);
		}
	}	
	
	public void setResetPasswordButtonListener(NXClickListener listener) {
		if(resetButton != null) {
			resetButton.setOnClickListener(listener);
		}
	}
	
	public void setResendButtonListener(NXClickListener listener) {
		if(codeInputEditView != null) {
			codeInputEditView.setRightButtonListener(listener);
		}
	}
	
	public void setCancelButtonListener(NXClickListener listener) {
		if(orCancelTextView != null) {
			orCancelTextView.setOnClickListener(listener);
		}
	}
	
	public void setTitle(String title) {
		if(titleTextView != null) {
			titleTextView.setText(title);
		}
	}
	
	/**
	 * Returns null when the password field is missing, unlike getCodeText, which falls back to an
	 * empty string.
	 */
	public Editable getPasswordTextEditable() {
		return (passwordInputEditView == null) ? null : passwordInputEditView.getTextEditable();
	}
	
	public Editable getConfirmPasswordTextEditable() {
		return (confirmPasswordInputEditView == null) ? null : confirmPasswordInputEditView.getTextEditable();
	}
	
	/**
	 * Falls back to an empty string when the field is absent, so callers can check its length
	 * without a null test.
	 */
	public String getCodeText() {
		return (codeInputEditView == null) ? "" : codeInputEditView.getText();
	}
	
	public void clearCode() {
		if(codeInputEditView != null) {
			codeInputEditView.setText("");
		}
	}	
	
	public void setVerificationCodeErrorMessage(String errorMessage) {
		if(codeInputEditView != null) {
			codeInputEditView.setErrorMessage(errorMessage);
		}
	}
	
	public void setConfirmPasswordErrorMessage(String errorMessage) {
		if(confirmPasswordInputEditView != null) {
			confirmPasswordInputEditView.setErrorMessage(errorMessage);
		}
	}
	
	public void setPasswordErrorMessage(String errorMessage) {
		if(passwordInputEditView != null) {
			passwordInputEditView.setErrorMessage(errorMessage);
		}
	}
	
	public void clearPasswordText() {
		if(passwordInputEditView != null) {
			passwordInputEditView.setText("");
		}
	}
	
	public void clearConfirmPasswordText() {
		if(confirmPasswordInputEditView != null) {
			confirmPasswordInputEditView.setText("");
		}
	}
	
	public void setResetPasswordButtonEnabled(boolean enabled) {
		if(resetButton != null) {
			resetButton.setEnabled(enabled);
		}
	}
	
	/**
	 * There is no null check here, so the password field must have been found by initView before
	 * this is called; the same holds for getConfirmPasswordLength.
	 */
	public int getPasswordLength(){
		return passwordInputEditView.getTextLength();
	}
	
	
	public int getConfirmPasswordLength(){
		return confirmPasswordInputEditView.getTextLength();
	}
	

	/**
	 * Enables the reset button only when the code has at least 6 characters and both password
	 * fields are non-empty; any missing field forces it off. Example: with code "12345" and both
	 * passwords typed, the code length is 5, not above 5, so the button stays disabled; a sixth
	 * digit enables it.
	 */
	private void disableButtonIfCharSequenceIsZero() {
		if(resetButton != null) {
			if(codeInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
				resetButton.setEnabled(false);
				return;
			}
			
			if(codeInputEditView.getTextLength() > 5 && passwordInputEditView.getTextLength() > 0 && confirmPasswordInputEditView.getTextLength() > 0) {
				resetButton.setEnabled(true);
			}else {
				resetButton.setEnabled(false);
			}
		}
		
	}
}

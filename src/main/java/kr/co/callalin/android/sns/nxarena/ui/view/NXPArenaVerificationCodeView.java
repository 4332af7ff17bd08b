/*
 * Builds the code-entry step: a six-digit numeric field with a resend button, a separate message
 * area for errors, and verify, cancel, close and back controls. initView labels everything from
 * localized strings and attaches a text listener to the code field. On each edit the listener
 * clears the message area, enables verify only at six digits, and hides the soft keyboard once the
 * sixth digit arrives. Callers wire the click listeners, read the code with
 * getVerificationCodeText and show failures with setCodeErrorMessage.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaVerificationCodeView extends NXPRelativeLayout{	
	/**
	 * Same 6-character cap as the reset view; the checks for a length above 5 below depend on it.
	 */
	private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;
	private NXRightClickableEditTextView codeInputTextView;
	private Button verifyButton;
	private TextView orCancelTextView;
	/**
	 * Errors go to this standalone text view rather than onto the input field, unlike the reset
	 * view.
	 */
	private TextView errorMessageTextView;
	
	public NXPArenaVerificationCodeView(Context context) {
		super(context);
	}

	public NXPArenaVerificationCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaVerificationCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView() {
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		TextView titleTextView = (TextView)findViewById(R.id.nexon_arena_verify_code_title);
		if(titleTextView != null) {
			titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_verify_title));
		}
		
		TextView mainMessageTextView = (TextView)findViewById(R.id.nexon_arena_verify_code_main_message);
		if(mainMessageTextView != null) {
			mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_verify_description));
		}
		
		codeInputTextView = (NXRightClickableEditTextView)findViewById(R.id.nexon_arena_verify_code_code_edit_text);			
		if(codeInputTextView != null) {
			InputFilter[] inputFilters = new InputFilter[1];			
			// LengthFilter trims input beyond 6 characters, so text.length() never exceeds 6 and
			// the tests for above 5 mean exactly six.
			inputFilters[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);
			
			codeInputTextView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_code_hint));
			codeInputTextView.setFocus();
			codeInputTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			codeInputTextView.setFilter(inputFilters);
			codeInputTextView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
					// Clears the message area on every edit, so an error from a failed verify
					// disappears as soon as the user changes the code.
					setCodeErrorMessage("");
					disableButtonIfCharSequenceIsZero(text);

					// hide the keyboard once the full code has been entered
					if(text.length() > 5)
					{
						// Uses the outer view's context and window token; the null and instanceof
						// checks skip hiding when no input method service is returned.
						Context context = NXPArenaVerificationCodeView.this.getContext();
						if(context != null)
						{
							Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
							if(service != null && service instanceof InputMethodManager)
							{
								((InputMethodManager)service).hideSoftInputFromWindow(NXPArenaVerificationCodeView.this.getWindowToken(), 0);
							}
						}
					}
				}
			});
			codeInputTextView.setRightButtonText(NXLocalizedString.getText(getContext(),
					NXToyCommonPreferenceController.getInstance().getLocale(),
					R.string.npres_auth_arena_reset_password_resend));
		}

		// The message area is looked up but given no text; it stays as the layout left it until
		// setCodeErrorMessage is called.
		errorMessageTextView = (TextView)findViewById(R.id.tvMessageArea);
		verifyButton = (Button)findViewById(R.id.nexon_arena_verify_code_verify);
		if(verifyButton != null) {
			verifyButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_verify));
		}
		
		orCancelTextView = (TextView)findViewById(R.id.nexon_arena_verify_code_cancel);
		if(orCancelTextView != null) {
			orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
		}
	}
	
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
	
	public void setCancelButtonListener(NXClickListener listener) {
		if(orCancelTextView != null) {
			orCancelTextView.setOnClickListener(listener);
		}
	}

	public void setVerifyCodeButtonListener(NXClickListener listener) {
		if(verifyButton != null) {
			verifyButton.setOnClickListener(listener);
		}
	}
	
	public void setResendButtonListener(NXClickListener listener) {
		if(codeInputTextView != null) {
			codeInputTextView.setRightButtonListener(listener);
		}
	}
	
	/**
	 * Falls back to an empty string when the field is missing, so callers can check its length
	 * without a null test.
	 */
	public String getVerificationCodeText() {
		return (codeInputTextView == null) ? "" : codeInputTextView.getText();
	}
	
	public void clearCode() {
		if(codeInputTextView != null) {
			codeInputTextView.setText("");
		}
	}	
	
	public void setCodeErrorMessage(String errorMessage) {
		if(errorMessageTextView != null) {
			errorMessageTextView.setText(errorMessage);
		}
	}
	
	/**
	 * The next edit overrides whatever is set here, since the text listener recomputes the state
	 * from the code length.
	 */
	public void setVerifyButtonEnabled(boolean enabled) {
		if(verifyButton != null) {
			verifyButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Example: after typing "12345" the length is 5, not above 5, so verify stays disabled; the
	 * sixth digit makes it 6 and enables it.
	 */
	private void disableButtonIfCharSequenceIsZero(CharSequence sequence) {
		if(verifyButton != null) {
			// 6자리 숫자 
			if(sequence.length() > 5) {
				verifyButton.setEnabled(true);
			}else {
				verifyButton.setEnabled(false);
			}
		}
	}
}

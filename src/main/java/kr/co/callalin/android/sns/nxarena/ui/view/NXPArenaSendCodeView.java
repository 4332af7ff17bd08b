/*
 * Builds the first step of the reset flow: an e-mail field, a send-code button, and cancel, close
 * and back controls, all labelled from localized strings for the stored locale. Typing in the
 * field clears its error and enables the send button only while the text is non-empty. Callers
 * read the id with getIdText and report failures through setIdErrorMessage.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaSendCodeView extends NXPRelativeLayout{
	private NXInputEditView idInputTextView;
	private Button sendCodeButton;
	private TextView orCancelTextView;
	
	public NXPArenaSendCodeView(Context context) {
		super(context);
	}

	public NXPArenaSendCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPArenaSendCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initView() {
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		
		TextView titleTextView = (TextView)findViewById(R.id.nexon_arena_send_code_title);
		if(titleTextView != null) {
			titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_title));
		}
		
		TextView mainMessageTextView = (TextView)findViewById(R.id.nexon_arena_send_code_main_message);
		if(mainMessageTextView != null) {
			mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_description));
		}
		
		idInputTextView = (NXInputEditView)findViewById(R.id.nexon_arena_send_code_id_edit_text);
		if(idInputTextView != null) {
			// The IME flags request an ASCII-capable keyboard, no full-screen extract editor and a
			// Done key, while the e-mail variation hints the keyboard layout.
			idInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			idInputTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			idInputTextView.setFocus();
			idInputTextView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
			idInputTextView.setListener(new NXInputEditView.NPTextChangedListener() {
				@Override
				public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
					// Any shown error is cleared on each edit before the button state is
					// recomputed from the new text.
					setIdErrorMessage("");
					disableButtonIfCharSequenceIsZero(text);
				}
			});
		}
		
		sendCodeButton = (Button)findViewById(R.id.nexon_arena_send_code_send_code);
		if(sendCodeButton != null) {
			sendCodeButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_reset_password_send_code));
		}		
		
		orCancelTextView = (TextView)findViewById(R.id.nexon_arena_send_code_cancel_message);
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
	
	public void setSendCodeButtonListener(NXClickListener listener) {
		if(sendCodeButton != null) {
			sendCodeButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Returns null when the field is absent, unlike the code getters in the sibling views, which
	 * return an empty string.
	 */
	public String getIdText() {
		return (idInputTextView == null) ? null : idInputTextView.getText();
	}
	
	public void setIdErrorMessage(String errorMessage) {
		if(idInputTextView != null) {
			idInputTextView.setErrorMessage(errorMessage);
		}
	}
	
	
	/**
	 * The next edit overrides whatever is set here, since the text listener recomputes the state
	 * from the field's length.
	 */
	public void setSendVerificationCodeButtonEnabled(boolean enabled) {
		if(sendCodeButton != null) {
			sendCodeButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Enables the send button for any non-empty text and disables it when the field is emptied; no
	 * format check is made, so a single character such as "a" is enough.
	 */
	private void disableButtonIfCharSequenceIsZero(CharSequence sequence) {
		if(sendCodeButton != null) {
			if(sequence.length() > 0) {
				sendCodeButton.setEnabled(true);
			}else {
				sendCodeButton.setEnabled(false);
			}
		}
	}
}

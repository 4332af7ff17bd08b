/*
 * Builds an account sign-up form. initView sets the localized title, description and button text,
 * configures an email-style id field and a password field, and keeps references to both inputs,
 * the create button and an agreement text view. Both inputs share one rule: after any edit the
 * field's error is cleared and disableButtonIfCharSequenceIsZero enables the create button only
 * while both fields hold text. Callers supply the agreement text as a Spannable and attach
 * listeners for create, back and close. Each setter does nothing when its view is missing.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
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

public class NXPArenaCreateAccountView extends NXPRelativeLayout {

    /**
     * These stay null until initView finds the matching views, and the setters below check for
     * that before touching them.
     */
    private NXInputEditView idInputEditView;
    private NXInputEditView passwordInputEditView;
    private Button createAccountButton;
    private TextView agreementMessageTextView;

    public NXPArenaCreateAccountView(Context context) {
        super(context);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Read once, so every label keeps the locale stored at initialization.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_create_account_title);
        if(titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
        }

        TextView mainMessageTextView = (TextView) findViewById(R.id.nexon_arena_create_account_main_message);
        if(mainMessageTextView != null) {
            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account_description));
        }

        idInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_create_account_id_input_edit_view);
        if(idInputEditView != null) {
            // Uses the same keyboard options as the password field below: ASCII-only keys, no
            // fullscreen extract editor and a Done action.
            idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            idInputEditView.setFocus();
            idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
            idInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    idInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_create_account_password_input_edit_view);
        if(passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Goes through the public setter, which also null-checks, and then recomputes
                    // the create button state from both fields.
                    setPasswordInputErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // The button's enabled state is not set here. It changes only through the text listeners
        // or setCreateAccountButtonEnabled.
        createAccountButton = (Button) findViewById(R.id.nexon_arena_create_account_create);
        if(createAccountButton != null) {
            createAccountButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create));
        }

        // Only the reference is stored. This view gets its text later from
        // setAgreementMessageSpannable.
        agreementMessageTextView = (TextView) findViewById(R.id.nexon_arena_create_account_agreement_message);
    }

    /**
     * Returns null rather than an empty string when the id field is missing, so callers must check
     * the result before using it.
     */
    public String getIdText() {
        if(idInputEditView == null) return null;
        return idInputEditView.getText();
    }

    public void setIdText(String idText) {
        if(idInputEditView != null) {
            idInputEditView.setText(idText);
        }
    }

    public void setIdErrorMessage(String message) {
        if(idInputEditView != null) {
            idInputEditView.setErrorMessage(message);
        }
    }

    public void clearPasswordText() {
        if(passwordInputEditView != null) {
            passwordInputEditView.clearText();
        }
    }

    public void setPasswordInputErrorMessage(String message) {
        if(passwordInputEditView != null) {
            passwordInputEditView.setErrorMessage(message);
        }
    }

    /**
     * LinkMovementMethod makes clickable spans in the text respond to taps. Without it, links in
     * the agreement message would show but do nothing.
     */
    public void setAgreementMessageSpannable(Spannable spannable) {
        if(agreementMessageTextView != null) {
            agreementMessageTextView.setText(spannable);
            agreementMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lets the caller set the state directly. The next edit in either field recomputes it and may
     * undo it.
     */
    public void setCreateAccountButtonEnabled(boolean enable) {
        if(createAccountButton != null) {
            createAccountButton.setEnabled(enable);
        }
    }

    public void setCreateButtonListener(NXClickListener clickListener) {
        if(createAccountButton != null) {
            createAccountButton.setOnClickListener(clickListener);
        }
    }

    public void setBackButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.backBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setCloseButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) return null;
        return passwordInputEditView.getTextEditable();
    }

    /**
     * Reads the field with no null check, so it must only run after initView has found the
     * password field.
     */
    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    /**
     * Both fields must hold at least one character. An id of length 5 with an empty password
     * disables the button, while lengths 5 and 8 enable it. A missing button makes this a no-op,
     * and a missing field forces the button off.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(createAccountButton != null) {
            if(idInputEditView == null || passwordInputEditView == null) {
                createAccountButton.setEnabled(false);
                return;
            }

            if(idInputEditView.getTextLength() <= 0 || passwordInputEditView.getTextLength() <= 0) {
                createAccountButton.setEnabled(false);
                return;
            }

            createAccountButton.setEnabled(true);
        }
    }
}

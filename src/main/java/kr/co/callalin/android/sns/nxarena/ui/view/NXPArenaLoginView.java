/*
 * Builds a sign-in form. initView hides the back button, configures an email-style id field and a
 * password field, sets localized texts for the forgot-password and create-account controls and the
 * login button, and stores the found views in fields. An edit in either field clears that field's
 * error through the public error setters and then runs disableButtonIfCharSequenceIsZero, which
 * enables login only while both fields hold text. The remaining methods let a caller read and
 * reset the inputs, show errors and attach click listeners. Each does nothing when its view is
 * missing.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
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

public class NXPArenaLoginView extends NXPRelativeLayout {

    private NXInputEditView idInputEditView;
    private NXInputEditView passwordInputEditView;
    private TextView forgotPasswordButtonTextView;
    private TextView createAccountButtonTextView;
    private Button loginButton;

    public NXPArenaLoginView(Context context) {
        super(context);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Read once, so all labels below keep the locale stored when the view is initialized.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            // INVISIBLE hides the back button but keeps its space in the layout, unlike GONE, so
            // the views around it do not shift.
            backButton.setVisibility(View.INVISIBLE);
        }

        idInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_login_id_input_edit_view);
        if(idInputEditView != null) {
            // The action value and the two flags occupy separate bits, so together they request
            // ASCII-only keys, no fullscreen extract editor and a Done action key.
            idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            idInputEditView.setFocus();
            idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
            idInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Routed through setIdErrorMessage so its null check applies. The button state
                    // is then recomputed from both fields.
                    setIdErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_login_password_input_edit_view);
        if(passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setPasswordErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // The forgot-password and create-account controls are plain TextViews used as buttons.
        // They respond to taps only through the listeners set below.
        forgotPasswordButtonTextView = (TextView) findViewById(R.id.nexon_arena_login_reset_password_button);
        if(forgotPasswordButtonTextView != null) {
            forgotPasswordButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_forgot_password));
        }

        createAccountButtonTextView = (TextView) findViewById(R.id.nexon_arena_login_create_account_button);
        if(createAccountButtonTextView != null) {
            createAccountButtonTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
        }

        // The login button's enabled state is not set here. It changes only through the text
        // listeners or setLoginButtonEnabled.
        loginButton = (Button) findViewById(R.id.nexon_arena_login_button);
        if(loginButton != null) {
            loginButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_login));
        }
    }

    /**
     * Returns an empty string rather than null when the id field is missing, unlike the
     * create-account view, so callers can use the result directly.
     */
    public String getIdText() {
        if(idInputEditView == null) return "";
        return idInputEditView.getText();
    }

    public void setIdText(String idText) {
        if(idInputEditView != null) {
            idInputEditView.setText(idText);
        }
    }

    public void setIdErrorMessage(String errorMessage) {
        if(idInputEditView != null) {
            idInputEditView.setErrorMessage(errorMessage);
        }
    }

    /**
     * Returns the live Editable, or null if the password field was not found.
     */
    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) {
            return null;
        }

        return passwordInputEditView.getTextEditable();
    }

    public void setPasswordErrorMessage(String errorMessage) {
        if(passwordInputEditView != null) {
            passwordInputEditView.setErrorMessage(errorMessage);
        }
    }

    public void clearPasswordText() {
        if(passwordInputEditView != null) {
            passwordInputEditView.clearText();
        }
    }

    /**
     * Lets the caller set the state directly. The next edit in either field recomputes it and may
     * undo it.
     */
    public void setLoginButtonEnabled(boolean enable) {
        if(loginButton != null) {
            loginButton.setEnabled(enable);
        }
    }

    public void setLoginButtonListener(NXClickListener clickListener) {
        if(loginButton != null) {
            loginButton.setOnClickListener(clickListener);
        }
    }

    public void setCreateAccountButtonListener(NXClickListener clickListener) {
        if(createAccountButtonTextView != null) {
            createAccountButtonTextView.setOnClickListener(clickListener);
        }
    }

    public void setForgotPasswordButtonListener(NXClickListener clickListener) {
        if(forgotPasswordButtonTextView != null) {
            forgotPasswordButtonTextView.setOnClickListener(clickListener);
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

    /**
     * Returns 0 when the field is missing, which matches how the button logic treats an empty
     * field.
     */
    public int getPasswordLength() {
        if(passwordInputEditView == null) return 0;
        return passwordInputEditView.getTextLength();
    }

    /**
     * Login is enabled only when the button and both fields exist and each field has at least one
     * character. An id of length 12 with a password of length 0 disables it, while 12 and 6 enable
     * it. A missing button makes this a no-op.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(loginButton != null) {
            if(idInputEditView == null || passwordInputEditView == null) {
                loginButton.setEnabled(false);
                return;
            }

            if(idInputEditView.getTextLength() <= 0 || passwordInputEditView.getTextLength() <= 0) {
                loginButton.setEnabled(false);
                return;
            }

            loginButton.setEnabled(true);
        }
    }
}

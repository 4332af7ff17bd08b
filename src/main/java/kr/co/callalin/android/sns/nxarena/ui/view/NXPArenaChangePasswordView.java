/*
 * Builds a change-password form from an inflated layout. initView looks up a title, three password
 * fields (current, new and confirm), a submit button and a cancel text, sets their localized texts
 * and keyboard options, and keeps the found views in fields. The public setters only pass
 * listeners, error messages, text clearing and enabled state on to those views, so the screen's
 * logic stays with whoever owns this view. Each field's text-change listener clears that field's
 * error and calls disableButtonIfCharSequenceIsZero, which enables the submit button only while
 * all three fields hold text. Each setter skips its work when its view was not found.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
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

public class NXPArenaChangePasswordView extends NXPRelativeLayout {

    /**
     * The three input fields stay null until initView finds them. Every method except the length
     * getters checks for null first, so a layout without one of these views turns the matching
     * calls into silent no-ops.
     */
    private NXInputEditView currentPasswordInputEditView;
    private NXInputEditView passwordInputEditView;
    private NXInputEditView confirmPasswordInputEditView;
    private Button resetButton;
    private TextView orCancelTextView;

    public NXPArenaChangePasswordView(Context context) {
        super(context);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The locale is read once here, so every label set below uses the language stored at this
        // moment. A later locale change does not relabel an existing view.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_change_password_title);
        if(titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_change_password_title));
        }

        currentPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_current_password_edit_text);
        if(currentPasswordInputEditView != null) {
            // The IME action value sits in the low action bits and the two flags sit in higher
            // bits. OR-ing them asks the keyboard for ASCII-only input, no fullscreen extract
            // editor in landscape, and a Done action key.
            currentPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            currentPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            currentPasswordInputEditView.setTransformationMethod();
            currentPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_current_password_hint));
            currentPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing clears any error left from a failed attempt. The button state is then
                    // recomputed from all three fields, not just this one.
                    currentPasswordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_password_edit_text);
        if(passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify_new_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    passwordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_confirm_password_edit_text);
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

        // The button's enabled state is not set here. It changes only through the text listeners
        // or setResetPasswordButtonEnabled.
        resetButton = (Button) findViewById(R.id.nexon_arena_change_password_reset);
        if(resetButton != null) {
            resetButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_verify));
        }

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_change_password_cancel);
        if(orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_cancel));
        }
    }

    /**
     * The button is looked up on each call instead of being cached in a field. The close and back
     * ids are the same ones the other views in this package use.
     */
    public void setCloseButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setBackButtonListener(NXClickListener clickListener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.backBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setResetPasswordButtonListener(NXClickListener clickListener) {
        if(resetButton != null) {
            resetButton.setOnClickListener(clickListener);
        }
    }

    public void setCancelButtonListener(NXClickListener clickListener) {
        if(orCancelTextView != null) {
            orCancelTextView.setOnClickListener(clickListener);
        }
    }

    /**
     * Returns the live Editable, or null when the field is missing, so callers must null-check
     * before reading the text.
     */
    public Editable getCurrentPasswordTextEditable() {
        if (currentPasswordInputEditView == null) return null;
        return currentPasswordInputEditView.getTextEditable();
    }

    public Editable getPasswordTextEditable() {
        if(passwordInputEditView == null) return null;
        return passwordInputEditView.getTextEditable();
    }

    public Editable getConfirmPasswordTextViewTextEditable() {
        if(confirmPasswordInputEditView == null) return null;
        return confirmPasswordInputEditView.getTextEditable();
    }

    public void setCurrentPasswordErrorMessage(String errorMessage) {
        if(currentPasswordInputEditView != null) {
            currentPasswordInputEditView.setErrorMessage(errorMessage);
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

    public void clearCurrentPasswordText() {
        if(currentPasswordInputEditView != null) {
            currentPasswordInputEditView.setText("");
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

    /**
     * Lets the caller set the state directly. The next edit in any of the three fields recomputes
     * it through disableButtonIfCharSequenceIsZero and may undo it.
     */
    public void setResetPasswordButtonEnabled(boolean enable) {
        if(resetButton != null) {
            resetButton.setEnabled(enable);
        }
    }

    /**
     * These length getters dereference the fields directly, so they may only be called after
     * initView has found all three inputs.
     */
    public int getCurrentPasswordLength() {
        return currentPasswordInputEditView.getTextLength();
    }

    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    public int getConfirmPasswordLength() {
        return confirmPasswordInputEditView.getTextLength();
    }

    /**
     * Enables the button only when the button and all three fields exist and each field holds at
     * least one character. For example, lengths 4, 0 and 6 leave it disabled, while 4, 8 and 8
     * enable it.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if(resetButton != null) {
            // A missing field can never be filled, so the button is forced off rather than left in
            // its previous state.
            if(currentPasswordInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
                resetButton.setEnabled(false);
                return;
            }

            if(currentPasswordInputEditView.getTextLength() <= 0 || passwordInputEditView.getTextLength() <= 0 || confirmPasswordInputEditView.getTextLength() <= 0) {
                resetButton.setEnabled(false);
                return;
            }

            resetButton.setEnabled(true);
        }
    }
}

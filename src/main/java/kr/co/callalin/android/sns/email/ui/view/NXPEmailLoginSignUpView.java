/*
 * Builds a password-creation screen: the email is shown read-only, the password is typed into an
 * input, and there is a sign-up button and a clickable terms text. initView caches the views by id
 * and configures the password input. The remaining methods route text, hints, errors and listeners
 * to the matching view. The input-related methods all act on the password input, and
 * getPasswordText is the only way to read it back. Each accessor checks its view for null first,
 * so it is a no-op, or returns an empty string, when the view is missing or initView has not run.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginSignUpView extends NXPRelativeLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private View topContainer;
    private View midContainer;
    private TextView descriptionText;
    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button signUpButton;
    private TextView termsPolicyTextView;

    public NXPEmailLoginSignUpView(Context context) {
        super(context);
    }

    public NXPEmailLoginSignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The password input is configured without a null check, so the layout must provide
     * etPasswordInput or this throws. The other lookups may return null safely because every
     * accessor checks them.
     */
    @Override
    protected void initView() {
        titleTextView =(TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        descriptionText = (TextView) findViewById(R.id.desc_text);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        // Three bit flags joined with OR: a Done action on the enter key, no full-screen extract
        // editor, and a request for an ASCII-capable keyboard.
        passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_FORCE_ASCII);
        // Requests the password text variation for the input. The following call is made with no
        // argument, so how it transforms the shown text is decided inside NXInputEditView.
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();

        signUpButton = (Button) findViewById(R.id.btSignUp);
        termsPolicyTextView = (TextView) findViewById(R.id.tvTermsPolicy);
    }

    public void  setOnCloseButtonClickListener(View.OnClickListener clickListener){
        if(closeButton != null){
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void  setOnBackButtonClickListener(View.OnClickListener clickListener){
        if(backButton != null){
            backButton.setOnClickListener(clickListener);
        }
    }

    public void setTitle(String title){
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    public void setDescriptionText(String text){
        if(descriptionText != null){
            descriptionText.setText(text);
        }
    }

    /**
     * Unlike the email-entry screen, the email here goes into a TextView, so the user sees it but
     * cannot edit it on this screen.
     */
    public void setIdText(String emailId){
        if(emailIDTextView != null){
            emailIDTextView.setText(emailId);
        }
    }

    /**
     * Returns the typed password, or an empty string when the input was not found.
     */
    public String getPasswordText(){
        return passwordInputEditText != null ? passwordInputEditText.getText() : "";
    }

    /**
     * Errors attach to the password input, the only editable field on this screen.
     */
    public void setErrorMessage(String message){
        if(passwordInputEditText != null){
            passwordInputEditText.setErrorMessage(message);
        }
    }

    public void setEditHint(String text){
        if(passwordInputEditText != null){
            passwordInputEditText.setHint(text);
        }
    }

    /**
     * The text-changed listener is forwarded to the password input. It runs in addition to, not
     * instead of, the editor-action listener.
     */
    public void  setEditListener(NXInputEditView.NPTextChangedListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setListener(listener);
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setEditorActionListener(listener);
        }
    }

    /**
     * Label and click handler are set together and skipped as a pair when btSignUp is missing.
     */
    public void setSignUpButton(String buttonName, View.OnClickListener clickListener){
        if(signUpButton != null){
            signUpButton.setText(buttonName);
            signUpButton.setOnClickListener(clickListener);
        }
    }

    /**
     * tvTermsPolicy is a TextView made clickable by attaching the listener. The text passed as
     * buttonName becomes its displayed text.
     */
    public void setTermsPolicyTextView(String buttonName, View.OnClickListener clickListener){
        if(termsPolicyTextView != null){
            termsPolicyTextView.setText(buttonName);
            termsPolicyTextView.setOnClickListener(clickListener);
        }
    }

    /**
     * Changes only the enabled state. The listener from setSignUpButton is kept.
     */
    public void setSignUpButtonEnabled(boolean enabled){
        if(signUpButton != null){
            signUpButton.setEnabled(enabled);
        }
    }
}

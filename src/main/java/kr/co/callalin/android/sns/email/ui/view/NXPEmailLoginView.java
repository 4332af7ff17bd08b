/*
 * Builds the password login screen: the email is shown read-only, the password is typed into an
 * input, and there is a login button, a clickable forgot text, and close and back buttons.
 * initView caches the views by id and configures the password input. The caller then drives the
 * screen through setters and reads the password back. Each accessor checks its view for null
 * first. When a view is absent or initView has not run, setters do nothing and the two getters
 * return an empty string or null.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.Editable;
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

public class NXPEmailLoginView extends NXPRelativeLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button loginButton;
    private TextView forgotButton;

    public NXPEmailLoginView(Context context) {
        super(context);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Configures the password input without a null check, so the layout must contain
     * etPasswordInput or this throws.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        passwordInputEditText = (NXInputEditView)findViewById(R.id.etPasswordInput);
        // Bit flags joined with OR into one IME option: a Done action on the enter key, no
        // full-screen extract editor, and a request for an ASCII-capable keyboard.
        passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_FORCE_ASCII);
        // Requests the password text variation. The no-argument call after it leaves the display
        // transformation to NXInputEditView.
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();

        loginButton = (Button) findViewById(R.id.btLogin);
        forgotButton = (TextView) findViewById(R.id.forgot_btn);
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

    /**
     * Shows the email in a TextView, so it is displayed but not editable here.
     */
    public void setIdText(String emailId){
        if(emailIDTextView != null){
            emailIDTextView.setText(emailId);
        }
    }

    /**
     * Replaces the whole input content. Passing an empty string clears the field.
     */
    public void setPasswordText(String password){
        if(passwordInputEditText != null){
            passwordInputEditText.setText(password);
        }
    }

    /**
     * Falls back to an empty string when the input is missing.
     */
    public String getPasswordText(){
        return passwordInputEditText != null ? passwordInputEditText.getText() : "";
    }

    /**
     * Unlike getPasswordText, this falls back to null rather than an empty string, so callers must
     * check for null before using the Editable.
     */
    public Editable getPasswordTextEditable(){
        return passwordInputEditText != null ? passwordInputEditText.getTextEditable() : null;
    }

    /**
     * The error is shown on the password input, the only editable field on this screen.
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
     * Forwards the text-changed listener to the password input. It is kept apart from the
     * editor-action listener, which handles the Done key instead.
     */
    public void  setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener){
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
     * Label and listener are applied together and skipped together when btLogin is missing.
     */
    public void setLoginButton(String buttonName, View.OnClickListener clickListener){
        if(loginButton != null){
            loginButton.setText(buttonName);
            loginButton.setOnClickListener(clickListener);
        }
    }

    /**
     * forgot_btn is a TextView that becomes clickable once a listener is attached. buttonName
     * becomes its displayed text.
     */
    public void setForgotButton(String buttonName, View.OnClickListener clickListener){
        if(forgotButton != null){
            forgotButton.setText(buttonName);
            forgotButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Affects only whether the login button accepts clicks. Its label and listener stay as set.
     */
    public void setLoginButtonEnabled(boolean enabled){
        if(loginButton != null){
            loginButton.setEnabled(enabled);
        }
    }
}

/*
 * Presents an email address read-only next to a reset-password button, with a title and close and
 * back buttons. initView caches the views by id. The setters supply the text, the click handlers
 * and the button's enabled state. getEmail reads the address back from the shown text, so the
 * displayed value is the one place it is stored. Every accessor checks its view for null first and
 * becomes a no-op, or returns an empty string, when the view is absent.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginResetPasswordView extends NXPRelativeLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailTextView;
    private Button resetPasswordButton;

    public NXPEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up views only. No input is configured, because the email here is shown in a plain
     * TextView rather than edited.
     */
    @Override
    protected void initView() {
        titleTextView =(TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        emailTextView = (TextView) findViewById(R.id.tvEmail);
        resetPasswordButton = (Button) findViewById(R.id.btResetPasswd);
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
     * Takes a CharSequence rather than a String, so styled text with spans can be passed straight
     * to the TextView.
     */
    public void setEmail(CharSequence email){
        if(emailTextView != null){
            emailTextView.setText(email);
        }
    }

    /**
     * Reads back exactly what setEmail displayed, so a click handler can use the shown address
     * without a separate field. Returns an empty string if tvEmail was not found.
     */
    public CharSequence getEmail(){
        return emailTextView != null ? emailTextView.getText() : "";
    }

    /**
     * Sets label and listener together. Both are skipped when btResetPasswd is missing.
     */
    public void setResetPasswordButton(String buttonName, View.OnClickListener clickListener){
        if(resetPasswordButton != null){
            resetPasswordButton.setText(buttonName);
            resetPasswordButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Separate from setResetPasswordButton, so the button can be disabled without touching its
     * label or handler.
     */
    public void setResetPasswordButtonEnabled(boolean enabled){
        if(resetPasswordButton != null){
            resetPasswordButton.setEnabled(enabled);
        }
    }
}

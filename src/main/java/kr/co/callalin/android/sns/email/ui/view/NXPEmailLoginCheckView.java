/*
 * Builds the email-entry screen as a layout-backed view: initView looks up the title, close and
 * back buttons, the email input and the continue button by id, then configures the input for email
 * typing. The public setters and the getter are how a caller fills in text and attaches listeners.
 * This view keeps no state beyond the cached view references. Every setter and getter checks its
 * target for null first. A call made before initView has run, or against a layout without that id,
 * does nothing or returns an empty string instead of throwing.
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

public class NXPEmailLoginCheckView extends NXPRelativeLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private View topContainer;
    private View midContainer;
    private NXInputEditView emailIdInputEditText;
    private Button continueButton;

    public NXPEmailLoginCheckView(Context context) {
        super(context);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Caches each child by its layout id. Unlike the setters, this method uses the email input
     * without a null check, so the layout must contain etEmailInput or it throws a
     * NullPointerException here.
     */
    @Override
    protected void initView() {
        titleTextView =(TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        emailIdInputEditText = (NXInputEditView)findViewById(R.id.etEmailInput);
        // The IME values are bit flags joined with OR into one option: a Done action on the enter
        // key, no full-screen extract editor, and a request for an ASCII-capable keyboard.
        emailIdInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_FORCE_ASCII);
        // Requests the email-address text variation, which Android keyboards use to offer an
        // email-friendly layout.
        emailIdInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailIdInputEditText.setFocus();

        continueButton = (Button) findViewById(R.id.btContinue);
    }

    /**
     * INVISIBLE rather than GONE: the back button stops showing but still takes up its space, so
     * surrounding views keep their positions.
     */
    public void setBackButtonInvisible(){
        if(backButton != null){
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void  setOnCloseButtonClickListener(View.OnClickListener clickListener){
        if(closeButton != null){
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setTitle(String title){
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    public void setIdText(String text){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setText(text);
        }
    }

    /**
     * Returns the email input's current text, or an empty string when the input was not found.
     */
    public String getPasswordText(){
        return emailIdInputEditText != null ? emailIdInputEditText.getText() : "";
    }

    /**
     * The error is shown on the email input itself, since that is the only editable field here.
     */
    public void setErrorMessage(String message){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setErrorMessage(message);
        }
    }

    public void setEditHint(String text){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setHint(text);
        }
    }

    public void  setEditListener(NXInputEditView.NPTextChangedListener listener){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setListener(listener);
        }
    }

    /**
     * An OnEditorActionListener is how Android reports the IME_ACTION_DONE option set in initView,
     * so this is where a Done key press reaches the caller.
     */
    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        if(emailIdInputEditText != null){
            emailIdInputEditText.setEditorActionListener(listener);
        }
    }

    /**
     * Label and click handler are set together. If btContinue was not found, both are skipped.
     */
    public void setContinueButton(String buttonName, View.OnClickListener clickListener){
        if(continueButton != null){
            continueButton.setText(buttonName);
            continueButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Only toggles the enabled state. The click handler from setContinueButton stays attached
     * either way.
     */
    public void setContinueButtonEnabled(boolean enabled){
        if(continueButton != null){
            continueButton.setEnabled(enabled);
        }
    }
}

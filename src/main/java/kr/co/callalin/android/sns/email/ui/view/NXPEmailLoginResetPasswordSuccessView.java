/*
 * Shows a message screen with a title, a main message, a second message and a go-back button, plus
 * close and back buttons in the header. initView caches these views by id. The setters then supply
 * all text and click handlers, because nothing is configured during lookup. Every setter checks
 * its view for null first. Calls made before initView runs, or against a layout missing an id, are
 * silently ignored.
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

public class NXPEmailLoginResetPasswordSuccessView extends NXPRelativeLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView mainMessageTextView;
    private TextView messageAreaTextView;
    private Button goBackButton;

    public NXPEmailLoginResetPasswordSuccessView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordSuccessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only looks the views up. None is given text or listeners here, so a screen shown without
     * calling the setters keeps whatever the layout defines.
     */
    @Override
    protected void initView() {
        titleTextView =(TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        mainMessageTextView = (TextView) findViewById(R.id.tvMainMessage);
        messageAreaTextView = (TextView) findViewById(R.id.tvMessageArea);
        goBackButton = (Button) findViewById(R.id.btGoBack);
    }

    public void  setOnCloseButtonClickListener(View.OnClickListener clickListener){
        if(closeButton != null){
            closeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Replaces any earlier listener on the back button. Passing null leaves the button without a
     * handler.
     */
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
     * Fills tvMainMessage. setSubMessage fills the separate tvMessageArea view, so the two
     * messages can be set independently.
     */
    public void setMainMessage(String message){
        if(mainMessageTextView != null){
            mainMessageTextView.setText(message);
        }
    }

    public void setSubMessage(String message){
        if(messageAreaTextView != null){
            messageAreaTextView.setText(message);
        }
    }

    /**
     * Text and listener are applied as a pair, and both are dropped when btGoBack is missing from
     * the layout.
     */
    public void setGoBackButton(String buttonName, View.OnClickListener clickListener){
        if(goBackButton != null){
            goBackButton.setText(buttonName);
            goBackButton.setOnClickListener(clickListener);
        }
    }
}

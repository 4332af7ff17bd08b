/*
 * Shows a titled screen with one message text, which the caller sets through setMessage, plus back
 * and close buttons. initView finds the message view and, through one dispatcher, routes back
 * clicks to the listener from setOnClickListener and close clicks to the one from
 * setCloseButtonClickListener.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuMessageView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    private TextView message;

    /**
     * No other control is wired here, so buttonClickListener receives only back-button clicks.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if(view.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(view);
            }else {
                buttonClickListener.onClick(view);
            }
        }
    };

    public NXPAccountMenuMessageView(Context context) {
        super(context);
    }

    public NXPAccountMenuMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title = (TextView)findViewById(R.id.title);
        if(title != null) title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        // Kept in a field because setMessage writes into it after initialization.
        message = (TextView)findViewById(R.id.account_menu_message_text_btn_desc);

        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setOnClickListener(onSwallowClickListener);
        }
        View closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * If this is called before initView has found the view, or the layout lacks it, the text is
     * dropped rather than stored for later.
     */
    public void setMessage(String message) {
        if(this.message != null) {
            this.message.setText(message);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButtonClickListener = listener;
    }
}

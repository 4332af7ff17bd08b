/*
 * Shows the screen for linking another device: a send-code button and a receive-code button, each
 * with a localized label and description. initView sets every text from the locale manager and
 * attaches one click dispatcher to both buttons and to the back and close buttons. The dispatcher
 * sends close clicks to the listener from setCloseButtonClickListener and all other clicks, back
 * included, to the one from setOnClickListener, so callers tell those buttons apart by view id.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuLinkView extends NXPLinearLayout implements NXPAccountMenuOnClickListener{
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    private Button sendDeviceButton;
    private Button receiveDeviceButton;

    /**
     * Both listeners are read at click time, so they may be set after initView but must be set
     * before the first click on any wired control.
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

    public NXPAccountMenuLinkView(Context context) {
        super(context);
    }

    public NXPAccountMenuLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills every label once and wires all four controls. Each lookup is null-checked, so a layout
     * without one of these ids skips that control instead of failing.
     */
    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title = (TextView)findViewById(R.id.title);
        if(title != null) title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        TextView linkOtherDeviceCodeDesc = (TextView) findViewById(R.id.account_menu_select_link_other_device_code_desc);
        if(linkOtherDeviceCodeDesc != null) linkOtherDeviceCodeDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_desc));

        TextView recieveCodeLinkOtherDeviceDesc = (TextView) findViewById(R.id.account_menu_select_receive_code_link_other_device_desc);
        if(recieveCodeLinkOtherDeviceDesc != null) recieveCodeLinkOtherDeviceDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device_desc));

        sendDeviceButton = (Button) findViewById(R.id.account_menu_select_link_other_device_code_btn);
        if(sendDeviceButton != null) {
            sendDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device));
            sendDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        receiveDeviceButton = (Button)findViewById(R.id.account_menu_select_receive_code_link_other_device_btn);
        if(receiveDeviceButton != null) {
            receiveDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device));
            receiveDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        // Unlike the initial screen, back stays visible here and is routed to buttonClickListener.
        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setOnClickListener(onSwallowClickListener);
        }


        View closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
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

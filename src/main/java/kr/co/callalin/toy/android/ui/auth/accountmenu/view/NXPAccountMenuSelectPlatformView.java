/*
 * Shows the screen where the user picks the other device's platform: an Android button and an iOS
 * button under the add-device title and a select-platform description. initView sets every label
 * from the locale manager and attaches one dispatcher to both platform buttons and to back and
 * close. Close clicks reach the listener from setCloseButtonClickListener, and every other click
 * reaches the one from setOnClickListener, which must tell Android, iOS and back apart by view id.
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

public class NXPAccountMenuSelectPlatformView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    /**
     * Both listeners are read at click time, so they may be set after initView but must be set
     * before the first click.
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

    public NXPAccountMenuSelectPlatformView(Context context) {
        super(context);
    }

    public NXPAccountMenuSelectPlatformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Uses the Context overload of getInstance, while the other account-menu views call the
        // no-argument one.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = (TextView)findViewById(R.id.title);
        if(title != null) title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        // The platform buttons stay local variables because nothing after initView uses them. If
        // an id is missing from the layout, that option is simply left out.
        Button androidButton = (Button)findViewById(R.id.account_menu_select_android_link_other_device_btn);
        if(androidButton != null) {
            androidButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_android));
            androidButton.setOnClickListener(onSwallowClickListener);
        }

        Button iosButton = (Button)findViewById(R.id.account_menu_select_ios_link_other_device_btn);
        if(iosButton != null) {
            iosButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_ios));
            iosButton.setOnClickListener(onSwallowClickListener);
        }

        TextView selectOs = (TextView)findViewById(R.id.account_menu_select_os_link_other_device_desc);
        if(selectOs != null) selectOs.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_desc));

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

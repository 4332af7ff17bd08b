/*
 * Displays a sixteen-character migration code in four space-separated groups of four, under a
 * localized title and description, for entry on another device. initView sets the texts, keeps the
 * code view and wires the back and close buttons. Clicks go through one listener: close-button
 * clicks go to the close listener, and back-button clicks go to the general one.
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

public class NXPAccountMenuGenerateCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;
    private TextView receiveCodeLinkOtherDeviceDescription;
    private TextView receiveCodeLinkOtherDeviceCode;

    public NXPAccountMenuGenerateCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuGenerateCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {

        NXToyLocaleManager localeManager =  NXToyLocaleManager.getInstance(getContext());
        TextView titleTextView = (TextView) findViewById(R.id.title);
        if(null != titleTextView )
            titleTextView.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));

        receiveCodeLinkOtherDeviceDescription = (TextView) findViewById(R.id.account_menu_receive_code_link_other_device_desc);
        if(null != receiveCodeLinkOtherDeviceDescription )
            receiveCodeLinkOtherDeviceDescription.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_code_desc));
        // Kept as a field so setMigrationCode can fill it later; it may be null, which
        // setMigrationCode checks.
        receiveCodeLinkOtherDeviceCode = (TextView) findViewById(R.id.account_menu_receive_code_link_other_device);


        // Back clicks reach buttonClickListener, since only the closeBtn id is routed to the close
        // listener.
        View backBtn =  findViewById(R.id.backBtn);
        if(null != backBtn ){
            backBtn.setOnClickListener(onSwallowClickListener);
        }

        View closeBtn =  findViewById(R.id.closeBtn);
        if(null != closeBtn ){
            closeBtn.setOnClickListener(onSwallowClickListener);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.buttonClickListener = clickListener;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener clickListener) {
        this.closeButtonClickListener = clickListener;
    }

    /**
     * 링크코드를 4자리마다 공백을 두고 설정한다.
     */
    public void setMigrationCode(String migrationCode) {

        // Requires at least sixteen characters: a shorter string makes substring throw
        // StringIndexOutOfBoundsException, and anything past the sixteenth character is dropped.
        // For example, "ABCD1234EFGH5678" becomes "ABCD 1234 EFGH 5678".
        String codeText = migrationCode.substring(0, 4) + " " + migrationCode.substring(4, 8) + " " +
                migrationCode.substring(8, 12) + " " + migrationCode.substring(12, 16);
        if(null != receiveCodeLinkOtherDeviceCode)
            receiveCodeLinkOtherDeviceCode.setText(codeText);
    }

    /**
     * Swallow Click 방지 리스너.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            // Routes clicks by view id: closeBtn goes to closeButtonClickListener, and every other
            // wired view goes to buttonClickListener.
            if( v.getId() == R.id.closeBtn)
                closeButtonClickListener.onClick(v);
            else
                buttonClickListener.onClick(v);
        }
    };

}

/*
 * Builds an account-menu screen with three parts: a localized title and description picked by
 * membership type, a terms and privacy area, and one login button per supported membership type.
 * initView looks up the title image and description views and wires the back and close buttons.
 * The description and button methods depend on that lookup having run first. All clicks, including
 * those on the generated account buttons, go through one listener. Clicks on the close button go
 * to the close listener, and every other click goes to the general listener. Each account button
 * carries its membership type as its tag, so the receiver can tell which one was picked.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsPrivacyPolicyView;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPAccountMenuChangeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private TextView    accountMenuLinkAccountDesc;
    private ImageView loginTitleImageView;

    /**
     * Holds the buttons built from the most recent non-null membership list. The list is cleared
     * on each rebuild, so it never mixes two lists.
     */
    private List<Button> accountButtonList = new ArrayList<Button>();

    /**
     * Receives clicks from the back button and from every account button, because the dispatcher
     * sends everything except the close button here.
     */
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;

    public NXPAccountMenuChangeView(Context context) {
        super(context);
    }

    public NXPAccountMenuChangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {

        loginTitleImageView = (ImageView)findViewById(R.id.account_menu_selector_title_image);
        accountMenuLinkAccountDesc = (TextView)findViewById(R.id.account_menu_link_account_desc);
        View backBtn = findViewById(R.id.backBtn);
        if(null != backBtn){
            // The back button has no id check of its own, so its clicks fall through to
            // buttonClickListener.
            backBtn.setOnClickListener(onSwallowClickListener);
        }

        View closeBtn = findViewById(R.id.closeBtn);
        if(null != closeBtn){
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

    public void setAccountDescription(int membershipTypeCode) {


        // The title is set here rather than in initView, so it appears only once a caller supplies
        // a membership type.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView titleTextView = (TextView) findViewById(R.id.title);
        if (null != titleTextView)
            titleTextView.setText(localeManager.getString(R.string.npres_account_menu_title));

        String linkAccountDesc =  "";
        // Only LoginTypeGuest gets the guest wording; every other code, including
        // LoginTypeGameCenter, gets the common text, so the first and last branches give the same
        // result.
        if(membershipTypeCode == NPAccount.LoginTypeGameCenter){
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }else if(membershipTypeCode == NPAccount.LoginTypeGuest){
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_guest);
        }else {
            linkAccountDesc = localeManager.getString(R.string.npres_account_menu_link_account_common);
        }

        // accountMenuLinkAccountDesc is assigned in initView and is not null-checked here, so the
        // layout must contain that view.
        accountMenuLinkAccountDesc.setText(linkAccountDesc);

    }

    public void setTermsAndPrivacyPolicy(View.OnClickListener onClickListener) {

        NXPTermsPrivacyPolicyView termsPrivacyPolicyView = (NXPTermsPrivacyPolicyView) findViewById(R.id.termsPrivacyPolicyArea);

        // Link and plain text are both set to black before the area is shown, and the caller's
        // listener is passed to the terms view.
        TextView tvTermsAndPrivacyPolicyLink = (TextView)termsPrivacyPolicyView.findViewById(R.id.tvTermsAndPrivacyPolicyLink);
        tvTermsAndPrivacyPolicyLink.setTextColor(Color.BLACK);
        tvTermsAndPrivacyPolicyLink.setLinkTextColor(Color.BLACK);
        termsPrivacyPolicyView.setButtonClickListener(onClickListener);
        termsPrivacyPolicyView.show();

    }

    public void setMembershipList(List<Integer> membershipList) {

        ToyLog.d("setMembershipList :" + membershipList);


        // A null list is only logged and leaves any existing buttons in place; an empty list
        // clears the buttons and adds none.
        if( null == membershipList ){

            ToyLog.d("membershipList is null");
        }else {
            accountButtonList.clear();

            for( int i=0; i<membershipList.size(); i++ ){
                Button button = createAccountButton(membershipList.get(i));
                // Types without a selector drawable yield null and are skipped. For example, the
                // list [1, 2, 3] where type 2 maps to -1 gives two buttons.
                if( null != button)
                    accountButtonList.add(button);
            }
            drawLinear();
        }

    }
    /**
     * Returns null when NPLoginUIUtil.getLoginSelectorResourceId reports -1 for the type, and an
     * inflated, styled button otherwise.
     */
    private Button createAccountButton(int membershipType) {
        Button button = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int drawableId = NPLoginUIUtil.getLoginSelectorResourceId(membershipType);
        if(-1 != drawableId){
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied; the button gets the target layout's default params when added.
            button = ((Button) inflater.inflate(R.layout.nxp_login_select_view_button, null));
            button.setBackgroundResource(drawableId);
            // setBackgroundResource adopts the drawable's padding, so padding is reset afterwards
            // to let the drawable's artwork fill the button.
            button.setPadding(0,0,0,0);
            button.setText(NPLoginUIUtil.getLoginButtonDisplayText(membershipType));
            // The tag is an Integer membership type that click handlers can read back from the
            // view.
            button.setTag(membershipType);
            button.setOnClickListener(this.onSwallowClickListener);

        }
        return button;
    }

    /**
     * 로그인 버튼들을 레이아웃에 추가한다.
     */
    private void drawLinear() {

        // Four or more buttons turn scrolling on; for example, three buttons leave the scroll view
        // as configured in the layout, and four enable it.
        if(accountButtonList.size() >= 4){
            NPScrollView scrollView = (NPScrollView)findViewById(R.id.account_menu_select_scrollview);
            scrollView.setScrollEnabled(true);

        }

        LinearLayout accountLayout = (LinearLayout) findViewById(R.id.account_menu_login_icon);


        // Buttons are appended in the order of the membership list.
        for (int i=0; i<accountButtonList.size(); i++) {

            Button view = accountButtonList.get(i);
            accountLayout.addView(view);

        }


    }

    public void setTitleImageVisibility(int visibility){
        if(null != loginTitleImageView) loginTitleImageView.setVisibility(visibility);
    }
    /**
     * Swallow Click 방지 리스너.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            // Close-button clicks go to closeButtonClickListener; every other view goes to
            // buttonClickListener.
            if( v.getId() == R.id.closeBtn)
                closeButtonClickListener.onClick(v);
            else
                buttonClickListener.onClick(v);
        }
    };
}

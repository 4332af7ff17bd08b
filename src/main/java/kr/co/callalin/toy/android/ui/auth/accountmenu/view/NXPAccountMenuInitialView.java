/*
 * Builds the first account-menu screen for the current login: a title, a description that names
 * the account with part of it in bold, a login-type icon, and one of two button sections. initView
 * finds the icon and description and wires the close button. setLoginType then fills everything
 * else, reading the active session for non-guest logins and a preference flag that chooses between
 * a logout button and a link-account button. Every wired control sends its click to one
 * dispatcher, which passes it on to one of the two listeners the caller sets.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPAccountMenuInitialView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener closeButtonClickListener;
    /**
     * Filled lazily by getLocaleString. getUserNameText reads this field directly, so it relies on
     * an earlier getLocaleString call in setLoginType having set it.
     */
    private NXToyLocaleManager localeManager;

    private TextView accountMenuDescription;
    private ImageView loginTypeIcon;
    private Button linkAccountButton;
    private Button linkOtherDeviceButton;
    private Button logoutButton;
    /**
     * Holds whichever button section the latest setLoginType call chose, the game center one or
     * the other one; linkAccountButton is reassigned the same way to the button inside that
     * section.
     */
    private LinearLayout linearLayout;

    /**
     * Dispatches on view id: only R.id.closeBtn goes to closeButtonClickListener, and back, link,
     * logout and other-device clicks all go to buttonClickListener, which must tell them apart by
     * id. Both listeners are read at click time, so they must be set before any wired control is
     * clicked.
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

    public NXPAccountMenuInitialView(Context context) {
        super(context);
    }

    public NXPAccountMenuInitialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds only the views that setLoginType fills without looking them up again; the title and
     * the button sections are looked up later, inside setLoginType.
     */
    @Override
    protected void initView() {
        loginTypeIcon = (ImageView) findViewById(R.id.account_menu_current_login_type);
        accountMenuDescription = (TextView) findViewById(R.id.account_menu_desc);

        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout while hiding it.
            backButton.setVisibility(View.INVISIBLE);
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

    /**
     * Must run after initView, which finds the icon and description views used here.
     */
    public void setLoginType(final int loginType) {
        TextView title = (TextView) findViewById(R.id.title);
        if(title != null) {
            title.setText(getLocaleString(R.string.npres_account_menu_title));
        }

        if(accountMenuDescription != null) {
            SpannableString description;
            // Guest text is the formatted description, a newline and the guest note. The bold span
            // runs from the first '[' through the first ']', brackets included: in "Hi [Guest]"
            // the indices 3 and 9 give a span over characters 3 to 9. If either bracket is
            // missing, no bold is applied.
            if(loginType == NPAccount.LoginTypeGuest) {
                String text = String.format(getLocaleString(R.string.npres_account_menu_desc),
                        NPLoginUIUtil.getNameFromLoginType(loginType)) + ("\n") + getLocaleString(R.string.npres_account_menu_desc_guset);
                description = createBoldSpannableString(text, text.indexOf("["), text.indexOf("]"));
            } else {
                // Non-guest text comes from the live session: its type, not the loginType
                // argument, picks the message in getUserNameText, and its email is the name
                // inserted and then bolded.
                NXToySession currentSession = NXToySessionManager.getInstance().getSession();

                String emailId = currentSession.getEmailId();

                if(emailId == null) {
                    emailId = "";
                }

                String loginTypeStringFromLocaleManager = getUserNameText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(currentSession.getType()), emailId);

                // If emailId is empty, the end index falls below zero and no bold is applied.
                int index = loginTypeStringFromLocaleManager.indexOf(emailId);

                // The end index is inclusive. For a 5-character email found at index 10, the
                // arguments are 10 and 14. If the email does not occur in the message, index is -1
                // and no bold is applied; this happens when the chosen template takes no name.
                description = createBoldSpannableString(loginTypeStringFromLocaleManager, index, index + emailId.length() - 1);
            }

            accountMenuDescription.setText(description);
        }
        loginTypeIcon.setImageResource(NPLoginUIUtil.loginIconType(loginType));

        // Game center logins show their own section, with buttons labelled change-account and
        // add-device; only the other-device button gets the dispatcher in this branch.
        if(loginType == NPAccount.LoginTypeGameCenter) {
            linearLayout = findViewById(R.id.account_menu_gcid);
            linkAccountButton = findViewById(R.id.account_menu_gcid_link_account_btn);
            linkOtherDeviceButton = findViewById(R.id.account_menu_link_other_device_btn);

            if(linearLayout != null) linearLayout.setVisibility(VISIBLE);
            if(linkAccountButton != null) linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
            if(linkOtherDeviceButton != null) linkOtherDeviceButton.setText(getLocaleString(R.string.npres_account_menu_add_device_btn));

            if(linkOtherDeviceButton != null) {
                linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
            }
        } else {
            linearLayout = this.findViewById(R.id.account_menu_etc);
            linkAccountButton = this.findViewById(R.id.account_menu_etc_link_account_btn);
            logoutButton = this.findViewById(R.id.account_menu_sign_out_btn);

            if(linearLayout != null) linearLayout.setVisibility(VISIBLE);

            // Outside game center, a non-guest login in the GB arena environment gets only the
            // logout button. Every other case gets the link-account button, labelled link for
            // guests and change for the rest.
            boolean isGbArenaEnv = NXToyCommonPreferenceController.getInstance().isAvailableGbArenaEnvironment();

            if(logoutButton != null && isGbArenaEnv && loginType != NPAccount.LoginTypeGuest) {
                logoutButton.setText(getLocaleString(R.string.npres_auth_arena_account_menu_logout_button_text));
                logoutButton.setVisibility(VISIBLE);
                logoutButton.setOnClickListener(onSwallowClickListener);
            } else {
                if(linkAccountButton != null) {
                    if(loginType == NPAccount.LoginTypeGuest) {
                        linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_link_account_btn));
                    } else {
                        linkAccountButton.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
                    }
                    linkAccountButton.setVisibility(VISIBLE);
                    linkAccountButton.setOnClickListener(onSwallowClickListener);
                }
            }
        }
    }

    /**
     * Caches the locale manager singleton on first use, so later lookups reuse it.
     */
    private String getLocaleString(int resourcesId) {
        if(localeManager == null) {
            localeManager = NXToyLocaleManager.getInstance();
        }
        return localeManager.getString(resourcesId);
    }

    /**
     * endIndex is inclusive, hence the +1 for setSpan's exclusive end. No span is set when either
     * index is negative or startIndex is not below endIndex, so a one-character range stays plain.
     */
    private SpannableString createBoldSpannableString(String string, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(string);
        if(startIndex >= 0 && endIndex  >= 0 && startIndex < endIndex)
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Picks a localized template by login type and inserts userName with String.format for every
     * case except guest. The three NX types share one template, and so do both Naver types. Types
     * with no case return the empty string, which leaves the description blank.
     */
    private String getUserNameText(final NXToyLoginType loginType, String userName) {
        String userNameMsg = "";

        switch (loginType) {
            case LoginTypeNXArena:
            case LoginTypeNXCom:
            case LoginTypeNXNet:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), userName);
                break;

            case LoginTypeEmail:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), userName);
                break;

            case LoginTypeFaceBook:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), userName);
                break;

            case LoginTypeTwitter:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), userName);
                break;

            case LoginTypeGoogle:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), userName);
                break;

            case LoginTypeGuest:
                userNameMsg = localeManager.getString(R.string.nplogin_login_text_msg_guest);
                break;

            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), userName);
                break;

            case LoginTypeGameCenter:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), userName);
                break;

            case LoginTypeVKontakte:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_vkontakte), userName);
                break;

            case LoginTypeApple:
                userNameMsg = String.format(localeManager.getString(R.string.nplogin_login_text_msg_apple), userName);
                break;
        }

        return userNameMsg;
    }
}

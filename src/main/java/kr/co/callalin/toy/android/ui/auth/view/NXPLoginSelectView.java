/*
 * Builds a login-choice screen: a title image, title, description, a close button and one inflated
 * button per login index passed to setMembershipList. initView caches the title and description
 * views and wires the close button to a shared click handler. Each login button carries its index
 * as a tag, and that same handler turns the index into a string for the login listener. The text
 * and visibility setters do nothing until initView has filled the fields. setTermsAndPrivacyPolicy
 * hands a link listener to the embedded terms view and makes it show its text.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.support.annotation.NonNull;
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

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPLoginSelectView
        extends NXPRelativeLayout
{
    private ImageView loginTitleImageView;
    private TextView  loginTitleTextView;
    private TextView  loginDescriptionTextView;

    private NXPLoginButtonClickListener loginButtonClickListener;
    private View.OnClickListener        closeButtonClickListener;

    /**
     * One handler serves the close button and every login button, choosing the branch by view id.
     * Each branch does nothing while its listener is unset, so clicks made before the setters are
     * called are dropped.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener()
    {
        @Override
        protected void onSwallowClick(View view)
        {
            int id = view.getId();
            if (id == R.id.login_button)
            {
                if (loginButtonClickListener != null)
                {
                    // createLoginButton set the tag to the Integer login index, so a button for
                    // index 3 reports the string "3".
                    loginButtonClickListener.onClick(String.valueOf(view.getTag()));
                }
            }
            else if (id == R.id.closeBtn)
            {
                if (closeButtonClickListener != null)
                {
                    closeButtonClickListener.onClick(view);
                }
            }
        }
    };


    public NXPLoginSelectView(Context context)
    {
        super(context);
    }


    public NXPLoginSelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initView()
    {
        // These fields stay null until this runs, which is why the public setters check them for
        // null first. Login buttons are not wired here; they get the shared handler when they are
        // created.
        loginTitleImageView = (ImageView) findViewById(R.id.login_title_image);
        loginTitleTextView = (TextView) findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = (TextView) findViewById(R.id.tvMessageArea);

        findViewById(R.id.closeBtn).setOnClickListener(onSwallowClickListener);
    }


    private Button createLoginButton(int loginIdx)
    {
        Button button = null;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A result of -1 means the index has no selector drawable, and then no button is made and
        // null is returned.
        int bgResource = NPLoginUIUtil.getLoginSelectorResourceId(loginIdx);

        if (bgResource != -1)
        {
            // It is inflated with a null root, so the container gives the button default
            // LinearLayout params when it is added.
            button = (Button) inflater.inflate(R.layout.nxp_login_select_view_button, null);

            button.setBackgroundResource(bgResource);
            // setBackgroundResource can replace the padding with the drawable's own padding, so
            // the padding is zeroed after the background is set.
            button.setPadding(0, 0, 0, 0);
            button.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginIdx));
            button.setTag(loginIdx);
            button.setOnClickListener(onSwallowClickListener);
        }

        return button;
    }


    private void drawLinear(List<Button> list)
    {
        // Scrolling is switched on only from five buttons up. With four or fewer, the scroll view
        // keeps whatever state it already had.
        if (list.size() >= 5)
        {
            ((NPScrollView) findViewById(R.id.login_select_scrollview)).setScrollEnabled(true);
        }

        LinearLayout mid = (LinearLayout) findViewById(R.id.midContainer);

        for (int i = 0; i < list.size(); i++)
        {
            Button button = list.get(i);
            // Buttons are appended and the container is never cleared, so every call to
            // setMembershipList adds to the buttons already shown.
            mid.addView(button);
        }
    }


    public void setOnLoginButtonClickListener(@Nullable NXPLoginButtonClickListener loginButtonClickListener)
    {
        this.loginButtonClickListener = loginButtonClickListener;
    }


    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener onCloseButtonClickListener)
    {
        this.closeButtonClickListener = onCloseButtonClickListener;
    }


    public void setTitleText(String titleText)
    {
        if (loginTitleTextView != null)
        {
            loginTitleTextView.setText(titleText);
        }
    }


    public void setTitleTextVisibility(int visibility)
    {
        if (loginTitleTextView != null)
        {
            loginTitleTextView.setVisibility(visibility);
        }
    }


    public void setTitleImageVisibility(int visibility)
    {
        if (loginTitleImageView != null)
        {
            loginTitleImageView.setVisibility(visibility);
        }
    }


    public void setDescriptionText(String descriptionText)
    {
        if (loginDescriptionTextView != null)
        {
            loginDescriptionTextView.setText(descriptionText);
        }
    }


    public void setTermsAndPrivacyPolicy(View.OnClickListener onClickListener)
    {
        // The listener is stored before show builds the link spans, and the spans read it when a
        // link is clicked.
        NXPTermsPrivacyPolicyView view =
                (NXPTermsPrivacyPolicyView) findViewById(R.id.termsPrivacyPolicyArea);
        view.setButtonClickListener(onClickListener);
        view.show();
    }


    public void setMembershipList(List<Integer> membershipList)
    {
        ToyLog.d("setMembershipList :" + membershipList);
        // A null list only logs. An empty list reaches drawLinear with no buttons. Duplicate
        // indexes give duplicate buttons, and indexes without a drawable are skipped.
        if (membershipList == null)
        {
            ToyLog.d("membershipList is null");
        }
        else
        {
            List<Button> buttonList = new ArrayList<>();

            for (int i = 0; i < membershipList.size(); ++i)
            {
                Button button = createLoginButton(membershipList.get(i));
                if (button != null)
                {
                    buttonList.add(button);
                }
            }

            drawLinear(buttonList);
        }
    }


    /**
     * Receives the login index of the tapped button, converted to a string.
     */
    public interface NXPLoginButtonClickListener
    {
        void onClick(@NonNull String loginType);
    }
}

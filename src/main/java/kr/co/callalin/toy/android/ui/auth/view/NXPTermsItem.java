/*
 * Shows one row of a terms list: a title, a checkbox button and a button that opens the terms.
 * initView caches these views, and each setter changes one of them while a parent view drives
 * them. Apart from setTermsItemEnabled, each setter does nothing while its view is missing.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPTermsItem extends NXPLinearLayout
{
    private LinearLayout termsItemLinearLayout;
    private TextView     termsTitleTextView;
    private Button       viewTermsButton;
    private Button       checkBoxButton;

    public NXPTermsItem(Context context)
    {
        super(context);
    }


    public NXPTermsItem(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }


    public NXPTermsItem(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initView()
    {
        // These stay null before initView runs, and the setters guard against that.
        termsItemLinearLayout = (LinearLayout) findViewById(R.id.npterms_item);
        termsTitleTextView = (TextView) findViewById(R.id.npterms_item_title);
        viewTermsButton = (Button) findViewById(R.id.npterms_item_view);
        checkBoxButton = (Button) findViewById(R.id.npterms_item_checkbox);
    }


    public void setOnCheckBoxClickListener(OnClickListener checkBoxClickListener)
    {
        if (checkBoxButton != null)
            checkBoxButton.setOnClickListener(checkBoxClickListener);
    }


    public void setOnTermsViewButtonClickListener(OnClickListener onTermsViewButtonClickListener)
    {
        if (viewTermsButton != null)
        {
            viewTermsButton.setOnClickListener(onTermsViewButtonClickListener);
        }
    }


    public void setTermsTitle(String termsTitle)
    {
        if (termsTitleTextView != null)
        {
            termsTitleTextView.setText(termsTitle);
        }
    }


    public void setCheckBoxBackgroundResource(int checkBoxDrawableResId)
    {
        if (checkBoxButton != null)
        {
            checkBoxButton.setBackgroundResource(checkBoxDrawableResId);
        }
    }


    /**
     * The cast requires npterms_item to sit inside a LinearLayout. The same params object is set
     * again so that the new margin is applied through a fresh layout pass.
     */
    public void setLayoutMarginBottom(int px)
    {
        if (termsItemLinearLayout != null)
        {
            LinearLayout.LayoutParams layoutParams =
                    (LayoutParams) termsItemLinearLayout.getLayoutParams();

            layoutParams.bottomMargin = px;
            termsItemLinearLayout.setLayoutParams(layoutParams);
        }
    }


    public void setTermsItemEnabled(boolean isEnabled)
    {
        // Only the checkbox is disabled, and the view-terms button stays clickable. Unlike the
        // other setters this one uses both fields without a null check, so initView must have run.
        checkBoxButton.setEnabled(isEnabled);
        if (isEnabled)
        {
            termsTitleTextView.setTextColor(
                    NXResourcesUtil.getColorByResId(getContext(), R.color.nxp_color_black_normal));
        }
        else
        {
            // Disabled titles turn gray, and enabled ones use the normal black color resource.
            termsTitleTextView.setTextColor(Color.GRAY);
        }
    }
}

/*
 * Fills the game-rating screen. Each text setter writes into one view found in initView and does
 * nothing when the layout lacks that view. addGrbFieldRating appends a new icon to the rating row
 * on each call. Nothing is ever cleared, so adding the same ratings a second time shows duplicate
 * icons.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Game rating information: a row of rating icons (age first, then contents) and the age rating,
 * service title, company name and company number texts.
 */
public class NXPGameInfoView extends NXPLinearLayout {

    private TextView titleTextView;
    private Button closeButton;
    private LinearLayout ratingIconsLayout;
    private TextView ageRatingTextView;
    private TextView serviceTitleTextView;
    private TextView companyNameTextView;
    private TextView companyNoTextView;

    public NXPGameInfoView(Context context) {
        super(context);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Each lookup gives null when the layout has no such id. setText and the icon method check
        // for that.
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (Button) findViewById(R.id.closeBtn);
        ratingIconsLayout = (LinearLayout) findViewById(R.id.game_info_rating_icons);
        ageRatingTextView = (TextView) findViewById(R.id.game_info_age_rating);
        serviceTitleTextView = (TextView) findViewById(R.id.game_info_service_title);
        companyNameTextView = (TextView) findViewById(R.id.game_info_company_name);
        companyNoTextView = (TextView) findViewById(R.id.game_info_company_no);
    }

    public void setTitle(String title) {
        setText(titleTextView, title);
    }

    /**
     * Appends one rating icon to the row; icons keep the order they were added in.
     */
    public void addGrbFieldRating(int iconResId) {
        if (ratingIconsLayout != null) {
            // Each icon is a plain ImageView added with the row's default layout parameters, so
            // its size comes from the drawable.
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconResId);
            ratingIconsLayout.addView(icon);
        }
    }

    public void setAgeRating(String text) {
        setText(ageRatingTextView, text);
    }

    public void setServiceTitleText(String text) {
        setText(serviceTitleTextView, text);
    }

    public void setCompanyNameText(String text) {
        setText(companyNameTextView, text);
    }

    public void setCompanyNoText(String text) {
        setText(companyNoTextView, text);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    /**
     * The static helper behind every text setter. A null text view is skipped, and a null text is
     * passed to TextView.setText unchanged.
     */
    private static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}

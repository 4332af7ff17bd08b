/*
 * Finds the title, description, yes and no buttons, and the back and close buttons by id in
 * initView. It holds no state of its own: every setter writes straight into a child, and all
 * behavior comes from the listeners the caller passes in. Setters called before initView, or for
 * an id the layout lacks, do nothing.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Parent's consent question of the settlement-fund flow: a description with yes and no buttons,
 * plus back and close in the title bar.
 */
public class NXPSettlementFundConfirmView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private Button yesButton;
    private Button noButton;
    private Button backButton;
    private Button closeButton;

    public NXPSettlementFundConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Any lookup can be null if the layout lacks that id; the matching setter below then
        // quietly does nothing.
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.settlement_fund_desc);
        yesButton = (Button) findViewById(R.id.settlement_fund_yes_btn);
        noButton = (Button) findViewById(R.id.settlement_fund_no_btn);
        backButton = (Button) findViewById(R.id.backBtn);
        closeButton = (Button) findViewById(R.id.closeBtn);
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setDescriptionText(String text) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(text);
        }
    }

    /**
     * Yes and no go through setButton, so text and listener always change together.
     */
    public void setYesButton(String text, View.OnClickListener l) {
        setButton(yesButton, text, l);
    }

    public void setNoButton(String text, View.OnClickListener l) {
        setButton(noButton, text, l);
    }

    /**
     * Static, because it touches only the button it is given; a null button makes the whole call a
     * no-op.
     */
    private static void setButton(Button button, String text, View.OnClickListener l) {
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(l);
        }
    }

    /**
     * Passing null clears the earlier listener.
     */
    public void setOnBackButtonClickListener(View.OnClickListener l) {
        if (backButton != null) {
            backButton.setOnClickListener(l);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }
}

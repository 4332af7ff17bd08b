/*
 * Finds the title, description, birthday field, and confirm and close buttons by id in initView.
 * It keeps no date state: the caller handles a tap on the field, writes the chosen date back with
 * setBirthDay, and turns the confirm button on with setConfirmButtonEnabled. Every setter is a
 * no-op when its child is missing, including before initView has run.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Birth date entry of the settlement-fund flow: the field opens a picker instead of a keyboard,
 * and the confirm button stays disabled until a date is picked.
 */
public class NXPSettlementFundView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private EditText birthDayEditText;
    private Button confirmButton;
    private Button closeButton;

    public NXPSettlementFundView(Context context) {
        super(context);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.settlement_fund_desc);
        // The birthday field is a plain EditText; this code adds no input filter or formatter to
        // it.
        birthDayEditText = (EditText) findViewById(R.id.settlement_fund_birthday);
        confirmButton = (Button) findViewById(R.id.settlement_fund_confirm_btn);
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
     * Shown exactly as given; formatting the date is up to the caller.
     */
    public void setBirthDay(String birthDay) {
        if (birthDayEditText != null) {
            birthDayEditText.setText(birthDay);
        }
    }

    /**
     * Runs on a tap of the field; the caller decides what that tap opens.
     */
    public void setOnBirthDayEditTextClickListener(View.OnClickListener l) {
        if (birthDayEditText != null) {
            birthDayEditText.setOnClickListener(l);
        }
    }

    /**
     * Setting text and listener does not change the enabled state; that is done only through
     * setConfirmButtonEnabled.
     */
    public void setConfirmButton(String text, View.OnClickListener l) {
        if (confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(l);
        }
    }

    /**
     * Kept apart from setConfirmButton so the button can be enabled once a date is set, without
     * wiring its listener again.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }
}

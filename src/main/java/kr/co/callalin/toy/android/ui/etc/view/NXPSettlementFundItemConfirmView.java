/*
 * Finds its children by id in initView. It then lets the caller fill in the title, item name and
 * price, a set of term links, the purchase button, and the back and close buttons. The term links
 * are the only children built at runtime; each addTerm call appends one underlined TextView to the
 * terms container. Every setter checks its child for null, so calls before initView or for ids
 * missing from the layout do nothing.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Purchase confirmation of the settlement-fund flow: item name and price, one link per policy term
 * and the purchase button. The back button is hidden unless the caller shows it.
 */
public class NXPSettlementFundItemConfirmView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView itemNameTextView;
    private TextView itemPriceTextView;
    private LinearLayout termsLayout;
    private Button confirmButton;
    private Button backButton;
    private Button closeButton;

    public NXPSettlementFundItemConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        itemNameTextView = (TextView) findViewById(R.id.settlement_fund_item_name);
        itemPriceTextView = (TextView) findViewById(R.id.settlement_fund_item_price);
        // Container that addTerm appends to; without it, terms are dropped.
        termsLayout = (LinearLayout) findViewById(R.id.settlement_fund_terms);
        confirmButton = (Button) findViewById(R.id.settlement_fund_confirm_btn);
        backButton = (Button) findViewById(R.id.backBtn);
        closeButton = (Button) findViewById(R.id.closeBtn);
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setItemNameText(String text) {
        if (itemNameTextView != null) {
            itemNameTextView.setText(text);
        }
    }

    public void setItemPriceText(String text) {
        if (itemPriceTextView != null) {
            itemPriceTextView.setText(text);
        }
    }

    /**
     * Adds an underlined term title below the price; tapping it runs the given listener.
     */
    public void addTerm(String title, View.OnClickListener l) {
        if (termsLayout != null) {
            TextView term = new TextView(getContext());
            term.setText(title);
            // OR keeps the flags already set, such as antialiasing, and only adds the underline.
            term.setPaintFlags(term.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // 8 dp in pixels, recomputed for each term; the value is the same every time.
            int padding = NXGraphicUtil.dipToPix(getContext(), 8);
            term.setPadding(padding, padding, padding, padding);
            term.setOnClickListener(l);
            // Terms stack in call order, and nothing here removes earlier ones, so a second round
            // of addTerm calls adds more links.
            termsLayout.addView(term);
        }
    }

    public void setOnConfirmButton(String text, View.OnClickListener l) {
        if (confirmButton != null) {
            confirmButton.setText(text);
            // Text and listener are set together; passing null clears the listener.
            confirmButton.setOnClickListener(l);
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, passed straight to the back button.
     */
    public void setBackButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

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

/*
 * Shows the first agreement step, with the item name and price in Japanese strings and yes and no
 * buttons. "Yes" opens NPFundsSettlementItemConfirmDialog with its back button visible and the
 * stored policy terms. The second dialog's confirm and close outcomes are passed on to this
 * dialog's listener, and this dialog then dismisses itself. The second dialog's back button only
 * logs, so the user returns to this still-open step. "No" reports a SETTLEMENT_FUND_DISAGREE
 * result, close and system back report onClose, and the back button reports onCancel. The listener
 * must be set before any button is pressed, because the handlers call it without a null check.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundConfirmView;

public class NPSettlementFundConfirmDialog extends NPDialogBase
{
    public static final String TAG="NPSettlementFundConfirmDialog";
    public static final String KEY_ITEM_NAME  ="itemName";
    public static final String KEY_ITEM_PRICE  ="itemPrice";

    private NPSettlementFundConfirmListener resultListener;

    private String itemName;
    private String itemPrice;
    /**
     * Not shown in this view; it is only handed on to the item-confirm dialog.
     */
    private List<NXToyTerm> policyTerms;

    public static NPSettlementFundConfirmDialog newInstance(Activity activity, String itemName, String itemPrice)
    {
        NPSettlementFundConfirmDialog f=new NPSettlementFundConfirmDialog();

        Bundle args=new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);

        f.setArguments(args);

        return f;
    }

    @Override
    public View createView()
    {
        final NXPSettlementFundConfirmView rootView=(NXPSettlementFundConfirmView) View.inflate(applicationContext,
                R.layout.nxp_settlement_fund_confirm_view, null);

        itemName=getArguments().getString(KEY_ITEM_NAME);
        itemPrice=getArguments().getString(KEY_ITEM_PRICE);

        // Fixed to Japanese whatever the device locale is, matching the item-confirm dialog.
        String localeCode=NXLocale.LOCALE.JA_JP.getLocaleCode();
        NXToyLocaleManager localeManager=NXToyLocaleManager.getInstance(applicationContext);

        rootView.setTitle(localeManager.getString(R.string.npsettlementfund_minor_agree_title, localeCode));
        // The description format gets the item name and its price.
        rootView.setDescriptionText(String.format(
                localeManager.getString(R.string.npsettlementfund_minor_agree_desc, localeCode), itemName, itemPrice));

        rootView.setYesButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener()
        {
            @Override
            public void onSwallowClick(View v)
            {
                showSettlementFundItemConfirm();
            }
        });

        rootView.setNoButton(localeManager.getString(R.string.no, localeCode), new NXClickListener()
        {
            @Override
            public void onSwallowClick(View v)
            {
                // Disagreeing is reported through onComplete as a result with the
                // SETTLEMENT_FUND_DISAGREE code and the GetPolicy tag, not through onClose.
                NXToyResult result=new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "Not agree", "Not agree");
                result.requestTag=NXToyRequestTag.GetPolicy.getValue();
                resultListener.onComplete(result);
                dismiss();
            }
        });

        // Goes through onBackPressed so the close button and the system back both end in onClose.
        rootView.setOnCloseButtonClickListener(new NXClickListener()
        {

            @Override
            public void onSwallowClick(View view)
            {
                onBackPressed();
            }
        });
        
        // Reports onCancel and dismisses without any result object.
        rootView.setOnBackButtonClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                resultListener.onCancel();
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Gives outside callers the same path as the close button.
     */
    public void onCloseBtnClick()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Here the base back handling runs before the listener, the reverse of the item-confirm
        // dialog, and onClose carries no result.
        super.onBackPressed();
        resultListener.onClose();
    }

    public void setResultListener(NPSettlementFundConfirmListener resultListener)
    {
        this.resultListener=resultListener;
    }

    /**
     * Null becomes an empty list; otherwise the caller's list is kept by reference.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms)
    {
        if(policyTerms != null)
        {
            this.policyTerms=policyTerms;
        }
        else
        {
            this.policyTerms=new ArrayList<NXToyTerm>();
        }
    }

    /**
     * Opens the second step with backButtonVisibility true, so that dialog's back button shows and
     * routes to onCancel below.
     */
    private void showSettlementFundItemConfirm()
    {
        NPFundsSettlementItemConfirmDialog dialog
                =NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice, true);

        dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener()
        {
            @Override
            public void onConfirm(NXToyResult result)
            {
                // The confirm result (code 0, GetPolicy tag) is passed on unchanged, then this
                // dialog also dismisses, so both steps close.
                resultListener.onComplete(result);
                dismiss();
            }

            @Override
            public void onClose(NXToyResult result)
            {
                // The user-cancel result from the second dialog is dropped; this listener only
                // gets onClose.
                resultListener.onClose();
                dismiss();
            }

            @Override
            public void onCancel()
            {
                // Only logs. The second dialog dismisses itself on back, which leaves this dialog
                // showing.
                ToyLog.d("On click back button - NPFundsSettlementItemConfirmDialog");
            }
        });

        // Must come before showDialog because the second dialog reads the terms while building its
        // view. A null here becomes an empty list in its setPolicyTerms.
        dialog.setPolicyTerms(policyTerms);
        dialog.showDialog(getActivity(), NPFundsSettlementItemConfirmDialog.TAG);
    }

    public interface NPSettlementFundConfirmListener{
        void onComplete(NXToyResult result);
        void onClose();
        void onCancel();
    }
}

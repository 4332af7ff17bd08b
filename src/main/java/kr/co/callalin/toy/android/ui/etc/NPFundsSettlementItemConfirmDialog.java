/*
 * Shows a purchase-confirmation dialog with the item's name and price, the policy terms as
 * tappable rows, and a purchase button, all using Japanese strings. The caller builds it with
 * newInstance and must call setResultListener before any button or back press, because every
 * handler calls the listener without a null check. setPolicyTerms must run before the view is
 * built, since createView reads the terms. The purchase button opens a second yes/no alert, and
 * only "yes" reports onConfirm and dismisses. Close and system back report onClose with a
 * user-cancel result, and the optional back button reports onCancel.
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
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

public class NPFundsSettlementItemConfirmDialog extends NPDialogBase
{
    public static final String                    TAG                   ="NPFundsSettlementItemConfirmDialog";
    /**
     * Bundle keys written by newInstance and read back in createView.
     */
    public static final String                    KEY_ITEM_NAME           ="itemName";
    public static final String                    KEY_ITEM_PRICE          ="itemPrice";
    public static final String                    KEY_BACK_BUTTON_VISIBILITY  ="backButtonVisibility";
    private              NPSettlementFundItemConfirmListener resultListener
                                     ;
    private              String itemName;
    private              String itemPrice;
    /**
     * Set to the Japanese locale in createView and reused by onConfirm, so the alert can only be
     * built after the view exists.
     */
    private              String localeCode;

    private              NXToyLocaleManager localeManager;
    /**
     * Stays null until setPolicyTerms is called; createView treats null as "no terms".
     */
    private              List<NXToyTerm> policyTerms;

    public NPFundsSettlementItemConfirmDialog(){}

    /**
     * Packs the theme, item name, price and back-button flag into the arguments bundle instead of
     * fields, so createView can read them back from getArguments().
     */
    public static NPFundsSettlementItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice, boolean backButtonVisibility)
    {
        NPFundsSettlementItemConfirmDialog f=new NPFundsSettlementItemConfirmDialog();

        Bundle args=new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        args.putBoolean(KEY_BACK_BUTTON_VISIBILITY, backButtonVisibility);

        f.setArguments(args);

        return f;
    }

    @Override
    public View createView()
    {
        final NXPSettlementFundItemConfirmView rootView=(NXPSettlementFundItemConfirmView) View.inflate(applicationContext,
                R.layout.nxp_settlement_fund_item_confirm_view, null);

        itemName=getArguments().getString(KEY_ITEM_NAME);
        itemPrice=getArguments().getString(KEY_ITEM_PRICE);
        // The locale is fixed to Japanese whatever the device locale is, and every string in this
        // dialog and its confirm alert uses it.
        localeCode=NXLocale.LOCALE.JA_JP.getLocaleCode();
        localeManager=NXToyLocaleManager.getInstance(applicationContext);

        rootView.setTitle(localeManager.getString(R.string.npsettlementfund_item_confirm_title, localeCode));
        rootView.setItemNameText(String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_name, localeCode), itemName));
        rootView.setItemPriceText(String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_price, localeCode), itemPrice));

        // Null when setPolicyTerms was never called; no term rows are added then.
        if(policyTerms != null)
        {
            for(int i = 0; i < policyTerms.size(); i++)
            {
                // A final local is needed so each anonymous click listener captures its own term's
                // ID rather than the loop variable.
                final NXToyTerm nxToyTerm = policyTerms.get(i);

                // Null entries are skipped, so a list of three with one null gives two rows.
                if(nxToyTerm == null)
                    continue;

                rootView.addTerm(nxToyTerm.title, new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View v)
                    {
                        NXPTermsManager.getInstance().showTermsDetail(getActivity(), nxToyTerm.termID);
                    }
                });
            }
        }

        // The purchase button reports nothing itself; it only opens the yes/no alert in onConfirm.
        rootView.setOnConfirmButton(localeManager.getString(R.string.npsettlementfund_item_purchase, localeCode), new NXClickListener()
        {
            @Override
            public void onSwallowClick(View v)
            {
                onConfirm();
            }
        });

        // Routes through onBackPressed so the close button and the system back report the same
        // user-cancel result.
        rootView.setOnCloseButtonClickListener(new NXClickListener()
        {

            @Override
            public void onSwallowClick(View view)
            {
                onBackPressed();
            }
        });

        // Defaults to false when the key is absent; the back button then gets neither visibility
        // nor a listener here.
        boolean backButtonVisibility=getArguments().getBoolean(KEY_BACK_BUTTON_VISIBILITY, false);

        if(backButtonVisibility)
        {
            rootView.setBackButtonVisibility(View.VISIBLE);

            rootView.setOnBackButtonClickListener(new NXClickListener()
            {
                @Override
                protected void onSwallowClick(View v)
                {
                    // Reports onCancel with no result object and dismisses, unlike close, which
                    // reports a cancel result through onClose.
                    resultListener.onCancel();
                    dismiss();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onBackPressed()
    {
        // The cancel result carries the SETTLEMENT_FUND_USER_CANCELED code and the GetPolicy tag,
        // and the listener hears it before the base class handles the back press.
        NXToyResult result=new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
        result.requestTag=NXToyRequestTag.GetPolicy.getValue();
        resultListener.onClose(result);

        super.onBackPressed();
    }

    public void setResultListener(NPSettlementFundItemConfirmListener resultListener)
    {
        this.resultListener=resultListener;
    }

    /**
     * A null argument leaves an empty list. Otherwise the caller's own list is stored, so the
     * caller's later changes to it appear if createView runs afterwards.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms)
    {
        this.policyTerms=new ArrayList<NXToyTerm>();

        if(policyTerms == null)
            return;

        this.policyTerms=policyTerms;
    }

    /**
     * Builds the alert from the stored name, price and locale. "Yes" reports success and closes
     * this dialog; "no" has a null listener, so nothing is reported and this dialog stays open.
     */
    private void onConfirm()
    {
        NXPAlertDialog.Builder builder=new NXPAlertDialog.Builder(getActivity());

        builder.setMessage(
                        String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_desc, localeCode), itemName, itemPrice)).setPositiveButton(
                        localeManager.getString(R.string.yes, localeCode), new NXClickListener()
                        {
                            @Override
                            protected void onSwallowClick(View v)
                            {
                                // Success uses code 0 with empty messages and the same GetPolicy
                                // tag as the cancel path.
                                NXToyResult result=new NXToyResult(0, "", "");
                                result.requestTag=NXToyRequestTag.GetPolicy.getValue();

                                resultListener.onConfirm(result);

                                dismiss();
                            }
                        }).setNegativeButton(localeManager.getString(R.string.no, localeCode), null);

        builder.show();
    }

    /**
     * onConfirm fires after the alert's "yes", onClose with the cancel result on close or system
     * back, and onCancel on the optional back button.
     */
    public interface NPSettlementFundItemConfirmListener
    {
        void onConfirm(NXToyResult result);

        void onClose(NXToyResult result);

        void onCancel();
    }
}

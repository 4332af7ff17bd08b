/*
 * Dialog that asks for a birth year and month, confirms the choice and sends it to the policy
 * manager before moving to a follow-up dialog. createView reads the item name and price from the
 * arguments set by newInsatnce, fills the view with strings requested for the JA_JP locale code,
 * and wires the confirm, birth-day and close controls. Picking a date stores the year and month
 * and enables confirm. Confirming shows a yes/no alert whose yes runs validatePolicy, and the
 * returned isSubscription value picks NPSettlementFundConfirmDialog or
 * NPFundsSettlementItemConfirmDialog. Close actions and the child dialogs' results go through
 * handleResult, which notifies resultListener and then dismisses this dialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Show input birth date dialog.
 */
public class NPFundsSettlementDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementDialog";
    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    private String itemName;
    private String itemPrice;
    private List<NXToyTerm> policyTerms;
    private NPListener resultListener;
    /**
     * -1 until the picker confirms a date; onConfirm refuses to proceed while either value is
     * below 1.
     */
    private int currentYear = -1;
    private int currentMonth = -1;
    private String localeCode;
    private NXToyLocaleManager localeManager;

    /**
     * The item name and price travel in the arguments bundle so createView can read them back; the
     * theme id from getToyDefaultTheme is stored under "android:theme".
     */
    public static NPFundsSettlementDialog newInsatnce(Activity activity, String itemName, String itemPrice) {
        NPFundsSettlementDialog dialog = new NPFundsSettlementDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_ITEM_NAME, itemName);
        bundle.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        final NXPSettlementFundView settlementFundView = (NXPSettlementFundView) View.inflate(applicationContext, R.layout.nxp_settlement_fund_view, null);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        this.localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // Set title and description
        settlementFundView.setTitle(localeManager.getString(R.string.npsettlementfund_title, localeCode));
        // The description format string takes the item name as its only argument.
        settlementFundView.setDescriptionText(String.format(localeManager.getString(R.string.npsettlementfund_desc, localeCode), itemName));

        // Shared by every picker dialog opened from the birth-day field, so the latest confirmed
        // date overwrites the stored year and month.
        final NXPDatePickerView.NXPDatePcikerListener pcikerListener = new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                currentYear = year;
                currentMonth = month;
                String birthDay = String.format(localeManager.getString(R.string.npsettlementfund_birthday, localeCode), currentYear, currentMonth);
                settlementFundView.setBirthDay(birthDay);
                // The confirm button is enabled here once a date has been chosen; onConfirm still
                // checks the stored values itself.
                settlementFundView.setConfirmButtonEnabled(true);
            }

            @Override
            public void onCancel() {

            }
        };

        // Confirm button
        settlementFundView.setConfirmButton(localeManager.getString(R.string.confirm, localeCode), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onConfirm();
            }
        });
        // Birth day select
        settlementFundView.setOnBirthDayEditTextClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                // No picker opens when getActivity returns null.
                Activity activity = NPFundsSettlementDialog.this.getActivity();
                if (activity != null) {
                    final NXPDatePickerDialog dialog = NXPDatePickerDialog.newInstance(activity);
                    dialog.setDatePickerListener(pcikerListener);
                    dialog.showDialog(activity, "NXPDatePickerDialog");
                }
            }
        });
        // Close button
        settlementFundView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onClose();
            }
        });
        return settlementFundView;
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the close button: it reports a user-cancel result and dismisses
        // this dialog.
        onClose();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        // Null is replaced by an empty list, so after this call the terms handed to the child
        // dialogs are never null.
        if (policyTerms != null) {
            this.policyTerms = policyTerms;
        } else {
            this.policyTerms = new ArrayList<NXToyTerm>();
        }
    }

    private void onConfirm() {
        // Guards against confirming before any date was picked, since both fields start at -1.
        if (currentYear < 1 || currentMonth < 1) {
            return;
        }

        // The alert shows the chosen year and month. Only the yes button continues to
        // validatePolicy; the no button has no listener.
        final String desc = String.format(localeManager.getString(R.string.npsettlementfund_birthday_confirm_desc, localeCode), currentYear, currentMonth);
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        builder.setMessage(desc)
               .setPositiveButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        NPFundsSettlementDialog.this.validatePolicy();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.no, localeCode), null);
        builder.show();
    }

    private void validatePolicy() {
        // Year and month are joined without padding: 1990 and 5 give "19905", while 1990 and 12
        // give "199012".
        String egdt = String.format("%s%s", currentYear, currentMonth);
        showProgressDialog();
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(getActivity(), egdt, new NPListener() {
            @Override
            public void onResult(final NXToyResult nxToyResult) {
                // The progress dialog is dismissed first in the callback, for success and error
                // alike.
                dismissProgressDialog();
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The cast relies on a successful response to this request being an
                    // NXToyFundsSettlementPolicyResult.
                    NXToyFundsSettlementPolicyResult result = (NXToyFundsSettlementPolicyResult)nxToyResult;
                    int subscription = result.result.isSubscription;
                    // 0 and 2 lead to the confirm dialog and 1 to the item-confirm dialog; any
                    // other value leaves this dialog open with no further step.
                    if (subscription == 0 || subscription == 2) {
                        // Move to NPSettlementFundConfirmDialog
                        final NPSettlementFundConfirmDialog dialog = NPSettlementFundConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
                        dialog.setPolicyTerms(policyTerms);
                        dialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                handleResult(result);
                            }

                            @Override
                            public void onClose() {
                                // A close in the child dialog ends this flow with this dialog's
                                // user-cancel result.
                                NPFundsSettlementDialog.this.onClose();
                            }

                            @Override
                            public void onCancel() {
                                // Back in the child dialog only logs a message; this dialog stays
                                // open.
                                ToyLog.d("On click back button - NPSettlementFundConfirmDialog");
                            }
                        });
                        dialog.showDialog(getActivity(), "NPSettlementFundConfirmDialog");
                    }  else if (subscription == 1) {
                        // Move to NPFundsSettlementItemConfirmDialog
                        showSettlementFundItemConfirm();
                    }
                } else {
                    // On error, the result's error text is shown as a short toast on the UI
                    // thread, and this dialog stays open.
                    NPFundsSettlementDialog.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NXToastUtil.show(applicationContext, nxToyResult.errorText, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    private void showSettlementFundItemConfirm() {
        // Move to NPFundsSettlementItemConfirmDialog
        final NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice, true);
        dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                handleResult(result);
            }

            @Override
            public void onClose(NXToyResult result) {
                // Both confirm and close forward the child's result unchanged; only onCancel
                // leaves this dialog open without reporting.
                handleResult(result);
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setPolicyTerms(policyTerms);
        dialog.showDialog(getActivity(), "NPFundsSettlementItemConfirmDialog");
    }

    private void onClose() {
        NXToyResult result = new NXToyResult();
        // Builds a cancel result locally, tagged with the GetPolicy request tag, and reports it
        // like any other result.
        result.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
        result.errorText = "user cancel";
        result.errorDetail = "user cancel";
        result.requestTag = NXToyRequestTag.GetPolicy.getValue();
        handleResult(result);
    }

    private void handleResult(NXToyResult result) {
        // The listener is notified before this dialog dismisses; with no listener set, the dialog
        // still closes.
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        dismiss();
    }
}

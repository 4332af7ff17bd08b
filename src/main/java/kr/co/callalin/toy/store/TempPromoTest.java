/*
 * Starts a simulated promotion payment through Billing and hands the completed transaction to the
 * listener as an NXToyBillingResult.
 */
package kr.co.callalin.toy.store;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Test hook for promotion purchases: buys the product straight from the store's vendor, as a
 * redeemed promotion code would, with no server step; the listener gets the transaction.
 */
public class TempPromoTest {

    public static void billingSimulatePromoPayment(Activity activity, String productId, final NPListener listener) {
        Billing.simulatePromoPayment(activity, productId, new Billing.RequestPaymentCallback() {
            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                // When the payment completes, the transaction is wrapped with the
                // BillingSimulatePromoPayment request tag. The listener must be non-null because
                // it is called without a check.
                listener.onResult(new NXToyBillingResult(transaction, NXToyRequestTag.BillingSimulatePromoPayment));
            }
        });
    }
}

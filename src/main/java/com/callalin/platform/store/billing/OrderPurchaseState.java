/*
 * Posts NXToyPurchaseRequest built from the stamp id and the vendor purchase data, then branches
 * inside the listener. An error code fails the order with the mapped error. A success without a
 * stamp token fails it with ServerResponseInvalidError. Otherwise the token is saved, the state is
 * set to Purchased, and the order passes to OrderVendorPostConsumeState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.internal.Utility;

/**
 * Sends the vendor's purchase data for the issued stamp to the server, which verifies it and
 * answers the stamp token; the purchase is then consumed at the vendor.
 */
class OrderPurchaseState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to purchase request");

        // The purchase data is sent unchanged, as the vendor gave it.
        NXToyPurchaseRequest request = new NXToyPurchaseRequest(transaction.getStampId(), transaction.getPurchaseData());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // On success the result is read as NXToyPurchaseResult; this cast relies on the
                // request producing that result type.
                String stampToken = ((NXToyPurchaseResult) result).stamp_token;
                // A success answer with a null or empty token still fails, because the later
                // finish request sends this token.
                if (Utility.isNullOrEmpty(stampToken)) {
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                transaction.setStampToken(stampToken);
                // The state is Purchased, not yet PaymentCompleted, while the vendor consume step
                // is still to run.
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPostConsumeState());
            }
        });
    }
}

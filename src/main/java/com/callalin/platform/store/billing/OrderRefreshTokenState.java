/*
 * Posts NXToyConsumeRequest with the stamp id and the restore consume type. A failed answer fails
 * the order with the mapped error and the server's text. Any success goes on to
 * OrderCompletePaymentState, the same end a fresh payment reaches, so the game finishes it the
 * same way.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyConsumeRequest;
import com.callalin.platform.store.billing.result.NXToyConsumeResult;
import com.callalin.platform.store.internal.Utility;

/**
 * A paid stamp found again by restore: the server's consume answers the stamp's current token,
 * which the game then finishes as after a payment.
 */
class OrderRefreshTokenState extends OrderState {
    /**
     * Consume type sent for a stamp found again by restore.
     */
    static final String CONSUME_TYPE_RESTORE = "restore";

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to refresh the stamp token");

        NXToyConsumeRequest request = new NXToyConsumeRequest(transaction.getStampId(), CONSUME_TYPE_RESTORE);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The error keeps the server's text and detail next to the mapped store code.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                String stampToken = ((NXToyConsumeResult) result).stamp_token;
                // A missing or empty token is not an error here: the transaction keeps whatever
                // token it already had, and the order still ends PaymentCompleted.
                if (Utility.isNotEmpty(stampToken)) {
                    transaction.setStampToken(stampToken);
                }
                order.setOrderState(new OrderCompletePaymentState());
            }
        });
    }
}

/*
 * Posts NXPFinishRequest with the transaction's stamp token and moves the order on only from the
 * listener. A non-success code is mapped to a store ErrorCode and stored with the server's text
 * and detail, and the order goes to OrderFailState. A success sets Finished and goes straight to
 * OrderCompleteState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXPFinishRequest;
import com.callalin.platform.store.internal.Utility;

/**
 * Confirms to the server that the item of the stamp token was delivered; the order ends Finished.
 */
class OrderFinishState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to finish request");

        NXToyRequestPostman.getInstance().postRequest(new NXPFinishRequest(transaction.getStampToken()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The mapping keeps a matching store code and otherwise maps network and parse
                    // codes; for example, 21003 becomes NetworkError.
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                transaction.setState(Transaction.State.Finished);
                order.setOrderState(new OrderCompleteState());
            }
        });
    }
}

/*
 * A cancel with no stamp id completes at once. Otherwise it posts NXToyCancelRequest and completes
 * only inside the listener, so the order waits for the server's answer but ignores its outcome.
 * complete always sets Canceled before moving the order to OrderCompleteState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyCancelRequest;
import com.callalin.platform.store.internal.Utility;

/**
 * The player cancelled at the vendor: a stamp already issued is cancelled at the server, then the
 * order ends as Canceled whatever the server answers (the player's cancel stands).
 */
class OrderCancelState extends OrderState {
    /**
     * Cancel type sent with NXToyCancelRequest for a player's cancel.
     */
    static final String CANCEL_TYPE_USER = "user_cancel";

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        // A null or empty stamp id means nothing was issued at the server, so no request is sent.
        if (Utility.isNullOrEmpty(transaction.getStampId())) {
            complete(order);
            return;
        }

        Error error = transaction.getError();
        // The transaction's error message goes as the cancel's description; with no error an empty
        // string is sent instead of null.
        String description = error == null ? "" : error.message;
        NXToyRequestPostman.getInstance().postRequest(new NXToyCancelRequest(transaction.getStampId(), CANCEL_TYPE_USER, description),
                new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // result.errorCode is only logged; success and failure both end the order
                        // as Canceled.
                        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] cancel result:" + result.errorCode);
                        complete(order);
                    }
                });
    }

    private void complete(Order order) {
        order.getTransaction().setState(Transaction.State.Canceled);
        order.setOrderState(new OrderCompleteState());
    }
}

/*
 * Consumes the purchased item at the vendor, using the product and purchase IDs stored on the
 * transaction, after the earlier states of the order. Success marks the transaction
 * VendorPostConsumed and hands over to OrderCompletePaymentState. Failure records the vendor's
 * error and fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

class OrderVendorPostConsumeState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

        VendorInterface vendorService = VendorHolder.getInstance().getVendorInterface();

        vendorService.consumeProduct(transaction.getProductId(), transaction.getPurchaseId(), new VendorInterface.IABConsumeCallback() {
            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                // vendor consume error: fail the order.
                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure - errorCode:" + errorCode.getValue() + ", errorMsg:" + errorCode.getMessage());
                transaction.setError(Error.createError(errorCode));

                order.setOrderState(new OrderFailState());
            }
            @Override
            public void onSuccess() {
                // VendorPostConsumed is not a finished state for Order, so the order calls back
                // only once OrderCompletePaymentState has moved the transaction to a finished
                // state.
                transaction.setState(Transaction.State.VendorPostConsumed);
                order.setOrderState(new OrderCompletePaymentState());
            }
        });
    }
}

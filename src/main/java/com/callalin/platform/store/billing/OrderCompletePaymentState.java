/*
 * A terminal step: it sets PaymentCompleted and never calls setOrderState, so the order stops
 * here.
 */
package com.callalin.platform.store.billing;

/**
 * The payment is paid, verified by the server and consumed at the vendor: the transaction holds
 * its stamp token, which the game hands to Billing.finish once the item is delivered.
 */
class OrderCompletePaymentState extends OrderState {
    @Override
    void process(Order order) {
        order.getTransaction().setState(Transaction.State.PaymentCompleted);
    }
}

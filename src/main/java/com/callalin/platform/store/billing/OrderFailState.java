/*
 * Marks the transaction Failed first, then hands the order to OrderCompleteState, which keeps that
 * state.
 */
package com.callalin.platform.store.billing;

/**
 * Ends the order as Failed; the error was set on the transaction by the step that failed.
 */
class OrderFailState extends OrderState {
    @Override
    void process(Order order) {
        order.getTransaction().setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}

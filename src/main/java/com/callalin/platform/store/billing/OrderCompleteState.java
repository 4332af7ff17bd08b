/*
 * The fail, cancel and finish steps move the order here after setting the final state; this step
 * changes nothing.
 */
package com.callalin.platform.store.billing;

/**
 * The end of an order whose transaction already holds its final state (Failed, Canceled,
 * Finished, or PaymentCompleted); Order reports it to the caller.
 */
class OrderCompleteState extends OrderState {
    @Override
    void process(Order order) {
        // nothing left to do: Order calls the completion callback after this step.
    }
}

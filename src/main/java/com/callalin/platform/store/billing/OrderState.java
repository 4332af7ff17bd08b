/*
 * Each concrete step overrides process. Steps that wait on a request move the order on later, from
 * their listener.
 */
package com.callalin.platform.store.billing;

/**
 * One step of an Order. A step does its work and moves the order on with Order.setOrderState;
 * an order ends at OrderCompleteState or OrderCompletePaymentState.
 */
abstract class OrderState {
    abstract void process(Order order);
}

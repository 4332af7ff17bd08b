/*
 * Drives one billing transaction through a chain of OrderState objects. process picks the first
 * state from the transaction's current state. Each state does its work, usually asynchronously,
 * and then calls setOrderState with the next state, so the order advances by callbacks rather than
 * a loop. The Transaction is the shared record that every state reads and updates. The completion
 * callback fires at most once, when a completion state has run and the transaction is in a
 * finished state.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

class Order {
    private final static String TAG = Order.class.getName();

    private Transaction transaction;
    private ProcessCallback processCallback;
    private Integer loggerSerialNumber;
    private Activity activity;

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = this.generateSerialNumber();
    }

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }
    /**
     * The callback must be stored before dispatch, because a state may reach completion during
     * this call. Only Initialized, PromotionInitialized, VendorPurchased, PaymentCompleted and
     * Verified have an entry state. Any other state, such as Issued or Failed, is recorded as
     * BillingInvalidTransactionStateError and routed to OrderFailState.
     */
    void process(ProcessCallback  callback) {
        ToyLog.d("==================================");

        this.processCallback = callback;

        switch (this.transaction.getState()) {
            case Initialized: this.setOrderState(new OrderVendorCheckState());
                    break;
            case PromotionInitialized: this.setOrderState(new OrderPromotionVendorCheckState());
                    break;
            case VendorPurchased: this.setOrderState(new OrderPurchaseState());
                break;
            case PaymentCompleted: this.setOrderState(new OrderRefreshTokenState());
                    break;
            case Verified: this.setOrderState(new OrderFinishState());
                    break;
            default:
                ToyLog.e("In process, transaction state not matched. state:" + this.transaction.getState());
                this.transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));

                this.setOrderState(new OrderFailState());
                break;
        }
    }

    /**
     * Every transition passes through BreakPoint with the state's class name and whether it is a
     * completion state. A non-null error from it cancels the transaction and replaces the
     * requested state with OrderCompleteState.
     */
    void  setOrderState(final OrderState orderState) {
        BreakPoint.checkContinue(orderState.getClass().getSimpleName(), this.isCompletedOrderState(orderState), new BreakPoint.ActionCallback() {
            @Override
            public void onContinued(Error error) {
                OrderState state = orderState;

                // 원래 진행상태의 오더는 맞았으나 블록된 경우입니다.
                if (error != null) {
                        transaction.setError(error);
                        transaction.setState(Transaction.State.Canceled);
                        state = new OrderCompleteState();
                }

                // The completion check runs after the state has processed, so it sees any state
                // change the state made synchronously. Clearing processCallback keeps a later
                // completion from calling back twice.
                processOrderState(state);

                // 거래가 마무리된 상태이면 완료 콜백을 한 번만 호출합니다.
                if (isCompletedOrderState(state) && isCompletedTransactionState(transaction) && processCallback != null) {
                    processCallback.onCompleted(transaction);
                    processCallback = null;
                }
            }
        });


    }

    void processOrderState(OrderState orderState) {

        Processor.willProcess(this.transaction);

        if (orderState != null) {
            ToyLog.d("--------------------------------");
            ToyLog.d("[Billing#" + this.getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() +  " will process.");
            ToyLog.d("[" + this.transaction + "]");

            orderState.process(this);
        }
    }

    /**
     * Only PaymentCompleted, Finished, Canceled and Failed count as finished. Every other listed
     * state, including Verified and VendorPostConsumed, returns false.
     */
    boolean isCompletedTransactionState(Transaction transaction) {
        boolean completed = false;

        switch (transaction.getState()) {
            case Initialized:
            case PromotionInitialized:
            case VendorChecked:
            case VendorPurchased:
            case Purchased:
            case Issued:
            case VendorPostConsumed:
            case Verified:
                break;

            case PaymentCompleted:
            case Finished:
            case Canceled:
            case Failed:
                completed = true;
                break;
        }

        return completed;
    }

    boolean isCompletedOrderState(final OrderState orderState) {
        return orderState instanceof OrderCompletePaymentState || orderState instanceof OrderCompleteState;
    }

    Transaction getTransaction() {
        return this.transaction;
    }
    Integer getLoggerSerialNumber() {
        return this.loggerSerialNumber;
    }

    /**
     * The counter is shared by all orders and used only to tag log lines: the first order gets
     * 1111, the next 1112, and so on.
     */
    private static Integer g_serialNumberCounter = 1111;
    private Integer generateSerialNumber() {
        return g_serialNumberCounter ++;
    }

    Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }
}

/*
 * Holds one purchase attempt: its Activity, the Transaction it fills in, and the caller's
 * callback. State objects drive it, and setOrderState runs a state's process at once. Each state
 * then moves the order on by calling setOrderState, fail or end on this same object, often from
 * inside a stamp server callback. end is the single point where the caller hears the result.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.platform.store.billing.api.StampApiError;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class Order {
    /**
     * Shared across orders so each one gets a distinct number for its log lines; for example, the
     * third order created logs as [Billing#3].
     */
    private static final AtomicInteger serialNumbers = new AtomicInteger();

    private final int loggerSerialNumber = serialNumbers.incrementAndGet();
    private final Activity activity;
    private final Transaction transaction;
    private final Billing.PurchaseCallback callback;

    Order(Activity activity, String userId, String productId, JSONObject meta, JSONObject servicePayload, Billing.PurchaseCallback callback) {
        this.activity = activity;
        this.transaction = new Transaction(Transaction.State.Initialized, productId, null, null, userId, meta, servicePayload, null, null);
        this.callback = callback;
    }

    Transaction getTransaction() {
        return transaction;
    }

    int getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    Activity getActivity() {
        return activity;
    }

    void setOrderState(OrderState state) {
        state.process(this);
    }

    /**
     * Records a stamp server error, or a parse error when it is null, and fails the order.
     */
    void fail(StampApiError error) {
        if (error == null) {
            transaction.setParseError();
        } else {
            transaction.setError(error);
        }
        setOrderState(new OrderFailState());
    }

    /**
     * Records the last state and hands the transaction to the callback.
     */
    void end(Transaction.State state) {
        transaction.setState(state);
        // A null callback is allowed; the final state is still recorded on the transaction.
        if (callback != null) {
            callback.onResult(transaction);
        }
    }
}

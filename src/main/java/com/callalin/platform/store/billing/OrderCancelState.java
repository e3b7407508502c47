/*
 * Final step that ends the order as Canceled and notifies the callback.
 */
package com.callalin.platform.store.billing;

public class OrderCancelState extends OrderState {

    @Override
    void process(Order order) {
        order.end(Transaction.State.Canceled);
    }
}

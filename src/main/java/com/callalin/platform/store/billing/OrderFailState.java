/*
 * Final step that ends the order as Failed once fail has recorded the error.
 */
package com.callalin.platform.store.billing;

public class OrderFailState extends OrderState {

    @Override
    void process(Order order) {
        order.end(Transaction.State.Failed);
    }
}

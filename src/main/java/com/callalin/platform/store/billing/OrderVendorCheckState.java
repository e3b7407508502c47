/*
 * Order step that asks the billing vendor whether the transaction's product can be purchased. It
 * then moves the order on to issuing or to failure, depending on the callback result.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import kr.co.nexon.utility.Logger;

public class OrderVendorCheckState extends OrderState {
    private static final String TAG = OrderVendorCheckState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");
        BillingVendorManager.getInstance().checkPurchasbleProduct(transaction.getProductId(),
                new BillingVendorManager.IABPurchasableProductCallback() {
                    @Override
                    public void onResult(Constants.ErrorCode errorCode) {
                        // A non-null error code means the check failed; it is turned into the
                        // transaction's error before the order switches to the fail state.
                        if (errorCode != null) {
                            transaction.setError(Error.createError(errorCode));
                            order.setOrderState(new OrderFailState());
                        } else {
                            transaction.setState(Transaction.State.VendorChecked);
                            order.setOrderState(new OrderIssueState());
                        }
                    }
                });
    }

}

/*
 * Order step that launches the vendor in-app purchase for the transaction's product and payload,
 * using the order's activity. On failure the callback records an error and moves the order to
 * cancel, when the user closed the purchase window, or otherwise to fail. On success it copies the
 * vendor's SKU, developer payload and purchase data into the transaction, marks it VendorPurchased
 * and advances to the purchase state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;

import kr.co.nexon.utility.Logger;

/**
 * 마켓 결제 단계
 */
public class OrderVendorPurchaseState extends OrderState {
    private static final String TAG = OrderVendorPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-purchase in Android In-App Billing");
        BillingVendorManager.getInstance().purchaseProduct(order.getActivity(), transaction.getProductId(), transaction.getPayload(),
                new BillingVendorManager.IABPurchaseCallback() {
                    @Override
                    public void onFailed(Constants.ErrorCode errorCode) {
                        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase failure");
                        // The error is stored before branching, so both the cancel and fail states
                        // see it.
                        transaction.setError(Error.createError(errorCode));
                        // 사용자 결제창 닫음은 취소로 처리
                        if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                            order.setOrderState(new OrderCancelState());
                        } else {
                            order.setOrderState(new OrderFailState());
                        }
                    }

                    @Override
                    public void onSuccess(VendorPurchase vendorPurchase) {
                        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase success");
                        // The transaction's product id and payload are overwritten with the values
                        // the vendor returned, so later steps work from the vendor's record rather
                        // than from the request.
                        transaction.setProductId(vendorPurchase.getSku());
                        transaction.setPayload(vendorPurchase.getDeveloperPayload());
                        transaction.setPurchaseData(vendorPurchase.getPurchaseData());
                        transaction.setState(Transaction.State.VendorPurchased);
                        order.setOrderState(new OrderPurchaseState());
                    }
                });
    }
}

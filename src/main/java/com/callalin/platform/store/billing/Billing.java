package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Validate;

import org.json.JSONObject;

public class Billing {

    /**
     * Receives the transaction once the order ends: Purchased, Canceled or Failed.
     */
    public interface PurchaseCallback {
        void onResult(Transaction transaction);
    }

    /**
     * Starts an order: store check, stamp issue, store purchase, stamp purchase.
     */
    public static void purchase(Activity activity, String userId, String productId, JSONObject meta, JSONObject servicePayload, PurchaseCallback callback) {
        Validate.isInitialized();
        new Order(activity, userId, productId, meta, servicePayload, callback).setOrderState(new OrderVendorCheckState());
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingVendorManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }
}

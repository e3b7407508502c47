/*
 * Parses the store's purchase JSON and keeps the raw text alongside the product id and developer
 * payload.
 */
package com.callalin.platform.store.billing.vendor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (INAPP_PURCHASE_DATA).
 */
public class VendorPurchase {
    private final String purchaseData;
    private final String sku;
    private final String developerPayload;

    /**
     * Throws JSONException if the text is not JSON or lacks productId. A missing developerPayload
     * reads as an empty string.
     */
    public VendorPurchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.purchaseData = purchaseData;
        this.sku = json.getString("productId");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}

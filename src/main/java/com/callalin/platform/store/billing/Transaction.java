/*
 * Holds one purchase's data as it moves through the order steps: product id, stamp id and token,
 * user id, meta and service payload JSON, vendor purchase data, payload and error. Every state
 * change goes through setState, which also appends the state's numeric value to a history list.
 * getStateTransitionInfo and toString show that path, for example [0, 5, 10, 15] after
 * Initialized, VendorChecked, Issued and VendorPurchased.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.StampApiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {

    /**
     * Each state carries a numeric code, and the codes rise in declaration order, with Canceled at
     * 93 and Failed at 99 last.
     */
    public enum State {
        Initialized(0),
        VendorChecked(5),
        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Canceled(93),
        Failed(99);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private State state = State.Initialized;
    private String productId;
    private String stampId;
    private String stampToken;
    private String userId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String purchaseData;
    private String payload;
    private Error error;

    /**
     * Created lazily by the first setState; the constructor always calls setState, so once an
     * object is built the list exists with at least one entry.
     */
    private ArrayList<Integer> stateTransitions;

    Transaction(State state, String productId, String stampId, String stampToken, String userId, JSONObject meta, JSONObject servicePayload, String purchaseData, Error error) {
        this.state = state;
        this.productId = productId;
        this.stampId = stampId;
        this.stampToken = stampToken;
        this.userId = userId;
        this.meta = meta;

        // Null meta and service payload are replaced with empty JSON objects, so getMetaString and
        // getServicePayloadString never hit null.
        if (this.meta == null) {
            this.meta = new JSONObject();
        }

        this.servicePayload = servicePayload;
        if (this.servicePayload == null) {
            this.servicePayload = new JSONObject();
        }

        this.purchaseData = purchaseData;
        this.error = error;

        // Goes through setState rather than only the field, so the starting state becomes the
        // first entry in the transition history.
        setState(state);
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;

        if (this.stateTransitions == null) {
            this.stateTransitions = new ArrayList<>();
        }
        // Duplicates are kept: setting the same state twice records its value twice.
        this.stateTransitions.add(state.getValue());
    }

    public String getStateTransitionInfo() {
        return stateTransitions.toString();
    }

    public String getProductId() {
        return productId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStampId() {
        return stampId;
    }

    void setStampId(String stampId) {
        this.stampId = stampId;
    }

    public String getStampToken() {
        return stampToken;
    }

    void setStampToken(String stampToken) {
        this.stampToken = stampToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getMetaString() {
        return meta.toString();
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getServicePayloadString() {
        return servicePayload.toString();
    }

    public Error getError() {
        return error;
    }

    void setError(Error error) {
        this.error = error;
    }

    /**
     * Converts a server API error into this package's Error, keeping its code, message and
     * description.
     */
    void setError(StampApiError error) {
        this.error = Error.createError(error.getCode(), error.getMessage(), error.getDescription());
    }

    /**
     * Records a fixed InternalParseError, replacing any earlier error.
     */
    void setParseError() {
        this.error = Error.createError(Constants.ErrorCode.InternalParseError);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "{state:" + state +
                ", productId:" + productId +
                ", stampId:" + stampId +
                ", stampToken:" + stampToken +
                ", meta:" + meta +
                ", servicePayload:" + servicePayload +
                ", userId:" + userId +
                ", payload:" + payload +
                ", error:" + error +
                ", stateTransitionInfo:" + stateTransitions +
                "}";
    }

}

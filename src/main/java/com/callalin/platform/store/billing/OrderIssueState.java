/*
 * Asks the stamp server to issue a stamp for the order's user and product, sending the client id,
 * ticket, market and user type with the transaction's meta and service payload. On a reply it
 * stores stampId, stampToken and payload on the transaction, marks it Issued and moves to
 * OrderVendorPurchaseState. On any error it fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.StampApi;
import com.callalin.platform.store.billing.api.StampApiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.nexon.utility.Logger;

/**
 * 스탬프 발급 단계
 */
public class OrderIssueState extends OrderState {
    private static final String TAG = OrderIssueState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue a stamp");
        Map<String, String> request = new HashMap<>();
        request.put("clientId", NexonStore.getClientId());
        request.put("ticket", NexonStore.getTicket());
        request.put("marketType", NexonStore.MARKET_TYPE);
        request.put("userType", NexonStore.USER_TYPE);
        request.put("userId", transaction.getUserId());
        request.put("productId", transaction.getProductId());
        request.put("meta", transaction.getMetaString());
        request.put("servicePayload", transaction.getServicePayloadString());
        StampApi.post("/issue", request, new StampApi.Callback() {
            @Override
            public void onResponse(JSONObject reply) throws JSONException {
                // getString throws if any of the three fields is missing. StampApi turns that into
                // onError(null), so the order fails as a parse error. The transaction changes only
                // after all three fields have been read.
                String stampId = reply.getString("stampId");
                String stampToken = reply.getString("stampToken");
                String payload = reply.getString("payload");
                transaction.setStampId(stampId);
                transaction.setStampToken(stampToken);
                transaction.setPayload(payload);
                transaction.setState(Transaction.State.Issued);
                order.setOrderState(new OrderVendorPurchaseState());
            }

            @Override
            public void onError(StampApiError error) {
                Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Stamp issue failure");
                // A null error means the reply could not be read, and fail records it as a parse
                // error.
                order.fail(error);
            }
        });
    }
}

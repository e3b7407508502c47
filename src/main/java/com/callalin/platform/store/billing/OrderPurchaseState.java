/*
 * Records the finished store purchase on the stamp server, sending the stamp id and token from the
 * issue step along with the store's purchase data. Errors fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.StampApi;
import com.callalin.platform.store.billing.api.StampApiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import kr.co.nexon.utility.Logger;

/**
 * 스탬프 서버 구매 기록 단계
 */
public class OrderPurchaseState extends OrderState {
    private static final String TAG = OrderPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to record the purchase");
        Map<String, String> request = new HashMap<>();
        request.put("clientId", NexonStore.getClientId());
        request.put("ticket", NexonStore.getTicket());
        request.put("stampId", transaction.getStampId());
        request.put("stampToken", transaction.getStampToken());
        request.put("purchaseData", transaction.getPurchaseData());
        StampApi.post("/purchase", request, new StampApi.Callback() {
            @Override
            public void onResponse(JSONObject reply) {
                // The reply body is not read. Reaching this point only needs a 2xx status and a
                // body that parses as JSON.
                order.end(Transaction.State.Purchased);
            }

            @Override
            public void onError(StampApiError error) {
                Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Purchase record failure");
                order.fail(error);
            }
        });
    }
}

/*
 * Wraps the Play in-app billing service. A process-wide singleton binds to the service, checks
 * that in-app billing is supported, looks up a product and launches the store's buy screen.
 * initializeIAB must have connected and set service before checkPurchasbleProduct or
 * purchaseProduct, because both call the service directly. A purchase spans two calls:
 * purchaseProduct keeps the callback in pendingPurchase, and handleActivityResult, fed from the
 * Activity's result, takes it back to report success, a cancel or a failure. dispose unbinds the
 * service and clears the connection state.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.callalin.platform.store.billing.Constants;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

import kr.co.nexon.utility.Logger;

/**
 * Talks to the Play Store's in-app billing service, API version 3.
 */
public class BillingVendorManager {
    private static final String TAG = BillingVendorManager.class.getName();
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Compared against the RESPONSE_CODE values in the service's bundles and in the buy screen's
     * result intent.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    /**
     * Tags the buy screen's result; handleActivityResult ignores results that carry any other
     * request code.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * Created lazily under the class lock and never reset, so after dispose the same object is
     * reused.
     */
    private static BillingVendorManager instance;

    /**
     * Holds the application context rather than the caller's, so the binding keeps no Activity
     * alive.
     */
    private Context context;
    private ServiceConnection connection;
    /**
     * Null until the service connects, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    /**
     * Callback for the buy screen in flight; a later purchaseProduct replaces it.
     */
    private IABPurchaseCallback pendingPurchase;

    public interface IABInitCallback {
        void onSuccess();

        void onFailedToRequest(int error, String description);
    }

    public interface IABPurchasableProductCallback {
        void onResult(Constants.ErrorCode errorCode);
    }

    public interface IABPurchaseCallback {
        void onFailed(Constants.ErrorCode errorCode);

        void onSuccess(VendorPurchase vendorPurchase);
    }

    public static synchronized BillingVendorManager getInstance() {
        if (instance == null) {
            instance = new BillingVendorManager();
        }
        return instance;
    }

    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        Logger.d(TAG, "Binding the billing service for client " + clientId);
        this.context = context.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Defaults to NotSupported, so any non-OK answer reports
                // BillingVendorNotSupported. Only a RemoteException switches it to
                // ServiceUnavailable.
                Constants.ErrorCode errorCode = Constants.ErrorCode.BillingVendorNotSupported;
                try {
                    if (service.isBillingSupported(API_VERSION, BillingVendorManager.this.context.getPackageName(), ITEM_TYPE_INAPP) == RESULT_OK) {
                        callback.onSuccess();
                        return;
                    }
                } catch (RemoteException e) {
                    errorCode = Constants.ErrorCode.BillingVendorServiceUnavailable;
                }
                // The binding is released before the callback, so a retried initializeIAB starts
                // from a fresh bind.
                dispose();
                callback.onFailedToRequest(errorCode.getCode(), errorCode.getMessage());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is dropped; the connection stays bound. The system may later
                // call onServiceConnected again, which reruns the support check and the init
                // callback.
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // false means nothing was bound. connection is cleared so that dispose will not try to
        // unbind it.
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingVendorServiceUnavailable;
            callback.onFailedToRequest(errorCode.getCode(), errorCode.getMessage());
        }
    }

    public void dispose() {
        // A second dispose does nothing here, because connection is already null.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
    }

    public void checkPurchasbleProduct(String productId, IABPurchasableProductCallback callback) {
        Bundle skus = new Bundle();
        // Bundle.putStringArrayList takes an ArrayList, so the single product id is wrapped in
        // one.
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Collections.singletonList(productId)));
        ArrayList<String> details = null;
        try {
            Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, skus);
            if (reply.getInt("RESPONSE_CODE") == RESULT_OK) {
                details = reply.getStringArrayList("DETAILS_LIST");
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "The billing service failed: " + e);
        }
        // No list, from a RemoteException, a non-OK code or a missing DETAILS_LIST, gives
        // CheckFailed. An empty list means the store does not sell the product. Any entry counts
        // as purchasable and reports null.
        if (details == null) {
            callback.onResult(Constants.ErrorCode.BillingVendorCheckFailed);
        } else if (details.isEmpty()) {
            callback.onResult(Constants.ErrorCode.BillingVendorProductNotFound);
        } else {
            callback.onResult(null);
        }
    }

    public void purchaseProduct(Activity activity, String productId, String payload, IABPurchaseCallback callback) {
        try {
            // payload goes to the store as the developer payload, which VendorPurchase later reads
            // back from the purchase data.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE_INAPP, payload);
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // A non-OK code or a missing BUY_INTENT fails before any screen opens, and
            // pendingPurchase stays as it was.
            if (buy.getInt("RESPONSE_CODE") != RESULT_OK || buyIntent == null) {
                callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseFailed);
                return;
            }
            // Stored before the screen launches, because the result can only come back through
            // handleActivityResult.
            pendingPurchase = callback;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared on a failed launch, so a later result cannot reach a callback that has
            // already received onFailed.
            pendingPurchase = null;
            callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseFailed);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no purchase pending, are ignored, so the host
        // can forward every result here.
        if (requestCode != REQUEST_CODE || pendingPurchase == null) {
            return;
        }
        IABPurchaseCallback callback = pendingPurchase;
        // Cleared before any callback, so a result is delivered at most once, even if the callback
        // starts another purchase.
        pendingPurchase = null;
        // With no data the response is -1, which matches neither OK nor cancel. With data but no
        // RESPONSE_CODE extra, it defaults to OK.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Either signal counts as a cancel. For example, RESULT_CANCELED with null data, as
        // Example sends, ends here.
        if (resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED) {
            callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseUserCancel);
            return;
        }
        try {
            // Success needs a RESULT_OK from the Activity, an OK response and purchase data.
            // Anything else, including purchase data that cannot be parsed, falls through to
            // PurchaseFailed.
            if (resultCode == Activity.RESULT_OK && response == RESULT_OK && purchaseData != null) {
                callback.onSuccess(new VendorPurchase(purchaseData));
                return;
            }
        } catch (JSONException e) {
            Logger.w(TAG, "Unreadable purchase data: " + purchaseData);
        }
        callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseFailed);
    }
}

package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.axe.Host;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;
import com.callalin.platform.store.billing.Constants.ErrorCode;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Host host;
    private Activity activity;
    /**
     * Holds the last Transaction given to the purchase callback; it stays null until a callback
     * arrives.
     */
    private Transaction result;

    @Before
    public void setUp() throws IOException {
        host = new Host("gem_100");
        // Runs store tasks inline on the calling thread, so the work a purchase starts has
        // finished by the time the looper is idled.
        NexonStore.setExecutor(Runnable::run);
        host.initialize();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void purchase(String userId, String productId) {
        // Cleared first so that an assertion sees only the callback from this step, not one from
        // an earlier step.
        result = null;
        Billing.purchase(activity, userId, productId, null, null, transaction -> result = transaction);
        // Runs callbacks that were posted to the main thread before the test asserts on result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeScreenReturns(int requestCodeOffset, int resultCode, Intent data) {
        // Takes the request code the store screen was launched with, as Robolectric recorded it;
        // an offset of 1 sends a code that does not match.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode + requestCodeOffset;
        NexonStore.handleActivityResult(requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertFailed(int code, String history) {
        assertEquals(Transaction.State.Failed, result.getState());
        assertEquals(code, result.getError().getCode());
        // The history lists state numbers in order, for example "[0, 5, 99]" for a failure after
        // the first stamp step.
        assertEquals(history, result.getStateTransitionInfo());
    }

    @Test
    public void paidPurchaseIsRecordedByTheStampServer() {
        purchase("user1", "gem_100");
        Intent paid = host.play.paidResult(host.play.lastPayload);
        storeScreenReturns(1, Activity.RESULT_OK, paid);
        // The reply carried the wrong request code, so no callback ran and result is still null.
        assertNull("another request code changes nothing", result);

        storeScreenReturns(0, Activity.RESULT_OK, paid);
        assertEquals(Transaction.State.Purchased, result.getState());
        // A success passes through every step and ends at 20; the failure cases below end at 99,
        // and a cancel ends at 93.
        assertEquals("[0, 5, 10, 15, 20]", result.getStateTransitionInfo());
        assertNotNull(result.getStampId());
        assertEquals("gem_100", result.getProductId());
        assertEquals(host.play.lastPayload, result.getPayload());
        assertNotNull(result.getPurchaseData());
        assertNull(result.getError());
    }

    @Test
    public void productTheStoreDoesNotSellFails() {
        purchase("user1", "gem_999");
        // The history "[0, 99]" shows the purchase failed before reaching state 5, the first
        // stamp-server step in the other paths.
        assertFailed(ErrorCode.BillingVendorProductNotFound.getCode(), "[0, 99]");
    }

    @Test
    public void closedStoreScreenCancels() {
        purchase("user1", "gem_100");
        storeScreenReturns(0, Activity.RESULT_CANCELED, null);
        assertEquals(Transaction.State.Canceled, result.getState());
        assertEquals(ErrorCode.BillingVendorPurchaseUserCancel.getCode(), result.getError().getCode());
        assertEquals("[0, 5, 10, 93]", result.getStateTransitionInfo());
    }

    @Test
    public void stampServerErrorsFailTheOrder() {
        // A null userId makes the stamp server reply 40001, and its message and description reach
        // the Transaction error unchanged.
        purchase(null, "gem_100");
        assertFailed(40001, "[0, 5, 99]");
        assertEquals("Bad request", result.getError().getMessage());
        assertEquals("userId and productId are required", result.getError().getDescription());

        // The extra path makes requests miss the server's contexts, so the reply cannot be read as
        // a stamp.
        NexonStore.setServerDomain(host.stamp.getDomain() + "/elsewhere");
        purchase("user1", "gem_100");
        assertFailed(ErrorCode.InternalParseError.getCode(), "[0, 5, 99]");

        host.stamp.stop();
        // The domain is correct again, so the only difference from a working setup is that the
        // server has stopped.
        NexonStore.setServerDomain(host.stamp.getDomain());
        purchase("user1", "gem_100");
        assertFailed(ErrorCode.StampApiNetworkError.getCode(), "[0, 5, 99]");
    }

    @Test
    public void purchaseWithAnotherPayloadIsRefused() {
        purchase("user1", "gem_100");
        // The payment carries a payload the stamp server did not issue, so it rejects the purchase
        // with 40901 after state 15.
        storeScreenReturns(0, Activity.RESULT_OK, host.play.paidResult("another payload"));
        assertFailed(40901, "[0, 5, 10, 15, 99]");
    }

    @Test
    public void purchaseBeforeInitializeThrows() {
        NexonStore.dispose();
        // The call throws right away, before any callback could run, so passing a null callback is
        // harmless here.
        assertThrows(NexonStoreException.class, () -> Billing.purchase(activity, "user1", "gem_100", null, null, null));
    }
}

package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.axe.Host;
import com.callalin.platform.store.billing.Constants.ErrorCode;

import java.io.IOException;

import kr.co.nexon.utility.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {
    private Host host;

    @Before
    public void setUp() throws IOException {
        // No products are passed because these tests never buy anything.
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initializeBindsBillingAndMakesTicket() {
        assertNull(host.initialize());
        assertTrue(NexonStore.isInitialized());
        assertEquals("12345678", NexonStore.getClientId());
        String ticket = NexonStore.getTicket();
        // The ticket must be ttc.ne1. followed by 36 hex digits and dashes, the shape of a UUID
        // string. The ticket itself is the failure message.
        assertTrue(ticket, ticket.matches("ttc\\.ne1\\.[0-9a-f-]{36}"));

        // Repeating a successful initialize keeps the ticket. The retry below, after a failure,
        // gets a new one.
        assertNull(host.initialize());
        assertEquals(ticket, NexonStore.getTicket());
    }

    @Test
    public void clientIdSetBeforeInitializeIsKept() {
        NexonStore.setClientId("NXP_42");
        host.initialize();
        assertEquals("NXP_42", NexonStore.getClientId());
    }

    @Test
    public void initializeFailsWithoutBillingThenRetries() {
        host.play.billingSupported = false;
        NexonStore.Error error = host.initialize();
        assertEquals(ErrorCode.BillingVendorNotSupported.getCode(), error.code);
        // The vendor error's message reaches the caller in the description field.
        assertEquals(ErrorCode.BillingVendorNotSupported.getMessage(), error.description);
        assertFalse(NexonStore.isInitialized());

        String failedTicket = NexonStore.getTicket();
        host.play.billingSupported = true;
        assertNull(host.initialize());
        assertNotEquals(failedTicket, NexonStore.getTicket());

        NexonStore.dispose();
        // The earlier binding is released first. bindService now fails outright, which reports
        // ServiceUnavailable rather than NotSupported.
        shadowOf(host.app).declareActionUnbindable(Host.BIND_ACTION);
        error = host.initialize();
        assertEquals(ErrorCode.BillingVendorServiceUnavailable.getCode(), error.code);
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void initializeChecksItsContextAndPermissions() {
        // Before initialize, reading the client id or the context throws, and a null context is
        // rejected.
        assertThrows(NexonStoreException.class, NexonStore::getClientId);
        assertThrows(NexonStoreException.class, NexonStore::getApplicationContext);
        assertThrows(NexonStoreException.class, () -> NexonStore.initialize(null, null));

        shadowOf(host.app).denyPermissions("com.android.vending.BILLING");
        // A denied billing permission makes initialize throw before the SDK counts as initialized,
        // and the message names the permission.
        NexonStoreException e = assertThrows(NexonStoreException.class, () -> NexonStore.initialize(host.app, null));
        assertTrue(e.getMessage().contains("com.android.vending.BILLING"));
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void debugSettingTurnsOnDebugLogs() {
        NexonStore.setIsDebugEnabled(false);
        // With debug off this line is dropped, so only the line logged while debug is on is
        // captured for the tag.
        Logger.d("Test", "hidden");
        NexonStore.setIsDebugEnabled(true);
        assertTrue(NexonStore.isDebugEnabled());
        Logger.d("Test", "shown");
        NexonStore.setIsDebugEnabled(false);

        assertEquals(1, ShadowLog.getLogsForTag("Test").size());
        assertEquals("shown", ShadowLog.getLogsForTag("Test").get(0).msg);
    }

    @Test
    public void disposeUnbindsBilling() {
        host.initialize();
        NexonStore.dispose();
        assertFalse(NexonStore.isInitialized());
        // Exactly one unbind, for the binding that the single initialize made.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }
}

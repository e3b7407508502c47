package com.callalin.axe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.callalin.platform.store.NexonStore;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import stamp.StampServer;

/**
 * The host's part, for the tests and the example: grants what installing the app grants, registers
 * the Play billing stand-in for its bind intent, and points the SDK at a stamp server stand-in.
 */
public class Host {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BillingServiceStandIn play;
    public final StampServer stamp = new StampServer();

    public Host(String... products) throws IOException {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "com.android.vending.BILLING");
        play = new BillingServiceStandIn(app, products);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), play);
        NexonStore.setServerScheme("http");
        NexonStore.setServerDomain(stamp.getDomain());
    }

    /** Initializes the SDK as a game does and returns its callback's error. */
    public NexonStore.Error initialize() {
        final NexonStore.Error[] error = {new NexonStore.Error(-1, "no answer", null)};
        NexonStore.initialize(app, e -> error[0] = e);
        shadowOf(Looper.getMainLooper()).idle();
        return error[0];
    }

    public void stop() {
        NexonStore.dispose();
        NexonStore.setClientId(null);
        stamp.stop();
    }
}

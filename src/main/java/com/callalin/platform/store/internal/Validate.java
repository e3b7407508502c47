/*
 * Precondition checks that throw NexonStoreException with a readable message instead of returning
 * a value. They cover null arguments, the internet and billing permissions, and whether NexonStore
 * has been initialized. Billing.purchase calls isInitialized before it creates an order.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

public final class Validate {
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NexonStoreException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("NexonStore.initialize() has not been called.");
        }
    }

    private static void hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also passes when the calling process holds the permission.
        // Only PERMISSION_DENIED throws, and the message names the permission, which
        // NexonStoreTest checks.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            throw new NexonStoreException("The app does not hold " + permission);
        }
    }
}

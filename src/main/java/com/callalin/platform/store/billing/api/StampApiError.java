package com.callalin.platform.store.billing.api;

import com.callalin.platform.store.billing.Error;

/**
 * The stamp server's error reply, or a failure to reach it.
 */
public class StampApiError extends Error {

    public StampApiError(int code, String message, String description) {
        super(code, message, description);
    }
}

/*
 * Billing error value that carries a numeric code, a short message and a longer description, built
 * from an ErrorCode or from raw values.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;

public class Error extends NexonStore.Error {

    protected Error(int code, String message, String description) {
        super(code, message, description);
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        // For an ErrorCode the message is also used as the description, so both fields hold the
        // same text.
        return new Error(errorCode.getCode(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}

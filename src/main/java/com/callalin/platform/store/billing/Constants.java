/*
 * Fixed billing error codes, each pairing a number with a short message for callers and logs.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Numbers group by their leading digit: 2xxxx for the store, 3xxxx for the stamp server and
     * 9xxxx for reading replies.
     */
    public enum ErrorCode {
        BillingVendorServiceUnavailable(20001, "The billing service is unavailable"),
        BillingVendorNotSupported(20002, "In-app billing is not supported"),
        BillingVendorCheckFailed(20003, "The store failed to check the product"),
        BillingVendorProductNotFound(20004, "The store does not sell the product"),
        BillingVendorPurchaseFailed(20005, "The store purchase failed"),
        BillingVendorPurchaseUserCancel(20006, "The user canceled the store purchase"),
        StampApiNetworkError(30001, "The stamp server cannot be reached"),
        InternalParseError(90001, "The reply cannot be read");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

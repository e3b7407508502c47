/*
 * Unchecked exception the store SDK throws when a precondition fails, such as those Validate
 * checks.
 */
package com.callalin.platform.store;

public class NexonStoreException extends RuntimeException {

    public NexonStoreException(String message) {
        super(message);
    }
}

/*
 * Returns a new random UUID in its standard 36-character text form.
 */
package com.callalin.platform.store.internal;

import java.util.UUID;

public final class Utility {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}

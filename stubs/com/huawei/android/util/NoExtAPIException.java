/*
 * Stand-in for the phone framework's NoExtAPIException (com.huawei.android.util), thrown when an
 * extension API is missing; part of the device's system image and not served by any registry.
 */
package com.huawei.android.util;

/**
 * Thrown when the framework lacks the extension API called.
 */
public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     */
    public NoExtAPIException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the vendor services' ApiException (common SDK, served only by the vendor's own
 * repository): a failed call with its status code.
 */
package com.huawei.hms.common;

/**
 * A call to the vendor services failed with a status code.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    /**
     * A failure with the given status code.
     */
    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        mStatusCode = statusCode;
    }

    /**
     * The status code.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}

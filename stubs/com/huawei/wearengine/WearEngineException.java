/*
 * Stand-in for the wear SDK's exception (unchecked: the SDK's callables throw it without a throws
 * clause).
 */
package com.huawei.wearengine;

/**
 * A failure of the wear SDK, with its error code.
 */
public class WearEngineException extends RuntimeException {
    private final int mErrorCode;

    /**
     * An exception with the given error code.
     */
    public WearEngineException(int errorCode) {
        super("wear engine error " + errorCode);
        mErrorCode = errorCode;
    }

    /**
     * The error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}

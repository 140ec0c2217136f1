/*
 * Stand-in for the kit service client's connection result.
 */
package app.hms.api.client.core;

/**
 * Why a connection failed.
 */
public class ConnectionResult {
    private final int mErrorCode;

    /**
     * A result with the given error code.
     */
    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * The error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}

/*
 * Stand-in for the kit service's callback of a version request.
 */
package app.hms.api.client.core;

import app.hms.data.entity.AccessResult;

/**
 * Receives the answer of a request.
 */
public abstract class HmsResponseCallback {
    /**
     * The answer: result code (0 success), auxiliary text and the result entity.
     */
    public abstract void onResult(int result, String auxiliary, AccessResult response);
}

/*
 * Stand-in for the kit service's callback of permission and signature pulls.
 */
package core.service;

import app.hms.data.entity.AccessResult;

/**
 * Receives the answer of a pull.
 */
public abstract class ResponseCallback {
    /**
     * The answer: result code (0 success), error message and the result entity.
     */
    public abstract void onResponse(int resultCode, String errorMsg, AccessResult result);
}

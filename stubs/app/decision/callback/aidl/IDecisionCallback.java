/*
 * Stand-in for the decision engine's callback as the app names it (imported also as
 * lib.app.service.aidl.IDecisionCallback, pointed here): the ExecuteCallback binder interface.
 */
package app.decision.callback.aidl;

import app.remote.api.ExecuteCallback;

/**
 * The decision engine's result callback; subclasses of Stub override onResult(Map).
 */
public interface IDecisionCallback extends ExecuteCallback.Listener {
    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends ExecuteCallback.Stub implements IDecisionCallback {
    }
}

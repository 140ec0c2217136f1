/*
 * Stand-in for the kit service client's error helper. No connection error can be resolved by the
 * user here (there is no kit service to update), so none is resolvable.
 */
package app.hms.api.client.core;

import android.content.Context;
import android.util.Log;

/**
 * Tells whether a connection error can be resolved, and starts its resolution.
 */
public final class HmsErrorHelper {
    private static final String TAG = "HmsErrorHelperStandIn";

    private static final HmsErrorHelper INSTANCE = new HmsErrorHelper();

    private HmsErrorHelper() {
    }

    /**
     * The helper.
     */
    public static HmsErrorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the user can resolve the error: never here.
     */
    public boolean isResolvable(int errorCode) {
        return false;
    }

    /**
     * Starts resolving the error; nothing can be done here, so it is only logged.
     */
    public void resolveError(Context context, int errorCode, int requestCode) {
        Log.w(TAG, "cannot resolve error " + errorCode);
    }
}

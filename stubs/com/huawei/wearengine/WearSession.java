/*
 * Stand-in for the wear SDK's session, whose start and stop DispatchTask dispatches to the
 * session's callback.
 */
package com.huawei.wearengine;

import com.huawei.wearengine.l.Callback;

/**
 * A session with the wear service; tells its callback when it starts and stops.
 */
public class WearSession {
    private final Callback mCallback;

    /**
     * A session reporting to the given callback.
     */
    public WearSession(Callback callback) {
        mCallback = callback;
    }

    /**
     * Tells the callback the session started.
     */
    void onStart() {
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    /**
     * Tells the callback the session stopped.
     */
    void onStop() {
        if (mCallback != null) {
            mCallback.onStop();
        }
    }
}

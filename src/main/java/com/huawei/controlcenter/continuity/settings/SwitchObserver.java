package com.huawei.controlcenter.continuity.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * The abstract switch observer.
 *
 */
public abstract class SwitchObserver extends ContentObserver {
    /**
     * These values are shared by the subclasses. -1 means the state could not be read and never
     * triggers a callback, while 0 selects onSwitchOff and 1 selects onSwitchOn.
     */
    static final int SWITCH_STATE_UNKNOWN_VALUE = -1;
    static final int SWITCH_STATE_OFF_VALUE = 0;
    static final int SWITCH_STATE_ON_VALUE = 1;

    /**
     * Instantiates a new switch observer.
     *
     * @param handler
     *         the handler, must not be null
     */
    SwitchObserver(Handler handler) {
        // ContentObserver delivers onChange on the thread of this handler.
        super(handler);
    }

    /**
     * Called when switch off.
     */
    public abstract void onSwitchOff();

    /**
     * Called when switch on.
     */
    public abstract void onSwitchOn();

    /**
     * Register switch observer.
     *
     * @param context
     *         the context
     */
    public abstract void register(Context context);

    /**
     * Unregister switch observer.
     */
    public abstract void unregister();
}

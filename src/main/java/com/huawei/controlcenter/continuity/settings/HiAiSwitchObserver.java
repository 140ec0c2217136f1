/*
 * Watches the global setting smartlearning_enabled and forwards its changes to onSwitchOn or
 * onSwitchOff. register resolves the setting's URI and subscribes the observer. onChange reads the
 * integer value back through Settings.Global and dispatches on it. All three methods synchronize
 * on the instance, and mContext is set only while registered, so a notification arriving after
 * unregister is dropped.
 */
package com.huawei.controlcenter.continuity.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.controlcenter.util.HwLog;

/**
 * The HiAi switch observer.
 *
 */
public abstract class HiAiSwitchObserver extends SwitchObserver {
    private static final String TAG = "HiAiSwitchObserver";
    /**
     * Name of the global setting; its stored integer is compared directly with the state constants
     * from SwitchObserver.
     */
    private static final String KEY_HIAI = "smartlearning_enabled";

    private Context mContext;
    private boolean mIsRegistered = false;

    protected HiAiSwitchObserver(Handler handler) {
        super(handler);
    }

    /**
     * Register HiAI switch observer.
     *
     * @param context
     *         the context
     */
    @Override
    public void register(Context context) {
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return;
        }

        synchronized (this) {
            if (mIsRegistered) {
                HwLog.warn(TAG, "content observer already registered");
                return;
            }

            // If no URI can be built, the method returns before storing the context, so the
            // observer stays unregistered and a later register call may try again.
            Uri settingsUri = Settings.Global.getUriFor(KEY_HIAI);
            if (settingsUri == null) {
                HwLog.error(TAG, "failed to get uri for " + KEY_HIAI);
                return;
            }

            mContext = context;
            mContext.getContentResolver()
                    .registerContentObserver(settingsUri, false, this);
            mIsRegistered = true;
            HwLog.info(TAG, "content observer registered");
        }
    }

    /**
     * Unregister HiAI switch observer.
     */
    @Override
    public void unregister() {
        synchronized (this) {
            if (!mIsRegistered) {
                HwLog.warn(TAG, "content observer not registered");
                return;
            }

            mContext.getContentResolver().unregisterContentObserver(this);
            mContext = null;
            mIsRegistered = false;
            HwLog.info(TAG, "content observer unregistered");
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            // mContext and mIsRegistered always change together under the lock, so a null context
            // means the observer is not registered.
            if (mContext == null) {
                HwLog.warn(TAG, "content observer not registered");
                return;
            }
            // A missing setting falls back to SWITCH_STATE_UNKNOWN_VALUE (-1), which the switch
            // below ignores; a stored 1 calls onSwitchOn and a stored 0 calls onSwitchOff.
            int switchStateVal = Settings.Global.getInt(
                    mContext.getContentResolver(), KEY_HIAI, SWITCH_STATE_UNKNOWN_VALUE);
            HwLog.info(TAG, "HiAI switchStateValue: " + switchStateVal);

            switch (switchStateVal) {
                case SWITCH_STATE_UNKNOWN_VALUE:
                    HwLog.warn(TAG, "ignore unknown state");
                    break;
                case SWITCH_STATE_OFF_VALUE:
                    HwLog.info(TAG, "HiAI switch off");
                    onSwitchOff();
                    break;
                case SWITCH_STATE_ON_VALUE:
                    HwLog.info(TAG, "HiAI switch on");
                    onSwitchOn();
                    break;
                // Any other stored integer, for example 2, is logged, and neither callback runs.
                default:
                    HwLog.error(TAG, "invalid state value " + switchStateVal);
                    break;
            }
        }
    }
}

/*
 * Watches one content provider URI and turns each change notification into a call to onSwitchOn or
 * onSwitchOff. register stores the context and subscribes the observer to that URI. onChange then
 * asks the provider for the current value through a ContentResolver call and maps the returned
 * flag to the on, off or unknown state from SwitchObserver. register, unregister and onChange all
 * lock on the instance, so they never interleave, and onChange acts only between a successful
 * register and the next unregister.
 */
package com.huawei.controlcenter.continuity.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.controlcenter.util.HwLog;

/**
 * The control center switch observer.
 *
 */
public abstract class ControlCenterSwitchObserver extends SwitchObserver {
    private static final String TAG = "CtrlPanelSwitchObserver";
    private static final String CONTENT_URI_AUTHORITY = "com.huawei.controlcenter.SwitchProvider";
    private static final String CONTENT_URI_PATH = "ctrlPanelSwitch";
    /**
     * Built once from the scheme, authority and single path segment; the same URI is used to
     * subscribe in register and as the target of the provider call in querySwitchState.
     */
    private static final Uri CONTENT_URI = new Uri.Builder().scheme("content")
            .authority(CONTENT_URI_AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    /**
     * Method name passed to ContentResolver.call; querySwitchState reads the answer from
     * KEY_IS_SWITCH_ON in the returned Bundle.
     */
    private static final String PROVIDER_METHOD = "checkCtrlPanelSwitch";
    private static final String KEY_IS_SWITCH_ON = "isSwitchOn";

    /**
     * Set by register and cleared by unregister, so it is null whenever mIsRegistered is false;
     * querySwitchState dereferences it and must only run after the registered check.
     */
    private Context mContext;
    private boolean mIsRegistered = false;

    protected ControlCenterSwitchObserver(Handler handler) {
        super(handler);
    }

    /**
     * Register ControlCenter switch observer.
     *
     * @param context
     *         the context
     */
    @Override
    public void register(Context context) {
        // A null context is rejected before the lock is taken, and the observer stays
        // unregistered.
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return;
        }

        // The check and set of mIsRegistered happen under one lock, so two racing register calls
        // cannot both subscribe.
        synchronized (this) {
            if (mIsRegistered) {
                HwLog.warn(TAG, "content observer already registered");
                return;
            }

            mContext = context;
            // notifyForDescendants is false, so only changes to exactly this URI, not to paths
            // below it, reach onChange.
            mContext.getContentResolver()
                    .registerContentObserver(CONTENT_URI, false, this);
            mIsRegistered = true;
            HwLog.info(TAG, "content observer registered");
        }
    }

    /**
     * Unregister ControlCenter switch observer.
     */
    @Override
    public void unregister() {
        synchronized (this) {
            if (!mIsRegistered) {
                HwLog.warn(TAG, "content observer not registered");
                return;
            }

            // The resolver is reached through mContext, so unregistering must happen before the
            // context is cleared.
            mContext.getContentResolver().unregisterContentObserver(this);
            mContext = null;
            mIsRegistered = false;
            HwLog.info(TAG, "content observer unregistered");
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        synchronized (this) {
            // A notification already queued on the handler can arrive after unregister; this check
            // stops it before querySwitchState would use the cleared context.
            if (!mIsRegistered) {
                HwLog.warn(TAG, "ignore change after unregister");
                return;
            }
            // selfChange is ignored; the value is read fresh from the provider on every
            // notification.
            int switchStateVal = querySwitchState();

            switch (switchStateVal) {
                case SWITCH_STATE_UNKNOWN_VALUE:
                    HwLog.warn(TAG, "ignore unknown state");
                    break;
                case SWITCH_STATE_OFF_VALUE:
                    HwLog.info(TAG, "control center switch off");
                    onSwitchOff();
                    break;
                case SWITCH_STATE_ON_VALUE:
                    HwLog.info(TAG, "control center switch on");
                    onSwitchOn();
                    break;
                // querySwitchState only returns one of the three constants above, so this branch
                // only logs.
                default:
                    HwLog.error(TAG, "invalid state value " + switchStateVal);
                    break;
            }
        }
    }

    private int querySwitchState() {
        try {
            // Both extra arguments are null, so the provider receives only the method name;
            // failures the resolver reports as the caught exceptions become the unknown state.
            Bundle bundle = mContext.getContentResolver()
                    .call(CONTENT_URI, PROVIDER_METHOD, null, null);
            if (bundle == null) {
                HwLog.error(TAG, "return bundle is null");
                return SWITCH_STATE_UNKNOWN_VALUE;
            }

            // The key is checked first because getBoolean returns false for an absent key, which
            // would otherwise be read as switched off.
            if (!bundle.containsKey(KEY_IS_SWITCH_ON)) {
                HwLog.error(TAG, "key isSwitchOn not exist");
                return SWITCH_STATE_UNKNOWN_VALUE;
            }

            boolean isSwitchOn = bundle.getBoolean(KEY_IS_SWITCH_ON);
            // For example, isSwitchOn=true yields SWITCH_STATE_ON_VALUE (1) and false yields
            // SWITCH_STATE_OFF_VALUE (0).
            return isSwitchOn ? SWITCH_STATE_ON_VALUE : SWITCH_STATE_OFF_VALUE;
        } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
            HwLog.error(TAG, "Exception occurred");
            return SWITCH_STATE_UNKNOWN_VALUE;
        }
    }
}

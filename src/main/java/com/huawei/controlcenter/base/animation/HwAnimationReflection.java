package com.huawei.controlcenter.base.animation;

import android.app.Activity;
import android.content.Context;

import com.huawei.controlcenter.util.HwLog;

/**
 * Sets the window transition of an activity that has just started another one. Only an Activity
 * context has a pending transition; any other context is left alone.
 */
public class HwAnimationReflection {
    /**
     * Transition of an activity opening over the current one.
     */
    private static final int TRANSITION_OPEN = 1;

    private static final String TAG = "HwAnimationReflection";

    private final Context mContext;

    public HwAnimationReflection(Context context) {
        mContext = context;
    }

    /**
     * Overrides the pending transition of the activity: type 1 is the opening transition, a fade
     * of the new activity in over the old one.
     *
     * @param type transition type; only 1 is known, other values are ignored
     */
    public void overrideTransition(int type) {
        if (!(mContext instanceof Activity)) {
            HwLog.debug(TAG, "overrideTransition, context is not an activity");
            return;
        }
        if (type != TRANSITION_OPEN) {
            HwLog.warn(TAG, "overrideTransition, unknown type:", type);
            return;
        }
        ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

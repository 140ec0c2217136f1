package com.huawei.controlcenter.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.controlcenter.base.animation.HwAnimationReflection;

/**
 * Chooses the activity transition from intent extras.
 */
public final class TransitionAnimationUtils {

    /**
     * Param key, set custom whether to use empty animation transition
     */
    public static final String USE_EMPTY_TRANSITION_ANIMATION_KEY = "use_empty_transition_animation";

    /**
     * Param key, set custom whether to use animation transition
     */
    public static final String USE_TRANSITION_ANIMATION_KEY = "use_transition_animation";

    private static final String TAG = "TransitionAnimationUtils";

    private TransitionAnimationUtils() {

    }

    /**
     * Override from context and intent params
     *
     * @param context   from context, must be activity, or else will return directly
     * @param intent    to intent, could be null
     */
    public static void overrideTransitionAnimation(Context context, Intent intent) {
        if (!(context instanceof Activity) || intent == null) {
            Log.e(TAG, "params invalid");
            return;
        }

        // The empty-transition flag wins over USE_TRANSITION_ANIMATION_KEY. Passing 0, 0 shows no
        // animation.
        if (intent.getBooleanExtra(USE_EMPTY_TRANSITION_ANIMATION_KEY, false)) {
            ((Activity) context).overridePendingTransition(0, 0);
            return;
        }

        // Defaults to true, so an intent without this extra still gets the custom transition.
        if (!intent.getBooleanExtra(USE_TRANSITION_ANIMATION_KEY, true)) {
            return;
        }

        HwAnimationReflection reflection = new HwAnimationReflection(context);
        reflection.overrideTransition(1);
    }
}

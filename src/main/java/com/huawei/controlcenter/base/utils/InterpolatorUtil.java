/*
 * Maps each InterpolatorType to an animation interpolator. The four basic curves are built from
 * platform and AndroidX classes, and the others are loaded by resource id through the context. Any
 * unlisted type falls back to a linear curve with a warning. The basic curves are new objects on
 * each call.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.util.HwLog;

/**
 * interpolator util.
 */
public final class InterpolatorUtil {
    private static final String TAG = "InterpolatorUtil";

    private InterpolatorUtil() {
    }

    /**
     * get interpolator by type
     *
     * @param context context
     * @param type    InterpolatorType
     * @return interpolator
     */
    public static Interpolator getInterpolator(Context context, InterpolatorType type) {
        // A null type makes the switch throw NullPointerException; context is read only by the
        // resource-backed cases, so the first four cases ignore it.
        switch (type) {
            case LINEAR_CURVE:
                return new LinearInterpolator();
            case STANDARD_CURVE:
                return new FastOutSlowInInterpolator();
            case DECELERATION_CURVE:
                return new LinearOutSlowInInterpolator();
            case ACCELERATION_CURVE:
                return new FastOutLinearInInterpolator();
            // The ids below are interpolator resources of the system extension package
            case FRICTION_CURVE:
                // loadInterpolator throws Resources.NotFoundException if the id does not resolve
                // in the given context.
                return AnimationUtils.loadInterpolator(context, 34078893);
            case EXTREME_DECELERATION_CURVE:
                return AnimationUtils.loadInterpolator(context, 34078883);
            case SHARP_CURVE:
                return AnimationUtils.loadInterpolator(context, 34078724);
            case RHYTHM_CURVE:
                return AnimationUtils.loadInterpolator(context, 34078725);
            case IOS_CURVE:
                return AnimationUtils.loadInterpolator(context, 34078892);
            default:
                // Reached only for enum constants not listed above; the result behaves the same as
                // LINEAR_CURVE.
                HwLog.warn(TAG, "do not support InterpolatorType. use default interpolator. InterpolatorType:", type);
                return new LinearInterpolator();
        }
    }
}

package com.huawei.controlcenter.util;

import android.content.Context;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * common util
 *
 */
public final class CommonUtil {
    /**
     * Default tolerance for equals(a, b). For example, 1.0004 and 1.0 are equal, while 1.002 and
     * 1.0 are not.
     */
    private static final double FLOAT_EQUALS_PRECISION = 0.001;

    private static final String PAD_DISPLAY_PROPERTIES = "ro.build.characteristics";

    private static final String DEFAULT_TYPE = "default";

    private static final String TABLET_TYPE = "tablet";

    private CommonUtil() {
    }

    /**
     * to judge if two double is equal to each other
     *
     * @param a  first double input
     * @param b  second double input
     * @return true if a and b are equal
     */
    public static boolean equals(double a, double b) {
        return equals(a, b, FLOAT_EQUALS_PRECISION);
    }

    /**
     * to judge if two double is equal to each other
     *
     * @param a         first double input
     * @param b         second double input
     * @param precision given precision
     * @return true if a and b are equal
     */
    public static boolean equals(double a, double b, double precision) {
        // Strict less-than, so a difference of exactly precision is not equal. Any NaN input gives
        // false.
        return Math.abs(a - b) < precision;
    }

    /**
     * get status bar height
     *
     * @param context context
     * @return status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Looks up the platform status_bar_height dimen by name. A null context gives 0.
        int resourceId = context.getResources().getIdentifier
                ("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * judge whether device is pad or not
     *
     * @return true if pad mode
     */
    public static boolean isPadMode() {
        // Substring match, so any characteristics value containing "tablet" counts. A missing
        // property falls back to "default", meaning not pad.
        String value = SystemPropertiesEx.get(PAD_DISPLAY_PROPERTIES, DEFAULT_TYPE);
        return value.contains(TABLET_TYPE);
    }
}

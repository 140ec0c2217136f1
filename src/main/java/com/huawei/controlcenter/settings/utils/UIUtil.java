package com.huawei.controlcenter.settings.utils;

import android.content.Context;

import com.huawei.controlcenter.util.HwLog;

/**
 * UI Util
 *
 */
public final class UIUtil {
    /**
     * first level of large font scale
     */
    public static final float SUPER_FIRST_TEXT_SIZE_SCALE  = 1.75f;

    /**
     * second level of large font scale
     */
    public static final float SUPER_SECOND_TEXT_SIZE_SCALE  = 2.0f;


    /**
     * third level of large font scale
     */
    public static final float SUPER_THREE_TEXT_SIZE_SCALE  = 3.2f;

    private static final String TAG = "ST:UiUtil";

    private UIUtil() {

    }

    /**
     * whether the scale is too large
     *
     * @param context context
     * @return  is larger
     */
    public static boolean isLargeFontScale(Context context) {
        if (context == null) {
            return false;
        }
        float scale = context.getResources().getConfiguration().fontScale;
        HwLog.info(TAG, "scale = " + scale);
        // The 1.75 threshold is inclusive, so scales of 1.75, 2.0 and 3.2 all count as large.
        return scale >= SUPER_FIRST_TEXT_SIZE_SCALE;
    }

    /**
     * get font scale
     *
     * @param context context
     * @return font scale
     */
    public static float getFontScale(Context context) {
        if (context == null) {
            // 0.0f is not a real font scale (the normal scale is 1.0), so callers must check for
            // it.
            return 0.0f;
        }

        return context.getResources().getConfiguration().fontScale;
    }
}

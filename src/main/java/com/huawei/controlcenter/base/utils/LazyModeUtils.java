package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.util.HwLog;

/**
 * Single-handed mode Tool Class
 */
public final class LazyModeUtils {

    /**
     * Single hand mode size
     */
    static final float LAZY_MODE_SCALE = 0.75f;

    /**
     * Single hand mode status center
     */
    private static final int STATE_MIDDLE = 0;

    /**
     * Single hand mode status left
     */
    private static final int STATE_LEFT = 1;

    /**
     * Single hand mode status right
     */
    private static final int STATE_RIGHT = 2;

    /**
     * Single hand mode status Left
     */
    private static final String LEFT = "left";

    /**
     * Single hand mode status Right
     */
    private static final String RIGHT = "right";

    /**
     * Is it supported? Single hand mode
     */
    private static final boolean IS_SUPPORT_SINGLE_MODE =
            SystemPropertiesEx.getBoolean("ro.feature.wms.singlemode", true);

    private static final String TAG = "LazyModeUtils";

    private LazyModeUtils() {
    }

    /**
     * Is currently in single handed mode?
     *
     * @param context context
     * @return In one-handed mode, return true; Otherwise, return false.
     */
    static boolean isLazyMode(Context context) {
        // The system property is read once at class load and defaults to true when unset.
        if (!IS_SUPPORT_SINGLE_MODE) {
            return false;
        }
        return getLazyState(context) != STATE_MIDDLE;
    }

    /**
     * Current Single Hand Mode Status
     *
     * @param context context
     * @return In the current single handed mode state, the state attribute is returned.
     */
    private static int getLazyState(Context context) {
        if (context == null) {
            HwLog.error(TAG, "getLazyState: context is null !!!");
            return STATE_MIDDLE;
        }
        // The setting is matched by substring. Any value containing "left" means left, which is
        // checked first; otherwise any value containing "right" means right. Null, empty or other
        // values mean one-handed mode is off.
        String state = Settings.Global.getString(
                context.getContentResolver(),
                "single_hand_mode");
        if (TextUtils.isEmpty(state)) {
            return STATE_MIDDLE;
        } else if (state.contains(LEFT)) {
            return STATE_LEFT;
        } else if (state.contains(RIGHT)) {
            return STATE_RIGHT;
        } else {
            return STATE_MIDDLE;
        }
    }

    /**
     * Get Screenshot region according to single handed mode
     *
     * @param context context
     * @return Take Screenshot rectangle
     */
    static Rect getScreenshotRect(Context context) {
        if (context == null) {
            HwLog.error(TAG, "getScreenshotRect: context is null !!!");
            return null;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return null;
        }

        // Real metrics give the full physical display size, including system bars.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        Rect crop = null;
        // On a 1080x2340 screen, left mode gives Rect(0, 585, 810, 2340) and right mode gives
        // Rect(270, 585, 1080, 2340). Each is the bottom 75% of the height on the matching side.
        switch (getLazyState(context)) {
            case STATE_LEFT:
                // 0.75 represent take the left 75%
                crop = new Rect(0, (int) (displayMetrics.heightPixels * 0.25f),
                        (int) (displayMetrics.widthPixels * LAZY_MODE_SCALE),
                        displayMetrics.heightPixels);
                break;
            case STATE_RIGHT:
                // 0.25 & 1.0 represent take the right 75%
                crop = new Rect((int) (displayMetrics.widthPixels * 0.25f),
                        (int) (displayMetrics.heightPixels * 0.25f),
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels);
                break;
            default:
                break;
        }
        // Null is returned when one-handed mode is off, context is null, or no WindowManager is
        // available. Callers must handle null.
        return crop;
    }
}

package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;

import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

/**
 * About notch screen tool
 *
 */
public final class NotchUtil {
    private static final String TAG = "NotchUtil";

    /**
     * The offset of notch screen
     */
    private static final int STATUS_TOGGLE_THRESHOLD = 130;

    /**
     *  Center area offset
     */
    private static final int CENTER_AREA_OFFSET = 5;

    /**
     * Number of divisions
     */
    private static final int HALF_SCREEN_FLAG = 2;

    private NotchUtil() {
    }

    /**
     * get height of notch
     *
     * @return height of notch, 0 if the notch size is invalid
     */
    public static int getNotchHeight() {
        // Index 1 of the notch size array is taken as the height. Any array whose length is not 2
        // yields 0.
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        return isValidNotchSize(notchSize) ? notchSize[1] : 0;
    }

    /**
     * get value of left of safe area
     *
     * @param context context
     * @return Value of left of safe area
     */
    public static int getSafePaddingLeft(Context context) {
        if (context == null) {
            return 0;
        }
        // In ROTATION_90 the notch height pads the left edge and the navigation bar pads the
        // right.
        int orientation = UiUtil.getDisplayRotate(context);
        if (orientation == Surface.ROTATION_90) {
            return getNotchHeight();
        }
        return 0;
    }

    /**
     * get value of right of safe area
     *
     * @param context context
     * @return Value of right of safe area
     */
    public static int getSafePaddingRight(Context context) {
        if (context == null) {
            return 0;
        }
        // In ROTATION_270 both the notch height and the navigation bar pad the right edge.
        // ROTATION_0 and ROTATION_180 get no right padding.
        int orientation = UiUtil.getDisplayRotate(context);
        if (orientation == Surface.ROTATION_270) {
            return getNotchHeight() + UiUtil.getNavigationBarHeight(context);
        } else if (orientation == Surface.ROTATION_90) {
            return UiUtil.getNavigationBarHeight(context);
        }
        return 0;
    }

    /**
     * get value of bottom of safe area
     *
     * @param context context
     * @return value of bottom of safe area
     */
    public static int getSafePaddingBottom(Context context) {
        if (context == null) {
            return 0;
        }
        int orientation = UiUtil.getDisplayRotate(context);
        if (orientation == Surface.ROTATION_0) {
            return UiUtil.getNavigationBarHeight(context);
        }
        return 0;
    }

    /**
     * get value of top of safe area
     *
     * @param context context
     * @param view view used to check the notch
     * @return value of top of safe area
     */
    public static int getSafePaddingTop(Context context, View view) {
        if (context == null) {
            return 0;
        }
        int orientation = UiUtil.getDisplayRotate(context);
        // Portrait only: a sinking status bar stacks with the notch, so both heights add;
        // otherwise the taller one wins. Example: status bar 80 and notch 100 give 180 or 100.
        // Other rotations use the status bar alone.
        return orientation == Surface.ROTATION_0
                ? (isStatusSinking(view)
                ? (UiUtil.getStatusBarHeight(context) + getNotchHeight())
                : Math.max(getNotchHeight(), UiUtil.getStatusBarHeight(context)))
                : UiUtil.getStatusBarHeight(context);
    }

    private static boolean hasCenterNotchInScreen(View view) {
        if (!HwNotchSizeUtil.hasNotchInScreen()) {
            return false;
        }

        if (view == null || view.getRootWindowInsets() == null) {
            HwLog.error(TAG, "hasCenterNotchInScreen error\uff1acan not getRootWindowInsets");
            return false;
        }
        DisplayCutout displayCutout = view.getRootWindowInsets().getDisplayCutout();
        if (displayCutout == null || displayCutout.getBoundingRects() == null) {
            HwLog.error(TAG, "hasCenterNotchInScreen error\uff1acan not getBoundingRects");
            return false;
        }
        List<Rect> rects = displayCutout.getBoundingRects();
        Rect rect = null;
        // Only a single cutout is considered. Zero or several rects leave rect null, and the
        // result is false.
        if (rects.size() == 1) {
            rect = rects.get(0);
            HwLog.info(TAG, "rect.centerX = " + rect.centerX() + " , ScreenWidth = "
                    + ScreenUtil.getScreenWidthByDisplayMetrics(AppContextUtil.getHiPlayContext()));
        }
        // The cutout counts as centred when its centre is less than 5 px from half the width,
        // using integer division. Example: width 1080 gives 540, so a centre of 538 passes and 545
        // fails.
        return (rect != null && Math.abs(ScreenUtil.getScreenWidthByDisplayMetrics(AppContextUtil.getHiPlayContext()) / HALF_SCREEN_FLAG
                - rect.centerX()) < CENTER_AREA_OFFSET);
    }

    /**
     * judge view is sinking.
     *
     * @param view target view
     * @return boolean
     */
    public static boolean isStatusSinking(View view) {
        if (view == null) {
            return false;
        }

        if (!hasCenterNotchInScreen(view)) {
            return false;
        }

        int notchOffset = HwNotchSizeUtil.getNotchOffset();
        // The threshold is 130 dp converted to pixels, e.g. 390 px at density 3. A notch offset
        // below it counts as sinking.
        return notchOffset < ScreenUtil.convertDipToPx(view.getContext(), STATUS_TOGGLE_THRESHOLD);
    }

    private static boolean isValidNotchSize(int[] notchSize) {
        return (notchSize.length == 2);
    }
}

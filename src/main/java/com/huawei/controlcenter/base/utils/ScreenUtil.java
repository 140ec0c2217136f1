package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen tool
 *
 */
public class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Unit conversion(from physical pixels to device independent pixels)
     *
     * @param context  Context object
     * @param pxValue  Physical pixel value will be converted to device independent pixel
     * @return Device independent pixels
     */
    public static int convertPxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for non-negative input. Example: 100 px at
        // density 3 gives 33.33 + 0.5 = 33.83, which casts to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Unit conversion(from physical device independent pixels to pixels)
     *
     * @param context  Context object
     * @param dipValue Device independent pixels value will be converted to physical pixel
     * @return Physical pixel
     */
    public static int convertDipToPx(Context context, float dipValue) {
        if (context == null) {
            return 0;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }

        float scale = resources.getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. A null context or resources
        // gives 0.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * get screen width
     *
     * @param context   Context object
     * @param fullSize  Full screen mode
     * @return Screen width value
     */
    public static int getScreenWidth(Context context, boolean fullSize) {
        // A null context or missing WindowManager gives 0 rather than a size.
        if (context == null) {
            return 0;
        }

        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the whole display, while getMetrics reports the area available to
        // the app, which can exclude system decorations such as the navigation bar. Only the
        // default display is read.
        if (fullSize) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * get screen width
     *
     * @param context Context object
     * @return Screen width value
     */
    public static int getScreenWidthByDisplayMetrics(Context context) {
        // Uses the app-area width, not the full display width.
        return getScreenWidth(context, false);
    }

    /**
     * get screen height
     *
     * @param context   Context object
     * @param fullSize  Full screen mode
     * @return Screen height value
     */
    public static int getScreenHeight(Context context, boolean fullSize) {
        if (context == null) {
            return 0;
        }

        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (fullSize) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * get screen height
     *
     * @param context Context object
     * @return Screen height value
     */
    public static int getScreenHeightByDisplayMetrics(Context context) {
        // Uses the app-area height, not the full display height.
        return getScreenHeight(context, false);
    }

}

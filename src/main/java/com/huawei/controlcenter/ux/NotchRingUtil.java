package com.huawei.controlcenter.ux;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.util.HwLog;

public class NotchRingUtil {

    private static final String TAG = "NotchRingUtil";

    private static final String SYSTEM_DEVICE_TYPE_CHARACTERISTICS = "ro.build.characteristics";

    private static final String DEVICE_TYPE_TABLET = "tablet";

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private static final int DISPLAY_NOTCH_STATUS_ENABLE = 0;

    private NotchRingUtil() {
    }
    /**
     * public method to ensure that the notch area is not black or show
     * navigation bar area
     *
     * @param activity activity
     * @param view view
     */
    public static void adaptNotchRing(Activity activity, View view) {
        if (activity == null) {
            HwLog.warn(TAG, "adaptNotchRing activity is null");
            return;
        }
        if (view == null) {
            HwLog.warn(TAG, "adaptNotchRing view is null");
            return;
        }
        Window window = activity.getWindow();
        // This result decides whether short-edges cutout layout is applied (only outside
        // multi-window) and which padding rule the listener uses.
        boolean isMultiWindowingMode = SmartMultiUtil.isHwMultiWindowingMode(activity);
        setDisplaySideMode(window);
        adaptNotchWindow(activity, window, !isMultiWindowingMode);
        setNotchViewListener(activity, view, true, isMultiWindowingMode);
    }

    /**
     * make window content expands to notch area
     *
     * when phone is landscape, hide status bar and expand window content to
     * notch area.
     *
     * @param context context
     * @param window window
     * @param ensureNotchNotBlack whether the notch area is not black
     */
    public static void adaptNotchWindow(Context context, Window window, boolean ensureNotchNotBlack) {
        HwLog.debug(TAG, "adaptNotchWindow");
        if (context == null) {
            HwLog.warn(TAG, "adaptNotchWindow context is null");
            return;
        }
        if (window == null) {
            HwLog.warn(TAG, "adaptNotchWindow window is null");
            return;
        }
        // Only phones in landscape are changed; any property value other than "tablet" counts as a
        // phone. Portrait or tablet leaves the window as it is.
        if (isPhone() && isLand(context)) {
            HwLog.verbose(TAG, "this is phone land, to hide status bar");
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (ensureNotchNotBlack) {
                HwLog.verbose(TAG, "ensure that the notch area is not black");
                // Edits to the attributes object take effect only through setAttributes, hence the
                // write-back.
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
            HwLog.verbose(TAG, "content expansion to the notch area");
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * whether notch screen display is enabled
     *
     * status 0 (also the default) means enabled.
     *
     * @param context context
     * @return enabled is true
     */
    public static boolean isDisplayNotchEnable(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "isDisplayNotchEnable context is null");
            return false;
        }
        boolean enable = false;
        // Any stored value other than 0 disables. A null context also reports disabled, so the
        // listener then keeps base padding.
        if (Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, DISPLAY_NOTCH_STATUS_ENABLE)
                == DISPLAY_NOTCH_STATUS_ENABLE) {
            enable = true;
        }
        HwLog.debug(TAG, "isDisplayNotchEnable ", enable);
        return enable;
    }

    private static boolean isLand(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private static boolean isPhone() {
        return !DEVICE_TYPE_TABLET.equals(SystemPropertiesEx.get(SYSTEM_DEVICE_TYPE_CHARACTERISTICS));
    }

    /**
     * set display side mode
     *
     * @param window window
     */
    public static void setDisplaySideMode(Window window) {
        if (window == null) {
            HwLog.warn(TAG, "setDisplaySideMode window is null");
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
    }

    /**
     * set notch view listener
     *
     * @param activity activity
     * @param view view
     * @param isAdaptRing whether adapt ring
     * @param isMultiWindowingMode whether is in the MultiWindowingMode
     */
    public static void setNotchViewListener(Activity activity, View view, boolean isAdaptRing, boolean isMultiWindowingMode) {
        if (activity == null) {
            HwLog.warn(TAG, "setNotchViewListener activity is null");
            return;
        }
        if (view == null) {
            HwLog.warn(TAG, "setNotchViewListener view is null");
            return;
        }
        // Replaces any listener already on the view. The new listener takes the view's current
        // padding as base, so calling this after insets were applied would treat already-inset
        // padding as base.
        view.setOnApplyWindowInsetsListener(new NotchRingOnApplyWindowInsetsListener(activity, view, isAdaptRing, isMultiWindowingMode));
    }
}

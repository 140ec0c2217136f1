/*
 * Stand-in for the phone framework's WindowManagerEx (com.huawei.android.view), part of the device's
 * system image and not served by any registry. An ordinary phone has no window blur, no vendor window
 * flags and no curved display sides: those requests change nothing. The display-cutout mode is
 * Android's own.
 */
package com.huawei.android.view;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Window-manager extension API: only the members the app calls.
 */
public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * Returns whether the window manager blurs what lies behind windows: no, blur is off.
     */
    public static boolean getBlurFeatureEnabled() {
        return false;
    }

    /**
     * Sets the blur mode of the view: blur is off, so nothing changes.
     */
    public static void setBlurMode(View view, int mode) {
    }

    /**
     * Vendor extension of a window's layout parameters.
     */
    public static class LayoutParamsEx {
        /**
         * Extends the given layout parameters.
         */
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        /**
         * Adds vendor window flags: an ordinary phone has none, so nothing changes.
         */
        public void addHwFlags(int flags) {
        }

        /**
         * Sets the blur style behind the window: blur is off, so nothing changes.
         */
        public void setBlurStyle(int style) {
        }

        /**
         * Sets whether the window spreads over the curved display sides: an ordinary phone has none,
         * so nothing changes.
         */
        public void setDisplaySideMode(int mode) {
        }

        /**
         * Returns the curved display-side region of the insets: null, an ordinary phone has none.
         */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        /**
         * Lets the window always extend into the display cutout (Android's cutout mode "always").
         */
        public static void setDisplayCutoutModeAlways(WindowManager.LayoutParams params) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
    }
}

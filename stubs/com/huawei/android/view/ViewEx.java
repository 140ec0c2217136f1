/*
 * Stand-in for the phone framework's ViewEx (com.huawei.android.view), part of the device's system image
 * and not served by any registry. An ordinary phone has no view blur and no vendor shadow styles: those
 * requests change nothing.
 */
package com.huawei.android.view;

import android.view.View;

/**
 * View extension API: only the members the app calls.
 */
public final class ViewEx {
    private ViewEx() {
    }

    /**
     * Turns blur behind the view on or off: blur is off, so nothing changes.
     */
    public static void setBlurEnabled(View view, boolean enabled) {
    }

    /**
     * Sets the vendor shadow style of the view: an ordinary phone has none, so nothing changes.
     */
    public static void setShadowStyle(View view, int color, int size, int level) {
    }
}

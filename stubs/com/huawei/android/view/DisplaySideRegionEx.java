/*
 * Stand-in for the phone framework's DisplaySideRegionEx (com.huawei.android.view), the region of a
 * curved display's sides; part of the device's system image and not served by any registry. An
 * ordinary phone has no curved sides, so WindowManagerEx never hands one out.
 */
package com.huawei.android.view;

import android.graphics.Rect;

/**
 * The curved side region of a display: only the member the app calls.
 */
public class DisplaySideRegionEx {
    private final Rect mSafeInsets;

    DisplaySideRegionEx(Rect safeInsets) {
        mSafeInsets = safeInsets;
    }

    /**
     * Returns the insets that keep content off the curved sides.
     */
    public Rect getSafeInsets() {
        return mSafeInsets;
    }
}

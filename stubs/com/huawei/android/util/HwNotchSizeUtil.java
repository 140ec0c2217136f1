/*
 * Stand-in for the phone framework's HwNotchSizeUtil (com.huawei.android.util), which reports the
 * screen notch from the vendor's hardware configuration; part of the device's system image and not
 * served by any registry. Gives the answer of an ordinary phone without a notch.
 */
package com.huawei.android.util;

/**
 * Notch information: only the members the app calls.
 */
public final class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    /**
     * Returns whether the screen has a notch: no.
     */
    public static boolean hasNotchInScreen() {
        return false;
    }

    /**
     * Returns the notch's width and height in pixels: 0 and 0, there is none.
     */
    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }

    /**
     * Returns the notch's offset from the top edge in pixels: 0, there is none.
     */
    public static int getNotchOffset() {
        return 0;
    }
}

/*
 * Stand-in for the phone framework's HwPCUtilsEx (com.huawei.android.util), part of the device's system
 * image and not served by any registry. An ordinary phone has no car-screen cast mode.
 */
package com.huawei.android.util;

/**
 * Projection-mode queries: only the member the app calls.
 */
public final class HwPCUtilsEx {
    private HwPCUtilsEx() {
    }

    /**
     * Returns whether the phone is casting to a car screen: never on an ordinary phone.
     */
    public static boolean isHiCarCastMode() {
        return false;
    }
}

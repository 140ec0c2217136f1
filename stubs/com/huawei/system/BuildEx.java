/*
 * Stand-in for the phone system's BuildEx (com.huawei.system), part of the device's system image and
 * not served by any registry. An ordinary phone runs Android.
 */
package com.huawei.system;

/**
 * Operating-system brand: only the member the app calls.
 */
public final class BuildEx {
    private BuildEx() {
    }

    /**
     * Returns the brand of the operating system: "android" on an ordinary phone.
     */
    public static CharSequence getOsBrand() {
        return "android";
    }
}

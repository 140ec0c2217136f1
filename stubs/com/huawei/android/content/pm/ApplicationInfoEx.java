/*
 * Stand-in for the phone framework's ApplicationInfoEx (com.huawei.android.content.pm), the vendor's
 * extra application flags, part of the device's system image and not served by any registry. An
 * ordinary phone sets none of them.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

/**
 * Vendor view of an ApplicationInfo: only the members the app calls.
 */
public class ApplicationInfoEx {
    /**
     * Wraps the application's info.
     */
    public ApplicationInfoEx(ApplicationInfo info) {
    }

    /**
     * Returns the vendor flags of the application: none (0) on an ordinary phone.
     */
    public int getHwFlags() {
        return 0;
    }
}

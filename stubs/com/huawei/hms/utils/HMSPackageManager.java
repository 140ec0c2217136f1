/*
 * Stand-in for the vendor services' HMSPackageManager (served only by the vendor's own repository):
 * which package on the phone is the services' core.
 */
package com.huawei.hms.utils;

import android.content.Context;

/**
 * Names the package of the vendor services' core.
 */
public final class HMSPackageManager {
    /** The core's package: the host of the hwid:// scheme and of com.huawei.hwid.api.provider. */
    private static final String HMS_PACKAGE_NAME = "com.huawei.hwid";

    private static final HMSPackageManager INSTANCE = new HMSPackageManager();

    private HMSPackageManager() {
    }

    /**
     * The one instance.
     */
    public static HMSPackageManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The package name of the services' core.
     */
    public String getHMSPackageName() {
        return HMS_PACKAGE_NAME;
    }
}

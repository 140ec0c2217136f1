/*
 * Stand-in for the phone framework's PackageManagerEx (com.huawei.android.app), part of the device's
 * system image and not served by any registry. Answers from Android's package manager.
 */
package com.huawei.android.app;

import android.app.ActivityThread;
import android.app.Application;

/**
 * Package-manager extension API: only the member the app calls.
 */
public final class PackageManagerEx {
    private PackageManagerEx() {
    }

    /**
     * Returns whether the device declares the system feature, as Android's package manager reports it.
     */
    public static boolean hasHwSystemFeature(String name) {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(name);
    }
}

/*
 * Stand-in for the phone framework's ActivityManagerEx (com.huawei.android.app), which is part of the
 * device's system image and not served by any registry. Answers from Android's own ActivityManager.
 */
package com.huawei.android.app;

import android.app.ActivityManager;

/**
 * Activity-manager extension API: only the members the app calls.
 */
public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    /**
     * Returns the id of the user in the foreground.
     */
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}

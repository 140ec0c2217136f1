/*
 * Stand-in for the phone framework's StatusBarManagerEx (com.huawei.android.app), part of the device's
 * system image and not served by any registry. Uses Android's StatusBarManager.
 */
package com.huawei.android.app;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * Status-bar extension API: only the member the app calls.
 */
public final class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    /**
     * Collapses the notification and quick-settings panels.
     */
    public static void collapsePanels(Context context) {
        StatusBarManager manager = context.getSystemService(StatusBarManager.class);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}

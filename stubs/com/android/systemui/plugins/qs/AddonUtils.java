/*
 * Stand-in for SystemUI's AddonUtils (the host's helpers for plug-ins), which ships inside the phone's
 * SystemUI and is served by no registry. Only collapsePanels, the one call of DevPluginManager.
 */
package com.android.systemui.plugins.qs;

import android.app.ActivityThread;
import android.app.Application;
import android.app.StatusBarManager;

/**
 * Host helpers that a plug-in running in SystemUI's process may call.
 */
public final class AddonUtils {
    private static final AddonUtils INSTANCE = new AddonUtils();

    private AddonUtils() {
    }

    /**
     * The one instance.
     */
    public static AddonUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Collapses the status-bar panels (the panel the card shows in).
     */
    public void collapsePanels() {
        Application application = ActivityThread.currentApplication();
        StatusBarManager statusBar = application == null ? null
                : application.getSystemService(StatusBarManager.class);
        if (statusBar != null) {
            statusBar.collapsePanels();
        }
    }
}

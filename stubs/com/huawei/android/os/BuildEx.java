/*
 * Stand-in for the phone framework's BuildEx (com.huawei.android.os), part of the device's system image
 * and not served by any registry. An ordinary Android phone has no vendor SDK level and no vendor device
 * id: the level is 0 and the device id is Android's own (Settings.Secure.ANDROID_ID).
 */
package com.huawei.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

/**
 * Build information of the vendor framework: only the members the app calls.
 */
public final class BuildEx {
    private BuildEx() {
    }

    /**
     * Returns the device's id: Android's ANDROID_ID, or null when there is none.
     */
    public static String getUDID() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the id of the other operating system's device registry: an ordinary phone has none.
     */
    public static String getHarmonyUDID() {
        return null;
    }

    /**
     * Version of the vendor framework.
     */
    public static final class VERSION {
        /** The vendor SDK level: 0 on an ordinary phone, which has no vendor SDK. */
        public static final int EMUI_SDK_INT = 0;

        private VERSION() {
        }
    }
}

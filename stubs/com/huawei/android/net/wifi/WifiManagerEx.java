/*
 * Stand-in for the phone framework's WifiManagerEx (com.huawei.android.net.wifi), part of the device's
 * system image and not served by any registry. Answers from Android's WifiManager.
 */
package com.huawei.android.net.wifi;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi extension API: only the member the app calls.
 */
public final class WifiManagerEx {
    private WifiManagerEx() {
    }

    /**
     * Returns whether the Wi-Fi hotspot is on.
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
    }
}

/*
 * Reports whether the active network advertises the internet capability, and returns false for a
 * null context, a missing connectivity service, no active network or no capability data.
 */
package com.huawei.controlcenter.settings.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetWorkUtil {
    private static final String TAG = "ST:NetWorkUtil";

    private NetWorkUtil() {
    }

    /**
     * 判断是否存在网络
     *
     * @param context Context
     * @return 是否存在网络
     */
    public static boolean isConnectedNetwork(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "context is null.");
            return false;
        }
        ConnectivityManager connectivityManager = null;
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service, so the single null check below covers
        // both cases.
        if (systemService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) systemService;
        }
        if (connectivityManager == null) {
            HwLog.warn(TAG, "isNetWorkEnable conMann is null.");
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null) {
                // This is the capability the network declares, not a reachability probe.
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }
}

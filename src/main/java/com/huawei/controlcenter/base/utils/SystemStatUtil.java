/*
 * Reports device connectivity and media state, and can switch Bluetooth and Wi-Fi on.
 * getGlobalSysStage folds the account, Bluetooth and Wi-Fi checks, which SuperDeviceStateUtil
 * answers, into one SystemStatus in a fixed order of priority. The network checks read the
 * capabilities of the active network from ConnectivityManager. They get it from either the
 * application context held by AppContextUtil or a context passed in. The enable methods call the
 * platform adapters directly and report whether the request was accepted.
 */
package com.huawei.controlcenter.base.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;

public final class SystemStatUtil {
    private static final String TAG = "SystemStatUtil";

    private SystemStatUtil() {
    }

    /**
     * Order matters: login is checked first, so a logged-out user gets HW_ACCOUNT_NOT_READY even
     * with both radios off. Example: logged in, Bluetooth off and Wi-Fi on gives BLUE_DISABLE.
     * Each check queries the state again, so a switch flipped between checks can change the
     * result.
     */
    public static SystemStatus getGlobalSysStage() {
        if (!isHwAccountLogin()) {
            HwLog.debug(TAG, "hw acct not login or dev not be trusted");
            return SystemStatus.HW_ACCOUNT_NOT_READY;
        }
        if (!isBtEnable() && !isWifiEnable()) {
            HwLog.debug(TAG, "wifi/bt off");
            return SystemStatus.WIFI_BLUE_DISABLE;
        }
        if (!isBtEnable()) {
            HwLog.debug(TAG, "getGlobalSysStage bt off");
            return SystemStatus.BLUE_DISABLE;
        }
        if (!isWifiEnable()) {
            HwLog.debug(TAG, "getGlobalSysStage wifi off");
            return SystemStatus.WIFI_DISABLE;
        }
        HwLog.debug(TAG, "all switch on");
        return SystemStatus.ALL_READY;
    }

    public static boolean isBtEnable() {
        return SuperDeviceStateUtil.isBtEnable();
    }

    public static boolean isConnectedNetWork() {
        ConnectivityManager connectivityManager = null;
        // Uses the application context from AppContextUtil instead of a parameter.
        Object connectivity = AppContextUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) connectivity;
        }
        if (connectivityManager == null) {
            HwLog.error(TAG, "isNetWorkEnable conMann is null.");
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                // True only when there is an active network whose capabilities list
                // NET_CAPABILITY_INTERNET; no active network or no capabilities gives false.
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }

    public static boolean isEnableBlueAndWifiSuccess() {
        // Both attempts run because each result is stored before they are combined, so Wi-Fi is
        // tried even when Bluetooth fails.
        boolean isBlueEnableSuccess = isEnableBlueSuccess();
        boolean isWifiEnableSuccess = isEnableWifiSuccess();
        return isBlueEnableSuccess && isWifiEnableSuccess;
    }

    /**
     * Returns true when Bluetooth is already on. Otherwise it returns what enable() returned,
     * which says whether the request started rather than whether the adapter is on yet; the log
     * therefore records isEnabled separately. A device with no adapter gives false.
     */
    public static boolean isEnableBlueSuccess() {
        boolean isSuccess = true;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            HwLog.debug(TAG, "isEnableBlueSuccess btAdapter is null.");
            return false;
        }
        if (!btAdapter.isEnabled()) {
            isSuccess = btAdapter.enable();
        }
        HwLog.debug(TAG, "enable bt", isSuccess, "isEnabled", btAdapter.isEnabled());
        return isSuccess;
    }

    public static boolean isEnableWifiSuccess() {
        WifiManager wifiManager = AppContextUtil.getContext().getSystemService(WifiManager.class);
        boolean isSuccess = true;
        // A missing WifiManager or Wi-Fi that is already on counts as success; a rejected
        // setWifiEnabled shows a toast through ToastUtil and returns false.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            isSuccess = wifiManager.setWifiEnabled(true);
            if (!isSuccess) {
                ToastUtil.showToast(AppContextUtil.getContext(), 7204);
            }
        }
        HwLog.debug(TAG, "enable wifi", isSuccess);
        return isSuccess;
    }

    public static boolean isHwAccountLogin() {
        return SuperDeviceStateUtil.isHwAccountLogin();
    }

    /**
     * Each step is skipped once a value is null, so a null context gives false; the result is true
     * only when the active network uses cellular transport.
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager connectivityManager = null;
        if (context != null) {
            connectivityManager = context.getSystemService(ConnectivityManager.class);
        }
        Network network = null;
        if (connectivityManager != null) {
            network = connectivityManager.getActiveNetwork();
        }
        NetworkCapabilities capabilities = null;
        if (network != null) {
            capabilities = connectivityManager.getNetworkCapabilities(network);
        }
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isMusicActive(Context context) {
        AudioManager audioManager = null;
        if (context == null) {
            HwLog.warn(TAG, "isMusicActive error. context is null.");
            return false;
        }
        // The service is looked up on the application context of the given context.
        Object audio = context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio instanceof AudioManager) {
            audioManager = (AudioManager) audio;
        }
        if (audioManager == null) {
            HwLog.info(TAG, "the phone is not playing music");
            return false;
        } else {
            // isMusicActive is queried once for the log and again for the return value, so the two
            // can differ if playback changes in between.
            HwLog.info(TAG, "isMusicActive:", audioManager.isMusicActive());
            return audioManager.isMusicActive();
        }
    }

    public static boolean isWifiApEnabled(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "isWifiApEnabled error. context is null.");
            return false;
        }
        // The WifiManager, which may be null, is passed as is to WifiManagerEx.
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        return WifiManagerEx.isWifiApEnabled(wifiManager);
    }

    public static boolean isWifiEnable() {
        return SuperDeviceStateUtil.isWifiEnable();
    }
}

/*
 * Reports device conditions: Bluetooth on, Wi-Fi on, account logged in, and membership of a
 * trusted group. isShowDevice requires the first three at once. The trust check asks the
 * device-auth manager for groups of type 1 and keeps its answer in two static fields, so calls
 * within one second reuse it.
 */
package com.huawei.controlcenter.util;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;

import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.security.deviceauth.HichainAuthManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SuperDeviceStateUtil {
    private static final String TAG = "SystemStatUtil";

    /**
     * Lifetime in milliseconds of the cached trust result, compared against
     * System.currentTimeMillis.
     */
    private static final long CACHE_TIMEOUT = 1000L;

    private static final String GROUP_TYPE_KEY = "groupType";

    private static final int GROUP_TYPE_VALUE = 1;

    private static final String KEY_HI_AI = "smartlearning_enabled";

    private static boolean sIsDeviceTrusted = false;

    /**
     * Starts at 0, so the first call sees a huge elapsed time and queries.
     */
    private static long sCacheDeviceTrustTime = 0;

    private SuperDeviceStateUtil() {

    }

    public static boolean isBtEnable() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            HwLog.error(TAG, "btAdapter is null");
            return false;
        }
        // Any exception from isEnabled is treated as Bluetooth being off.
        try {
            return btAdapter.isEnabled();
        } catch (Exception e) {
            HwLog.error(TAG, "btAdapter throws exception");
            return false;
        }
    }

    public static boolean isHwAccountLogin() {
        return HwAccountBusiness.isLoginIn();
    }

    /**
     * For example, a result stored at 5000 ms is returned at 5800 ms (800 ≤ 1000), while a call at
     * 6001 ms (1001) queries again.
     */
    public static boolean isHwDeviceTrusted() {
        // reuse the result cached within CACHE_TIMEOUT
        if ((System.currentTimeMillis() - sCacheDeviceTrustTime) <= CACHE_TIMEOUT) {
            HwLog.info(TAG, "cached isTrusted:", sIsDeviceTrusted);
            return sIsDeviceTrusted;
        }
        boolean isTrusted;
        try {
            JSONObject keyValues = new JSONObject();
            keyValues.put(GROUP_TYPE_KEY, GROUP_TYPE_VALUE);
            HichainAuthManager authManager = HichainAuthManager.getInstance(AppContextUtil.getContext());
            if (authManager != null) {
                List trustedGroupInfo = authManager.getGroupInfo(keyValues.toString());
                // A null or empty group list counts as untrusted.
                isTrusted = trustedGroupInfo != null && !trustedGroupInfo.isEmpty();
            } else {
                HwLog.error(TAG, "HichainAuthManager.getInstance error.");
                isTrusted = false;
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "happen a JSONException.");
            isTrusted = false;
        }
        // Error outcomes are cached as false too, so they are also reused for up to one second.
        sIsDeviceTrusted = isTrusted;
        sCacheDeviceTrustTime = System.currentTimeMillis();
        HwLog.info(TAG, "isTrusted:", sIsDeviceTrusted);
        return sIsDeviceTrusted;
    }

    public static boolean isShowDevice() {
        // Evaluation stops at the first false condition, so Wi-Fi and Bluetooth are not checked
        // when no account is logged in.
        return isHwAccountLogin() && isWifiEnable() && isBtEnable();
    }

    public static boolean isWifiEnable() {
        WifiManager manager = AppContextUtil.getContext().getSystemService(WifiManager.class);
        if (manager == null) {
            HwLog.error(TAG, "get wifi manager failed");
            return false;
        }
        return manager.isWifiEnabled();
    }
}

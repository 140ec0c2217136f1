/*
 * Returns this device's identifier, read from the platform UDID with a fallback to the Harmony
 * UDID, upper-cased and cached in the single instance. A static lock serialises lookups so only
 * one read is in flight at a time.
 */
package com.huawei.controlcenter.util;

import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.huawei.android.os.BuildEx;

import java.util.Locale;

/**
 * Manager of local device
 */
public class LocalDeviceManager {
    private static final String TAG = "LocalDeviceManager";

    private static final Object LOCK = new Object();

    private String mLocalDeviceId = null;

    private LocalDeviceManager() {
    }

    /**
     * Get the instance of LocalDeviceManager
     *
     * @return the instance of the LocalDeviceManager
     */
    public static LocalDeviceManager getInstance() {
        // The holder class is initialised by the JVM only on the first call here, so the instance
        // is created lazily and just once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Get the id of local device
     *
     * @return local device id
     */
    public String getDeviceId() {
        synchronized (LOCK) {
            // Only a non-empty id is cached, so a failed read returns "" and the next call tries
            // again.
            if (!TextUtils.isEmpty(mLocalDeviceId)) {
                return mLocalDeviceId;
            }
            try {
                String udid = BuildEx.getUDID();
                if (TextUtils.isEmpty(udid)) {
                    udid = BuildEx.getHarmonyUDID();
                }
                if (TextUtils.isEmpty(udid)) {
                    HwLog.error(TAG, "read udid failed!");
                    return "";
                }
                // Locale.ENGLISH keeps the case mapping the same whatever the device locale is.
                mLocalDeviceId = udid.toUpperCase(Locale.ENGLISH);
                return mLocalDeviceId;
            } catch (AndroidRuntimeException e) {
                HwLog.error(TAG, "AndroidRuntimeException happened in getUDID!");
                return "";
            } catch (SecurityException e) {
                HwLog.error(TAG, "Access udid failed, permission denied");
                return "";
            }
        }
    }

    private static class InstanceHolder {
        private static final LocalDeviceManager INSTANCE = new LocalDeviceManager();
    }
}

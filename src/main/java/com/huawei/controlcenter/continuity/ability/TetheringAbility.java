/*
 * Asks the platform booster service to connect or disconnect a device. It reports a bundle holding
 * the device id under a connect key with code 1500, or under a disconnect key with code 1501. The
 * ability counts as initialized exactly while it holds a context, which initialize sets and
 * deInitialize clears.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;
import android.net.booster.HwCommBoosterServiceManagerEx;
import android.os.Bundle;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

/**
 * tethering ability
 *
 */
public class TetheringAbility implements ContinuityAbility {
    public static final String TAG = "TetheringAbility";

    private static final String CONNECT_DEVICE_KEY = "connectDevice";

    private static final String DISCONNECT_DEVICE_KEY = "disconnectDevice";

    private Context mContext;

    private boolean doStartContinuity(Device device) {
        if (mContext == null) {
            HwLog.error(TAG, "startContinuity error.mContext is null.");
            return false;
        }
        try {
            // Success only means the report call returned, since no reply from the service is
            // read. A null device throws inside the try, is caught as a RuntimeException and gives
            // false.
            Bundle data = new Bundle();
            data.putString(CONNECT_DEVICE_KEY, device.getDeviceId());
            HwCommBoosterServiceManagerEx
                .reportBoosterPara("com.huawei.controlcenter", 1500, data);
            HwLog.info(TAG, "doStartContinuity device:", device.getMaskedId());
            return true;
        } catch (RuntimeException e) {
            HwLog.error(TAG, "RuntimeException occurred when starting HwCommBoosterServiceManagerEx");
            return false;
        }
    }

    private boolean doStopContinuity(Device device) {
        if (mContext == null) {
            HwLog.error(TAG, "startContinuity error.mContext is null.");
            return false;
        }
        try {
            // Same path as start, differing only in the bundle key and the reported code.
            Bundle data = new Bundle();
            data.putString(DISCONNECT_DEVICE_KEY, device.getDeviceId());
            HwCommBoosterServiceManagerEx.reportBoosterPara("com.huawei.controlcenter", 1501, data);
            HwLog.info(TAG, "doStopContinuity device:", device.getMaskedId());
            return true;
        } catch (RuntimeException e) {
            HwLog.error(TAG, "RuntimeException occurred when starting HwCommBoosterServiceManagerEx");
            return false;
        }
    }

    @Override
    public void deInitialize(Context context) {
        // Clearing the context makes isInitialized false and turns later start and stop calls into
        // failures.
        mContext = null;
        HwLog.info(TAG, "nothing need to deinitialize");
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void initialize(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isInitialized() {
        return mContext != null;
    }

    @Override
    public boolean startContinuity(Device device, String realClickName) {
        return doStartContinuity(device);
    }

    @Override
    public boolean stopContinuity(Device device) {
        return doStopContinuity(device);
    }
}

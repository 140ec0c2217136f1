/*
 * Starts and stops a launcher session on another device by calling a content provider method with
 * the target device id. setContinuityParams records the click time that a later start sends along,
 * so it should run before startContinuity. Apart from storing the context there is no setup, and
 * the ability always reports itself initialized.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;

/**
 * super launcher ability
 *
 */
public class SuperLauncherAbility implements ContinuityAbility {
    public static final String TAG = "SuperLauncherAbility";

    private static final String START_CONTINUITY_METHOD = "buildSuperLauncher";

    private static final String STOP_CONTINUITY_METHOD = "disconnectSuperLauncher";

    private static final Uri URI = Uri.parse("content://com.huawei.android.launcher.super_launcher_source");

    private Context mContext;

    /**
     * Stays 0 until setContinuityParams runs; only start requests send it.
     */
    private long mClickTime;

    private boolean callProvider(Device device, String method) {
        // A null device, or a missing context because initialize was never called, fails without
        // touching the provider.
        if (device == null || mContext == null) {
            HwLog.error(TAG, method, " , device or mContext is null.", device);
            return false;
        }
        HwLog.info(TAG, "start call provider, method:", method, ", id:", device.getMaskedId());
        Bundle bundle = new Bundle();
        bundle.putString("sink_device_id", device.getDeviceId());
        bundle.putString("call_from", "com.huawei.controlcenter");
        if (START_CONTINUITY_METHOD.equals(method)) {
            bundle.putLong("trigger_timestamp", mClickTime);
        }
        boolean isCalled = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            Bundle result = contentResolver.call(URI, method, null, bundle);
            // Success needs a non-null reply with is_succeed set to true. A null reply or a
            // missing key gives false, as do the two caught exceptions.
            isCalled = result != null && result.getBoolean("is_succeed", false);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "contentResolver call IllegalArgumentException");
        } catch (SecurityException e) {
            HwLog.error(TAG, "contentResolver call SecurityException");
        }
        HwLog.info(TAG, "call provider end, method:", method, ", id:", device.getMaskedId(),
            ", isCalled:", isCalled);
        return isCalled;
    }

    @Override
    public void deInitialize(Context context) {
        // mContext is kept, so calls made after this still reach the provider.
        HwLog.info(TAG, "nothing need to deinitialize");
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void initialize(Context context) {
        this.mContext = context;
        HwLog.info(TAG, "nothing need to initialize");
    }

    @Override
    public boolean isInitialized() {
        // Always true, even before initialize; a missing context shows up only as a false result
        // from callProvider.
        return true;
    }

    /**
     * set continuity params
     */
    @Override
    public void setContinuityParams(Device device, Map<String, Object> params) {
        // A null map, or a clickTime that is not a Long, falls back to the current time. For
        // example, an Integer 1000 fails the instanceof check and is replaced with now.
        if (params == null) {
            HwLog.warn(TAG, "setContinuityParams, params is null");
            mClickTime = System.currentTimeMillis();
            return;
        }
        Object clickTime = params.get("clickTime");
        if (clickTime instanceof Long) {
            mClickTime = (Long) clickTime;
        } else {
            HwLog.warn(TAG, "setContinuityParams, params.clickTime is invalid");
            mClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean startContinuity(Device device, String realClickName) {
        return callProvider(device, START_CONTINUITY_METHOD);
    }

    @Override
    public boolean stopContinuity(Device device) {
        return callProvider(device, STOP_CONTINUITY_METHOD);
    }
}

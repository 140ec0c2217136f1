/*
 * Runs the connect and disconnect steps of a transfer to a remote device for a caller identified
 * by a hash token. startTransfer and stopTransfer follow the same path: check the device's network
 * id, look up the caller's package in RemoteRegisterBusiness, and record an in-progress state in
 * FaDeviceStateManager. They then call the registered callback and change the state to FAILURE if
 * that callback returns false. The class keeps no mutable state, and its single instance comes
 * from a lazy holder class.
 */
package com.huawei.controlcenter.fatransfer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Optional;

/**
 * Transfer manager
 */
public final class FaTransferManager {
    private static final String TAG = "FATransferManager";

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches this nested
     * class, which gives lazy, thread-safe creation without locking.
     */
    private static class InstanceHolder {
        private static final FaTransferManager INSTANCE = new FaTransferManager();
    }

    /**
     * Takes the base activity of the first visible task; an empty Optional covers both a null or
     * empty task list and a null baseActivity.
     */
    private Optional<ComponentName> getForegroundAbility() {
        List<ActivityManager.RunningTaskInfo> visibleTasks = ActivityManagerEx.getVisibleTasks();
        if (visibleTasks == null || visibleTasks.isEmpty()) {
            HwLog.info(TAG, "ActivityManagerEx.getVisibleTasks is empty");
            return Optional.empty();
        }
        return Optional.ofNullable(visibleTasks.get(0).baseActivity);
    }

    public static FaTransferManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Start connecting device transfer
     *
     * @param device   target transfer device
     * @param deviceId unused
     * @param state    unused
     * @param hashToken token of the registered caller
     * @return result of the register callback
     */
    public boolean startTransfer(Device device, String deviceId, int state, int hashToken) {
        // A device without a network id cannot key an entry in the state manager, so the method
        // returns before any state is written.
        if (device == null || TextUtils.isEmpty(device.getNetworkId())) {
            HwLog.warn(TAG, "startTransfer, device or networkId is not valid");
            return false;
        }
        HwLog.info(TAG, "startTransfer, deviceId:",
                device.getMaskedNetworkId(), ",devName:",
                device.getDeviceName(), ", token:", hashToken);
        // An empty package name means the token has no registration, so nothing is recorded and
        // false is returned.
        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
        if (TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "register info not found, hashToke:", hashToken);
            return false;
        }

        String deviceNetWorkId = device.getNetworkId();
        // CONNECTING is written before the callback runs; if the callback returns false, FAILURE
        // overwrites the entry for the same package, token and network id.
        FaDeviceStateManager.getInstance()
                .updateStatus(packageName, hashToken, deviceNetWorkId, DeviceConnectState.CONNECTING);

        // The boolean true marks a connect request; stopTransfer passes false to the same
        // callback.
        boolean callbackResult = RemoteRegisterBusiness.getInstance()
                .callback(hashToken, device, true);
        if (!callbackResult) {
            FaDeviceStateManager.getInstance()
                    .updateStatus(packageName, hashToken, deviceNetWorkId, DeviceConnectState.FAILURE);
        }
        return callbackResult;
    }

    /**
     * Stop connecting device transfer
     *
     * @param device   target transfer device
     * @param hashToken token of the registered caller
     * @return result of the register callback
     */
    public boolean stopTransfer(Device device, int hashToken) {
        if (device == null || TextUtils.isEmpty(device.getNetworkId())) {
            HwLog.warn(TAG, "stopTransfer, device or networkId is not valid");
            return false;
        }
        HwLog.info(TAG, "stopTransfer, deviceId:",
                device.getMaskedNetworkId(), ", devName:",
                device.getDeviceName(), ", token:", hashToken);
        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
        if (TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "register info not found, hashToke:", hashToken);
            return false;
        }

        String deviceNetWorkId = device.getNetworkId();
        // Same sequence as startTransfer, but the in-progress state recorded before the callback
        // is DIS_CONNECTING.
        FaDeviceStateManager.getInstance()
                .updateStatus(packageName, hashToken, deviceNetWorkId,
                        DeviceConnectState.DIS_CONNECTING);
        boolean callbackResult = RemoteRegisterBusiness.getInstance()
                .callback(hashToken, device, false);
        if (!callbackResult) {
            FaDeviceStateManager.getInstance()
                    .updateStatus(packageName, hashToken, deviceNetWorkId,
                            DeviceConnectState.FAILURE);
        }
        return callbackResult;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private FaTransferManager() {
    }
}

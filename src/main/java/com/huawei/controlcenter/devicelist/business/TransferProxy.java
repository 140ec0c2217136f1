/*
 * Entry point for starting and stopping a transfer to a device. It validates the input, asks
 * ServiceRegisterMgr to dispatch connect or disconnect, and when that dispatch is refused it
 * reports a failure state with code 7004 to DeviceListStateManager.
 */
package com.huawei.controlcenter.devicelist.business;

import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Transfer proxy
 */
public final class TransferProxy {
    private static final String TAG = TransferProxy.class.getSimpleName();

    private TransferProxy() {
    }

    public static TransferProxy getInstance() {
        return TransferProxyHolder.INSTANCE;
    }

    public boolean startTransfer(String pkgName, String key, DeviceItem deviceItem) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || deviceItem == null) {
            HwLog.warn(TAG, "startTransfer, param invalid");
            return false;
        }
        HwLog.info(TAG, "startTransfer, devId:", deviceItem.getMaskNetworkId(),
                ",devName:", deviceItem.getDeviceName(), ", key:", ParamVerifyUtil.mask(key));

        // False only when the synchronous checks fail; a remote call that fails later is reported
        // separately by ServiceRegisterMgr with code 7014.
        boolean isSuccess = ServiceRegisterMgr.getInstance().callback(pkgName, key, deviceItem, true);
        if (!isSuccess) {
            // State 0 reaches the state callback and is then removed from the stored states.
            DeviceState state = new DeviceState(deviceItem.getNetworkId(), 0,
                    7004, 2);
            DeviceListStateManager.getInstance().updateStatus(pkgName, key, state);
        }

        return isSuccess;
    }

    public boolean stopTransfer(String pkgName, String key, DeviceItem deviceItem) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || deviceItem == null) {
            HwLog.warn(TAG, "stopTransfer, param invalid");
            return false;
        }

        HwLog.info(TAG, "stopTransfer, devId:", deviceItem.getMaskNetworkId(),
                ", devName:", deviceItem.getDeviceName(), ", key:", ParamVerifyUtil.mask(key));

        boolean isSuccess = ServiceRegisterMgr.getInstance().callback(pkgName, key, deviceItem, false);
        if (!isSuccess) {
            // State 2 is kept unless the transfer scene is 1. For example, with scene 0 the entry
            // stays, so isStartedTransfer still returns true for this pkg and key.
            DeviceState state = new DeviceState(deviceItem.getNetworkId(), 2, 7004, 2);
            DeviceListStateManager.getInstance().updateStatus(pkgName, key, state);
        }
        return isSuccess;
    }

    /**
     * The instance is created on the first getInstance call.
     */
    private static class TransferProxyHolder {
        private static final TransferProxy INSTANCE = new TransferProxy();
    }
}

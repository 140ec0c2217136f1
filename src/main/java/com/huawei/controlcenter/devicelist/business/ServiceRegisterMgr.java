/*
 * Process-wide wrapper around a RemoteCallbackMap of IConnectCallback; registration, transfer
 * scene and device id calls are passed straight through to it. callback looks up the registered
 * callback and runs connect or disconnect on a ThreadPoolManager thread. If the remote call
 * throws, doCallback reports a state 0 with code 7014 to DeviceListStateManager.
 * DeviceListStateManager in turn reads getTransferScene from here when deciding whether to keep a
 * state 2.
 */
package com.huawei.controlcenter.devicelist.business;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.devicelist.IConnectCallback;
import com.huawei.controlcenter.devicelist.model.BasicDevice;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * 服务注册管理类
 */
public class ServiceRegisterMgr {
    private static final String TAG = ServiceRegisterMgr.class.getSimpleName();

    private final RemoteCallbackMap<IConnectCallback> mCallBacks;

    private ServiceRegisterMgr() {
        mCallBacks = new RemoteCallbackMap<>();
    }

    /**
     * optional.get() is safe here because callback() checked isPresent before scheduling this
     * task.
     */
    private void invokeCallback(String pkgName, String key, DeviceItem deviceItem, boolean isConnect,
            Optional<IConnectCallback> optional) {
        IConnectCallback callback = optional.get();
        doCallback(pkgName, key, deviceItem, isConnect, callback);
    }

    private void doCallback(String pkgName, String key, DeviceItem deviceItem, boolean isConnect,
            IConnectCallback callback) {
        HwLog.info(TAG, "callback started, key:", ParamVerifyUtil.mask(key), ",name:", deviceItem.getDeviceName());
        // Stays true unless the connect or disconnect call throws.
        boolean result = true;
        try {
            BasicDevice basicDevice = new BasicDevice(deviceItem.getNetworkId(),
                    deviceItem.getDeviceName(), deviceItem.getDeviceType(), deviceItem.getCurConnCap());
            if (isConnect) {
                callback.connect(basicDevice);
            } else {
                callback.disconnect(basicDevice);
            }
        } catch (RemoteException e) {
            result = false;
            HwLog.error(TAG, "callback remoteException:", e.getMessage());
        } catch (Throwable e) {
            result = false;
            HwLog.error(TAG, "callback exception:", e.getMessage());
        }
        HwLog.info(TAG, "callback ended, key:", ParamVerifyUtil.mask(key));
        if (!result) {
            // State 0 is passed to the state callback by updateStatus and then removed from the
            // stored states.
            DeviceState deviceState = new DeviceState(deviceItem.getNetworkId(), 0, 7014, 2);
            DeviceListStateManager.getInstance().updateStatus(pkgName, key, deviceState);
        }
    }

    public static ServiceRegisterMgr getInstance() {
        return ServiceRegisterMgrHolder.INSTANCE;
    }

    /**
     * 添加拖移设备id
     */
    public void addConnectedDeviceId(String pkgName, String key, String deviceId) {
        mCallBacks.addConnectedDeviceId(pkgName, key, deviceId);
    }

    /**
     * Returns true once the task is scheduled, before the remote call has run. It returns false
     * for a null item, an empty network id or a missing registration.
     */
    public boolean callback(String pkgName, String key, DeviceItem deviceItem, boolean isConnect) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.getNetworkId())) {
            return false;
        }

        Optional<IConnectCallback> optional = mCallBacks.getRegisteredCallback(pkgName, key);
        if (!optional.isPresent()) {
            HwLog.error(TAG, "callback not found, key:", ParamVerifyUtil.mask(key));
            return false;
        }

        // The callback is fixed at this point, so unregistering afterwards does not change which
        // callback the task calls.
        ThreadPoolManager.getInstance().executeRunnable(
                () -> invokeCallback(pkgName, key, deviceItem, isConnect, optional));

        return true;
    }

    /**
     * 删除拖移设备id
     */
    public void delConnectedDeviceId(String pkgName, String key, String deviceId) {
        mCallBacks.delConnectedDeviceId(pkgName, key, deviceId);
    }

    /**
     *获取拖移场景
     * @return 返回拖移场景 int
     */
    public int getTransferScene(String pkgName, String key) {
        return mCallBacks.getTransferScene(pkgName, key);
    }

    public boolean isRegistered(String pkgName, String key) {
        return mCallBacks.isRegistered(pkgName, key);
    }

    public int register(String pkgName, String key, IConnectCallback connectObserver) {
        return mCallBacks.register(pkgName, key, connectObserver);
    }

    public void release() {
        mCallBacks.release();
    }

    /**
     *设置拖移场景
     */
    public void setTransferScene(String pkgName, String key, int scene) {
        mCallBacks.setTransferScene(pkgName, key, scene);
    }

    public int unregister(String pkgName, String key) {
        return mCallBacks.unregister(pkgName, key);
    }

    /**
     * The instance is created on the first getInstance call.
     */
    private static class ServiceRegisterMgrHolder {
        private static final ServiceRegisterMgr INSTANCE = new ServiceRegisterMgr();
    }
}

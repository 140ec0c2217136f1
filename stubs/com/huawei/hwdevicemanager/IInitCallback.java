/*
 * Stand-in for the device-manager system service SDK's IInitCallback (com.huawei.hwdevicemanager), which the
 * phone's ROM provides: the answer to DeviceManager#initDeviceManager.
 */
package com.huawei.hwdevicemanager;

/**
 * Hears whether the device manager was initialised.
 */
public interface IInitCallback {
    /**
     * Init finished; 0 means success.
     */
    void onInitDone(int result);

    /**
     * The service failed after init.
     */
    void onException(int result);
}

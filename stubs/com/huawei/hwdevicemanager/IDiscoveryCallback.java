/*
 * Stand-in for the device-manager system service SDK's IDiscoveryCallback (com.huawei.hwdevicemanager),
 * which the phone's ROM provides: the results of a discovery subscription.
 */
package com.huawei.hwdevicemanager;

import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

/**
 * Hears the results of a discovery subscription.
 */
public interface IDiscoveryCallback {
    /**
     * An untrusted online device was found.
     */
    void onDeviceFound(DeviceInfo deviceInfo);

    /**
     * The subscription failed.
     */
    void onDiscoverFailed(int failCode, String failReason);

    /**
     * The subscription started.
     */
    void onDiscoverySuccess(int subscribeId);
}

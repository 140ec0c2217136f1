/*
 * Stand-in for the device-manager system service SDK's IDeviceStateCallback (com.huawei.hwdevicemanager),
 * which the phone's ROM provides: trusted devices coming and going.
 */
package com.huawei.hwdevicemanager;

import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * Hears trusted devices come online and go offline.
 */
public interface IDeviceStateCallback {
    /**
     * A trusted device came online (or an online device became trusted).
     */
    void onDeviceOnline(DeviceBasicInfo deviceBasicInfo);

    /**
     * A trusted device went offline (or stopped being trusted).
     */
    void onDeviceOffline(DeviceBasicInfo deviceBasicInfo);
}

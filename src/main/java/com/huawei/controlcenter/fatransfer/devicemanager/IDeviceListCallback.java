package com.huawei.controlcenter.fatransfer.devicemanager;

import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * Device List Changed
 *
 */
public interface IDeviceListCallback {

    /**
     * notify trusted devices
     *
     * @param devices Trusted devices
     */
    void notifyTrustedDevices(List<Device> devices);

    /**
     * 通知非信任设备列表
     *
     * @param devices 未认证的设备列表
     */
    void notifyUntrustedDevices(List<Device> devices);

    /**
     * trusted device online
     *
     * @param device trusted device
     */
    void trustedDeviceOnline(Device device);

    /**
     * untrusted device online
     *
     * @param device untrusted device
     */
    void untrustedDeviceOnline(Device device);
}

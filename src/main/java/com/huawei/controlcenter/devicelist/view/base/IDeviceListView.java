package com.huawei.controlcenter.devicelist.view.base;

import com.huawei.controlcenter.devicelist.model.DeviceItem;

import java.util.List;

/**
 * Interface of device list view.
 *
 */
public interface IDeviceListView {
    /**
     * Add more device.
     *
     * @param deviceItem more device.
     */
    default boolean addMoreDevice(DeviceItem deviceItem) {
        // Default add and remove do nothing and report success; implementations that track items
        // override them.
        return true;
    }

    /**
     * Add my device.
     *
     * @param deviceItem to continue device.
     */
    default boolean addMyDevice(DeviceItem deviceItem) {
        return true;
    }

    /**
     * Set more devices for refresh.
     *
     * @param deviceItems more device.
     */
    void setMoreDevices(List<DeviceItem> deviceItems);

    /**
     * Set my devices for refresh.
     *
     * @param deviceItems to continue device.
     */
    void setMyDevices(List<DeviceItem> deviceItems);

    /**
     * Remove more device for refresh.
     *
     * @param deviceItem more device.
     */
    default boolean removeMoreDevice(DeviceItem deviceItem) {
        // Same as the add defaults: true is returned without removing anything.
        return true;
    }

    /**
     * Remove my device for refresh.
     *
     * @param deviceItem continued device.
     */
    default boolean removeMyDevice(DeviceItem deviceItem) {
        return true;
    }

    /**
     * Dismiss view.
     *
     */
    void dismiss();

    /**
     * Wifi or bluetooth state changed.
     *
     */
    void onWifiBtStateChanged();

    /**
     * the connection status of the trusted device changes
     *
     * @param deviceItem changed device
     */
    default void updateTrustedDeviceInfo(DeviceItem deviceItem) {
    }

    /**
     * the connection status of the untrusted device changes
     *
     * @param deviceItem changed device
     */
    default void updateUntrustedDeviceInfo(DeviceItem deviceItem) {
    }
}

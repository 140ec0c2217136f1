package com.huawei.controlcenter.devicelist.view.base;

import com.huawei.controlcenter.devicelist.model.DeviceItem;

import java.util.List;

/**
 * Interface of device list Adapter.
 *
 */
public interface IDeviceListAdapter {
    /**
     * Set my device list.
     *
     * @param list of my device
     */
    void setMyDevices(List<DeviceItem> list);

    /**
     * Set more device list.
     *
     * @param list of more device
     */
    void setMoreDevices(List<DeviceItem> list);

    /**
     * Refresh list view.
     *
     */
    void refreshDeviceListView();

    /**
     * Wifi or bluetooth state changed.
     *
     */
    void onWifiBtStateChanged();

    /**
     * The connection status of the trusted device changes.
     *
     * @param deviceItem changed device
     */
    default void updateTrustedDeviceInfo(DeviceItem deviceItem) {
    }

    /**
     * The connection status of the untrusted device changes.
     *
     * @param deviceItem changed device
     */
    default void updateUntrustedDeviceInfo(DeviceItem deviceItem) {
    }
}

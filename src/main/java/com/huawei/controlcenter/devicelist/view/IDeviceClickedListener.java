/*
 * Callback that receives the DeviceItem clicked in the device list and is implemented inside
 * DevicesView.
 */
package com.huawei.controlcenter.devicelist.view;

import com.huawei.controlcenter.devicelist.model.DeviceItem;

public interface IDeviceClickedListener {
    void onClick(DeviceItem deviceItem);
}

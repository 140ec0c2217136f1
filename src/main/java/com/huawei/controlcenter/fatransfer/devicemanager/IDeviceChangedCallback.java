package com.huawei.controlcenter.fatransfer.devicemanager;

import com.huawei.controlcenter.model.Device;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

/**
 * Device Changed Callback
 */
public interface IDeviceChangedCallback {

    /**
     * device online
     *
     * @param device {@link Device}
     */
    void deviceOnline(Device device);

    /**
     * device update
     *
     * @param deviceInfo {@link DeviceInfo}
     */
    default void deviceUpdate(DeviceInfo deviceInfo) {};

    /**
     * device off line
     *
     * @param device {@link Device}
     */
    void deviceOffline(Device device);
}

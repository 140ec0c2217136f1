/*
 * Stand-in for the audio-cast SDK's listener.
 */
package com.huawei.dmsdpsdk2.hiplay;

import com.huawei.dmsdp.devicevirtualization.Capability;

/**
 * Hears the audio-cast service's events.
 */
public interface HiPlayListener {
    /**
     * A cast device's state changed.
     */
    void onDeviceStateChange(DeviceState deviceState);

    /**
     * A capability of the device was made virtual on this phone.
     */
    void onVirtualDeviceSuccess(HiPlayDevice hiPlayDevice, Capability capability, int result);

    /**
     * Making a capability of the device virtual failed.
     */
    void onVirtualDeviceFailed(HiPlayDevice hiPlayDevice, Capability capability, int result);

    /**
     * The device sent data of the given type.
     */
    void onDataReceive(HiPlayDevice hiPlayDevice, int type, byte[] data);
}

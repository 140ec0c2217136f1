/*
 * Stand-in for the audio-cast SDK's device description.
 */
package com.huawei.dmsdpsdk2.hiplay;

/**
 * A cast target as the app describes it: id, name and the SDK's numeric device type.
 */
public class HiPlayDevice {
    private String mDeviceId;

    private String mDeviceName;

    private int mDeviceType;

    /**
     * The device's id (the deviceId of the nearby-devices list).
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Sets the device's id.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Sets the device's name.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * Sets the SDK's numeric device type.
     */
    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    @Override
    public String toString() {
        return "HiPlayDevice{" + mDeviceName + ", type " + mDeviceType + "}";
    }
}

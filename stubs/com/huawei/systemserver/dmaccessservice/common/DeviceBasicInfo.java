/*
 * Stand-in for the device-manager system service's DeviceBasicInfo (com.huawei.systemserver.dmaccessservice.common),
 * which the phone's ROM provides: a trusted device as the device manager reports it.
 */
package com.huawei.systemserver.dmaccessservice.common;

/**
 * A trusted device: its network id (as device id), name and kind.
 */
public class DeviceBasicInfo {
    private final String mDeviceId;

    private final String mDeviceName;

    private final DeviceType mDeviceType;

    /**
     * A trusted device.
     *
     * @param deviceId its network id
     * @param deviceName its name
     * @param deviceType its kind
     */
    public DeviceBasicInfo(String deviceId, String deviceName, DeviceType deviceType) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
    }

    /**
     * The device's network id.
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * The device's name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * The device's kind.
     */
    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    @Override
    public String toString() {
        return "DeviceBasicInfo{name=" + mDeviceName + ", type=" + mDeviceType + "}";
    }

    /**
     * Kinds of trusted devices. UNKNOWN stands for every kind the app's switch leaves to its
     * default branch.
     */
    public enum DeviceType {
        PHONE, PAD, TELEVISION, WATCH, CAR, UNKNOWN
    }
}

/*
 * Stand-in for the device-manager system service's DeviceInfo (com.huawei.systemserver.dmaccessservice.common),
 * which the phone's ROM provides: a device found by discovery. Its type is the project's
 * app.device.model.DeviceType2, the same enum under the project's name.
 */
package com.huawei.systemserver.dmaccessservice.common;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.model.DeviceType2;

import java.util.ArrayList;
import java.util.List;

/**
 * A device found by discovery (com.huawei.hwdevicemanager.DeviceManager#startDeviceDiscovery).
 */
public class DeviceInfo implements Parcelable {
    /**
     * Unparcels a DeviceInfo.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            String networkId = in.readString();
            String devIdHash = in.readString();
            String deviceName = in.readString();
            String type = in.readString();
            List<ConnectAddr> addrs = in.createTypedArrayList(ConnectAddr.CREATOR);
            return new DeviceInfo(networkId, devIdHash, deviceName, type == null ? null : DeviceType2.valueOf(type),
                addrs);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private final String mNetworkId;

    private String mDevIdHash;

    private final String mDeviceName;

    private final DeviceType2 mDeviceType;

    private final List<ConnectAddr> mConnectAddrs;

    /**
     * A found device.
     *
     * @param networkId the device's network id, by which the device manager finds it again
     * @param devIdHash the device id the caller sees
     * @param deviceName its name
     * @param deviceType its type
     * @param connectAddrs the addresses it was reached through
     */
    public DeviceInfo(String networkId, String devIdHash, String deviceName, DeviceType2 deviceType,
        List<ConnectAddr> connectAddrs) {
        mNetworkId = networkId;
        mDevIdHash = devIdHash;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mConnectAddrs = connectAddrs == null ? new ArrayList<>() : new ArrayList<>(connectAddrs);
    }

    /**
     * The device's network id (read by the device manager stand-in when this info comes back in a
     * request bundle).
     */
    public String getNetworkId() {
        return mNetworkId;
    }

    /**
     * The device id as the caller sees it.
     */
    public String getDevIdHash() {
        return mDevIdHash;
    }

    /**
     * Replaces the device id the caller sees.
     */
    public void putDevIdHash(String devIdHash) {
        mDevIdHash = devIdHash;
    }

    /**
     * The device's name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * The device's type.
     */
    public DeviceType2 getDeviceType() {
        return mDeviceType;
    }

    /**
     * The addresses the device was reached through.
     */
    public List<ConnectAddr> getConnectAddrs() {
        return mConnectAddrs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetworkId);
        dest.writeString(mDevIdHash);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceType == null ? null : mDeviceType.name());
        dest.writeTypedList(mConnectAddrs);
    }

    @Override
    public String toString() {
        return "DeviceInfo{name=" + mDeviceName + ", type=" + mDeviceType + ", addrs=" + mConnectAddrs + "}";
    }
}

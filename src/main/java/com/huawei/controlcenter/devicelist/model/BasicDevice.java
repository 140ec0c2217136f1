/*
 * Carries a device's id, name, type and current connection capability between processes as a
 * Parcelable. writeToParcel and CREATOR must handle the fields in the same order: id, name, type,
 * then capability. Changing one without the other shifts every later field.
 */
package com.huawei.controlcenter.devicelist.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Basic device info model
 */
public class BasicDevice implements Parcelable {
    private static final String TAG = "DL: BasicDevice";

    public static final Parcelable.Creator<BasicDevice> CREATOR = new Parcelable.Creator<BasicDevice>() {
        @Override
        public BasicDevice createFromParcel(Parcel in) {
            BasicDevice device = new BasicDevice();
            // A null parcel gives a device with null strings and a capability of 0 instead of
            // throwing.
            if (in == null) {
                Log.e(TAG, "createFromParcel, in is null.");
                return device;
            }

            device.mDeviceId = in.readString();
            device.mDeviceName = in.readString();
            device.mDeviceType = in.readString();
            device.mCurConnCap = in.readInt();
            return device;
        }

        @Override
        public BasicDevice[] newArray(int size) {
            return new BasicDevice[size];
        }
    };

    private String mDeviceId;

    private String mDeviceName;

    private String mDeviceType;

    private int mCurConnCap;

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }

    /**
     * Used only by CREATOR, which then fills the fields directly.
     */
    private BasicDevice() {
    }

    public BasicDevice(String deviceId, String deviceName, String deviceType, int curConnCap) {
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mCurConnCap = curConnCap;
    }

    public int getCurConnCap() {
        return mCurConnCap;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        dest.writeString(mDeviceType);
        dest.writeInt(mCurConnCap);
    }
}

/*
 * Stand-in for the device-profile service client SDK's DeviceProfileEx (com.huawei.profile.profile), which the
 * phone provides: a stored device with its services. f() keeps the SDK's one-letter name the app calls.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored device with its services.
 */
public class DeviceProfileEx implements Parcelable {
    /**
     * Unparcels a DeviceProfileEx.
     */
    public static final Creator<DeviceProfileEx> CREATOR = new Creator<DeviceProfileEx>() {
        @Override
        public DeviceProfileEx createFromParcel(Parcel in) {
            return new DeviceProfileEx(in.readString(), in.readString(), in.createTypedArrayList(ServiceProfileEx.CREATOR));
        }

        @Override
        public DeviceProfileEx[] newArray(int size) {
            return new DeviceProfileEx[size];
        }
    };

    private final String mId;

    private final String mType;

    private final List<ServiceProfileEx> mServices;

    /**
     * A stored device with its services.
     */
    public DeviceProfileEx(String id, String type, List<ServiceProfileEx> services) {
        mId = id;
        mType = type;
        mServices = services == null ? new ArrayList<>() : services;
    }

    /**
     * The device's services (getServices).
     */
    public List<ServiceProfileEx> f() {
        return mServices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeTypedList(mServices);
    }

    @Override
    public String toString() {
        return "DeviceProfileEx{type=" + mType + ", services=" + mServices + "}";
    }
}

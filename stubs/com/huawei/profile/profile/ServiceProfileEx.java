/*
 * Stand-in for the device-profile service client SDK's ServiceProfileEx (com.huawei.profile.profile), which the
 * phone provides: one service of a device with its characteristics. e() keeps the SDK's one-letter name the
 * app calls.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service of a device with its characteristics.
 */
public class ServiceProfileEx implements Parcelable {
    /**
     * Unparcels a ServiceProfileEx.
     */
    public static final Creator<ServiceProfileEx> CREATOR = new Creator<ServiceProfileEx>() {
        @Override
        public ServiceProfileEx createFromParcel(Parcel in) {
            return new ServiceProfileEx(in.readString(), ServiceCharacteristicProfile.CREATOR.createFromParcel(in));
        }

        @Override
        public ServiceProfileEx[] newArray(int size) {
            return new ServiceProfileEx[size];
        }
    };

    private final String mServiceId;

    private final ServiceCharacteristicProfile mCharacteristic;

    /**
     * A service and its characteristics.
     */
    public ServiceProfileEx(String serviceId, ServiceCharacteristicProfile characteristic) {
        mServiceId = serviceId;
        mCharacteristic = characteristic;
    }

    /**
     * The service's characteristics (getCharacteristic).
     */
    public ServiceCharacteristicProfile e() {
        return mCharacteristic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServiceId);
        mCharacteristic.writeToParcel(dest, flags);
    }

    @Override
    public String toString() {
        return "ServiceProfileEx{" + mServiceId + "}";
    }
}

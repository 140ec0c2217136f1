/*
 * Stand-in for the device-profile service client SDK's ServiceProfile (com.huawei.profile.profile), which the phone provides: one service of a device.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service of a device.
 */
public class ServiceProfile implements Parcelable {
    /**
     * Unparcels a ServiceProfile.
     */
    public static final Creator<ServiceProfile> CREATOR = new Creator<ServiceProfile>() {
        @Override
        public ServiceProfile createFromParcel(Parcel in) {
            return new ServiceProfile();
        }

        @Override
        public ServiceProfile[] newArray(int size) {
            return new ServiceProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

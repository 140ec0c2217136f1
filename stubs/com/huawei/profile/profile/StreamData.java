/*
 * Stand-in for the device-profile service client SDK's StreamData (com.huawei.profile.profile), which the phone provides: a block of data put to a device's profile.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data put to a device's profile.
 */
public class StreamData implements Parcelable {
    /**
     * Unparcels a StreamData.
     */
    public static final Creator<StreamData> CREATOR = new Creator<StreamData>() {
        @Override
        public StreamData createFromParcel(Parcel in) {
            return new StreamData();
        }

        @Override
        public StreamData[] newArray(int size) {
            return new StreamData[size];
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

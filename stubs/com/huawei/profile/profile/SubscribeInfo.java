/*
 * Stand-in for the device-profile service client SDK's SubscribeInfo (com.huawei.profile.profile), which the phone provides: a subscription to a service's profile.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subscription to a service's profile.
 */
public class SubscribeInfo implements Parcelable {
    /**
     * Unparcels a SubscribeInfo.
     */
    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel in) {
            return new SubscribeInfo();
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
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

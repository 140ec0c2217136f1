/*
 * Stand-in for the device-profile service client SDK's SyncMode (com.huawei.profile.profile), which the phone provides: how a profile sync runs.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a profile sync runs.
 */
public class SyncMode implements Parcelable {
    /**
     * Unparcels a SyncMode.
     */
    public static final Creator<SyncMode> CREATOR = new Creator<SyncMode>() {
        @Override
        public SyncMode createFromParcel(Parcel in) {
            return new SyncMode();
        }

        @Override
        public SyncMode[] newArray(int size) {
            return new SyncMode[size];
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

/*
 * Stand-in for the device-profile service client SDK's EventInfo (com.huawei.profile.subscription.event), which the phone provides: an event a caller asks a token for.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.subscription.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the profile service.
 */
public class EventInfo implements Parcelable {
    /**
     * Unparcels a EventInfo.
     */
    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo();
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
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

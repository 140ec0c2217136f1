/*
 * Stand-in for the device-profile service client SDK's ObjectContainer (com.huawei.profile.container), which the phone provides: an open container of profile objects.
 * It only travels on the wire of com.huawei.profile.service.IProfileServiceCall, and no code of the app
 * makes or reads one, so it carries no fields.
 */
package com.huawei.profile.container;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An open container of profile objects.
 */
public class ObjectContainer implements Parcelable {
    /**
     * Unparcels a ObjectContainer.
     */
    public static final Creator<ObjectContainer> CREATOR = new Creator<ObjectContainer>() {
        @Override
        public ObjectContainer createFromParcel(Parcel in) {
            return new ObjectContainer();
        }

        @Override
        public ObjectContainer[] newArray(int size) {
            return new ObjectContainer[size];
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

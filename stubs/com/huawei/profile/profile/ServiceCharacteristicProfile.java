/*
 * Stand-in for the device-profile service client SDK's ServiceCharacteristicProfile (com.huawei.profile.profile),
 * which the phone provides: the characteristics of one service of a device. c() keeps the SDK's one-letter
 * name the app calls.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The characteristics of one service of a device: name to value.
 */
public class ServiceCharacteristicProfile implements Parcelable {
    /**
     * Unparcels a ServiceCharacteristicProfile.
     */
    public static final Creator<ServiceCharacteristicProfile> CREATOR = new Creator<ServiceCharacteristicProfile>() {
        @Override
        public ServiceCharacteristicProfile createFromParcel(Parcel in) {
            Map<String, Object> profile = new HashMap<>();
            in.readMap(profile, ServiceCharacteristicProfile.class.getClassLoader());
            return new ServiceCharacteristicProfile(profile);
        }

        @Override
        public ServiceCharacteristicProfile[] newArray(int size) {
            return new ServiceCharacteristicProfile[size];
        }
    };

    private final Map<String, Object> mProfile;

    /**
     * Characteristics with the given values.
     */
    public ServiceCharacteristicProfile(Map<String, Object> profile) {
        mProfile = profile;
    }

    /**
     * The characteristics: name to value (getProfile).
     */
    public Map<String, Object> c() {
        return mProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mProfile);
    }
}

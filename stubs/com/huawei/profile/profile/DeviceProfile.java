/*
 * Stand-in for the device-profile service client SDK's DeviceProfile (com.huawei.profile.profile), which the
 * phone provides: a device the profile service stores. c()/d()/e() keep the SDK's one-letter names the app
 * calls.
 */
package com.huawei.profile.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A stored device: its id, type and profile fields.
 */
public class DeviceProfile implements Parcelable {
    /**
     * Unparcels a DeviceProfile.
     */
    public static final Creator<DeviceProfile> CREATOR = new Creator<DeviceProfile>() {
        @Override
        public DeviceProfile createFromParcel(Parcel in) {
            String id = in.readString();
            String type = in.readString();
            Map<String, Object> profile = new HashMap<>();
            in.readMap(profile, DeviceProfile.class.getClassLoader());
            return new DeviceProfile(id, type, profile);
        }

        @Override
        public DeviceProfile[] newArray(int size) {
            return new DeviceProfile[size];
        }
    };

    private final String mId;

    private final String mType;

    private final Map<String, Object> mProfile;

    /**
     * A stored device.
     *
     * @param id its id
     * @param type its type code
     * @param profile its profile fields
     */
    public DeviceProfile(String id, String type, Map<String, Object> profile) {
        mId = id;
        mType = type;
        mProfile = profile;
    }

    /**
     * The device's id (getId).
     */
    public String c() {
        return mId;
    }

    /**
     * The device's profile fields (getProfile).
     */
    public Map<String, Object> d() {
        return mProfile;
    }

    /**
     * The device's type code (getType).
     */
    public String e() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeMap(mProfile);
    }

    @Override
    public String toString() {
        return "DeviceProfile{type=" + mType + "}";
    }
}

/*
 * Pairs a device id and a service type with an integer state, sent across processes as a
 * Parcelable. The parcel order is id, service type, state, and CREATOR reads it back in that same
 * order. toString masks the id through StringUtils.mask before the value reaches a log.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.controlcenter.util.StringUtils;

import java.util.Locale;

public class DeviceContinuityState implements Parcelable {
    private String mDeviceId;

    private String mServiceType;

    private int mState;

    public static final Creator<DeviceContinuityState> CREATOR =
            new Creator<DeviceContinuityState>() {
                @Override
                public DeviceContinuityState[] newArray(int size) {
                    return new DeviceContinuityState[size];
                }

                @Override
                public DeviceContinuityState createFromParcel(Parcel in) {
                    if (in == null) {
                        // A null parcel gives an empty id and type with state 0 rather than
                        // throwing.
                        return new DeviceContinuityState("", "", 0);
                    }
                    // The read order must match writeToParcel exactly, or the type and state land
                    // in the wrong fields.
                    String deviceId = in.readString();
                    String serviceType = in.readString();
                    int state = in.readInt();
                    return new DeviceContinuityState(deviceId, serviceType, state);
                }
            };

    public DeviceContinuityState(String deviceId, String serviceType, int state) {
        mDeviceId = deviceId;
        mServiceType = serviceType;
        mState = state;
    }

    public String getDeviceID() {
        return mDeviceId;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public int getState() {
        return mState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the numeric state formatted the same on every device locale.
        return String.format(Locale.ENGLISH, "DeviceContinuityState:[id|%s,type|%s,state|%d]",
                StringUtils.mask(mDeviceId), mServiceType, mState);
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(mDeviceId);
        out.writeString(mServiceType);
        out.writeInt(mState);
    }
}

/*
 * Lists continuity states with integer codes and makes them Parcelable by writing only the code.
 * CREATOR reads the code back through valueOf(int), so codes must stay unique and the same on both
 * ends of the parcel.
 */
package com.huawei.controlcenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum ContinuityState implements Parcelable {
    DEFAULT(1),
    CONNECTING(2),
    CONNECT_FAILED(3),
    CONTINUING(4),
    INTERRUPTING(5),
    INTERRUPT_FAILED(6),
    INTERRUPTED(7),
    PREPARING(8),
    NOT_READY(9),
    NOT_WORK(10),
    PEER_NOT_INSTALLED(11),
    PEER_NOT_INSTALLED_BUT_SUPPORT(12),
    LOWER_VERSION(13),
    LOWER_VERSION_BUT_SUPPORT(14),
    PEER_LOWER_VERSION(15),
    PEER_LOWER_VERSION_BUT_SUPPORT(16),
    PEER_SYSTEM_LOWER_VERSION(17),
    PEER_SDK_LOWER_VERSION(18),
    /**
     * ERROR uses 255, outside the 1 to 18 range of the other states.
     */
    ERROR(255);
    
    public static final Parcelable.Creator<ContinuityState> CREATOR = new Parcelable.Creator<ContinuityState>() {

        @Override // android.os.Parcelable.Creator
        public ContinuityState createFromParcel(Parcel source) {
            // Reads the single int written by writeToParcel. An unrecognised code comes back as
            // DEFAULT instead of failing.
            return ContinuityState.valueOf(source.readInt());
        }

        @Override // android.os.Parcelable.Creator
        public ContinuityState[] newArray(int size) {
            return new ContinuityState[size];
        }
    };
    private int mValue;

    private ContinuityState(int value) {
        this.mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mValue);
    }

    /**
     * This overload takes the numeric code, unlike the enum's built-in valueOf(String). For
     * example, 13 returns LOWER_VERSION, while 0 or 19 returns DEFAULT.
     */
    public static ContinuityState valueOf(int value) {
        for (ContinuityState state : values()) {
            if (state.mValue == value) {
                return state;
            }
        }
        return DEFAULT;
    }
}

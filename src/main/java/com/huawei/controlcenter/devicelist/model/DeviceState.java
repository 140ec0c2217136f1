/*
 * A Parcelable snapshot of one device's state, error code and conflict flag, stamped with the time
 * it was made. writeToParcel and CREATOR use the same field order (id, state, error code, conflict
 * flag, update time), so a change to one must be mirrored in the other. The parcel carries the
 * original timestamp rather than a new one. maskId shortens ids for toString so that full ids do
 * not appear in logs.
 */
package com.huawei.controlcenter.devicelist.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Device state model
 */
public class DeviceState implements Parcelable {
    private static final String TAG = "DL: DeviceState";
    /**
     * Number of characters kept at each end of a masked id.
     */
    private static final int MASK_KEEP_LENGTH = 3;

    public static final Parcelable.Creator<DeviceState> CREATOR = new Parcelable.Creator<DeviceState>() {
        @Override
        public DeviceState createFromParcel(Parcel in) {
            DeviceState deviceState = new DeviceState();
            // A null parcel gives an empty state: a null id, zero for the ints and an update time
            // of 0.
            if (in == null) {
                Log.e(TAG, "createFromParcel, in is null.");
                return deviceState;
            }

            deviceState.mDeviceId = in.readString();
            deviceState.mState = in.readInt();
            deviceState.mErrCode = in.readInt();
            deviceState.mConflictFlag = in.readInt();
            deviceState.mUpdateTime = in.readLong();

            return deviceState;
        }

        @Override
        public DeviceState[] newArray(int size) {
            return new DeviceState[size];
        }
    };

    private int mState;
    private int mErrCode;
    private int mConflictFlag;

    private String mDeviceId;
    private long mUpdateTime;

    private DeviceState(){
    }

    public DeviceState(String deviceId, int state, int errCode, int conflictFlag){
        mDeviceId = deviceId;
        mState = state;
        mErrCode = errCode;
        mConflictFlag = conflictFlag;
        // Public construction records the current wall-clock time in milliseconds; setUpdateTime
        // can replace it.
        mUpdateTime = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get conflict flag
     *
     * @return conflict flag
     */
    public int getConflictFlag() {
        return mConflictFlag;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getErrCode() {
        return mErrCode;
    }

    /**
     * Get device state
     *
     * @return device state
     */
    public int getState() {
        return mState;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    /**
     * Keeps the first and last three characters around "***", so "abcdefgh" becomes "abc***fgh".
     * Ids shorter than three characters are returned unchanged, and null or empty ids become "".
     */
    public static String maskId(String deviceId){
        if (TextUtils.isEmpty(deviceId)){
            return "";
        }
        int len = deviceId.length();
        if (len >= MASK_KEEP_LENGTH){
            return deviceId.substring(0, MASK_KEEP_LENGTH) + "***" + deviceId.substring(len - MASK_KEEP_LENGTH, len);
        }
        return deviceId;
    }

    @Override
    public String toString() {
        // The update time is left out of this text.
        return String.format(Locale.ENGLISH, "DeviceState:[id|%s,state|%s,errCode|%s,flag|%s]",
                maskId(mDeviceId), mState, mErrCode, mConflictFlag);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeInt(mState);
        dest.writeInt(mErrCode);
        dest.writeInt(mConflictFlag);
        dest.writeLong(mUpdateTime);
    }
}

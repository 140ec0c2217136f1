package com.huawei.controlcenter.featureability.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Options an FA caller passes with register and showDeviceList: the device types to list, the
 * target package, a description of the activity and free JSON parameters.
 */
public class ExtraParams implements Parcelable {
    public static final Creator<ExtraParams> CREATOR = new Creator<ExtraParams>() {
        @Override
        public ExtraParams createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            return new ExtraParams(source.createStringArray(), source.readString(), source.readString(),
                source.readString());
        }

        @Override
        public ExtraParams[] newArray(int size) {
            return new ExtraParams[size];
        }
    };

    private final String[] mDevType;

    private final String mTargetPkgName;

    private final String mDescription;

    private final String mJsonParams;

    /**
     * Creates the parameters.
     *
     * @param devType       device types to list, may be null
     * @param targetPkgName target package, may be null
     * @param description   activity description, may be null
     * @param jsonParams    JSON parameters, may be null
     */
    public ExtraParams(String[] devType, String targetPkgName, String description, String jsonParams) {
        mDevType = devType;
        mTargetPkgName = targetPkgName;
        mDescription = description;
        mJsonParams = jsonParams;
    }

    public String[] getDevType() {
        return mDevType;
    }

    public String getTargetPkgName() {
        return mTargetPkgName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getJsonParams() {
        return mJsonParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mDevType);
        dest.writeString(mTargetPkgName);
        dest.writeString(mDescription);
        dest.writeString(mJsonParams);
    }

    @Override
    public String toString() {
        return "ExtraParams{devType=" + Arrays.toString(mDevType) + ", targetPkgName=" + mTargetPkgName + "}";
    }
}

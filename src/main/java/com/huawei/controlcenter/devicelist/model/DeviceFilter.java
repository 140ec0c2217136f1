package com.huawei.controlcenter.devicelist.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Arrays;

/**
 * Filter model
 */
public class DeviceFilter implements Parcelable {
    /**
     * Tag for log lines.
     */
    private static final String TAG = "DL: DeviceFilter";

    /**
     * Reads the fields in the same order writeToParcel writes them. mExtJson is not part of the
     * parcel, so it is null after unparceling.
     */
    public static final Parcelable.Creator<DeviceFilter> CREATOR =
            new Parcelable.Creator<DeviceFilter>() {
                @Override
                public DeviceFilter createFromParcel(Parcel in) {
                    DeviceFilter filter = new DeviceFilter();
                    // A null parcel leaves a filter with a null type array and the field defaults:
                    // trusted 1, network -1, scene 1.
                    if (in == null) {
                        Log.e(TAG, "createFromParcel, in is null.");
                        return filter;
                    }

                    filter.mDeviceTypes = in.createStringArray();
                    filter.mTrustedType = in.readInt();
                    filter.mNetWorkType = in.readInt();
                    filter.mTransferScene = in.readInt();
                    filter.mTitleDesc = in.readString();
                    filter.mTargetPkgName = in.readString();
                    filter.mTargetAbilityName = in.readString();
                    return filter;
                }

                @Override
                public DeviceFilter[] newArray(int size) {
                    return new DeviceFilter[size];
                }
            };

    /**
     * Trusted type bit flags, default 1
     */
    private int mTrustedType = 1;
    /**
     * Network type bit flags, default -1
     */
    private int mNetWorkType = -1;

    /**
     * The transfer scene, default 1
     */
    private int mTransferScene = 1;

    /**
     * A null or empty array makes DeviceTypeFilter reject every device.
     */
    private String[] mDeviceTypes;

    private String mExtJson;

    private String mTitleDesc;
    private String mTargetPkgName;
    private String mTargetAbilityName;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used only by CREATOR, so the field defaults above apply only to a filter read from a null
     * parcel.
     */
    private DeviceFilter() {
    }

    /**
     * Constructor of DevFilter
     *
     * @param deviceTypes device types to keep
     */
    public DeviceFilter(String[] deviceTypes) {
        // Uses trusted type 1, network type 196612, transfer scene 1 and a null title.
        this(
                deviceTypes,
                1,
                196612);
    }

    /**
     * Constructor of DevFilter
     *
     * @param deviceTypes device types to keep
     * @param trustedType trusted type bit flags
     * @param networkType network type bit flags
     */
    public DeviceFilter(String[] deviceTypes, int trustedType, int networkType) {
        // Transfer scene defaults to 1 and the title to null. The target package, ability name and
        // ext JSON stay null until their setters run.
        this(deviceTypes, trustedType, networkType, 1, null);
    }

    /**
     * Constructor of DevFilter
     *
     * @param deviceTypes device types to keep
     * @param trustedType trusted type bit flags
     * @param networkType network type bit flags
     * @param transferScene transfer scene
     * @param title title of PopWindow
     */
    public DeviceFilter(
            String[] deviceTypes,
            int trustedType,
            int networkType,
            int transferScene,
            String title) {
        // copy the array
        mDeviceTypes = Arrays.copyOf(deviceTypes, deviceTypes.length);
        // The array copy above throws NullPointerException when deviceTypes is null.
        mTrustedType = trustedType;
        mNetWorkType = networkType;
        mTransferScene = transferScene;
        mTitleDesc = title;
    }

    /**
     * Get device types
     *
     * @return device types
     */
    public String[] getDeviceTypes() {
        // Returns the stored array itself, so a caller's changes affect later filtering.
        return mDeviceTypes;
    }

    public String getExtJson() {
        return mExtJson;
    }

    /**
     * Get device connection type
     *
     * @return device connection type
     */
    public int getNetworkType() {
        return mNetWorkType;
    }

    /**
     * Get the target AbilityName
     *
     * @return The target abilityName in remote devices.
     */
    public String getTargetAbilityName() {
        return mTargetAbilityName;
    }

    /**
     * Get the target packageName
     *
     * @return The target packageName
     */
    public String getTargetPkgName() {
        return mTargetPkgName;
    }

    /**
     * Get title description
     *
     * @return title description
     */
    public String getTitleDesc() {
        return mTitleDesc;
    }

    /**
     * Get transfer scene
     *
     * @return transfer scene
     */
    public int getTransferScene() {
        return mTransferScene;
    }

    /**
     * Get trusted type
     *
     * @return trusted type
     */
    public int getTrustedType() {
        return mTrustedType;
    }

    public void setTargetAbilityName(String targetAbilityName) {
        mTargetAbilityName = targetAbilityName;
    }

    public void setTargetPkgName(String targetPkgName) {
        mTargetPkgName = targetPkgName;
    }

    public void setTitleDesc(String titleDesc) {
        mTitleDesc = titleDesc;
    }

    public void setTransferScene(int transferScene) {
        mTransferScene = transferScene;
    }

    public void setmExtJson(String extJson) {
        mExtJson = extJson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in createFromParcel.
        dest.writeStringArray(mDeviceTypes);
        dest.writeInt(mTrustedType);
        dest.writeInt(mNetWorkType);
        dest.writeInt(mTransferScene);
        dest.writeString(mTitleDesc);
        dest.writeString(mTargetPkgName);
        dest.writeString(mTargetAbilityName);
    }
}

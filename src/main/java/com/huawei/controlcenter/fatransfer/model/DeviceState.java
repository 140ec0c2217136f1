package com.huawei.controlcenter.fatransfer.model;

import com.huawei.controlcenter.model.ContinuityState;

/**
 * Model to store a device's state
 *
 */

public class DeviceState {
    private String mDeviceId;
    private ContinuityState mContinuityState;
    private String mDeviceType;
    private boolean mIsAppTransfer;
    private String mAppPackageName;
    /**
     * The constructor does not set this, so it stays 0 until setErrorCode is called.
     */
    private int mErrorCode;
    private long mUpdateTime;

    /**
     * Constructor for DeviceState model
     *
     * @param deviceId Identifer of a device
     * @param state Device's continuity state
     * @param isAppTransfer represents if the transfer should happen as application transfer or not
     * @param appPkgName package name of transferred application
     * @param updateTime state update time
     */
    public DeviceState(
        String deviceId,
        ContinuityState state,
        boolean isAppTransfer,
        String appPkgName,
        long updateTime) {
        mDeviceId = deviceId;
        mContinuityState = state;
        // The constructor takes no device type. It starts as an empty string rather than null, and
        // setDeviceType may replace it later, even with null.
        mDeviceType = "";
        mIsAppTransfer = isAppTransfer;
        mAppPackageName = appPkgName;
        // The time is stored as given. Nothing here checks that it is positive or later than an
        // earlier value, and setUpdateTime can overwrite it freely.
        mUpdateTime = updateTime;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public ContinuityState getContinuityState() {
        return mContinuityState;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public boolean isAppTransfer() {
        return mIsAppTransfer;
    }

    public void setAppPackageName(String appPackageName) {
        this.mAppPackageName = appPackageName;
    }

    public void setAppTransfer(boolean appTransfer) {
        mIsAppTransfer = appTransfer;
    }

    public void setContinuityState(ContinuityState continuityState) {
        this.mContinuityState = continuityState;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }
}

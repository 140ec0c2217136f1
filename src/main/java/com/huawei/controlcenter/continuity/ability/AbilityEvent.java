/*
 * Carries one ability status change from an ability to its AbilityEventListener. The ability name,
 * device identifier, new continuity state, app-transfer flag and package name are fixed at
 * construction. The service type and error code stay mutable so a producer can attach them after
 * building the event; they default to an empty string and 0.
 */
package com.huawei.controlcenter.continuity.ability;

import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.model.ContinuityState;

/**
 * AbilityEvent class
 */
public class AbilityEvent {
    private final String mAbilityName;

    private final DeviceIdentifier mDeviceIdentifier;

    private final ContinuityState mNewState;

    private final boolean mIsAppTransfer;

    private final String mAppPackageName;

    /**
     * Defaults to an empty string rather than null, so getServiceType returns a non-null value
     * until setServiceType is called with something else.
     */
    private String mServiceType = "";

    /**
     * Stays zero until setErrorCode is called; neither constructor sets it.
     */
    private int mErrorCode = 0;

    public AbilityEvent(String abilityName, DeviceIdentifier deviceId, ContinuityState newState) {
        // Shorthand for a non-transfer event: isAppTransfer is false and the package name is an
        // empty string.
        this(abilityName, deviceId, newState, false, "");
    }

    public AbilityEvent(String abilityName, DeviceIdentifier deviceId, ContinuityState newState,
        boolean isAppTransfer, String appPackageName) {
        this.mAbilityName = abilityName;
        this.mDeviceIdentifier = deviceId;
        this.mNewState = newState;
        this.mIsAppTransfer = isAppTransfer;
        this.mAppPackageName = appPackageName;
    }

    /**
     * getAbilityName
     *
     * @return String@AbilityName
     */
    public String getAbilityName() {
        return mAbilityName;
    }

    /**
     * getAppPackageName
     *
     * @return String@AppPackageName
     */
    public String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * getDeviceIdentifier
     *
     * @return DeviceIdentifier@DeviceIdentifier
     */
    public DeviceIdentifier getDeviceIdentifier() {
        return mDeviceIdentifier;
    }

    /**
     * getErrorCode
     *
     * @return int@ErrorCode
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * getNewState
     *
     * @return ContinuityState@NewState
     */
    public ContinuityState getNewState() {
        return mNewState;
    }

    /**
     * getServiceType
     *
     * @return String@ServiceType
     */
    public String getServiceType() {
        return mServiceType;
    }

    /**
     * isAppTransfer
     *
     * @return boolean@IsAppTransfer
     */
    public boolean isAppTransfer() {
        return mIsAppTransfer;
    }

    /**
     * setErrorCode
     *
     * @param errorCode errorCode
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * setServiceType
     *
     * @param serviceType serviceType
     */
    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }

    /**
     * Used for logging; prints every field except the service type, and shows the device
     * identifier through its own toString.
     */
    @Override
    public String toString() {
        return "AbilityEvent{"
            + "name='" + mAbilityName + '\'' + ", deviceId=" + mDeviceIdentifier + ", stat="
            + mNewState + ", isTransfer=" + mIsAppTransfer + ", pkgName='" + mAppPackageName
            + ", ErrorCode=" + mErrorCode + "'}";
    }
}

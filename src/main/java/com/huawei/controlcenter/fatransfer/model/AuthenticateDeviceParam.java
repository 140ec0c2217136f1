/*
 * Mutable holder that gathers the values used to authenticate a device: host and target package
 * names, app name and description, five integer settings and a DeviceInfo. Each value is written
 * and read through a plain accessor pair, with no validation, no copying and no required order of
 * calls.
 */
package com.huawei.controlcenter.fatransfer.model;

import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

/**
 * Model to encapsulate necessary param to authenticate a device.
 *
 */
public class AuthenticateDeviceParam {
    /**
     * String fields read back as null until their setter is called.
     */
    private String hostPkgName;

    private String targetPkgName;

    private String appName;

    private String appDescription;

    /**
     * The int fields start at 0, so a getter cannot tell an unset value from an explicit 0.
     */
    private int groupType;

    private int business;

    private int authType;

    private int pinToken;

    private int extraCancelFlag;

    /**
     * Held by reference, so the getter returns the same DeviceInfo the setter received and later
     * changes to that object show here.
     */
    private DeviceInfo deviceInfo;

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppName() {
        return appName;
    }

    public int getAuthType() {
        return authType;
    }

    public int getBusiness() {
        return business;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getExtraCancelFlag() {
        return extraCancelFlag;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getHostPkgName() {
        return hostPkgName;
    }

    public int getPinToken() {
        return pinToken;
    }

    public String getTargetPkgName() {
        return targetPkgName;
    }

    /**
     * Setters store any value unchanged, including null or negative numbers.
     */
    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setExtraCancelFlag(int extraCancelFlag) {
        this.extraCancelFlag = extraCancelFlag;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHostPkgName(String hostPkgName) {
        this.hostPkgName = hostPkgName;
    }

    public void setPinToken(int pinToken) {
        this.pinToken = pinToken;
    }

    public void setTargetPkgName(String targetPkgName) {
        this.targetPkgName = targetPkgName;
    }
}

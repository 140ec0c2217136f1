/*
 * Extends BaseItem with device details such as type, description, icon id, MAC, network id, serial
 * number, stereo mode and trust flag. All of these are set after construction, except the device
 * type, which the constructor also takes. equals and hashCode come straight from BaseItem, so none
 * of the fields declared here affect equality or hashing.
 */
package com.huawei.controlcenter.model;

import android.text.TextUtils;

public class DeviceItem extends BaseItem {
    private String desc;
    private String deviceType;
    private String iconId;
    /**
     * The device is treated as always trusted unless setIsAlwaysTrusted(false) is called.
     */
    private boolean isAlwaysTrusted = true;
    private String mac;
    private String networkId;
    private String produceId;
    private String sn;
    private String stereoMode;
    private String wiseDeviceId;

    public DeviceItem(String id, String name, ItemType itemType, String deviceType) {
        super(id, name, itemType);
        this.deviceType = deviceType;
    }

    /**
     * This override and hashCode both delegate to BaseItem, so the pair stays consistent. Two
     * items that differ only in fields declared here still compare equal.
     */
    @Override
    public boolean equals(Object other) {
        return super.equals(other);
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getIconId() {
        return this.iconId;
    }

    public String getMac() {
        return this.mac;
    }

    public String getNetworkId() {
        return this.networkId;
    }

    public String getProduceId() {
        return this.produceId;
    }

    public String getSn() {
        return this.sn;
    }

    public String getStereoMode() {
        return this.stereoMode;
    }

    public String getWiseDeviceId() {
        return this.wiseDeviceId;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isAlwaysTrusted() {
        return this.isAlwaysTrusted;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setIsAlwaysTrusted(boolean alwaysTrusted) {
        this.isAlwaysTrusted = alwaysTrusted;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setProduceId(String produceId) {
        this.produceId = produceId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStereoMode(String stereoMode) {
        // null or empty input is stored as "", so getStereoMode returns null only while
        // setStereoMode has never been called.
        this.stereoMode = TextUtils.isEmpty(stereoMode) ? "" : stereoMode;
    }

    public void setWiseDeviceId(String wiseDeviceId) {
        this.wiseDeviceId = wiseDeviceId;
    }
}

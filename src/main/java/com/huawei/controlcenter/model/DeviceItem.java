package com.huawei.controlcenter.model;

import android.text.TextUtils;

/**
 * Extra device attributes on top of BaseItem. Every attribute except deviceType starts unset.
 */
public class DeviceItem extends BaseItem {
    private String desc;
    private String deviceType;
    private String iconId;
    /**
     * Items start as always trusted until setIsAlwaysTrusted(false) is called.
     */
    private boolean isAlwaysTrusted = true;
    private String mac;
    private String networkId;
    private String produceId;
    private String sn;
    private String stereoMode;
    private String wiseDeviceId;

    public DeviceItem(String id, String name, ItemType itemType, String deviceType2) {
        super(id, name, itemType);
        this.deviceType = deviceType2;
    }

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

    public void setDesc(String desc2) {
        this.desc = desc2;
    }

    public void setDeviceType(String deviceType2) {
        this.deviceType = deviceType2;
    }

    public void setIconId(String iconId2) {
        this.iconId = iconId2;
    }

    public void setIsAlwaysTrusted(boolean alwaysTrusted) {
        this.isAlwaysTrusted = alwaysTrusted;
    }

    public void setMac(String mac2) {
        this.mac = mac2;
    }

    public void setNetworkId(String networkId2) {
        this.networkId = networkId2;
    }

    public void setProduceId(String produceId2) {
        this.produceId = produceId2;
    }

    public void setSn(String sn2) {
        this.sn = sn2;
    }

    public void setStereoMode(String stereoMode2) {
        // Null and empty both store "", so getStereoMode never returns null after this setter
        // runs.
        this.stereoMode = TextUtils.isEmpty(stereoMode2) ? "" : stereoMode2;
    }

    public void setWiseDeviceId(String wiseDeviceId2) {
        this.wiseDeviceId = wiseDeviceId2;
    }
}

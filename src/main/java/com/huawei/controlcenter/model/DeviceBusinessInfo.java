/*
 * Holds the state of one device business entry. The rule, name, icon resource id and ability are
 * fixed by the constructor, while the continuity state, current ability, error message, enable
 * flag and switch position change through setters. toString builds a log line and masks the icon
 * id.
 */
package com.huawei.controlcenter.model;

import com.huawei.controlcenter.util.StringUtils;

public class DeviceBusinessInfo {
    /**
     * ability, iconResId, name and rule have no setters, so they keep their constructor values for
     * the life of the object.
     */
    private String ability;
    private ContinuityState continuityState;
    private String errorMsg;
    private int iconResId;
    /**
     * Starts as false until setEnable is called.
     */
    private boolean isEnable;
    private String name;
    private String nowAbility;
    private String rule;
    /**
     * -1 means no switch position has been set yet. setSwitchToPosition replaces it.
     */
    private int switchToPosition = -1;

    public DeviceBusinessInfo(String rule, String name, ContinuityState continuityState, int iconResId, String ability) {
        this.rule = rule;
        this.name = name;
        this.continuityState = continuityState;
        this.iconResId = iconResId;
        this.ability = ability;
    }

    public String getAbility() {
        return this.ability;
    }

    public ContinuityState getContinuityState() {
        return this.continuityState;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getName() {
        return this.name;
    }

    public String getNowAbility() {
        return this.nowAbility;
    }

    public String getRule() {
        return this.rule;
    }

    public int getSwitchToPosition() {
        return this.switchToPosition;
    }

    public boolean isEnable() {
        return this.isEnable;
    }

    public void setContinuityState(ContinuityState continuityState) {
        this.continuityState = continuityState;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNowAbility(String nowAbility) {
        this.nowAbility = nowAbility;
    }

    public void setSwitchToPosition(int switchToPosition) {
        this.switchToPosition = switchToPosition;
    }

    @Override
    public String toString() {
        // The icon resource id is converted to its decimal string and passed through
        // StringUtils.mask. switchToPosition is left out of this text.
        return "DeviceBusinessInfo{name='" + this.name + '\'' + ", continuityState=" + this.continuityState + ", iconResId=" + StringUtils.mask(String.valueOf(this.iconResId)) + ", rule='" + this.rule + '\'' + ", ability='" + this.ability + '\'' + ", nowAbility='" + this.nowAbility + '\'' + ", errorMsg='" + this.errorMsg + '\'' + ", isEnable=" + this.isEnable + '}';
    }
}

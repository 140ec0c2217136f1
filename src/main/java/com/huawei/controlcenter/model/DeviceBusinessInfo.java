package com.huawei.controlcenter.model;

import com.huawei.controlcenter.util.StringUtils;

/**
 * Row data for one device business. rule, name, iconResId and ability are fixed at construction.
 * The rest are changed through setters.
 */
public class DeviceBusinessInfo {
    private String ability;
    private ContinuityState continuityState;
    private String errorMsg;
    private int iconResId;
    private boolean isEnable;
    private String name;
    private String nowAbility;
    private String rule;
    /**
     * -1 stands for no target position until setSwitchToPosition is called.
     */
    private int switchToPosition = -1;

    public DeviceBusinessInfo(String rule2, String name2, ContinuityState continuityState2, int iconResId2, String ability2) {
        this.rule = rule2;
        this.name = name2;
        this.continuityState = continuityState2;
        this.iconResId = iconResId2;
        this.ability = ability2;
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

    public void setContinuityState(ContinuityState continuityState2) {
        this.continuityState = continuityState2;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public void setErrorMsg(String errorMsg2) {
        this.errorMsg = errorMsg2;
    }

    public void setNowAbility(String nowAbility2) {
        this.nowAbility = nowAbility2;
    }

    public void setSwitchToPosition(int switchToPosition2) {
        this.switchToPosition = switchToPosition2;
    }

    @Override
    public String toString() {
        return "DeviceBusinessInfo{name='" + this.name + '\'' + ", continuityState=" + this.continuityState + ", iconResId=" + StringUtils.mask(String.valueOf(this.iconResId)) + ", rule='" + this.rule + '\'' + ", ability='" + this.ability + '\'' + ", nowAbility='" + this.nowAbility + '\'' + ", errorMsg='" + this.errorMsg + '\'' + ", isEnable=" + this.isEnable + '}';
    }
}

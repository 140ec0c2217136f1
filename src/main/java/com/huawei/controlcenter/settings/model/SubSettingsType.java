/*
 * Integer codes for the kinds of sub-setting: built into the control center, data synchronization,
 * and cooperation. The class cannot be instantiated.
 */
package com.huawei.controlcenter.settings.model;

/**
 * 子设置类型
 */
public class SubSettingsType {
    /**
     * 控制中心自带
     */
    public static final int CONTROL_CENTER_OWN = 0;

    /**
     * 数据同步类型
     */
    public static final int DATA_SYNCHRONIZATION_TYPE = 1;

    /**
     * 协同类型
     */
    public static final int COOPERATION_TYPE = 2;

    private SubSettingsType() {
    }
}

/*
 * Lists device-discovery and system readiness states, each carrying a fixed int code from 0 to 11
 * that follows declaration order, so each code equals its ordinal.
 */
package com.huawei.controlcenter.base.model;

/**
 * 状态变更
 *
 */
public enum SystemStatus {
    /**
     * 缺省初始化状态
     */
    DEFAULT(0),
    /**
     * 帐号登录失败，预留，不在控制中心使用
     */
    HW_ACCOUNT_NOT_READY(1),
    /**
     * hi ai关闭/撤销H5授权，预留
     */
    HI_AI_DISABLE(2),
    /**
     * WiFi、蓝牙未都开启
     */
    WIFI_BLUE_DISABLE(3),
    /**
     * WiFi、蓝牙、帐号、hi ai、手机H5授权都ready
     */
    ALL_READY(4),
    /**
     * 手机本地扫描中
     */
    ALL_READY_SEARCHING(5),
    /**
     * 扫描到查询设备信息，过程超时
     */
    ALL_READY_SEARCH_TIMEOUT(6),
    /**
     * 扫描到设备或者有缓存设备，查询后，设备信息列表为空
     */
    ALL_READY_NO_CACHE_DEVICE(7),
    /**
     * 蓝牙未开
     */
    BLUE_DISABLE(8),
    /**
     * WiFi未开
     */
    WIFI_DISABLE(9),
    /**
     * 蓝牙状态未知，预留
     */
    BLUETOOTH_STATE_UNKNOWN(10),
    /**
     * WiFi状态未知，预留
     */
    WIFI_STATE_UNKNOWN(11);

    // 状态
    private final int value;

    /**
     * Each constant keeps the code given at its declaration.
     */
    SystemStatus(int value) {
        this.value = value;
    }

    /**
     * 获取设置的值
     *
     * @return value
     */
    public int getValue() {
        // Only the constant-to-code direction is provided here. Mapping an int back to a constant
        // is not done by this enum.
        return value;
    }
}

package com.huawei.controlcenter.common.hwid;

/**
 * HwID登录状态
 *
 */
public enum HwIdLoginState {
    /**
     * HwID未知状态
     */
    UNKNOWN,
    /**
     * HwID未登录状态
     */
    LOGIN_OUT,
    /**
     * HwID登录状态
     */
    LOGIN_IN;
}

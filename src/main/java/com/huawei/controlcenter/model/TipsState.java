package com.huawei.controlcenter.model;

import java.util.EnumSet;

/**
 * TipsState
 *
 */
public enum TipsState {
    /**
     * None
     */
    TIPS_STATE_NONE(0),

    /**
     * Miracast success
     */
    CONNECTIONFAILED_101(101),

    /**
     * Miracast connection exception
     */
    CONNECTIONFAILED_102(102),

    /**
     * DMSDP connection exception
     */
    CONNECTIONFAILED_103(103),

    /**
     * Pad resolution exception
     */
    CONNECTIONFAILED_110(110),

    /**
     * Start service session dialog: a third-party video conference is in progress.
     * If you continue, the video conference will be disconnected.
     */
    CONNECTIONFAILED_112(112),

    /**
     * Startup session failed：
     * Miracast is in progress. Please disconnect it and try again later.
     */
    CONNECTIONFAILED_126(126),

    /**
     * Start session failed：
     * 当前设备不支持3.5mm音频输入输出功能
     */
    CONNECTIONFAILED_127(127),

    /**
     * Start session failed：
     * 当前设备正在被其他设备使用，请稍后再试
     */
    CONNECTIONFAILED_128(128),

    /**
     * MESSAGE_SESSION_DMSDP_FAILED
     */
    CONNECTIONFAILED_129(129),

    /**
     * Start session failed：
     * 当前设备或对端设备的Wi-Fi已被关闭，请打开Wi-Fi重试
     */
    CONNECTIONFAILED_132(132),

    /**
     * Start session failed：
     * 当前设备或对端设备的蓝牙已被关闭，请打开蓝牙重试
     */
    CONNECTIONFAILED_133(133),

    /**
     * Start session failed：
     * The device fails to connect to the network.
     * Please restart Bluetooth on this device.
     */
    CONNECTIONFAILED_134(134),

    /**
     * Start session failed：
     * 设备建立网络连接异常，请重启蓝牙后重试
     */
    CONNECTIONFAILED_135(135),

    /**
     * Start session failed：
     * 无法打开麦克风，请检查麦克风权限是否开启
     */
    CONNECTIONFAILED_136(136),

    /**
     * Start session failed：
     * The service is already on or connected in use. Do you want to continue?
     */
    CONNECTIONFAILED_137(137),

    /**
     * Start session failed：
     * 设备建立网络连接异常，请重启WiFi后重试
     */
    CONNECTIONFAILED_138(138),

    /**
     * Start session failed：
     * 设备建立网络连接异常，请同时进入WiFi设置界面或重启WiFi后重试
     */
    CONNECTIONFAILED_139(139),

    /**
     * Start session failed：
     * When CTT is being viewed, the CTT cannot be started because it is included in the AI voice conflict list.
     */
    CONNECTIONFAILED_140(140),

    /**
     * Continuity
     */
    CONNECTIONFAILED_201(201),

    /**
     * Continuity success
     */
    CONNECTIONFAILED_204(204),

    /**
     * Connection exit
     */
    CONNECTIONFAILED_205(205),

    /**
     * Resource Limited
     */
    CONNECTIONFAILED_206(206),

    /**
     * Start session failed：
     * 设备建立网络连接异常，请重启WiFi再重试
     */
    CONNECTIONFAILED_224(224),

    /**
     * Start session failed：
     * 对端设备未开启WiFi、已关闭WiFi或已开启无线局域网共享，请打开WiFi（关闭无线局域网共享）重试
     */
    CONNECTIONFAILED_225(225),

    /**
     * Start session failed：
     * 对端设备未开启WiFi或已开启无线局域网共享，请打开WiFi（关闭无线局域网共享）重试
     */
    CONNECTIONFAILED_226(226),

    /**
     * Start session failed：
     * 当前设备或对端设备的Wi-Fi已被关闭，请打开Wi-Fi重试
     */
    CONNECTIONFAILED_228(228),

    /**
     * Start session failed：
     * 当前设备或对端设备的Wi-Fi已被关闭，请打开Wi-Fi并同时关闭热点，再进行重试。
     */
    CONNECTIONFAILED_229(229),

    /**
     * Start session failed：
     * 设备建立网络连接异常，请开启Wi-Fi后重试
     */
    CONNECTIONFAILED_230(230),

    /**
     * Painless projection mirroring tip: The received service conflicts with the current mirror projection.
     * If you continue, you will be disconnected from the current device. Are you sure you want to continue?
     */
    CONNECTIONFAILED_231(231);
    /**
     * CONNECT_ERROR_STATES
     */
    public static final EnumSet<TipsState> CONNECT_ERROR_STATES = EnumSet.of(CONNECTIONFAILED_103,
            CONNECTIONFAILED_127, CONNECTIONFAILED_128, CONNECTIONFAILED_129, CONNECTIONFAILED_132,
            CONNECTIONFAILED_133, CONNECTIONFAILED_134, CONNECTIONFAILED_135, CONNECTIONFAILED_137,
            CONNECTIONFAILED_138, CONNECTIONFAILED_140, CONNECTIONFAILED_206, CONNECTIONFAILED_224,
            CONNECTIONFAILED_225, CONNECTIONFAILED_226, CONNECTIONFAILED_228, CONNECTIONFAILED_229,
            CONNECTIONFAILED_230);
    /**
     * NO_NEED_REFRESH_EVENTS
     */
    public static final EnumSet<TipsState> NO_NEED_REFRESH_EVENTS = EnumSet.of(CONNECTIONFAILED_112,
            CONNECTIONFAILED_132, CONNECTIONFAILED_134, CONNECTIONFAILED_137);

    /**
     * Each constant named CONNECTIONFAILED_n carries n as its code, and all codes differ, so
     * getConnectState maps a code back to exactly one constant. The field is non-final and visible
     * in the package. Enum constants are shared, so a write here changes what every later lookup
     * returns.
     */
    int mStateCode = 0;

    /**
     * TipsState
     *
     * @param stateCode 101：connection successful, 102：connection failure, 103：connection exception
     */
    TipsState(int stateCode) {
        this.mStateCode = stateCode;
    }

    /**
     * getConnectState
     *
     * @param stateCode stateCode
     * @return TipsState
     */
    public static TipsState getConnectState(int stateCode) {
        // This is a linear scan, and because codes are unique, declaration order does not change
        // the result. A code with no constant falls back to TIPS_STATE_NONE, which is also what
        // code 0 gives. For example, getConnectState(132) gives CONNECTIONFAILED_132, while
        // getConnectState(300) gives TIPS_STATE_NONE. Codes 132, 134 and 137 belong to both
        // CONNECT_ERROR_STATES and NO_NEED_REFRESH_EVENTS, while 112 is only in the latter, so one
        // state can count as an error and also be exempt from refresh.
        for (TipsState tipsState : TipsState.values()) {
            if (stateCode == tipsState.mStateCode) {
                return tipsState;
            }
        }
        return TIPS_STATE_NONE;
    }
}

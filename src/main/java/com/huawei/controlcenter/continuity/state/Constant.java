/*
 * Holds the JSON field names, default markers and device state codes shared by the continuity
 * state code. The state codes form one integer scale from 0 (idle) to 7 (channel connected).
 * DeviceStateList treats 1 and 3 as transferring states that get a timeout, never stores an entry
 * whose state is 0, and checks for 6 when it resolves conflicts for Pad or PC collaboration. Only
 * static members are declared and the constructor is private, so the class is never instantiated.
 */
package com.huawei.controlcenter.continuity.state;

/**
 * 流转模块使用的常量
 *
 */
public class Constant {
    public static final String DS_FULL_CB_PREFIX = "DsFullCb_";

    // 设备UDID
    public static final String JSON_KEY_DEVICE_ID = "deviceId";

    // 关联设备UDID
    public static final String JSON_KEY_CONNECT_DEVICE_ID = "connectDeviceId";

    // 设备BR MAC
    public static final String JSON_KEY_BR_MAC = "brMac";

    /**
     * 设备名称
     */
    public static final String JSON_KEY_DEVICE_NAME = "devName";

    // 已连接设备
    public static final String JSON_KEY_CONNECTED_DEVICE = "connectedDevices";

    // 上报时间
    public static final String JSON_KEY_EVENT_TIME = "eventTime";

    public static final String JSON_KEY_ERROR_CODE = "errorCode";

    public static final String JSON_KEY_MSG = "msg";

    public static final String JSON_KEY_PACKAGE_NAME = "appPackageName";

    public static final String JSON_KEY_CONNECT_DEVICE_FACING = "connectDeviceFacing";

    public static final String JSON_KEY_DEVICE_TYPE = "deviceType";

    /**
     * 设备连接状态
     */
    public static final String JSON_KEY_CONNECT_DEVICE_STATE = "connectDeviceState";

    /**
     * 进程状态
     */
    public static final String JSON_KEY_PROCESS_STATE = "processState";

    /**
     * 图标类型
     */
    public static final String JSON_KEY_ICON_TYPE = "iconType";

    /**
     * 设备hashId
     */
    public static final String JSON_KEY_HASH_ID = "hashId";

    /**
     * 流转发起来源
     */
    public static final String JSON_KEY_CONNECT_SOURCE = "connectSource";

    /**
     * 是否双连接
     */
    public static final String JSON_KEY_IS_DUAL_CONNECT = "isDualConnect";

    /**
     * 是否应用流转
     */
    public static final String JSON_KEY_IS_TRANSFER = "isAppTransfer";

    /**
     * 展示状态
     */
    public static final String JSON_KEY_DISPLAY_STATE = "displayState";


    /**
     * 是否为空间音效设备
     */
    public static final String JSON_KEY_IS_SPATIAL_AUDIO = "isSpatialAudio";

    /**
     * 不可抢占的能力
     */
    public static final String JSON_PREEMPTABLE_ABILITY = "unpreemptableAbility";

    /**
     * 音箱发现能力
     */
    public static final String IOT_ABILITY = "SoundBoxDiscoveryAbility";

    /**
     * 未知字段表示
     */
    public static final String DEFAULT_STRING_VALUE = "";

    /**
     * Marks an int field whose value is not known; -1 lies outside the 0 to 7 range of the device
     * state codes below, so it cannot be mistaken for a state.
     */
    public static final int DEFAULT_INT_VALUE = -1;

    /**
     * Long counterpart of DEFAULT_INT_VALUE, using the same -1 marker for an unknown value.
     */
    public static final long DEFAULT_LONG_VALUE = -1L;

    /**
     * 设备状态 - IDLE
     *
     */
    public static final int DEVICE_STATE_IDLE = 0;

    /**
     * 设备状态 - CONNECTING
     *
     */
    public static final int DEVICE_STATE_CONNECTING = 1;

    /**
     * 设备状态 - CONNECTED
     *
     */
    public static final int DEVICE_STATE_CONNECTED = 2;

    /**
     * 设备状态 - DIS_CONNECTING
     *
     */
    public static final int DEVICE_STATE_DIS_CONNECTING = 3;

    /**
     * 设备状态 - OFF_LINE
     *
     */
    public static final int DEVICE_STATE_OFF_LINE = 4;

    /**
     * 设备状态 - 未准备好
     *
     */
    public static final int DEVICE_STATE_NOT_READY = 5;

    /**
     * 设备状态 - 不工作
     *
     */
    public static final int DEVICE_STATE_NOT_WORK = 6;

    /**
     * 设备状态 - 通道已连接
     *
     */
    public static final int DEVICE_STATE_CHANNEL_CONNECTED = 7;

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private Constant() {
    }
}

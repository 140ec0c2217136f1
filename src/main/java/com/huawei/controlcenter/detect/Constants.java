package com.huawei.controlcenter.detect;

/**
 * Result codes for the SDK. Request failures are negative and invisible reasons are positive. OK
 * and VISIBLE share the value 0. Keys passed to the detect API must be 1 to KEY_MAX_LENGTH (64)
 * characters long.
 */
public final class Constants {
    /**
     * sdk interface return ok result
     *
     */
    public static final int OK = 0;

    /**
     * parameters are invalid
     *
     */
    public static final int INVALID_PARAMS = -1001;

    /**
     * user not login
     *
     */
    public static final int ACCOUNT_NOT_LOGIN = -1002;

    /**
     * wlan not open
     *
     */
    public static final int WIFI_NOT_OPEN = -1003;

    /**
     * bluetooth not open
     *
     */
    public static final int BT_NOT_OPEN = -1004;

    /**
     * the bluetooth and wifi is not open
     *
     */
    public static final int WIFI_BT_NOT_OPEN = -1005;

    /**
     * reason device is not support invisible
     *
     */
    public static final int INVISIBLE_NOT_SUPPORT = 1001;

    /**
     * reason no trusted group
     *
     */
    public static final int INVISIBLE_NO_TRUSTED_GROUP = 1002;

    /**
     * reason no invalid trusted group
     *
     */
    public static final int INVISIBLE_NO_INVALID_TRUSTED_GROUP = 1003;

    /**
     * reason invisible rule list is empty
     *
     */
    public static final int INVISIBLE_EMPTY_RULE_LIST = 1004;

    /**
     * reason invisible not connected
     *
     */
    public static final int INVISIBLE_NOT_CONNECTED = 1005;

    /**
     * device is visible
     *
     */
    public static final int VISIBLE = 0;

    /**
     * device source: ds
     *
     */
    public static final int SOURCE_DS = 0;

    /**
     * device source: all connect
     *
     */
    public static final int SOURCE_ALL_CONNECT = 1;

    /**
     * device source: wear
     *
     */
    public static final int SOURCE_WEAR = 2;

    /**
     * the maximum length of key
     *
     */
    public static final int KEY_MAX_LENGTH = 64;

    /**
     * Holds constants only and is never instantiated.
     */
    private Constants() {
    }
}

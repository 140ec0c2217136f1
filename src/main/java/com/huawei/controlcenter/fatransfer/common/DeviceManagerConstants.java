/*
 * Integer result and error codes, plus one timeout value, for device-manager operations, gathered
 * in a class that cannot be instantiated.
 */
package com.huawei.controlcenter.fatransfer.common;

/**
 * DeviceManagerConstants
 *
 */
public class DeviceManagerConstants {
    /**
     * ON_SHOW_PIN_SUCCEED
     */
    public static final int ON_SHOW_PIN_SUCCEED = 0;
    /**
     * Both this and ON_SHOW_PIN_SUCCEED equal 0, so a returned 0 does not say which of the two was
     * meant.
     */
    public static final int RESULT_SUCCEED = 0;

    public static final int RESULT_APP_AUTH_TRUST = 2035;
    public static final int RESULT_FAILURE_OVER_LIMITED = 2037;
    public static final int RESULT_FAILURE_PIN_ERROR = 2038;

    /**
     * The error codes run from 2011 to 2045 with gaps, so a range check such as code >= 2011 &&
     * code <= 2045 also matches undeclared values.
     */
    public static final int ERR_REQUEST_CANCEL = 2013;
    public static final int ERR_REQUEST_QR_FAIL = 2014;
    public static final int ERR_REMOTE_USER_REJECT = 2015;
    public static final int ERR_REMOTE_USER_BUSY = 2016;
    public static final int ERR_CREATE_GROUP_FAIL = 2020;
    public static final int ERR_JOIN_GROUP_FAIL = 2021;
    public static final int ERR_ADD_MEMBER_FAIL = 2024;
    public static final int ERR_WRITE_EXT_INFO_FAIL = 2025;
    public static final int ERR_SET_FRIEND_LIST_FAIL = 2027;
    public static final int ERR_ADD_MEMBER_PARA_INVALID = 2029;
    public static final int ERR_DEVICE_INFO_NULL = 2030;
    public static final int ERR_APP_NAME_NULL = 2031;
    public static final int ERR_APP_DESCRIPTION_INVALID = 2032;
    public static final int ERR_APP_ICON_INVALID = 2033;
    public static final int ERR_APP_THUMBNAIL_INVALID = 2034;
    public static final int ERR_ABANDON_BY_NEW_REQUEST = 2011;
    public static final int ERR_TIMEOUT = 2012;
    public static final int ERR_HICHAIN_TIMEOUT = 2040;
    public static final int ERR_NOT_FOREGROUND = 2045;

    /**
     * A compile-time constant that evaluates to 5000.
     */
    public static final int DM_TIME_OUT_THRESHOLD = 5 * 1000;
    private DeviceManagerConstants() {}
}

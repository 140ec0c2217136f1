package com.huawei.controlcenter.camera.constant;

/**
 * The result code constant.
 */
public class ResultCodeConstants {
    /**
     * Successful result code.
     */
    public static final int RESULT_SUCCEED = 0;

    /**
     * trust authentication result.
     */
    public static final int RESULT_APP_AUTH_TRUST = 2035;

    /**
     * check pin failed result: wrong pin code.
     */
    public static final int RESULT_CHECK_PIN_WRONG = 2038;

    /**
     * authentication failed result: exceed retry limitation.
     */
    public static final int RESULT_FAILURE_OVER_LIMITED = 2037;

    /**
     * the RESULT that a new request abandons the old request.
     */
    public static final int ERR_ABANDON_BY_NEW_REQUEST = 2011;

    /**
     * the RESULT that the request timeout.
     */
    public static final int ERR_TIMEOUT = 2012;

    /**
     * the RESULT that local user manual cancel the request.
     */
    public static final int ERR_REQUEST_CANCEL = 2013;

    /**
     * the RESULT that request the QR code failed.
     */
    public static final int ERR_REQUEST_QR_FAIL = 2014;

    /**
     * the RESULT that remote user rejects the request.
     */
    public static final int ERR_REMOTE_USER_REJECT = 2015;

    /**
     * the RESULT that remote user busy.
     */
    public static final int ERR_REMOTE_USER_BUSY = 2016;

    /**
     * join group failed.
     */
    public static final int ERR_JOIN_GROUP_FAIL = 2021;

    /**
     * dm authentication timeout settings, default time is 5s.
     */
    public static final int DM_TIME_OUT_THRESHOLD = 5000;

    /**
     * onShowPIN result.
     */
    public static final int ON_SHOW_PIN_SUCCEED = 0;

    /**
     * Holds constants only, so the private constructor keeps the class from being instantiated.
     * RESULT_SUCCEED and ON_SHOW_PIN_SUCCEED share the value 0, so one switch cannot list both as
     * cases.
     */
    private ResultCodeConstants() {
    }
}

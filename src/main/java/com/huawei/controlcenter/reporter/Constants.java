/*
 * Holds public int codes callers can pass as field values, and the JSON key names the reporter
 * classes in this package use to build their payloads.
 */
package com.huawei.controlcenter.reporter;

/**
 * Reporter constants.
 */
public final class Constants {
    public static final int V_FROM_GALAXY = 0;
    public static final int V_FROM_SETTINGS = 1;
    public static final int V_FROM_CTRL_CTR = 2;
    public static final int V_FROM_OTHERS = 3;


    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

    public static final int TRUSTED_SAME_ACCOUNT = 0;
    public static final int TRUSTED_TEMP = 1;
    public static final int TRUSTED_ALWAYS = 2;

    /**
     * These short strings are the exact keys sent in each report, so renaming one changes the
     * reported field name. Being protected, they are read only from this package.
     */
    protected static final String KEY_FROM = "from";
    protected static final String KEY_TO = "to";
    protected static final String KEY_PKG = "pkg";
    protected static final String KEY_RESULT = "result";
    protected static final String KEY_TIME = "tme";
    protected static final String KEY_TRUST_TYPE = "trustTyp";
    protected static final String KEY_SCENE = "sce";
    protected static final String KEY_DEV_TYPE = "dTyp";
    protected static final String KEY_CLEAR_TYPE = "clearTyp";

    private Constants() {

    }
}

/*
 * Shared string constants: two version values holding the strings "1" and "2", and business keys
 * whose values are their own upper-case field names.
 */
package com.huawei.controlcenter.galaxy.constant;

public class MutilBusinessConstant {
    public static final String VERSION_1 ="1";
    public static final String VERSION_2 ="2";
    public static final String PRINT="PRINT";
    public static final String CAMERA="CAMERA";
    public static final String PHONEEXTEND="PHONEEXTEND";
    public static final String PCEXTEND="PCEXTEND";
    public static final String CALLTRANSFER="CALLTRANSFER";
    public static final String TETHERING="TETHERING";
    public static final String SOUND="SOUND";
    public static final String CAST="CAST";
    public static final String PAGETRANSFER="PAGETRANSFER";
    public static final String SUPERLAUNCHER="SUPERLAUNCHER";
}

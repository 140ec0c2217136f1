/*
 * Holds the permission and action strings used when sending broadcasts;
 * BroadcastUtil.sendBroadcast(context, action) passes the control center permission by default.
 */
package com.huawei.controlcenter.broadcast.constant;

public final class BroadcastConstant {
    /**
     *control center permission.
     */
    public static final String CONTROL_CENTER_PERMISSION =
            "com.huawei.controlcenter.permission.HW_SYSTEM";

    /**
     * SystemUI permission.
     */
    public static final String SYSTEM_UI_PERMISSION =
            "com.android.systemui.permission.SELF";

    /**
     * Start device discovery.
     */
    public static final String DEVICE_DISCOVERY_START =
            "com.huawei.controlcenter.DEVICE_DISCOVERY_START";

    /**
     * Stop device discovery.
     */
    public static final String DEVICE_DISCOVERY_STOP =
            "com.huawei.controlcenter.DEVICE_DISCOVERY_STOP";

    /**
     * Private and empty so the class is never instantiated; its values are read statically.
     */
    private BroadcastConstant() {
    }
}

/*
 * A callback that reports start or stop actions on a device, with a destination and an error code.
 */
package com.huawei.controlcenter.continuity;

import com.huawei.controlcenter.model.Device;

public interface IContinuityCallback {
    public static final String START_ACTION = "start";
    public static final String STOP_ACTION = "stop";

    void notifyAction(Device device, String action, int destination, String errorCode);
}

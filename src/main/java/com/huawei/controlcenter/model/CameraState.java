/*
 * Lists camera connection states, each paired with an integer code. getConnectState turns a code
 * back into a constant, and the three EnumSets group states that callers test for membership.
 */
package com.huawei.controlcenter.model;

import java.util.EnumSet;

public enum CameraState {
    /**
     * The codes are not contiguous: -1 belongs to NULL, and 6 and 7 are not used by any constant.
     */
    NULL(-1),
    NONE(0),
    CONNECTING(1),
    CONNECTED(2),
    CONNECT_ERROR(3),
    DIS_CONNECTED(4),
    SELECTED_DEVICE(5),
    REMOTE_REJECT(8),
    REMOTE_PERMISSION_DENIED(9),
    TIME_OUT_CONNECTION(10),
    DEVICE_BUSY(11),
    CONNECTION_FAILED(12),
    CONNECTION_WAIT(13);
    
    public static final EnumSet<CameraState> CONNECTED_STATES = EnumSet.of(CONNECTED, SELECTED_DEVICE);
    public static final EnumSet<CameraState> MULTI_STAND_TRUSTED_DEVICE_ERROR_STATES = EnumSet.of(CONNECT_ERROR, DIS_CONNECTED, NONE);
    public static final EnumSet<CameraState> NO_NEED_REFRESH_STATES = EnumSet.of(CONNECTED, SELECTED_DEVICE, CONNECTING);
    int mStateCode;

    private CameraState(int stateCode) {
        this.mStateCode = stateCode;
    }

    /**
     * Scans all constants in declaration order. An unmatched code such as 6 or 7 returns NONE, not
     * NULL, so NULL comes back only for -1.
     */
    public static CameraState getConnectState(int stateCode) {
        for (CameraState cameraState : values()) {
            if (stateCode == cameraState.mStateCode) {
                return cameraState;
            }
        }
        return NONE;
    }

    public int getStateCode() {
        return this.mStateCode;
    }
}

package com.huawei.controlcenter.featureability.sdk.model;

/**
 * Connection state of a device as an FA caller reports it through updateConnectStatus. The values
 * follow the device-list SDK's TransferState (0 idle to 3 disconnecting); FAILURE comes next, and
 * PEER_DEVICE_BUSY is the first of the error states, which FaDeviceStateManager recognises by
 * {@code getState() >= PEER_DEVICE_BUSY.getState()}.
 */
public enum DeviceConnectState {
    IDLE(0),
    CONNECTING(1),
    CONNECTED(2),
    DIS_CONNECTING(3),
    FAILURE(4),
    PEER_DEVICE_BUSY(5);

    private final int mState;

    DeviceConnectState(int state) {
        mState = state;
    }

    /**
     * Maps a reported state value to its constant.
     *
     * @param state state value
     * @return the constant; an unknown value is taken as FAILURE
     */
    public static DeviceConnectState getConnectState(int state) {
        for (DeviceConnectState connectState : values()) {
            if (connectState.mState == state) {
                return connectState;
            }
        }
        return FAILURE;
    }

    public int getState() {
        return mState;
    }
}

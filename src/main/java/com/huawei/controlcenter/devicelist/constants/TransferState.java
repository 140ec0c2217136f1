package com.huawei.controlcenter.devicelist.constants;

/**
 * transfer state
 *
 */
public interface TransferState {
    /**
     * 0--idle
     */
    int IDLE = 0;

    /**
     * 1--connecting
     */
    int CONNECTING = 1;

    /**
     * 2--connected
     */
    int CONNECTED = 2;

    /**
     * 3--disconnecting
     */
    int DIS_CONNECTING = 3;
}

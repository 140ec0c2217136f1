package com.huawei.controlcenter.continuity.distribute;

import com.huawei.controlcenter.model.ContinuityState;

/**
 * DS device state callback
 */
public interface DistributeStateCallback {
    /**
     * device state changed
     *
     * @param bluetoothAddress device bluetooth address
     * @param state connect state
     */
    void notifyStateChanged(String bluetoothAddress, ContinuityState state);
}

package com.huawei.controlcenter.continuity.distribute;

import java.util.List;

/**
 * DS device listener
 */
public interface DistributedDeviceStateListener {
    /**
     * remove all device by ability name
     *
     * @param abilityName ability name
     */
    void disconnectDevices(String abilityName);

    /**
     * device state changed
     *
     * @param deviceState device state info
     * @param isOnline true if online
     */
    void onStateChanged(DistributedDeviceState deviceState, boolean isOnline);

    /**
     * update all device state by ability name
     *
     * @param deviceState device state info list
     * @param abilityName ability name
     */
    void updateDeviceStates(List<DistributedDeviceState> deviceState, String abilityName);
}

/*
 * Wraps a DmsdpContinuityAbility and passes every call through unchanged except start, which is
 * refused while a mirror projection exists.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.state.DeviceStateManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;

/**
 * wraps the dmsdp ability and refuses to start while a mirror projection runs
 *
 */
class DmsdpContinuityWrapper implements ContinuityAbility {
    /**
     * All state lives in the wrapped ability; the wrapper holds none of its own.
     */
    private final DmsdpContinuityAbility mDmsdpAbility;

    DmsdpContinuityWrapper(DmsdpContinuityAbility dmsdpAbility) {
        this.mDmsdpAbility = dmsdpAbility;
    }

    @Override
    public void deInitialize(Context context) {
        mDmsdpAbility.deInitialize(context);
    }

    @Override
    public String getName() {
        return mDmsdpAbility.getName();
    }

    @Override
    public void initialize(Context context) {
        mDmsdpAbility.initialize(context);
    }

    @Override
    public boolean isInitialized() {
        return mDmsdpAbility.isInitialized();
    }

    @Override
    public void notifyDeviceState(ContinuityState state, int errorCode) {
        mDmsdpAbility.notifyDeviceState(state, errorCode);
    }

    /**
     * update continuity params
     */
    @Override
    public void setContinuityParams(Device device, Map<String, Object> params) {
        mDmsdpAbility.setContinuityParams(device, params);
    }

    @Override
    public boolean startContinuity(Device device, String realClickName) {
        // Checked before delegating, so the wrapped ability never sees the request; the user gets
        // toast 7302 and the caller gets false. Stop has no such guard, so an existing session can
        // still be ended during a projection.
        if (DeviceStateManager.isExistMirrorProjection()) {
            HwLog.warn("DmsdpWrapper", "projection is running, skip starting dmsdp continuity");
            ContinuityManager.showToast(7302);
            return false;
        }
        return mDmsdpAbility.startContinuity(device, realClickName);
    }

    @Override
    public boolean stopContinuity(Device device) {
        return mDmsdpAbility.stopContinuity(device);
    }
}

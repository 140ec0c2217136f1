package com.huawei.controlcenter.continuity.common;

import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * Callback from task resolution to the owner of running tasks. It updates one device's task,
 * starts a pending task from an ability, and publishes running tasks for a device given as a
 * String.
 */
public interface ResolverTaskCallback {
    /**
     * updateRunningTask
     *
     * @param device                device
     * @param runningContinuityTask runningContinuityTask
     */
    void updateRunningTask(Device device, RunningContinuityTask runningContinuityTask);

    /**
     * startPendingTask
     *
     * @param fromAbility fromAbility
     * @param device      device
     * @param serviceType serviceType
     */
    void startPendingTask(ContinuityAbility fromAbility, Device device, String serviceType);

    /**
     * notifyRunningTasks
     *
     * @param device      device
     * @param runningTask runningTask
     */
    void notifyRunningTasks(String device, List<RunningContinuityTask> runningTask);
}

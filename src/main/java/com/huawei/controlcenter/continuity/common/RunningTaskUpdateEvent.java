/*
 * Callback a running task uses to push its updated state into the list.
 */
package com.huawei.controlcenter.continuity.common;

import com.huawei.controlcenter.model.Device;

public interface RunningTaskUpdateEvent {
    void update(Device device, RunningContinuityTask runningContinuityTask);
}

package com.huawei.controlcenter.continuity;

import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * In-process listener of the continuity engine: task state changes and device list reports.
 */
public interface IContinuityTaskListener {
    /**
     * Called when continuity tasks change.
     *
     * @param tasks tasks
     * @param type  task list type (0 running tasks, 1 distributed tasks)
     */
    void onContinuityTaskChange(List<ContinuityTask> tasks, int type);

    /**
     * Called when the reported device list changes.
     *
     * @param devices devices
     */
    void onReportDeviceListChange(List<Device> devices);
}

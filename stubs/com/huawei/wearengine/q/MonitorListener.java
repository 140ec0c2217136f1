/*
 * Stand-in for the wear SDK's monitor listener.
 */
package com.huawei.wearengine.q;

/**
 * Hears changes of a monitored item of a wear device.
 */
public interface MonitorListener {
    /**
     * The item changed; errorCode 0 means the data is valid.
     */
    void onChanged(int errorCode, MonitorItem monitorItem, MonitorData monitorData);
}

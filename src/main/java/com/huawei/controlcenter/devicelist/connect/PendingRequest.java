package com.huawei.controlcenter.devicelist.connect;

/**
 * Pending Request, for async request when service is not connected
 *
 */
public interface PendingRequest {
    /**
     * Pending Request execute in service connet.
     */
    void execute();
}

package com.huawei.controlcenter.continuity.ability;

/**
 * Implemented by abilities that hold a pending device request to be processed or discarded later.
 */
public interface OnehopPendingEvent {
    /**
     * Process pending device
     */
    void processPendingDevice();

    /**
     * Clear pending device
     */
    void clearPendingDevice();
}

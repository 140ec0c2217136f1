package com.huawei.controlcenter.devicelist.connect;

/**
 * Result callback, interface for async request.
 *
 */
public interface ResultCallback {
    /**
     * Result callback.
     *
     * @param resultKey for callback result key
     * @param resultCode for callback resultCode
     */
    void onResult(String resultKey, int resultCode);
}

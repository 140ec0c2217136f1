package com.huawei.controlcenter.common.auth;

/**
 * Receives SUCCESS_CODE (0) or FAILED_CODE (-1) from HwKitAssistantMgr.
 */
public interface InitCompletedCallBack {
    /**
     * HMS initialization result
     *
     * @param result get initialization result
     */
    void onResult(int result);
}

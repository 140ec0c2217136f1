package com.huawei.controlcenter.continuity;

/**
 * Told when a business remote view has been added.
 */
public interface IMultiRemoteViewsCallBack {
    /**
     * Called when the remote view of a business arrives.
     *
     * @param packageName key of the remote view
     */
    void remoteViewsCallBack(String packageName);
}

package com.huawei.controlcenter.continuity;

/**
 * Told when a shown business remote view is updated or removed.
 */
public interface IMultiRemoteViewsUpdateListener {
    /**
     * Called when the remote view is removed.
     *
     * @param serviceType key of the remote view
     */
    void removeCurrentRemoteView(String serviceType);

    /**
     * Called when the remote view is updated.
     *
     * @param packageName key of the remote view
     */
    void updateRemoteViews(String packageName);
}

package com.huawei.controlcenter.model;

import android.widget.RemoteViews;

/**
 * MultiBusinessRemoteViewInfo
 *
 */
public class MultiBusinessRemoteViewInfo {
    /**
     * device id
     */
    private String deviceId;

    /**
     * projection device type
     */
    private String deviceType;

    /**
     * remoteViews
     */
    private RemoteViews remoteViews;

    /**
     * MultiBusinessRemoteViewInfo Constructor
     * @param deviceId deviceId
     * @param deviceType deviceType
     * @param remoteViews remoteViews
     */
    public MultiBusinessRemoteViewInfo(String deviceId, String deviceType, RemoteViews remoteViews) {
        // The constructor stores the three references as given, with no null check and no copy of
        // the RemoteViews. The class has no setters, so these fields keep their constructor values
        // for the life of the object.
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.remoteViews = remoteViews;
    }

    /**
     * get device id .
     * @return device id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * get device type .
     * @return device type.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * get remote views .
     * @return remote views.
     */
    public RemoteViews getRemoteViews() {
        return remoteViews;
    }
}

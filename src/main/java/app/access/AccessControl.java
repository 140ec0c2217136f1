package app.access;

import app.device.link.DeviceMonitor;

/**
 * Interface for access-control
 */
public interface AccessControl {

    /**
     * check signature of applications
     * @param appUid uid of the application
     */
    boolean isSignatureAuthorized(int appUid);

    /**
     * Bind the application
     * @param appId Application id
     * @param appUid Application UID
     */
    void registerApp(String appId, int appUid);

    /**
     * set the callback
     * @param appBindListener Callback used to report the result of bindApp
     */
    void setProgressCallback(DeviceMonitor.ProgressCallback appBindListener);

    /**
     * check permission of applications
     * @param appUid uid of the application
     * @param permission name of the permission
     */
    boolean checkPermission(int appUid, String permission);
}

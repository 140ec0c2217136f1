/*
 * Front end for access checks. registerApp records an app, asks AccessAgent for its permission
 * list and signature verdict, and reports the combined result code to the progress callback once
 * both requests have completed or timed out. checkPermission and isSignatureAuthorized answer from
 * cached results. When no valid result exists, they start a fetch and return false rather than
 * waiting.
 */
package app.access;

import android.os.Looper;
import android.support.annotation.NonNull;

import app.device.link.DeviceMonitor;
import app.kit.task.util.HwLogger;
import app.hms.api.client.core.AccessService;

/**
 * 权限/签名控制的管理类
 */
public class AccessController implements AccessControl {

    public AccessController(String appId, Looper looper, @NonNull AccessService accessService) {
        // Field initialisers run before this body, so appData already exists here and the agent
        // shares the same instance.
        accessAgent = new AccessAgent(looper, accessService, appData, appId);
    }

    /**
     * 查询每个请求(权限列表，签名结果)的回调处理
     */
    public interface ResultCallback {
        void onComplete();
    }

    //app listener
    private DeviceMonitor.ProgressCallback appBindListener;
    //requests permission and signature data
    private AccessAgent accessAgent;
    private AccessAppData appData = new AccessAppData();
    /**
     * Static, so it serialises the flag update and check across every controller instance. Without
     * it, the two callbacks could each see only their own flag set, and neither would notify.
     */
    private static final Object lock = new Object();

    /**
     * Runs when the permission request completes or times out. Whichever of the two callbacks sets
     * the second flag sends the notification.
     */
    private void onPermissionResult(int appUid) {
        synchronized (lock) {
            appData.setNotifyFlags(appUid, true, false);
            if (appData.canNotifyInit(appUid)) {
                HwLogger.logDebug("AccessController", "onPermissionResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

    private void onSignatureResult(int appUid) {
        synchronized (lock) {
            appData.setNotifyFlags(appUid, false, true);
            if (appData.canNotifyInit(appUid)) {
                HwLogger.logDebug("AccessController", "onSignatureResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

    /**
     * notify apps
     * @param appUid app uid
     */
    private void notifyAppBind(int appUid) {
        if (appBindListener != null) {
            // After a timeout, the reported code is the pending one, for example 800, rather than
            // 0.
            appBindListener.onValueChanged(appUid, appData.getResultCode(appUid));
        } else {
            HwLogger.logDebug("AccessController", "No listener to notify onAppBind");
        }
    }

    @Override
    public boolean isSignatureAuthorized(int appUid) {
        // Non-blocking: with no valid result, it starts a fetch without a callback and answers
        // false for now. A later call may then see the cached verdict.
        if (appData.isSignatureResultValid(appUid)) {
            return appData.isSignatureAuthorized(appUid);
        } else {
            accessAgent.requestSignature(appUid, null);
            return false;
        }
    }

    /**
     * Process after bind application to access control module
     * @param appId Application id
     * @param appUid Application UID
     */
    @Override
    public void registerApp(String appId, final int appUid) {
        // Order matters: the entry must exist and initAppUid must run before the requests.
        // Otherwise the requests complete without fetching, or their results are dropped.
        appData.addApp(appUid, appId);
        //权限和签名申请
        accessAgent.initAppUid(appUid);
        accessAgent.requestPermission(appUid, new ResultCallback() {
            @Override
            public void onComplete() {
                onPermissionResult(appUid);
            }
        });
        accessAgent.requestSignature(appUid, new ResultCallback() {
            @Override
            public void onComplete() {
                onSignatureResult(appUid);
            }
        });
    }

    @Override
    public void setProgressCallback(DeviceMonitor.ProgressCallback appBindListener) {
        // A null listener is accepted, and notifications are then only logged.
        this.appBindListener = appBindListener;
        if (this.appBindListener == null) {
            HwLogger.logWarn("AccessController", "appBindListener is null !");
        }
    }

    @Override
    public boolean checkPermission(int appUid, String permission) {
        if (appData.isPermissionResultValid(appUid)) {
            return appData.hasPermission(appUid, permission);
        } else {
            accessAgent.requestPermission(appUid, null);
            return false;
        }
    }

}

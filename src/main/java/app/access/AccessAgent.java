/*
 * Fetches each application's permission list and signature verdict through AccessService, stores
 * the outcomes in the shared AccessAppData, and wakes waiting ResultCallbacks when a fetch
 * finishes or times out. Callers must call initAppUid for an appUid before requesting, because a
 * missing listener list makes a request complete at once without fetching. The first caller for an
 * appUid starts one fetch plus a timeout keyed by that appUid, and later callers only join the
 * list. Whichever path drains the list wakes them all: the response handler, or the timeout.
 * Permission and signature follow the same flow on separate maps and schedulers.
 */
package app.access;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.kit.task.MessageScheduler;
import app.kit.task.util.HwLogger;
import app.hms.data.entity.AccessResult;
import core.entity.PermissionResult;
import core.entity.SignatureResult;
import app.hms.api.client.core.AccessService;
import core.service.ResponseCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 请求, 接收和缓存Access数据
 */
public class AccessAgent {
    private AccessService accessService;
    private String appId;
    // app bind timeout
    private static final int APPBIND_TIMEOUT = 3 * 1000;
    // Message scheduler
    private final MessageScheduler signatureTimer;
    private final MessageScheduler permissionTimer;

    /**
     * Callbacks waiting per appUid. An empty list means no fetch is waiting for callers, and a
     * non-empty one means a fetch is pending that new callers join. Concurrent collections let
     * requests, responses and timeouts touch these lists without outside locking.
     */
    private Map<Integer, CopyOnWriteArrayList<AccessController.ResultCallback>> permissionListeners =
            new ConcurrentHashMap<>();
    private Map<Integer, CopyOnWriteArrayList<AccessController.ResultCallback>> signatureListeners =
            new ConcurrentHashMap<>();

    private AccessAppData appData;

    /**
     * Constructor for AccessAgent
     * @param looper The looper that the handler of AccessAgent uses
     * @param accessService permission and signature requests manager
     * @param appData stores applications binded
     * @param appId id passed with permission list requests
     */
    public AccessAgent(@NonNull Looper looper,
                       AccessService accessService, AccessAppData appData, String appId) {
        this.accessService = accessService;
        this.appData = appData;
        this.appId = appId;

        // 用于超时处理
        signatureTimer = new MessageScheduler(looper);
        permissionTimer = new MessageScheduler(looper);
    }

    /**
     * 权限请求回调
     * @param resultCode    error code for request
     * @param result return the entity by asynchronous callback, which contains the appUid and the permission list
     */
    private void onPermissionCallback(int resultCode, AccessResult result) {
        // The service hands back the general AccessResult type. Anything other than a
        // PermissionResult is dropped after logging, so nothing is stored and waiting callers are
        // woken only by the timeout.
        if (!(result instanceof PermissionResult)) {
            HwLogger.logWarn("AccessAgent", "onPermissionsCallback get unexpected entity type");
            return;
        }

        PermissionResult permissionResult = (PermissionResult) result;
        int appUid = permissionResult.getAppUid();
        HwLogger.logInfo("AccessAgent", "onPermissionsCallback result ", resultCode,
                " appUid ", appUid);

        // The result is stored before notifying so that woken callers can read it. When the code
        // is not 0, AppInfo keeps its old list and only records the code.
        appData.setPermissionList(appUid, resultCode, permissionResult.getPermissionList());

        // Listeners are woken here only when cancel reports true for this appUid. The scheduled
        // timeout runnable is the other path that drains the list.
        if (permissionTimer.cancel(appUid)) {
            notifyPermissionListeners(appUid);
        }
    }

    /**
     * Notify and remove the listeners of an application
     * @param appUid Uid of application
     */
    private void notifyListeners(int appUid, Map<Integer, CopyOnWriteArrayList<AccessController.ResultCallback>> listenerMap) {

        // A missing list means initAppUid was never called for this appUid.
        CopyOnWriteArrayList<AccessController.ResultCallback> listeners = listenerMap.get(appUid);
        if (listeners == null) {
            HwLogger.logInfo("AccessAgent", "notifyResult appUid Error, appUid ", appUid);
            return;
        }

        Iterator<AccessController.ResultCallback> iterator = listeners.iterator();
        HwLogger.logDebug("AccessAgent", "notifyResult appUid begin, listeners exist ", iterator.hasNext());
        while (iterator.hasNext()) {
            AccessController.ResultCallback callback = iterator.next();
            // Each callback is removed before it runs, and the copy-on-write iterator walks a
            // snapshot, so removing during the loop is allowed. The list ends empty, which lets
            // the next request start a fresh fetch. A callback added during the loop is not in the
            // snapshot and stays for the next drain.
            listeners.remove(callback);
            callback.onComplete();
        }
    }

    /**
     * Notify the permission listeners of an application
     * @param appUid Uid of application
     */
    private void notifyPermissionListeners(int appUid) {
        notifyListeners(appUid, permissionListeners);
    }

    /**
     * 签名请求回调
     * @param resultCode    error code for request
     * @param result return the entity by asynchronous callback, which contains the appUid and the isSignature flag
     */
    private void onSignatureCallback(int resultCode, AccessResult result) {

        if (!(result instanceof SignatureResult)) {
            HwLogger.logWarn("AccessAgent", "onSignatureCallback get unexpected entity type");
            return;
        }

        SignatureResult signatureResult = (SignatureResult) result;
        int appUid = signatureResult.getAppUid();
        HwLogger.logInfo("AccessAgent", "onSignatureCallback result ", resultCode, " appUid ", appUid);

        appData.setSignatureAuthorized(appUid, resultCode, signatureResult.isAuthorizedSignature());

        if (signatureTimer.cancel(appUid)) {
            notifySignatureListeners(appUid);
        }
    }

    /**
     * Notify the signature listeners of an application
     * @param appUid Uid of application
     */
    private void notifySignatureListeners(int appUid) {
        notifyListeners(appUid, signatureListeners);
    }

    /**
     * 初始化Application
     */
    public void initAppUid(int appUid) {
        //listeners应初始化
        CopyOnWriteArrayList<AccessController.ResultCallback> listeners = new CopyOnWriteArrayList<>();
        // put replaces any existing lists, so re-initialising drops callbacks still waiting for
        // that appUid.
        permissionListeners.put(appUid, listeners);
        CopyOnWriteArrayList<AccessController.ResultCallback> listenerSig = new CopyOnWriteArrayList<>();
        signatureListeners.put(appUid, listenerSig);
    }

    /**
     * 查看是否需要发出Access请求
     * @param appUid Uid of Application
     * @param callback the listener
     */
    public void requestPermission(final int appUid, AccessController.ResultCallback callback) {
        CopyOnWriteArrayList<AccessController.ResultCallback> listeners = permissionListeners.get(appUid);
        // The callback runs at once, on the caller's thread, when the app was never initialised or
        // has no app id. That includes the case where AccessAppData has no entry and getAppId
        // returns null. It also runs at once when a cached result with code 0 exists.
        boolean needPermissionPull = (listeners == null || TextUtils.isEmpty(appData.getAppId(appUid)));
        boolean isPermissionResultValid = appData.isPermissionResultValid(appUid);

        if (needPermissionPull || isPermissionResultValid) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // An empty list means no fetch is pending, so this caller starts one. The fetch starts
            // even when callback is null, as checkPermission passes.
            if (listeners.isEmpty()) {
                if (callback != null) {
                    listeners.add(callback);
                }

                // Wakes the waiting callers after APPBIND_TIMEOUT (3 * 1000) unless the response
                // has cancelled this entry first. Callers woken this way find the result still
                // invalid, for example code 800 from AppInfo.
                permissionTimer.schedule(appUid, APPBIND_TIMEOUT, new Runnable() {
                    @Override
                    public void run() {
                        notifyPermissionListeners(appUid);
                    }
                });

                //启动pullList
                accessService.pullPermissionList(appId, appUid, appData.getAppId(appUid), new ResponseCallback() {
                    @Override
                    public void onResponse(int resultCode, String errorMsg, AccessResult result) {
                        onPermissionCallback(resultCode, result);
                    }
                });
                HwLogger.logInfo("AccessAgent", "pullPermissionList appUid ", appUid);
            } else if (callback != null) {
                // A fetch is already pending, so this caller just joins the list and is woken with
                // the others.
                listeners.add(callback);
            } else {
                HwLogger.logDebug("AccessAgent", "listeners is null, appUid ", appUid);
            }

        }
    }

    /**
     * 查看是否需要发出Access请求
     * @param appUid Uid of Application
     * @param callback the listener
     */
    public void requestSignature(final int appUid, AccessController.ResultCallback callback) {
        CopyOnWriteArrayList<AccessController.ResultCallback> listeners = signatureListeners.get(appUid);
        boolean isResultValid = appData.isSignatureResultValid(appUid);

        // Unlike the permission path, no app id is required. Only a missing list or a cached code
        // 0 makes the callback run at once.
        if (isResultValid || listeners == null) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // Same coalescing as requestPermission: the first caller starts pullSignature and the
            // timeout, and later callers join the list.
            if (listeners.isEmpty()) {
                if (callback != null) {
                    listeners.add(callback);
                }

                signatureTimer.schedule(appUid, APPBIND_TIMEOUT, new Runnable() {
                    @Override
                    public void run() {
                        notifySignatureListeners(appUid);
                    }
                });

                //启动pullList
                accessService.pullSignature(appUid, new ResponseCallback() {
                    @Override
                    public void onResponse(int resultCode, String errorMsg, AccessResult result) {
                        onSignatureCallback(resultCode, result);
                    }
                });
                HwLogger.logInfo("AccessAgent", "pullSignature appUid ", appUid);
            } else if (callback != null) {
                listeners.add(callback);
            } else {
                HwLogger.logDebug("AccessAgent", "listeners is null, appUid ", appUid);
            }

        }
    }
}

/*
 * Runs a bound Android service through which other apps ask for authorization, register an
 * activity token, open a floating device list, report device connection changes and unregister.
 * Each binder method in the inner stub returns early when the feature is disabled. Otherwise it
 * delegates to a matching do* method on the outer service, times the call and reports the outcome
 * with a per-API code. The do* methods check that the claimed package belongs to the calling uid.
 * Non-HM packages must also pass a permission check in doRegister, which records them in a static
 * map that the later token-based calls consult. onCreate and onDestroy set up and tear down shared
 * singletons on a pool thread.
 */
package com.huawei.controlcenter.fatransfer.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.decision.DecisionManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.common.auth.ThirdAppAuthMgr;
import com.huawei.controlcenter.common.auth.ThirdPermissionEnum;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.fatransfer.presenter.FloatDeviceViewManager;
import com.huawei.controlcenter.fatransfer.utils.ActivityInfoUtil;
import com.huawei.controlcenter.fatransfer.utils.PackageManagerUtil;
import com.huawei.controlcenter.fatransfer.utils.ParamAnalysisUtil;
import com.huawei.controlcenter.featureability.sdk.IConnectCallback;
import com.huawei.controlcenter.featureability.sdk.IRemoteRegisterService;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.recommend.utils.RecommendNotificationUtil;
import com.huawei.controlcenter.ui.SettingsActivity;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class FeatureAbilityRegisterService extends Service {
    private static final String TAG = "FeatureAbilityRegisterService ";
    /**
     * Key given to DeviceManagerProxy both when it is initialized in onCreate and when it is
     * released in onDestroy; the two calls must use the same value so the handle opened at
     * creation is the one released.
     */
    private static final String DM_USE_TAG = SettingsActivity.class.getSimpleName();
    /**
     * Serializes the isShowing check and the show call in doShowDeviceList across concurrent
     * binder threads.
     */
    private static final Object LOCK = new Object();
    private static final Object PASS_PKG_LOCK = new Object();
    private static final int DEFAULT_APP_SIZE = 10;

    /**
     * Static, so it is shared by every instance of the service and outlives any single one, and is
     * guarded by PASS_PKG_LOCK. Only key presence matters, since every stored value is true; the
     * size of 10 is an initial capacity, not a limit. Nothing in this class removes entries.
     */
    private static final Map<String, Boolean> PASS_PKG = new HashMap<>(DEFAULT_APP_SIZE);

    /**
     * One stub instance is handed to every client that binds.
     */
    private final IRemoteRegisterService.Stub mRemoteRegisterService = new RemoteRegisterStub();

    @Override
    public IBinder onBind(Intent intent) {
        // The same stub is returned whatever the intent holds; the calling uid is only logged
        // here.
        com.huawei.controlcenter.util.HwLog.info(TAG, "onBind start, callingUid: ", Binder.getCallingUid());
        return mRemoteRegisterService;
    }

    @Override
    public void onCreate() {
        com.huawei.controlcenter.util.HwLog.info(TAG, "onCreate");
        // Paired with deleteUsingPackage in onUnbind and onDestroy.
        CollaborationUtil.addUsingPackage(getClass().getName());
        RemoteRegisterBusiness.getInstance().init();
        // Auth, device manager, discovery and decision binding start on a pool thread so onCreate
        // does not wait for them. Binder calls can therefore arrive before auth is ready, which
        // doAuthReq and doRegister detect through getAuthServiceInitState.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            ThirdAppAuthMgr.getInstance().initAuthManager();
            // 新增句柄，注意句柄的释放
            DeviceManagerProxy.getInstance().initDeviceManager(DM_USE_TAG, null);
            DeviceManagerHelper.initDeviceDiscover();
            DecisionManager.getInstance().bindService();
        });
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        com.huawei.controlcenter.util.HwLog.info(TAG, "onDestroy");
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        RemoteRegisterBusiness.getInstance().release();
        // Tear-down mirrors the set-up in onCreate and also runs on a pool thread, using the same
        // DM_USE_TAG.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceManagerProxy.getInstance().release(DM_USE_TAG);
            ThirdAppAuthMgr.getInstance().destroy();
            FaDeviceStateManager.getInstance().releaseContinuityState();
            DeviceManagerHelper.releaseDeviceDiscover();
            DecisionManager.getInstance().unbindService();
        });
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only defers to the superclass; clients reach this service through onBind.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        com.huawei.controlcenter.util.HwLog.info(TAG, "onUnbind start, callingUid: ", Binder.getCallingUid());
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        return super.onUnbind(intent);
    }

    /**
     * Called only from doRegister, once a non-HM package has passed both the auth-state check and
     * the permission check.
     */
    private void addPassPkg(String packageName) {
        synchronized (PASS_PKG_LOCK) {
            PASS_PKG.put(packageName, true);
        }
    }

    /**
     * True only for a package that an earlier doRegister recorded. The token-based calls use this
     * because their caller supplies a token, not a package name.
     */
    private boolean checkPkgName(String packageName) {
        synchronized (PASS_PKG_LOCK) {
            if (!PASS_PKG.containsKey(packageName)) {
                com.huawei.controlcenter.util.HwLog.warn(TAG, "call packageName: ", ParamVerifyUtil.mask(packageName), " not register!");
                return false;
            }
            return true;
        }
    }

    /**
     * A true result means the request was accepted, not that access was granted; the grant arrives
     * later through the callback. The method returns false only for an empty name, a null
     * callback, or a package the calling uid does not own.
     */
    private boolean doAuthReq(String packageName, IAuthCallback callback) {
        if (StringUtils.isEmpty(packageName) || callback == null) {
            com.huawei.controlcenter.util.HwLog.error(TAG, "doAuthReq,packageName is empty or callback is null");
            return false;
        }
        // Runs on the binder thread, before any work is handed to the pool, so that
        // Binder.getCallingUid still reports the remote caller.
        if (!isPkgNameMatched(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "doAuthReq, pkgName is not matched, pkgName:", ParamVerifyUtil.mask(packageName));
            return false;
        }
        if (ThirdAppAuthMgr.getInstance().getAuthServiceInitState()) {
            // The callback is invoked off the binder thread. Remote and other failures from the
            // client are caught and logged so they do not escape the pool task.
            ThreadPoolManager.getInstance().executeRunnable(() -> {
                try {
                    com.huawei.controlcenter.util.HwLog.info(TAG, "onAuthResult, packageName:", ParamVerifyUtil.mask(packageName));
                    callback.onAuthResult(true);
                } catch (RemoteException e) {
                    com.huawei.controlcenter.util.HwLog.warn(TAG, "auth callback remoteException:", e.getMessage());
                } catch (Throwable e) {
                    com.huawei.controlcenter.util.HwLog.warn(TAG, "auth callback exception:", e.getMessage());
                }
            });
        } else {
            // Queues the callback under the package name, then asks for the auth manager to
            // initialize again; delivery of the result on this path is left to ThirdAppAuthMgr.
            ThirdAppAuthMgr.getInstance().addCompletedCallBack(packageName, callback);
            ThreadPoolManager.getInstance().executeRunnable(() -> ThirdAppAuthMgr.getInstance().initAuthManager());
        }
        return true;
    }

    /**
     * Returns -1001 for invalid parameters or a package the caller does not own, -2000 when auth
     * is not yet initialized for a non-HM app, and -2002 when permission is refused. Otherwise it
     * returns whatever RemoteRegisterBusiness.register gives.
     */
    private int doRegister(String packageName, IBinder activityToken, ExtraParams extra,
        IConnectCallback connectCallback) {
        if (!ParamVerifyUtil.isValid(packageName, activityToken, extra, connectCallback)) {
            return -1001;
        }
        if (!isPkgNameMatched(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "packageName is not matched, packageName:", ParamVerifyUtil.mask(packageName));
            return -1001;
        }
        // HM apps skip the auth checks and are not added to PASS_PKG. Later calls exempt them
        // through the same isHmApp test. A non-HM app goes through the checks: for example, if
        // auth is not initialized, registration returns -2000 before any permission lookup.
        if (!PackageManagerUtil.isHmApp(packageName)) {
            if (!ThirdAppAuthMgr.getInstance().getAuthServiceInitState()) {
                com.huawei.controlcenter.util.HwLog.warn(TAG, "HiPlay not show! register card failed!");
                // HiPlay 未初始化，权限都拒绝掉
                return -2000;
            }
            if (!ThirdAppAuthMgr.getInstance().checkPermission(packageName, null,
                ThirdPermissionEnum.ACCESS_PERMISSION)) {
                com.huawei.controlcenter.util.HwLog.warn(TAG, "checkPermission not pass!");
                return -2002;
            }
            addPassPkg(packageName);
        }

        com.huawei.controlcenter.util.HwLog.info(TAG, "register,  activityToken hashCode:", activityToken.hashCode());

        // Unless the extras turn recommendation off, the token and sift filter are registered with
        // DecisionManager and device state listening starts. Registration with
        // RemoteRegisterBusiness below happens either way.
        boolean isTurnOffRecommend = ParamAnalysisUtil.isTurnOffRecommend(extra);
        com.huawei.controlcenter.util.HwLog.info(TAG, "register, isTurnOffRecommend:", isTurnOffRecommend);

        if (!isTurnOffRecommend) {
            DecisionManager.getInstance().bindAndExecute(
                DecisionManager.getInstance().buildRegisterParams(activityToken,
                    ParamAnalysisUtil.getRecommendSiftFilter(extra), packageName), null);
            ContinuityManager.getInstance().registerDeviceStateListener();
        }

        return RemoteRegisterBusiness.getInstance().register(packageName, activityToken, extra, connectCallback);
    }

    /**
     * The package name is not taken from the caller but looked up from the token. The call then
     * passes through ownership, foreground, registration and not-already-showing checks before the
     * view opens.
     */
    private boolean doShowDeviceList(int hashToken, ExtraParams extra) {
        if (!ParamVerifyUtil.isTokenValid(hashToken) || !ParamVerifyUtil.isExtrasValid(extra)) {
            com.huawei.controlcenter.util.HwLog.error(TAG, "showDeviceList, ParamVerifyUtil return false");
            return false;
        }
        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
        // Rejects a non-HM package missing from PASS_PKG, and any package the calling uid does not
        // own. Example: a registered non-HM app calling from its own uid gives false || false, so
        // it passes. An HM package called from another uid fails on isPkgNameMatched.
        if ((!PackageManagerUtil.isHmApp(packageName) && !checkPkgName(packageName)) || !isPkgNameMatched(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "showDeviceList, uid not found after pass permission, token:", hashToken);
            return false;
        }
        // The list opens only for an app currently in the foreground.
        if (!PackageManagerUtil.isForeground(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "showDeviceList, app is not foreground, token:", hashToken);
            return false;
        }

        if (!RemoteRegisterBusiness.getInstance().isRegistered(hashToken)) {
            com.huawei.controlcenter.util.HwLog.error(TAG, "showDeviceList, not registered,hashToken:", hashToken);
            return false;
        }
        // devType is logged as JSON only; it does not affect the outcome.
        if (extra != null && extra.getDevType() != null) {
            com.huawei.controlcenter.util.HwLog.info(TAG, "extra.devType:", new Gson().toJson(extra.getDevType()));
        }

        synchronized (LOCK) {
            Optional<IBinder> activityToken = RemoteRegisterBusiness.getInstance().getActivityToken(hashToken);
            // The token lookup and the empty-name check sit inside the lock together with the show
            // call.
            if (!activityToken.isPresent() || TextUtils.isEmpty(packageName)) {
                com.huawei.controlcenter.util.HwLog.warn(TAG, "activityToken not present or packageName is empty");
                return false;
            }
            // Refuses a second list for an activity token whose view is already showing.
            if (FloatDeviceViewManager.isShowing(activityToken.get())) {
                com.huawei.controlcenter.util.HwLog.error(TAG, "showDeviceList, FloatDeviceViewManager isShowing, hashToken:", hashToken);
                return false;
            }
            // 打开下拉弹窗，需要感知设备连接信息。
            ContinuityManager.getInstance().registerDeviceStateListener();
            // activityInfo may be null. In that case the transfer scene and icon steps are
            // skipped, but show is still called with null.
            com.huawei.controlcenter.fatransfer.utils.ActivityInfoUtil.ActivityInfo activityInfo
                = com.huawei.controlcenter.fatransfer.utils.ActivityInfoUtil.getActivityInfo(
                    getApplicationContext(), packageName, extra);
            ParamAnalysisUtil.setActivityInfo(activityInfo, extra);
            if (activityInfo != null) {
                RemoteRegisterBusiness.getInstance()
                    .setTransferScene(hashToken, activityInfo.getTransferScene());
                // Overrides the app icon with the icon of the package's visible top activity, when
                // one is found.
                setActivityIcon(packageName, activityInfo);
            }
            FloatDeviceViewManager.show(activityInfo, hashToken, ParamAnalysisUtil.getFilter(extra));
        }
        return true;
    }

    /**
     * Uses the same ownership check as doShowDeviceList. The token must still map to an activity
     * token, which is needed to build the DecisionManager unregister request.
     */
    private boolean doUnregister(int hashToken) {
        if (!ParamVerifyUtil.isTokenValid(hashToken)) {
            return false;
        }
        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
        if ((!PackageManagerUtil.isHmApp(packageName) && !checkPkgName(packageName)) || !isPkgNameMatched(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "doUnregister, uid not found after pass permission, token:", hashToken);
            return false;
        }
        Optional<IBinder> tokenOptional = RemoteRegisterBusiness.getInstance().getActivityToken(hashToken);
        if (!tokenOptional.isPresent()) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "unregister, activityToken not found by hashToken:", hashToken);
            return false;
        }

        // The DecisionManager unregister is sent before, and regardless of, the result of
        // RemoteRegisterBusiness.unregister.
        DecisionManager.getInstance().bindAndExecute(
            DecisionManager.getInstance().buildUnregisterParams(tokenOptional.get()), null);
        return RemoteRegisterBusiness.getInstance().unregister(hashToken);
    }

    /**
     * IDLE removes the device id from the token's record and CONNECTED adds it. Other states leave
     * stored ids untouched, but every state is still forwarded to FaDeviceStateManager. Example: a
     * status that maps to CONNECTED calls addDeviceId and then updateStatus with CONNECTED.
     */
    private boolean doUpdateConnectStatus(int hashToken, String deviceId, int status) {
        if (!ParamVerifyUtil.isTokenValid(hashToken) || !ParamVerifyUtil.isDeviceIdValid(deviceId)) {
            return false;
        }
        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
        if ((!PackageManagerUtil.isHmApp(packageName) && !checkPkgName(packageName)) || !isPkgNameMatched(packageName)) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "doUpdateConnectStatus, uid not found after pass permission, token:", hashToken);
            return false;
        }
        DeviceConnectState deviceConnectState = DeviceConnectState.getConnectState(status);
        if (deviceConnectState == DeviceConnectState.IDLE) {
            RemoteRegisterBusiness.getInstance().delDeviceId(hashToken, deviceId);
        } else if (deviceConnectState == DeviceConnectState.CONNECTED) {
            RemoteRegisterBusiness.getInstance().addDeviceId(hashToken, deviceId);
        } else {
            com.huawei.controlcenter.util.HwLog.info(TAG, "other status not need save deviceId");
        }
        return FaDeviceStateManager.getInstance().updateStatus(packageName, hashToken, deviceId, deviceConnectState);
    }

    /**
     * Relies on Binder.getCallingUid, so it must run on the incoming binder thread. On another
     * thread Android reports this process's own uid. A uid may carry several packages; an exact,
     * case-sensitive match against any of them is enough.
     */
    private boolean isPkgNameMatched(String pkgName) {
        PackageManager pm = getPackageManager();
        if (pm == null) {
            com.huawei.controlcenter.util.HwLog.error(TAG, "packageManager is null.");
            return false;
        }
        int uid = Binder.getCallingUid();
        String[] realPkgNames = pm.getPackagesForUid(uid);
        if (realPkgNames == null || realPkgNames.length == 0) {
            com.huawei.controlcenter.util.HwLog.warn(TAG, "pm.getPackagesForUid return null or empty.");
            return false;
        }
        for (String packageName : realPkgNames) {
            if (packageName.equals(pkgName)) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "pm.getPackagesForUid package:", ParamVerifyUtil.mask(pkgName), ", matched.");
                return true;
            }
        }
        com.huawei.controlcenter.util.HwLog.warn(TAG, "pm.getPackagesForUid not matched pkgName:", ParamVerifyUtil.mask(pkgName));
        return false;
    }

    /**
     * Walks the visible tasks and, for each one whose top activity belongs to the package, loads
     * that activity's icon. If several tasks match, the last icon found wins. A missing component
     * is logged and the loop goes on.
     */
    private void setActivityIcon(String packageName,
        com.huawei.controlcenter.fatransfer.utils.ActivityInfoUtil.ActivityInfo activityInfo) {
        List<ActivityManager.RunningTaskInfo> taskInfos = ActivityManagerEx.getVisibleTasks();
        Drawable activityIcon;
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            ComponentName topActivity = taskInfo.topActivity;
            if (topActivity == null) {
                com.huawei.controlcenter.util.HwLog.warn(TAG, "topActivity is null");
                continue;
            }
            com.huawei.controlcenter.util.HwLog.info(TAG, "topActivity, pkgName:", topActivity.getPackageName(),
                ",className:", topActivity.getShortClassName());
            if (packageName.equals(topActivity.getPackageName())) {
                PackageManager pm = AppContextUtil.getHiPlayContext().getPackageManager();
                try {
                    activityIcon = pm.getActivityIcon(topActivity);
                    if (activityInfo != null && activityIcon != null) {
                        activityInfo.setAppIcon(activityIcon);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    com.huawei.controlcenter.util.HwLog.error(TAG, "setActivityIcon error.", e.getMessage());
                }
            }
        }
    }

    /**
     * Each method measures wall-clock time around its do* call and reports with a fixed API code.
     * A disabled feature returns before any reporting happens.
     */
    private class RemoteRegisterStub extends IRemoteRegisterService.Stub {
        @Override
        public boolean authReq(String pkgName, IAuthCallback callback) {
            long beginTime = System.currentTimeMillis();
            com.huawei.controlcenter.util.HwLog.info(TAG, "authReq, packageName:", ParamVerifyUtil.mask(pkgName), ", callback:", callback);
            if (DisplayModeUtil.disableFaFeature()) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "authReq, brand mode or disableFaFeature");
                return false;
            }
            // Reported under API code 1.
            boolean result = doAuthReq(pkgName, callback);

            long useTime = System.currentTimeMillis() - beginTime;
            com.huawei.controlcenter.util.HwLog.info(TAG, "authReq, packageName:", ParamVerifyUtil.mask(pkgName), ",isResult:", result, ",useTime:",
                useTime);
            // 日志上报
            ReporterUtil.reportFaApiCalled(pkgName, result, 1, useTime);
            return result;
        }

        @Override
        public int register(String pkgName, IBinder token, ExtraParams extras,
            IConnectCallback connectCallback) throws RemoteException {
            long beginTime = System.currentTimeMillis();
            com.huawei.controlcenter.util.HwLog.info(TAG, "register, pkgName:", ParamVerifyUtil.mask(pkgName), ",token:", token);
            if (DisplayModeUtil.disableFaFeature()) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "register, brand mode or disableFaFeature");
                // -1 here marks the disabled feature, apart from the -1001/-2000/-2002 codes of
                // doRegister.
                return -1;
            }
            int result = doRegister(pkgName, token, extras, connectCallback);
            long useTime = System.currentTimeMillis() - beginTime;
            com.huawei.controlcenter.util.HwLog.info(TAG, "register, result:", result, ", useTime:", useTime, ", token:", token);
            // Only a positive result counts as success in the report, so zero and every error code
            // are reported as failures.
            ReporterUtil.reportFaApiCalled(pkgName, result > 0, 2, useTime);
            return result;
        }

        @Override
        public boolean showDeviceList(int hashToken, ExtraParams extras) {
            long beginTime = System.currentTimeMillis();
            com.huawei.controlcenter.util.HwLog.info(TAG, "showDeviceList, token:", hashToken, ", extra:", extras);
            if (DisplayModeUtil.disableFaFeature()) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "showDeviceList, brand mode or disableFaFeature");
                return false;
            }
            // Looked up before doShowDeviceList so the report carries the package even when the
            // call fails.
            String pkgName = RemoteRegisterBusiness.getInstance().getPackageName(hashToken);
            boolean result = doShowDeviceList(hashToken, extras);
            long useTime = System.currentTimeMillis() - beginTime;
            com.huawei.controlcenter.util.HwLog.info(TAG, "showDeviceList, token:", hashToken, ",isResult:", result, ",useTime:", useTime);
            ReporterUtil.reportFaApiCalled(pkgName, result, 3, useTime);
            return result;
        }

        @Override
        public boolean unregister(int token) throws RemoteException {
            long beginTime = System.currentTimeMillis();
            com.huawei.controlcenter.util.HwLog.info(TAG, "unregister, token:", token);
            if (DisplayModeUtil.disableFaFeature()) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "unregister, brand mode or disableFaFeature");
                return false;
            }
            // Looked up before doUnregister runs, ahead of any change that call makes to the
            // registration.
            String pkgName = RemoteRegisterBusiness.getInstance().getPackageName(token);
            boolean result = doUnregister(token);
            long useTime = System.currentTimeMillis() - beginTime;
            com.huawei.controlcenter.util.HwLog.info(TAG, "unregister, token:", token, ", isResult:", result, ",useTime :",
                useTime);
            ReporterUtil.reportFaApiCalled(pkgName, result, 5, useTime);

            // Cancels recommendation notifications for the token whether or not unregistering
            // succeeded.
            RecommendNotificationUtil.cancelRecommendByFaUnregister(token);
            return result;
        }

        @Override
        public boolean updateConnectStatus(int token, String deviceId, int status) throws RemoteException {
            long beginTime = System.currentTimeMillis();
            com.huawei.controlcenter.util.HwLog.info(TAG, "updateConnectStatus, token:", token, ", devId:", StringUtils.mask(deviceId), ", status:", status);
            if (DisplayModeUtil.disableFaFeature()) {
                com.huawei.controlcenter.util.HwLog.info(TAG, "updateConnectStatus, brand mode or disableFaFeature");
                return false;
            }
            // Looked up before the update so the report, under API code 4, names the package.
            String pkgName = RemoteRegisterBusiness.getInstance().getPackageName(token);
            boolean result = doUpdateConnectStatus(token, deviceId, status);
            long useTime = System.currentTimeMillis() - beginTime;
            com.huawei.controlcenter.util.HwLog.info(TAG, "updateConnectStatus, token:", token, ", isResult:", result, ", useTime:", useTime);
            ReporterUtil.reportFaApiCalled(pkgName, result, 4, useTime);
            return result;
        }
    }
}

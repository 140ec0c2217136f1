/*
 * Decides whether an app uid holds a permission by asking a DeviceMonitor. initHwKitAssistant
 * creates the monitor and registers two listeners: a state listener whose error code reports the
 * init outcome to the InitCompletedCallBack and sets mIsInitFinish, and a progress listener that
 * completes each uid's bind future. checkPermission finds an app id, taking it from package
 * meta-data when none is given. It starts at most one bind per uid, with the future cached in
 * sAppBind and the bind run on the ThreadPoolManager pool. It then waits up to 2 seconds for bind
 * code 0 before asking the monitor about the permission. release resets the monitor and empties
 * the cache, so checks fail until initialization succeeds again.
 */
package com.huawei.controlcenter.common.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.device.link.DeviceMonitor;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HwKitAssistantMgr {
    public static final int FAILED_CODE = -1;

    public static final int SUCCESS_CODE = 0;

    private static final String TAG = "HwKitAssistantMgr ";

    private static final String PERMISSION_PREFIX = "com.huawei.systemserver";

    /**
     * Manifest meta-data key read to find an app's id when the caller supplies none.
     */
    private static final String HMS_CLIENT_APPID = "com.huawei.hms.client.appid";

    private static final int DEFAULT_APP_NUM = 10;

    private static final Object APP_BIND_LOCK = new Object();

    /**
     * Number of seconds checkPermission blocks its caller while waiting for a bind result.
     */
    private static final int MAX_BIND_WAIT_TIME = 2; // wait to connect client, 2 second

    private static HwKitAssistantMgr sInstance;

    // used for bind client
    private static Map<Integer, CompletableFuture<Integer>> sAppBind = new HashMap<>(DEFAULT_APP_NUM);

    private InitCompletedCallBack mInitCompletedCallBack;

    /**
     * Set to true only by a successful init callback and set back to false by release; the
     * uid-based checkPermission refuses every check while it is false.
     */
    private AtomicBoolean mIsInitFinish = new AtomicBoolean(false);

    /**
     * bindApp and checkPermission read this into a local first, so a concurrent release that sets
     * it to null cannot cause a failure between the null check and the use.
     */
    private DeviceMonitor mHwKitAssistant = null;

    private HwKitAssistantMgr() {
    }

    private void bindAppTask(final String appId, int appUid) {
        bindApp(appId, appUid);
    }

    /**
     * The outcome of writeValue arrives later through the progress callback. If the monitor is
     * missing, the call only logs, the uid's future is never completed, and the waiting check
     * times out after 2 seconds.
     */
    private void bindApp(final String appId, int appUid) {
        DeviceMonitor hwKitAssistant = mHwKitAssistant;
        if (hwKitAssistant != null) {
            hwKitAssistant.writeValue(appId, appUid);
        } else {
            HwLog.warn(TAG, "mHwKitAssistant not init!");
        }
    }

    /**
     * Returns "" for an empty name, a missing PackageManager, an unknown package or absent
     * meta-data. A non-string meta-data value is turned into text with toString.
     */
    private String getAppIdByPkgName(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            HwLog.warn(TAG, "pkgName is empty!");
            return "";
        }
        // get PackageManager
        PackageManager pm = AppContextUtil.getHiPlayContext().getPackageManager();
        if (pm == null) {
            HwLog.warn(TAG, "cant find the PackageManager");
            return "";
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object appId = appInfo.metaData.get(HMS_CLIENT_APPID);
                return appId == null ? "" : appId.toString();
            }
            HwLog.warn(TAG, "the ApplicationInfo is null");
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.warn(TAG, "cant find the ApplicationInfo! pkgName: " + pkgName);
        }
        return "";
    }

    private String getAppIdByUid(int uid) {
        return getAppIdByPkgName(KitPermissionUtil.getPkgName(uid));
    }

    /**
     * The first call for a uid creates and caches the future and queues the bind. Later calls get
     * that same future, so concurrent checks share one bind and a successful bind is not repeated.
     * A leading "appid=" is stripped, so "appid=12345" becomes "12345".
     */
    private CompletableFuture<Integer> getBindCompletableFuture(int appUid, String appId) {
        synchronized (APP_BIND_LOCK) {
            if (sAppBind.containsKey(appUid)) {
                return sAppBind.get(appUid);
            } else {
                CompletableFuture<Integer> bindCompletableFuture = new CompletableFuture<>();
                HwLog.info(TAG, "bind app! appuid: " + appUid);
                sAppBind.put(appUid, bindCompletableFuture);
                final String apkId = TextUtils.isEmpty(appId) ? "" : appId.replaceAll("appid=", "");
                // The bind runs on a pool thread, so the lock is held only while the map is
                // updated, not for the bind itself.
                ThreadPoolManager.getInstance().executeRunnable(() -> bindAppTask(apkId, appUid));
                return bindCompletableFuture;
            }
        }
    }

    public static synchronized HwKitAssistantMgr getInstance() {
        if (sInstance == null) {
            sInstance = new HwKitAssistantMgr();
        }
        return sInstance;
    }

    /**
     * The callback is told about the failure first; the monitor is then reset and dropped, so
     * checks fail until initHwKitAssistant runs again.
     */
    private void initHwKitAssistantFailed() {
        if (mInitCompletedCallBack != null) {
            mInitCompletedCallBack.onResult(FAILED_CODE);
        }
        if (mHwKitAssistant != null) {
            mHwKitAssistant.reset();
            mHwKitAssistant = null;
        }
    }

    private void initHwKitAssistantSuccess() {
        mIsInitFinish.set(true);
        if (mInitCompletedCallBack != null) {
            mInitCompletedCallBack.onResult(SUCCESS_CODE);
        }
    }

    /**
     * check permission of hms
     *
     * @param appId   application Id
     * @param pkgName package Name
     * @param perm    permission
     * @return true -- has permission, false -- no permission
     */
    public boolean checkPermission(final String appId, final String pkgName, ThirdPermissionEnum perm) {
        if (perm == null) {
            HwLog.warn(TAG, "permission is null!");
            return false;
        }
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(pkgName)) {
            HwLog.warn(TAG, "params is empty!");
            return false;
        }
        PackageManager pm = AppContextUtil.getHiPlayContext().getPackageManager();
        if (pm == null) {
            HwLog.warn(TAG, "cant get PackageManager");
            return false;
        }
        // An explicit appId wins; otherwise the id comes from the package's meta-data. The uid,
        // however, always comes from pkgName, so an unknown package returns false through
        // NameNotFoundException.
        String newId = TextUtils.isEmpty(appId) ? getAppIdByPkgName(pkgName) : appId;
        try {
            int appUId = pm.getPackageUid(pkgName, PackageManager.GET_ACTIVITIES);
            return checkPermission(newId, appUId, perm);
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.warn(TAG, "find a NameNotFoundException");
            return false;
        }
    }

    /**
     * init hms assistant
     */
    public void initHwKitAssistant() {
        Context context = AppContextUtil.getHiPlayContext();
        mHwKitAssistant = new DeviceMonitor(context, null, PERMISSION_PREFIX);
        // Looks up the uid's future under the lock and completes it with the error code. A
        // CompletableFuture takes only its first completion, and an unknown uid, such as one whose
        // entry release has cleared, is only logged.
        mHwKitAssistant.setProgressCallback((uid, errorCode) -> {
            HwLog.info(TAG, "bind result: " + errorCode + " uid: " + uid);
            CompletableFuture<Integer> bindCompletableFuture;
            synchronized (APP_BIND_LOCK) {
                bindCompletableFuture = sAppBind.get(uid);
            }
            if (bindCompletableFuture != null) {
                bindCompletableFuture.complete(errorCode);
            } else {
                HwLog.warn(TAG, "can not get CompletableFuture uid: " + uid);
            }
        });
        // The init outcome arrives through onError, where 0 means success; progress reports to
        // onResult are ignored.
        mHwKitAssistant.setStateListener(new DeviceMonitor.StateListener() {
            @Override
            public void onResult(int progress) {
            }

            @Override
            public void onError(int errorCode) {
                HwLog.info(TAG, " onInitFinish " + errorCode);
                if (errorCode != 0) {
                    initHwKitAssistantFailed();
                } else {
                    initHwKitAssistantSuccess();
                }
            }
        });
    }

    /**
     * release hms assistant
     */
    public void release() {
        // Cleared futures are not completed, so any check still waiting on one returns false once
        // its 2-second wait ends.
        HwLog.info(TAG, "release mHwKitAssistant!");
        if (mHwKitAssistant != null) {
            mHwKitAssistant.reset();
        }
        mIsInitFinish.set(false);
        synchronized (APP_BIND_LOCK) {
            sAppBind.clear();
        }
        mHwKitAssistant = null;
    }

    /**
     * hms assistant call this callback when init completed
     *
     * @param initCompletedCallBack InitCompletedCallBack
     */
    public void setCompletedCallBack(InitCompletedCallBack initCompletedCallBack) {
        mInitCompletedCallBack = initCompletedCallBack;
    }

    /**
     * check permission of hms
     *
     * @param appId   application Id
     * @param appUid  application Uid
     * @param perm    permission
     * @return true -- has permission, false -- no permission
     */
    public boolean checkPermission(final String appId, int appUid, ThirdPermissionEnum perm) {
        if (perm == null) {
            HwLog.warn(TAG, "permission is null!");
            return false;
        }
        DeviceMonitor hwKitAssistant = mHwKitAssistant;
        if (!mIsInitFinish.get() || hwKitAssistant == null) {
            HwLog.warn(TAG, "the mHwKitAssistant had not been init!");
            return false;
        }
        String newId = appId;
        if (TextUtils.isEmpty(newId)) {
            newId = getAppIdByUid(appUid);
        }
        HwLog.warn(TAG, "appUid:", appUid, ",thirdAppId:", newId);
        CompletableFuture<Integer> bindCompletableFuture = getBindCompletableFuture(appUid, newId);
        try {
            if (bindCompletableFuture == null) {
                HwLog.warn(TAG, "CompletableFuture checkPermission is null!");
                return false;
            }
            // The first check for a uid blocks until the bind callback fires or 2 seconds pass.
            // Once a future has completed with 0, later checks for that uid return from get
            // immediately.
            Integer result = bindCompletableFuture.get(MAX_BIND_WAIT_TIME, TimeUnit.SECONDS);
            // Only a non-zero code removes the cached future, so the next check starts a new bind.
            // After a timeout the entry stays, and later checks wait on the same future again.
            if (result == null || result != 0) {
                HwLog.warn(TAG, "HMS bind failed! uid: " + appUid);
                synchronized (APP_BIND_LOCK) {
                    sAppBind.remove(appUid);
                }
                return false;
            }
        } catch (InterruptedException e) {
            HwLog.warn(TAG, "find a InterruptedException exception!");
            return false;
        } catch (ExecutionException e) {
            HwLog.warn(TAG, "find a ExecutionException exception!");
            return false;
        } catch (TimeoutException e) {
            HwLog.warn(TAG, "find a TimeoutException exception!");
            return false;
        }
        // Only the requested permission grants access.
        boolean isSuccess = hwKitAssistant.hasPermission(appUid, perm.getValue());
        // On refusal, the package name for the uid is looked up only to include it in the log.
        if (isSuccess) {
            HwLog.info(TAG, " the uid: ", appUid, " hms auth success!");
            return true;
        } else {
            HwLog.info(TAG, " the uid: ", appUid, " hms auth failed! pkgName:" + AppContextUtil
                    .getHiPlayContext().getPackageManager().getNameForUid(appUid));
            return false;
        }
    }
}

/*
 * Starts the HwKitAssistantMgr-based authorization and answers permission checks for packages.
 * initAuthManager skips the start when an attempt is in progress or has already succeeded.
 * Otherwise init registers onHmsInitResult as the completion callback and starts the assistant.
 * The result flows through onCompleted, which records the init state and calls every IAuthCallback
 * registered by package name, then empties that list. checkPermission returns true in debug mode,
 * false until HMS init has succeeded, and otherwise delegates to HwKitAssistantMgr.
 */
package com.huawei.controlcenter.common.auth;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdAppAuthMgr {
    private static final int MAX_SIZE = 5;

    private static final String TAG = "ThirdAppAuthMgr ";

    private static final Object LOCK = new Object();

    private static ThirdAppAuthMgr sInstance;

    private boolean mIsHmsAuth = false;

    private AtomicBoolean mInitCompleted = new AtomicBoolean(false);

    private AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    /**
     * Read once from a system property when the instance is created; destroy turns it off for the
     * rest of the instance's life.
     */
    private boolean mIsDebug = SystemPropertiesEx
            .getBoolean("hiPlay.config.app.white_debug", false);

    /**
     * Keyed by package name, so a second registration from the same package replaces the first;
     * guarded by LOCK.
     */
    private Map<String, IAuthCallback> mAuthCallbacks = new HashMap<>();

    private ThirdAppAuthMgr() {
    }

    /**
     * Only result 0 sets mIsHmsAuth. On failure both it and the init state stay false, so a later
     * initAuthManager call starts a new attempt.
     */
    private void onHmsInitResult(int result) {
        if (result == 0) {
            HwLog.info(TAG, "init HMS auth manager success!");
            mIsHmsAuth = true;
        }
        boolean authResult = result == 0;
        onCompleted(authResult);
    }

    /**
     * get the instance of ThirdAppAuthMgr.
     *
     * @return the instance of ThirdAppAuthMgr
     */
    public static synchronized ThirdAppAuthMgr getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdAppAuthMgr();
        }
        return sInstance;
    }

    private void init() {
        HwKitAssistantMgr.getInstance().setCompletedCallBack(initResult -> onHmsInitResult(initResult));
        HwKitAssistantMgr.getInstance().initHwKitAssistant();
    }

    /**
     * The initializing flag is cleared first so that a later initAuthManager call is not turned
     * away as still in progress.
     */
    private void onCompleted(boolean result) {
        synchronized (this) {
            mIsInitializing.set(false);
        }
        getInstance().setAuthServiceInitState(result);
        synchronized (LOCK) {
            for (Map.Entry<String, IAuthCallback> entry : mAuthCallbacks.entrySet()) {
                String pkgName = entry.getKey();
                IAuthCallback authCallback = entry.getValue();
                // Skipped entries are still removed by the clear below.
                if (TextUtils.isEmpty(pkgName) || authCallback == null) {
                    HwLog.warn(TAG, "onCompleted, pkgName or callback is null");
                    continue;
                }
                try {
                    HwLog.warn(TAG, "auth callback,pkgName:", ParamVerifyUtil.mask(pkgName), ",result:", result);
                    authCallback.onAuthResult(result);
                } catch (RemoteException e) {
                    HwLog.warn(TAG, "auth callback remoteException:", e.getMessage());
                } catch (Throwable throwable) {
                    HwLog.warn(TAG, "auth callback exception:", throwable.getMessage());
                }
            }
            // Each registered callback hears at most one result; callbacks added after this wait
            // for the next completion.
            mAuthCallbacks.clear();
        }
    }

    /**
     * Adds a callback notified when initialization of authorization management is done.
     *
     * @param pkgName package name
     * @param authCallback authorization management callback.
     */
    public void addCompletedCallBack(String pkgName, IAuthCallback authCallback) {
        synchronized (LOCK) {
            mAuthCallbacks.put(pkgName, authCallback);
        }
    }

    /**
     * check the permission.
     *
     * @param pkgName package name
     * @param appId application id
     * @param perm third party permission
     * @return auth result
     */
    public boolean checkPermission(String pkgName, String appId, ThirdPermissionEnum perm) {
        if (mIsDebug) {
            HwLog.info(TAG, "is debug mode! return true");
            return true;
        }
        boolean result = false;
        if (mIsHmsAuth) {
            HwLog.info(TAG, "auth is hms mode");
            result = HwKitAssistantMgr.getInstance().checkPermission(appId, pkgName, perm);
        } else {
            HwLog.info(TAG, "hms auth is no ready ");
        }
        return result;
    }

    /**
     * destroy the instance of HwKitAssistantMgr.
     */
    public void destroy() {
        // Resets the state that initAuthManager checks, so a later call starts a new
        // initialization.
        setAuthServiceInitState(false);
        HwKitAssistantMgr.getInstance().release();
        mIsHmsAuth = false;
        mIsDebug = false;
    }

    /**
     * synchronous get the init state.
     *
     * @return init state
     */
    public synchronized boolean getAuthServiceInitState() {
        return mInitCompleted.get();
    }

    /**
     * init auth manager
     */
    public synchronized void initAuthManager() {
        HwLog.info(TAG, "initAuthManager start");
        if (mIsDebug) {
            HwLog.info(TAG, "is debug mode");
            // Debug mode reports success at once to every registered callback, without starting
            // HMS.
            onCompleted(true);
            return;
        }
        if (mIsInitializing.get()) {
            HwLog.info(TAG, "auth manager is initializing");
            return;
        }

        if (getAuthServiceInitState() || mIsHmsAuth) {
            HwLog.info(TAG, "HMS had init success!");
            return;
        }

        // Set before init() so that calls made while the asynchronous result is pending return
        // early.
        mIsInitializing.set(true);
        init();
        HwLog.info(TAG, "initAuthManager end");
    }

    /**
     * synchronous set the init state.
     *
     * @param initState init state
     */
    public synchronized void setAuthServiceInitState(boolean initState) {
        mInitCompleted.set(initState);
    }
}

package com.huawei.controlcenter.fatransfer.devicemanager;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.HandleStatus;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.hwdevicemanager.IAuthenticateListener;
import com.huawei.hwdevicemanager.IAuthenticationInfoListener;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.hwdevicemanager.IDiscoveryCallback;
import com.huawei.hwdevicemanager.IInitCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;
import com.huawei.systemserver.dmaccessservice.common.SubscribeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DeviceManagerProxy define
 *
 */
public class DeviceManagerProxy {

    private static final String TAG = "DeviceManagerProxy";

    private static final int SUCCESS_CODE = 0;

    private static final String APP_PKG_CONTROL_CENTER = "com.huawei.controlcenter";

    private static final Object LOCK = new Object();

    /**
     * Moves from UNDO to DOING when init is requested, then to DONE on a zero onInitDone. It
     * returns to UNDO on a non-zero onInitDone, on onException, on a SecurityException during
     * init, or when the last tag is released.
     */
    private volatile HandleStatus mInitStatus = HandleStatus.STATUS_UNDO;

    /**
     * Keyed by caller tag. This works as a reference count: the service is torn down only when the
     * last tag is released.
     */
    private Map<String, IOnInitDoneCallback> mInitCallbacks = new HashMap<>();

    private Map<String, IDeviceStateCallback> mRegisteredCallbacks = new HashMap<>(1);

    private final IInitCallback mInitCallback = new IInitCallback() {
        private void resetInitStatus() {
            synchronized (LOCK) {
                mInitStatus = HandleStatus.STATUS_UNDO;
            }
        }

        private void dispatchInitResult(int result) {
            notifyInitDone(result);
        }

        private void notifyInitDone(int result) {
            // Only a zero result marks init done and notifies callers. Any other result resets the
            // status to UNDO, so a later init request starts init again, and notifies no one.
            if (result != SUCCESS_CODE) {
                resetInitStatus();
                return;
            }
            synchronized (LOCK) {
                mInitStatus = HandleStatus.STATUS_DONE;
                // Callbacks run while LOCK is held. A callback that reaches initDeviceManager or
                // release from another thread waits until every callback here has returned.
                mInitCallbacks.values().forEach(callback -> {
                    if (callback != null) {
                        callback.onInitDone();
                    }
                });
            }
        }

        @Override
        public void onException(int result) {
            HwLog.info(TAG, "IInitCallback onException, result:", result);
            // Work moves to the pool, so the service's callback thread never blocks on LOCK. A
            // reset to UNDO lets the next initDeviceManager call start init again.
            ThreadPoolManager.getInstance().executeRunnable(() -> resetInitStatus());
        }

        @Override
        public void onInitDone(int result) {
            HwLog.info(TAG, "onInitDone, result:", result);
            ThreadPoolManager.getInstance().executeRunnable(() -> dispatchInitResult(result));
        }
    };

    private volatile DeviceManager mDeviceManager;

    private DeviceManagerProxy() {
        // The instance is obtained eagerly here and obtained again after release has cleared it.
        mDeviceManager = DeviceManager.getInstance(AppContextUtil.getHiPlayContext());
    }

    /**
     * Get DeviceManagerProxy singleton instance
     *
     * @return DeviceManagerProxy singleton
     */
    public static DeviceManagerProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * check DeviceManager status
     *
     * @return true if DeviceManager is null or init is undo or doing, false if init is done.
     */
    private boolean isInitUnReady() {
        return mDeviceManager == null || mInitStatus != HandleStatus.STATUS_DONE;
    }

    /**
     * The device manager, read once, or null when it is missing or init is not done. Callers use
     * this reference, so a release between the check and the call cannot leave them with null.
     */
    private DeviceManager getReadyDeviceManager() {
        DeviceManager deviceManager = mDeviceManager;
        return isInitUnReady() ? null : deviceManager;
    }

    /**
     * Authentication device
     *
     * @param deviceId devices to be authenticated to the localhost
     * @param data The bundle params
     * @param listener Authentication result callback
     * @return true if success, false if failed.
     */
    public boolean authenticateDevice(String deviceId, Bundle data, IAuthenticateListener listener) {
        HwLog.info(TAG, "authenticateDevice, start");
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "authenticateDevice error, Init is not ready.", mInitStatus);
            return false;
        }
        int result = deviceManager.authenticateDevice(deviceId, data, listener);
        HwLog.info(TAG, "authenticateDevice end, result:", result);
        // Any non-zero code from the service is reported as false.
        return result == SUCCESS_CODE;
    }

    /**
     * pin code interaction
     *
     * @param deviceId be authed device id
     * @param data The bundle params
     * @param listener Authentication result callback
     * @return result code of the authentication request, 0 if init is not ready
     */
    public int authenticateDeviceDeviceByPin(String deviceId, Bundle data, IAuthenticateListener listener) {
        HwLog.info(TAG, "authenticateDevice, start");
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "authenticateDevice error, Init is not ready.", mInitStatus);
            // Unlike authenticateDevice, the raw service code is returned. The not-ready value 0
            // equals SUCCESS_CODE.
            return 0;
        }
        int result = deviceManager.authenticateDevice(deviceId, data, listener);
        HwLog.info(TAG, "authenticateDevice end, result:", result);
        return result;
    }

    /**
     * Check authentication information
     *
     * @param data Bundle params
     * @param listener Callback to receive the authentication result
     */
    public void checkAuthentication(Bundle data, IAuthenticationInfoListener listener) {
        HwLog.info(TAG, "checkAuthentication");
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "checkAuthentication error, Init is not ready.", mInitStatus);
            return;
        }
        deviceManager.checkAuthentication(data, listener);
    }

    /**
     * Get localhost deviceId
     *
     * @return deviceId
     */
    public String getLocalDeviceId() {
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.warn(TAG, "getLocalDeviceId error, Init is not ready.", mInitStatus);
            // An empty string means either that init is not done or that the service had no local
            // info.
            return "";
        }
        DeviceBasicInfo basicInfo = deviceManager.getLocalDeviceInfo();
        if (basicInfo == null) {
            HwLog.warn(TAG, "getLocalDeviceId localDeviceInfo is null");
            return "";
        }
        return basicInfo.getDeviceId();
    }

    /**
     * Get localhost deviceName
     *
     * @return deviceName
     */
    public String getLocalDeviceName() {
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.warn(TAG, "getLocalDeviceName error, Init is not ready.", mInitStatus);
            return "";
        }
        DeviceBasicInfo basicInfo = deviceManager.getLocalDeviceInfo();
        if (basicInfo == null) {
            HwLog.warn(TAG, "getLocalDeviceName localDeviceInfo is null");
            return "";
        }
        return basicInfo.getDeviceName();
    }

    /**
     * Get trusted device list
     *
     * @param hostPkgName module packageName
     * @param params Bundle params
     * @return {@link DeviceBasicInfo} List
     */
    public List<DeviceBasicInfo> getTrustedDeviceList(String hostPkgName, Bundle params) {
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "getTrustedDeviceList error, Init is not ready.", mInitStatus);
            return Collections.emptyList();
        }
        // A null params bundle returns an empty list without calling the service.
        if (params == null) {
            HwLog.warn(TAG, "getTrustedDeviceList, mExtra is null");
            return Collections.emptyList();
        }
        List<DeviceBasicInfo> trustedList = deviceManager.getTrustedDeviceList(hostPkgName, params);
        // Callers always receive a non-null list.
        if (trustedList == null) {
            HwLog.warn(TAG, "getTrustedDeviceList, result is null");
            return Collections.emptyList();
        }
        HwLog.info(TAG, "getTrustedDeviceList, size:", trustedList.size());
        return trustedList;
    }

    /**
     * Initialize the DeviceManager object
     *
     * @param className Tag of the caller
     * @param callback Init done callback
     */
    public void initDeviceManager(String className, IOnInitDoneCallback callback) {
        HwLog.info(TAG, "initDeviceManager, tag:", className, "size:", mInitCallbacks.size(), "mInitStatus:",
            mInitStatus, "callback:", callback);
        synchronized (LOCK) {
            // The caller is registered before the status check, so a caller arriving while init is
            // DOING is still notified when it completes. The same className again replaces the
            // earlier callback. A null callback still counts for release.
            mInitCallbacks.put(className, callback);
            if (mInitStatus == HandleStatus.STATUS_DONE) {
                if (callback != null) {
                    HwLog.info(TAG, "initDeviceManager, do callback onInitDone");
                    callback.onInitDone();
                }
                return;
            }
            // DOING means a request is already pending. The new callback waits for that reply
            // instead of starting a second init.
            if (mInitStatus != HandleStatus.STATUS_UNDO) {
                return;
            }
            try {
                // This is null only after a completed release.
                if (mDeviceManager == null) {
                    mDeviceManager = DeviceManager.getInstance(AppContextUtil.getHiPlayContext());
                }
                int result = mDeviceManager.initDeviceManager(APP_PKG_CONTROL_CENTER, mInitCallback);
                // Status becomes DOING only after the request has been sent, whatever result code
                // it returned. The service's replies are handled on the pool and must take LOCK
                // first, so they cannot set DONE before this line runs.
                mInitStatus = HandleStatus.STATUS_DOING;
                HwLog.info(TAG, "initDeviceManager, result:" + result);
            } catch (SecurityException e) {
                HwLog.info(TAG, "initDeviceManager error.");
                // Leaving the status at UNDO lets a later call retry init.
                mInitStatus = HandleStatus.STATUS_UNDO;
            }
        }
    }

    /**
     * Get localhost connect state change callback,its will be notify when connect state happened change.
     *
     * @param hostPkgName hostPkgName 应用的包名
     * @param params 设备信息
     * @param callback  状态改变回调接口
     */
    public void registerDeviceStateCallback(String hostPkgName, Bundle params, IDeviceStateCallback callback) {
        HwLog.info(TAG, "registerDeviceStateCallback start, hostPkgName:", StringUtils.mask(hostPkgName));
        // An empty package name, null params or null callback is rejected before the init check.
        if (TextUtils.isEmpty(hostPkgName) || params == null || callback == null) {
            HwLog.warn(TAG, "registerDeviceStateCallback, params is not valid");
            return;
        }
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "registerDeviceStateCallback error, Init is not ready.", mInitStatus);
            return;
        }
        int result = deviceManager.registerDeviceStateCallback(hostPkgName, params, callback);
        if (result == SUCCESS_CODE) {
            // Only successful registrations are remembered, one per package. A second registration
            // for the same package replaces the stored callback in the map.
            mRegisteredCallbacks.put(hostPkgName, callback);
        }
        HwLog.info(TAG, "registerDeviceStateCallback end, result:", result, "key :", StringUtils.mask(hostPkgName));
    }

    /**
     * Release DeviceManager
     *
     * @param tag Tag of the caller
     */
    public void release(String tag) {
        HwLog.info(TAG, "release start, tag:", tag, ", callback size:", mInitCallbacks.size());
        synchronized (LOCK) {
            if (!mInitCallbacks.containsKey(tag)) {
                HwLog.error(TAG, "not register before, tag:", tag);
                return;
            }
            mInitCallbacks.remove(tag);
            // Other tags are still registered, so the shared service stays initialised.
            if (mInitCallbacks.size() != 0) {
                return;
            }
            // Device state callbacks are unregistered while init still counts as done.
            try {
                unregisterCallbacks();
            } catch (SecurityException | IllegalArgumentException error) {
                HwLog.warn(TAG, "release exception:", error.getMessage());
            }
            // Reset before teardown, so the next initDeviceManager starts a fresh init. This
            // happens even when mDeviceManager is null or teardown throws.
            mInitStatus = HandleStatus.STATUS_UNDO;
            if (mDeviceManager == null) {
                HwLog.error(TAG, "release, mDeviceManager is null");
                return;
            }
            try {
                int result = mDeviceManager.unInitDeviceManager(APP_PKG_CONTROL_CENTER, mInitCallback);
                HwLog.info(TAG, "unInitDeviceManager, result:" + result);
                mDeviceManager.release();
                // Cleared so the next init obtains a new instance. If teardown throws, the old
                // instance is kept and reused.
                mDeviceManager = null;
            } catch (SecurityException | IllegalArgumentException error) {
                HwLog.warn(TAG, "release exception:", error.getMessage());
            }
        }
        HwLog.info(TAG, "release end");
    }

    /**
     * Start device discovery
     * The hostPkgName parameter is used to check device permission.
     *
     * @param hostPkgName Host application package name
     * @param subscribeInfo {@link SubscribeInfo}
     * @param discoveryCallback Discovery result callback
     */
    public void startDeviceDiscovery(String hostPkgName, SubscribeInfo subscribeInfo,
        IDiscoveryCallback discoveryCallback) {
        // Null arguments are rejected before the init check, so nothing is sent to the service.
        if (subscribeInfo == null || discoveryCallback == null) {
            HwLog.error(TAG, "startDeviceDiscovery, SubscribeInfo or discoveryCallback is null");
            return;
        }
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "startDeviceDiscovery error, Init is not ready.", mInitStatus);
            return;
        }
        HwLog.info(TAG, "startDeviceDiscovery start, subscribeId:", subscribeInfo.getSubscribeId(),
            ",exchangeMedium:", subscribeInfo.getExchangeMedium());
        int result = deviceManager.startDeviceDiscovery(hostPkgName, subscribeInfo, discoveryCallback);
        HwLog.info(TAG, "startDeviceDiscovery end, subscribeId:", subscribeInfo.getSubscribeId(),
            ",result:", result);
    }

    /**
     * Stop device discovery
     *
     * @param hostPkgName Host application package name
     * @param subscribeId Unique identifier for discovery service
     */
    public void stopDeviceDiscovery(String hostPkgName, int subscribeId) {
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "stopDeviceDiscovery error, Init is not ready.", mInitStatus);
            return;
        }
        HwLog.info(TAG, "stopDeviceDiscovery start, subscribeId:", subscribeId);
        int result = deviceManager.stopDeviceDiscovery(hostPkgName, subscribeId);
        HwLog.info(TAG, "stopDeviceDiscovery end, subscribeId:", subscribeId, ", result:", result);
    }

    /**
     * Unauthorize device
     *
     * @param deviceId Devices to be unauthenticated
     * @param hostPkgName Host application package name
     * @return true if success, false if failed
     */
    public boolean unAuthenticateDevice(String deviceId, String hostPkgName) {
        HwLog.info(TAG, "unAuthenticateDevice, start. deviceId:", StringUtils.mask(deviceId), "hostPkgName:",
            hostPkgName);
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "unAuthenticateDevice error, Init is not ready.", mInitStatus);
            return false;
        }
        int result = deviceManager.unAuthenticateDevice(deviceId, hostPkgName);
        HwLog.info(TAG, "unAuthenticateDevice end, result:", result);
        return result == SUCCESS_CODE;
    }

    /**
     * 清空注册到SA侧的回调
     */
    public void unregisterCallbacks() {
        HwLog.info(TAG, "unregisterCallbacks, start");
        if (isInitUnReady()) {
            HwLog.error(TAG, "unregisterDeviceStateCallback error, Init is not ready.", mInitStatus);
            return;
        }
        if (mRegisteredCallbacks.isEmpty()) {
            HwLog.info(TAG, "unregisterDeviceStateCallback, mRegisteredCallbacks is empty");
            return;
        }
        for (Map.Entry<String, IDeviceStateCallback> entry: mRegisteredCallbacks.entrySet()) {
            // Every stored callback is unregistered under APP_PKG_CONTROL_CENTER. The map key is
            // used only in the log.
            int result = mDeviceManager.unregisterDeviceStateCallback(APP_PKG_CONTROL_CENTER, entry.getValue());
            HwLog.info(TAG, "unregisterCallbacks, result:", result, ", key:", entry.getKey());
        }
        HwLog.info(TAG, "unregisterCallbacks, end");
    }

    /**
     * Cancel device state callback
     *
     * @param hostPkgName Host application package name
     * @param callback Device state callback {@link IDeviceStateCallback}
     */
    public void unregisterDeviceStateCallback(String hostPkgName, IDeviceStateCallback callback) {
        HwLog.info(TAG, "unregisterDeviceStateCallback start, hostPkgName:", StringUtils.mask(hostPkgName),
            ",callback:", callback);
        // The call is rejected only when both the package name and the callback are missing.
        // Either one alone is enough to proceed.
        if (TextUtils.isEmpty(hostPkgName) && callback == null) {
            HwLog.warn(TAG, "unregisterDeviceStateCallback, params is not valid");
            return;
        }
        DeviceManager deviceManager = getReadyDeviceManager();
        if (deviceManager == null) {
            HwLog.error(TAG, "unregisterDeviceStateCallback error, Init is not ready.", mInitStatus);
            return;
        }
        // The stored callback for this package is removed from the map only when the service
        // reports success.
        IDeviceStateCallback registered = mRegisteredCallbacks.get(hostPkgName);
        if (registered != null) {
            int result = deviceManager.unregisterDeviceStateCallback(hostPkgName, registered);
            HwLog.info(TAG, "unregisterDeviceStateCallback, result:", result, "hostPkgName:",
                StringUtils.mask(hostPkgName));
            if (result == SUCCESS_CODE) {
                mRegisteredCallbacks.remove(hostPkgName);
            }
        }
        // The passed callback is unregistered separately unless it is the same object just
        // handled. Its result does not change the map.
        if (callback != null && callback != registered) {
            HwLog.info(TAG, "unregisterDeviceStateCallback, result: ", mDeviceManager
                .unregisterDeviceStateCallback(hostPkgName, callback), ", callback:", callback);
        }
    }

    /**
     * The initialization callback function
     */
    public interface IOnInitDoneCallback {
        void onInitDone();
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call. The JVM's class initialisation
         * creates exactly one instance without explicit locking.
         */
        static final DeviceManagerProxy INSTANCE = new DeviceManagerProxy();
    }
}

/*
 * Tracks binder callbacks that apps register, grouped by package name with at most
 * MAX_ACTIVITY_NUM entries per package. Each AppRegInfo2 holds a key, its callback, the device ids
 * connected for it and a transfer scene, and it is linked as the death recipient of its callback's
 * binder. When an entry leaves through unregister, eviction of the oldest entry or binder death,
 * each of its connected devices is sent a state 0 through DeviceListStateManager, so stored states
 * are notified and cleared. register, unregister, add/delConnectedDeviceId and binderDied all lock
 * this instance; the getters and setTransferScene read without that lock.
 */
package com.huawei.controlcenter.devicelist.business;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程客户端保活管理类
 */
public class RemoteCallbackMap<E extends IInterface> {
    private static final String TAG = "RemoteCallbackMap";
    private static final String UNION_CHAR = "@";
    /**
     * When a package already has five entries, registering a sixth evicts the oldest one, at index
     * 0.
     */
    private static final int MAX_ACTIVITY_NUM = 5;
    /**
     * Package name to its registrations, kept in registration order.
     */
    private final ConcurrentHashMap<String, List<AppRegInfo2>> mRegisteredApps;

    public RemoteCallbackMap() {
        mRegisteredApps = new ConcurrentHashMap<>();
    }

    /**
     * Sends DeviceState(deviceId, 0, 0, 0) for each connected device; updateStatus notifies with
     * state 0 and then drops the stored entry. It does nothing when no devices are connected.
     */
    private void clearDeviceState(String pkgName, String key, AppRegInfo2 appRegInfo) {
        if (appRegInfo.connectedDeviceIds == null || appRegInfo.connectedDeviceIds.isEmpty()) {
            return;
        }
        for (String deviceId : appRegInfo.connectedDeviceIds) {
            DeviceListStateManager.getInstance().updateStatus(pkgName, key,
                    new DeviceState(deviceId, 0, 0, 0));
        }
    }

    /**
     * Scans the package's list and returns the first entry whose key matches by Objects.equals.
     */
    private Optional<RemoteCallbackMap<E>.AppRegInfo2> getRegisteredInfo(String pkgName, String key) {
        List<RemoteCallbackMap<E>.AppRegInfo2> appRegInfoList = mRegisteredApps.get(pkgName);
        if (appRegInfoList == null || appRegInfoList.isEmpty()) {
            HwLog.error(TAG, "getRegisteredInfo, not found by pkgName:", ParamVerifyUtil.mask(pkgName));
            return Optional.empty();
        }

        for (RemoteCallbackMap<E>.AppRegInfo2 appRegInfo : appRegInfoList) {
            if (Objects.equals(appRegInfo.key, key)) {
                return Optional.ofNullable(appRegInfo);
            }
        }
        HwLog.error(TAG, "getRegisteredInfo, not found by key:", ParamVerifyUtil.mask(key));
        return Optional.empty();
    }

    /**
     * The registration is its own death recipient, so binderDied knows which pkg and key to drop.
     * False when linking fails: the callback's binder is already dead.
     */
    private boolean linkToDeath(RemoteCallbackMap<E>.AppRegInfo2 appRegInfo) {
        try {
            if (appRegInfo != null && appRegInfo.callback != null) {
                appRegInfo.callback.asBinder().linkToDeath(appRegInfo, 0);
            }
        } catch (RemoteException e) {
            HwLog.warn(TAG, "linkToDeath exception:", e.getMessage());
            return false;
        }
        // Also returns true when there was nothing to link, meaning a null entry or a null
        // callback.
        return true;
    }

    /**
     * A NoSuchElementException from unlinking is only logged, so callers continue with their
     * cleanup.
     */
    private void unlinkToDeath(RemoteCallbackMap<E>.AppRegInfo2 appRegInfo) {
        try {
            if (appRegInfo != null && appRegInfo.callback != null) {
                appRegInfo.callback.asBinder().unlinkToDeath(appRegInfo, 0);
            }
        } catch (NoSuchElementException e) {
            HwLog.warn(TAG, "unregister, unlinkToDeath exception, ", e.getMessage());
        }
    }

    /**
     * 添加拖移设备id
     */
    public synchronized void addConnectedDeviceId(String pkgName, String key, String deviceId) {
        // When the pkg and key are not registered, this only logs.
        Optional<RemoteCallbackMap<E>.AppRegInfo2> optional = getRegisteredInfo(pkgName, key);
        if (!optional.isPresent()) {
            HwLog.error(TAG, "cacheTransferDeviceId, AppRegInfo not found by key:", ParamVerifyUtil.mask(String.valueOf(key)));
            return;
        }
        // The ids are a set, so adding the same device twice stores it once.
        optional.get().connectedDeviceIds.add(deviceId);
    }

    /**
     * 删除拖移设备id
     */
    public synchronized void delConnectedDeviceId(String pkgName, String key, String deviceId) {
        Optional<RemoteCallbackMap<E>.AppRegInfo2> optional = getRegisteredInfo(pkgName, key);
        if (!optional.isPresent()) {
            HwLog.error(TAG, "cacheTransferDeviceId, AppRegInfo not found by key:", ParamVerifyUtil.mask(String.valueOf(key)));
            return;
        }
        // Removing an id that is not present changes nothing.
        optional.get().connectedDeviceIds.remove(deviceId);
    }

    public Optional<E> getRegisteredCallback(String pkgName, String key) {
        Optional<RemoteCallbackMap<E>.AppRegInfo2> optional = getRegisteredInfo(pkgName, key);
        if (optional.isPresent() && optional.get().callback != null) {
            return Optional.ofNullable(optional.get().callback);
        }
        return Optional.empty();
    }

    /**
     *获取拖移场景
     */
    public int getTransferScene(String pkgName, String key) {
        // An unregistered pkg and key give 0, which is also the default value of transferScene.
        Optional<RemoteCallbackMap<E>.AppRegInfo2> optional = getRegisteredInfo(pkgName, key);
        if (!optional.isPresent()) {
            HwLog.error(TAG, "getTransferScene, AppRegInfo not found by key:", ParamVerifyUtil.mask(String.valueOf(key)));
            return 0;
        }
        return optional.get().transferScene;
    }

    /**
     * Reads without the instance lock and matches keys the same way as getRegisteredInfo.
     */
    public boolean isRegistered(String pkgName, String key) {
        List<AppRegInfo2> activityRegInfoList = mRegisteredApps.get(pkgName);
        if (activityRegInfoList == null || activityRegInfoList.isEmpty()) {
            return false;
        }
        for (AppRegInfo2 appRegInfo : activityRegInfoList) {
            if (Objects.equals(appRegInfo.key, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1001 for invalid input and 0 in every other case, including an existing
     * registration and a callback that is already dead.
     */
    public synchronized int register(String pkgName, String key, E callback) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || callback == null) {
            HwLog.error(TAG, "register, invalid param");
            return -1001;
        }

        // An existing registration is kept as it is, and the new callback is ignored.
        if (isRegistered(pkgName, key)) {
            return 0;
        }
        List<AppRegInfo2> activityRegInfoList;
        if (!mRegisteredApps.containsKey(pkgName)) {
            activityRegInfoList = new ArrayList<>();
            mRegisteredApps.put(pkgName, activityRegInfoList);
        } else {
            activityRegInfoList = mRegisteredApps.get(pkgName);
        }
        //同一个应用最多支持5个
        if (activityRegInfoList.size() >= MAX_ACTIVITY_NUM) {
            // Example: with keys k1 to k5 registered, registering k6 removes k1, unlinks it, sends
            // state 0 for k1's devices and then appends k6.
            AppRegInfo2 firstData = activityRegInfoList.remove(0);
            unlinkToDeath(firstData);
            clearDeviceState(pkgName, firstData.key, firstData);
        }

        AppRegInfo2 appRegInfo = new AppRegInfo2(pkgName, key, callback);
        activityRegInfoList.add(appRegInfo);

        // A registration whose callback is already dead is not kept.
        if (!linkToDeath(appRegInfo)) {
            activityRegInfoList.remove(appRegInfo);
        }

        HwLog.info(TAG, "after register, pkgName:", ParamVerifyUtil.mask(pkgName), ", size: ", activityRegInfoList.size());

        return 0;
    }

    /**
     * 释放数据
     */
    public void release() {
        // Locks the map object rather than this instance. It drops every registration without
        // unlinking them or sending any state updates.
        synchronized (mRegisteredApps) {
            mRegisteredApps.clear();
        }
    }

    /**
     * 设置拖移场景
     */
    public void setTransferScene(String pkgName, String key, int scene) {
        Optional<RemoteCallbackMap<E>.AppRegInfo2> optional = getRegisteredInfo(pkgName, key);
        if (!optional.isPresent()) {
            HwLog.error(TAG, "setTransferScene, AppRegInfo not found by key:", ParamVerifyUtil.mask(String.valueOf(key)));
            return;
        }
        // Writes without the instance lock; an unregistered pkg and key are only logged.
        optional.get().transferScene = scene;
    }

    /**
     * Returns -1001 for invalid input; otherwise 0, even when nothing matched.
     */
    public synchronized int unregister(String pkgName, String key) {
        if (!ParamVerifyUtil.isValid(pkgName, key)) {
            HwLog.error(TAG, "unregister, invalid param");
            return -1001;
        }

        List<AppRegInfo2> appRegInfoList = mRegisteredApps.get(pkgName);
        if (appRegInfoList == null || appRegInfoList.isEmpty()) {
            HwLog.error(TAG, "unregister, ActivityRegInfo not found : ", ParamVerifyUtil.mask(pkgName));
            return 0;
        }
        Iterator<RemoteCallbackMap<E>.AppRegInfo2> iterator = appRegInfoList.iterator();
        while (iterator.hasNext()) {
            RemoteCallbackMap<E>.AppRegInfo2 appRegInfo = iterator.next();
            if (!Objects.equals(appRegInfo.key, key)) {
                continue;
            }
            // Unlinks the entry, clears its device states and then removes it from the list; only
            // the first match is handled.
            unlinkToDeath(appRegInfo);
            clearDeviceState(pkgName, key, appRegInfo);
            iterator.remove();
            return 0;
        }

        HwLog.error(TAG, "unregister, Callback not found by key: ", ParamVerifyUtil.mask(key));
        return 0;
    }

    /**
     * An inner class, so binderDied can reach mRegisteredApps and lock the enclosing instance.
     */
    private final class AppRegInfo2 implements IBinder.DeathRecipient {
        private final String pkgName;

        private final String key;

        private final E callback;

        /**
         * Filled through add/delConnectedDeviceId; it is read by clearDeviceState when the entry
         * leaves.
         */
        private final Set<String> connectedDeviceIds = new HashSet<>(1);

        /**
         * 数据穿越场景
         */
        private int transferScene;

        private AppRegInfo2(String pkgName, String key, E callback) {
            this.pkgName = pkgName;
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void binderDied() {
            HwLog.info(TAG, "binderDied, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key));

            unlinkToDeath(this);

            synchronized (RemoteCallbackMap.this) {
                List<AppRegInfo2> appRegInfos = mRegisteredApps.get(pkgName);
                if (appRegInfos == null || appRegInfos.isEmpty()) {
                    HwLog.error(TAG, "binderDied, not found appRegInfo, pkgName:", ParamVerifyUtil.mask(pkgName));
                    mRegisteredApps.remove(pkgName);
                    return;
                }

                Iterator<RemoteCallbackMap<E>.AppRegInfo2> iterator = appRegInfos.iterator();
                while (iterator.hasNext()) {
                    RemoteCallbackMap<E>.AppRegInfo2 appRegInfo = iterator.next();
                    if (Objects.equals(appRegInfo.key, key)) {
                        iterator.remove();
                        clearDeviceState(pkgName, key, appRegInfo);
                    }
                }
                if (appRegInfos.isEmpty()) {
                    mRegisteredApps.remove(pkgName);
                }
            }
        }
    }
}

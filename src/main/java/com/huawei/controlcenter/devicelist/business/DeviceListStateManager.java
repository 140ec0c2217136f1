/*
 * Keeps the latest DeviceState for each app, key and device in a map keyed "pkg>key>deviceId", and
 * forwards each update to the single callback registered for "pkg>key". updateStatus stores the
 * state, notifies the callback, and then drops the entry when the state is 0, or when it is 2 and
 * ServiceRegisterMgr reports transfer scene 1 for that pkg and key. registerCallback replays the
 * stored states for its pkg and key to the new callback, discarding states 1 or 3 older than
 * TIME_OUT instead of replaying them. Both maps are concurrent and the manager is a lazily created
 * singleton.
 */
package com.huawei.controlcenter.devicelist.business;

import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.devicelist.utils.StateUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DeviceState manager
 */
public class DeviceListStateManager {
    private static final String TAG = DeviceListStateManager.class.getSimpleName();

    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private static final long TIME_OUT = 1 * 60 * 1000L;

    /**
     * 设备状态机
     */
    private final ConcurrentHashMap<String, DeviceState> mRunningTasks = new ConcurrentHashMap<>();

    /**
     * 状态改变回调
     */
    private final ConcurrentHashMap<String, IStateChangedCallback> mStateCallbacks = new ConcurrentHashMap<>();

    private DeviceListStateManager() {
    }

    /**
     * Removes keys gathered during a loop; registerCallback collects them first and removes them
     * only after it has finished iterating.
     */
    private void clearInvalidState(List<String> taskKeys) {
        HwLog.info(TAG, "clearInvalidState, device size:", taskKeys.size());
        for (String taskKey : taskKeys) {
            mRunningTasks.remove(taskKey);
        }
    }

    /**
     * For example ("app", "k", "d1") gives "app>k>d1"; deviceOffline, isStartedTransfer and
     * registerCallback all depend on this ">" layout to match entries by suffix or prefix.
     */
    private String getFullId(String pkgName, String key, String deviceId) {
        return pkgName + ">" + key + ">" + deviceId;
    }

    public static DeviceListStateManager getInstance() {
        return DeviceListStateManagerHolder.INSTANCE;
    }

    private String getPkgKey(String pkgName, String key) {
        return pkgName + ">" + key;
    }

    /**
     * Without a registered callback the update is only logged; updateStatus has already stored the
     * state by this point.
     */
    private void notifyCallback(String pkgName, String key, DeviceState deviceState) {
        String pkgKey = getPkgKey(pkgName, key);
        IStateChangedCallback callback = mStateCallbacks.get(pkgKey);
        if (callback == null) {
            HwLog.error(TAG, "notifyCallback, not found, key:", ParamVerifyUtil.mask(key));
            return;
        }
        callback.updateDeviceState(pkgName, key, deviceState);
    }

    /**
     * 清除接续应用和设备信息
     */
    public void clearContinuityState() {
        HwLog.info(TAG, "releaseContinuityState, device size:", mRunningTasks.size());
        mRunningTasks.clear();
    }

    /**
     * Removes every stored state for this device across all apps and keys, without notifying any
     * callback.
     */
    public void deviceOffline(String deviceId) {
        HwLog.info(TAG, "deviceOffline:", ParamVerifyUtil.mask(deviceId));

        List<String> taskKeys = new ArrayList<>();
        for (String key : mRunningTasks.keySet()) {
            // The leading ">" means device "d1" matches "app>k>d1" but not "app>k>xd1".
            if (key.endsWith(">" + deviceId)) {
                taskKeys.add(key);
            }
        }

        for (String key : taskKeys) {
            mRunningTasks.remove(key);
        }
    }

    /**
     * The lookup gives null when nothing is stored for this triple, and that null goes straight to
     * StateUtil.
     */
    public ContinuityState getContinuityState(String pkgName, String key, String deviceId) {
        String taskKey = getFullId(pkgName, key, deviceId);

        return StateUtil.toContinuityState(mRunningTasks.get(taskKey));
    }

    /**
     *是否已启动数据穿越
     * @return boolean
     */
    public boolean isStartedTransfer(String pkgName, String key) {
        for (Map.Entry<String, DeviceState> entry : mRunningTasks.entrySet()) {
            String taskKey = entry.getKey();
            DeviceState deviceState = entry.getValue();
            // The trailing ">" stops key "k" from also matching entries of key "k2"; only states
            // 1, 2 and 3 count as started.
            if (taskKey.startsWith(getPkgKey(pkgName, key) + ">")
                    && (deviceState.getState() == 1 ||
                    deviceState.getState() == 2 ||
                    deviceState.getState() == 3)) {
                return true;
            }
        }
        return false;
    }

    public void registerCallback(String pkgName, String key, IStateChangedCallback callback) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || callback == null) {
            HwLog.warn(TAG, "registerStateChangedCallback, key or callback is invalid");
            return;
        }
        String pkgKey = getPkgKey(pkgName, key);

        // A second registration for the same pkg and key replaces the earlier callback.
        mStateCallbacks.put(pkgKey, callback);

        List<String> timeOutKeys = new ArrayList<>();
        for (Map.Entry<String, DeviceState> entry : mRunningTasks.entrySet()) {
            if (!entry.getKey().startsWith(pkgKey + ">") || entry.getValue() == null) {
                continue;
            }
            DeviceState deviceState = entry.getValue();
            // 客户注册时，如果此时state未更新，切该state已经超过TIME_OUT状态保持时间，则直接清空，不进行回调
            if ((deviceState.getState() == 1
                            || deviceState.getState() == 3)
                    && System.currentTimeMillis() > deviceState.getUpdateTime() + TIME_OUT) {
                // Example: a state 3 updated at t=1000 is dropped when registration happens at
                // t=61001, because 61001 > 1000 + 60000.
                timeOutKeys.add(entry.getKey());
                continue;
            }
            // States other than 1 and 3 are replayed whatever their age.
            callback.updateDeviceState(pkgName, key, entry.getValue());
        }
        // Timed-out states are only removed and are never reported to the callback.
        clearInvalidState(timeOutKeys);
    }

    public void unregisterCallback(String pkgName, String key) {
        if (!ParamVerifyUtil.isValid(pkgName, key)) {
            HwLog.warn(TAG, "unregisterStateChangedCallback, key is invalid");
            return;
        }

        String pkgKey = getPkgKey(pkgName, key);

        mStateCallbacks.remove(pkgKey);
    }

    /**
     * Returns false only for an invalid pkg or key or a null state; it returns true even when no
     * callback is registered.
     */
    public boolean updateStatus(String pkgName, String key, DeviceState deviceState) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || deviceState == null) {
            return false;
        }

        String fullId = getFullId(pkgName, key, deviceState.getDeviceId());

        // The state is stored before notifying, so it is in the map while the callback runs, even
        // if it is removed right afterwards.
        mRunningTasks.put(fullId, deviceState);

        // Notifying happens before the removals below, so a final state 0 still reaches the
        // callback.
        notifyCallback(pkgName, key, deviceState);

        // state为0时清除state状态
        if (deviceState.getState() == 0) {
            mRunningTasks.remove(getFullId(pkgName, key, deviceState.getDeviceId()));
        } else if (ServiceRegisterMgr.getInstance().getTransferScene(pkgName, key) == 1
                && deviceState.getState() == 2) {
            // 拖移场景为1时, state为2后直接清除状态
            mRunningTasks.remove(getFullId(pkgName, key, deviceState.getDeviceId()));
        }
        return true;
    }

    /**
     * Receives every update for one pkg and key, plus the replay when it registers.
     */
    public interface IStateChangedCallback {
        void updateDeviceState(String pkgName, String key, DeviceState deviceState);
    }

    /**
     * The instance is created when the holder class is first initialised, on the first getInstance
     * call.
     */
    private static class DeviceListStateManagerHolder {
        private static final DeviceListStateManager INSTANCE = new DeviceListStateManager();
    }
}

/*
 * Tracks the continuity state of remote devices under composite ids of the form "token@deviceId"
 * and passes state changes to listeners keyed by token. Incoming JSON state messages go through
 * handleDevicesState. Each is converted to a DeviceState, stored in mRunningTasks while active or
 * removed when inactive, and handed to every listener whose key is the id's token prefix. Ids
 * whose token is no longer registered with RemoteRegisterBusiness have their EmcomManagerEx
 * callback unregistered. Outgoing changes go through updateStatus, which reports the event,
 * registers a device-state callback, sends a JSON state message and then unregisters, either at
 * once or after a short delay.
 */
package com.huawei.controlcenter.fatransfer.business;

import android.emcom.IConnectCallback;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.state.StateInfo;
import com.huawei.controlcenter.fatransfer.devicemanager.TrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.model.DeviceState;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协同流转设备状态管理
 *
 */
public class FaDeviceStateManager {
    private static final String TAG = "FaDeviceStateManager";

    /**
     * Milliseconds to wait after a CONNECTED update in the FA transfer scene before the device is
     * reset to IDLE and its callback unregistered.
     */
    private static final long DELAY_RESET_TIME = 350;

    /**
     * Transfer scene value from RemoteRegisterBusiness that triggers the delayed reset in
     * updateStatus.
     */
    private static final int FA_TRANSFER_SCENE = 1;

    /**
     * Error codes written into the JSON state message: 0 for a non-error state, -1 for FAILURE.
     */
    private static final int MSG_SUCCESS = 0;

    private static final int MSG_DEVICE_CONNECTION_FAILED = -1;

    /**
     * 过期时间一分钟
     */
    private static final long TIME_OUT = 1 * 60 * 1000L;

    /**
     * 不活跃状态集合
     */
    private static final EnumSet<ContinuityState> INACTIVE_STATES = EnumSet.of(ContinuityState.DEFAULT,
        ContinuityState.CONNECT_FAILED, ContinuityState.INTERRUPTED, ContinuityState.INTERRUPT_FAILED);

    /**
     * Active device states keyed by composite id; inactive states are removed rather than stored,
     * so a missing key means DEFAULT.
     */
    private final ConcurrentHashMap<String, DeviceState> mRunningTasks = new ConcurrentHashMap<>();

    /**
     * Listeners keyed by token string; a listener gets every state whose composite id starts with
     * its key followed by "@".
     */
    private final ConcurrentHashMap<String, StateChangedCallback> mStateChangedCallback = new ConcurrentHashMap<>();

    /**
     * Main-looper handler, so the delayed reset in updateStatus runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FaDeviceStateManager() {
    }

    /**
     * Sends an IDLE state message for the device and only then unregisters its FeatureAbility
     * callback, so the message goes out while the callback is still registered.
     */
    private void unregisterTransferSceneCallback(EmcomManagerEx emcomManagerEx, String deviceId, String appPackName) {
        emcomManagerEx.notifyDeviceConnectState(deviceId, "FeatureAbility", getStateMsg(appPackName, deviceId,
            DeviceConnectState.IDLE));
        int result = emcomManagerEx.unRegisterDeviceStateManagerCb(deviceId, "FeatureAbility");
        HwLog.info(TAG, "transfer scene unRegister, deviceId:", ParamVerifyUtil.mask(deviceId), ",unRegister result: ",
            result);
    }

    /**
     * Unregisters the FeatureAbility callback of each listed id without touching mRunningTasks;
     * nothing happens beyond a log when EmcomManagerEx is unavailable.
     */
    private void clearInvalidState(List<String> invalidDevice) {
        HwLog.info(TAG, "clearInvalidState, device size:", invalidDevice.size());
        EmcomManagerEx emcomManager = EmcomManagerEx.getInstance();
        if (emcomManager == null) {
            HwLog.error(TAG, "unRegisterDeviceStateById, EmcomManagerEx.getInstance() is null.");
            return;
        }
        for (String id : invalidDevice) {
            emcomManager.unRegisterDeviceStateManagerCb(id, "FeatureAbility");
        }
    }

    /**
     * A CONNECT_FAILED that arrives while the stored state is INTERRUPTING is recorded as
     * INTERRUPT_FAILED, so a failed disconnect is not shown as a failed connect.
     */
    private DeviceState convertModel(StateInfo stateInfo) {
        String deviceId = stateInfo.getDeviceId();
        ContinuityState state = stateInfo.getContinuityState();
        DeviceState activeDev = mRunningTasks.get(deviceId);
        if (activeDev != null && activeDev.getContinuityState() == ContinuityState.INTERRUPTING && state ==
            ContinuityState.CONNECT_FAILED) {
            state = ContinuityState.INTERRUPT_FAILED;
        }
        boolean isAppTransfer = stateInfo.isAppTransfer();
        String appPackageName = stateInfo.getAppPackageName();
        DeviceState deviceState = new DeviceState(deviceId, state, isAppTransfer, appPackageName,
            stateInfo.getEventTime());
        deviceState.setErrorCode(stateInfo.getErrorCode());
        return deviceState;
    }

    /**
     * Example: token 123 and device "abc" give "123@abc", or "123@abc@" when needTail is true.
     */
    private String getAllConnectDevId(int token, String deviceId, boolean needTail) {
        String tail = needTail ? "@" : "";
        return token + "@" + deviceId + tail;
    }

    public static FaDeviceStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the JSON body for notifyDeviceConnectState; eventTime is the current wall-clock time.
     */
    private String getStateMsg(String appPackName, String deviceId, DeviceConnectState state) {
        JsonObject connectInfo = new JsonObject();
        connectInfo.addProperty("deviceId", deviceId);
        connectInfo.addProperty("connectType", "");
        connectInfo.addProperty("appPackageName", appPackName);
        connectInfo.addProperty("isAppTransfer", true);
        connectInfo.addProperty("connectSource", "HiPlay");
        connectInfo.addProperty("eventTime", System.currentTimeMillis());
        // FAILURE is sent as processState IDLE with error code -1; any state below
        // PEER_DEVICE_BUSY goes through with its own value and error code 0.
        if (state == DeviceConnectState.FAILURE) {
            connectInfo.addProperty("processState", DeviceConnectState.IDLE.getState());
            connectInfo.addProperty("errorCode", MSG_DEVICE_CONNECTION_FAILED);
        } else if (state.getState() >= DeviceConnectState.PEER_DEVICE_BUSY.getState()) {
            // 错误类状态：上报空闲并以状态值作为错误码
            connectInfo.addProperty("processState", DeviceConnectState.IDLE.getState());
            connectInfo.addProperty("errorCode", state.getState());
        } else {
            connectInfo.addProperty("processState", state.getState());
            connectInfo.addProperty("errorCode", MSG_SUCCESS);
        }
        return connectInfo.toString();
    }

    /**
     * Reads the token prefix of a composite id: "123@abc" gives 123. The result is 0 when there is
     * no "@", when "@" is the first character, or when the prefix is not an integer.
     */
    private int getTokenValue(String deviceId) {
        int head = deviceId.indexOf("@");
        if (head <= 0) {
            return 0;
        }
        String token = deviceId.substring(0, head);
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException error) {
            HwLog.error(TAG, "token NumberFormatException:", token);
        }
        return 0;
    }

    /**
     * Name and type come from the trusted device list and are empty strings for an unknown device.
     * CONNECTED reports a start, IDLE reports a stop, and FAILURE or error-range states report a
     * failure; other states are only logged.
     */
    private void report(int token, String deviceId, DeviceConnectState state, String appPackageName) {
        String compositeId = getAllConnectDevId(token, deviceId, false);
        Device trustDevice = TrustedDeviceManager.getInstance().getTrustedDevice(deviceId);
        String deviceType = trustDevice == null ? "" : trustDevice.getDeviceType();
        String deviceName = trustDevice == null ? "" : trustDevice.getDeviceName();
        Device device = new Device(compositeId, deviceName, deviceType, "");
        // This is the last state received through handleDevicesState. It decides whether a failure
        // counts as INTERRUPT_FAILED or CONNECT_FAILED.
        DeviceState deviceState = mRunningTasks.get(compositeId);
        if (state == DeviceConnectState.CONNECTED) {
            ReporterUtil.reportContinuityStart(device, 8, false, appPackageName);
        } else if (state == DeviceConnectState.IDLE) {
            ReporterUtil.reportContinuityStop(device, 8, false, appPackageName);
        } else if (state == DeviceConnectState.FAILURE || (state.getState() >=
            DeviceConnectState.PEER_DEVICE_BUSY.getState())) {
            if (deviceState != null && deviceState.getContinuityState() == ContinuityState.INTERRUPTING) {
                ReporterUtil.reportContinueFailed(device, ContinuityState.INTERRUPT_FAILED,
                    8, false, appPackageName);
            } else {
                ReporterUtil.reportContinueFailed(device, ContinuityState.CONNECT_FAILED,
                    8, false, appPackageName);
            }
        } else {
            HwLog.info(TAG, "state is ", state, ", no need report");
        }
    }

    /**
     * 根据设备号 取消对应设备的所有状态监听
     *
     * @param deviceId 主设备号
     */
    public void deviceOffline(String deviceId) {
        HwLog.info(TAG, "deviceOffline:", deviceId);
        EmcomManagerEx emcomManager = EmcomManagerEx.getInstance();
        if (emcomManager == null) {
            HwLog.error(TAG, "releaseContinuityState, EmcomManagerEx.getInstance() is null.");
            return;
        }
        // Both the map key and the callback id are the argument as given, so only a composite id
        // removes a tracked entry. Nothing is removed when EmcomManagerEx is unavailable.
        mRunningTasks.remove(deviceId);
        emcomManager.unRegisterDeviceStateManagerCb(deviceId, "FeatureAbility");
    }

    /**
     * Returns DEFAULT when there is no entry, which also covers every inactive state, because
     * those are never stored.
     */
    public ContinuityState getContinuityState(int token, String deviceId, boolean needTail) {
        String compositeId = getAllConnectDevId(token, deviceId, needTail);
        DeviceState deviceState = mRunningTasks.get(compositeId);
        if (deviceState == null) {
            return ContinuityState.DEFAULT;
        }
        return deviceState.getContinuityState();
    }

    public void handleDevicesState(List<String> stateMessages, boolean isFirstNotify) {
        HwLog.info(TAG, "handleDevicesState, is firstNotify:", isFirstNotify);
        // A first notification is treated as a full snapshot, so old entries are dropped even when
        // the batch turns out to be empty.
        if (isFirstNotify) {
            mRunningTasks.clear();
        }
        if (stateMessages == null || stateMessages.isEmpty()) {
            HwLog.warn(TAG, "stateMessages is null or empty, is firstNotify:", isFirstNotify);
            return;
        }
        List<String> invalidDevice = new ArrayList<>(stateMessages.size());
        for (int i = 0; i < stateMessages.size(); i++) {
            StateInfo stateInfo = StateInfo.fromJsonString(stateMessages.get(i));
            // Messages that fail to parse or have no device id are skipped and logged by their
            // index.
            if (stateInfo != null && !TextUtils.isEmpty(stateInfo.getDeviceId())) {
                DeviceState deviceState = convertModel(stateInfo);
                String deviceId = deviceState.getDeviceId();
                int token = getTokenValue(deviceId);
                // Only ids whose token is still registered are tracked and passed to listeners;
                // the rest are collected so their callbacks can be unregistered after the loop.
                if (RemoteRegisterBusiness.getInstance().isRegistered(token)) {
                    if (INACTIVE_STATES.contains(deviceState.getContinuityState())) {
                        mRunningTasks.remove(deviceId);
                    } else {
                        mRunningTasks.put(deviceId, deviceState);
                    }
                    // Listeners get inactive states too, after the map has been updated. Matching
                    // on key plus "@" keeps key "12" from matching "123@abc".
                    for (Map.Entry<String, FaDeviceStateManager.StateChangedCallback> entry : mStateChangedCallback
                        .entrySet()) {
                        if (deviceId.startsWith(entry.getKey() + "@")) {
                            entry.getValue().updateDeviceState(deviceState);
                        }
                    }
                } else {
                    invalidDevice.add(deviceId);
                }
            } else {
                HwLog.warn(TAG, "index:", i, ", stateInfo is invalid");
            }
        }
        clearInvalidState(invalidDevice);
    }

    /**
     * 是否正在执行任务
     *
     * @param token token
     * @return boolean
     */
    public boolean isStartedTransfer(int token) {
        // True if any entry for this token is INTERRUPTING, CONNECTING or CONTINUING.
        for (Map.Entry<String, DeviceState> entry : mRunningTasks.entrySet()) {
            if (entry.getKey().startsWith(token + "@") && (entry.getValue()
                .getContinuityState() == ContinuityState.INTERRUPTING || entry.getValue().getContinuityState() ==
                ContinuityState.CONNECTING || entry.getValue().getContinuityState() == ContinuityState.CONTINUING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any listener with the same key, then replays the current states for that key to the
     * new listener at once.
     */
    public void registerStateChangedCallback(String key, StateChangedCallback callback) {
        if (TextUtils.isEmpty(key) || callback == null) {
            HwLog.warn(TAG, "registerStateChangedCallback, key or callback is invalid");
            return;
        }
        mStateChangedCallback.put(key, callback);
        List<String> invalidDevice = new ArrayList<>();
        for (Map.Entry<String, DeviceState> entry : mRunningTasks.entrySet()) {
            if (entry.getKey().startsWith(key + "@") && entry.getValue() != null) {
                DeviceState deviceState = entry.getValue();
                // Inactive entries are unregistered and not delivered; the map only holds them if
                // they were put there by some path other than handleDevicesState.
                if (INACTIVE_STATES.contains(deviceState.getContinuityState())) {
                    invalidDevice.add(deviceState.getDeviceId());
                } else if (deviceState.getContinuityState() == ContinuityState.CONNECTING || deviceState
                    .getContinuityState() == ContinuityState.INTERRUPTING) {
                    // CONNECTING or INTERRUPTING entries last updated more than a minute ago count
                    // as stale. Example: updated at t=0 and checked at t=61000 ms, the entry is
                    // removed and unregistered.
                    if (System.currentTimeMillis() > (deviceState.getUpdateTime() + TIME_OUT)) {
                        invalidDevice.add(deviceState.getDeviceId());
                        mRunningTasks.remove(deviceState.getDeviceId());
                    } else {
                        callback.updateDeviceState(entry.getValue());
                    }
                } else {
                    callback.updateDeviceState(entry.getValue());
                }
            }
        }
        clearInvalidState(invalidDevice);
    }

    /**
     * 释放当前所有任务的状态监听
     */
    public void releaseContinuityState() {
        // Unregisters the callback of every tracked id but leaves mRunningTasks as it is.
        HwLog.info(TAG, "releaseContinuityState, device size:", mRunningTasks.size());
        EmcomManagerEx emcomManager = EmcomManagerEx.getInstance();
        if (emcomManager == null) {
            HwLog.error(TAG, "releaseContinuityState, EmcomManagerEx.getInstance() is null.");
            return;
        }
        for (String deviceId : ((AbstractMap<String, DeviceState>) mRunningTasks).keySet()) {
            emcomManager.unRegisterDeviceStateManagerCb(deviceId, "FeatureAbility");
        }
    }

    public void unregisterStateChangedCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            HwLog.warn(TAG, "unregisterStateChangedCallback, key is invalid");
            return;
        }
        // Only stops notifications; tracked states for the key stay in place.
        mStateChangedCallback.remove(key);
    }

    /**
     * The report is sent even when EmcomManagerEx is unavailable. Returns false if EmcomManagerEx
     * is missing or registration returns non-zero, and true otherwise, whatever the unregister
     * result.
     */
    public boolean updateStatus(final String appPackName, int token, String deviceId, DeviceConnectState state) {
        report(token, deviceId, state, appPackName);
        EmcomManagerEx emcomManager = EmcomManagerEx.getInstance();
        if (emcomManager == null) {
            HwLog.error(TAG, "EmcomManagerEx.getInstance() is null.");
            return false;
        }
        final String compositeId = getAllConnectDevId(token, deviceId, false);
        int result = emcomManager.registerDeviceStateManagerCb(compositeId, "FeatureAbility", mCallback);
        HwLog.info(TAG, "register, deviceId: ", ParamVerifyUtil.mask(deviceId), ", result: ", result);
        if (result != 0) {
            return false;
        }
        // The deviceId field of the message is the composite id, not the bare device id.
        emcomManager.notifyDeviceConnectState(compositeId, "FeatureAbility", getStateMsg(appPackName, compositeId,
            state));
        // FAILURE and IDLE end the session, so the callback is released at once.
        if (state == DeviceConnectState.FAILURE || state == DeviceConnectState.IDLE) {
            int unRegisterResult = emcomManager.unRegisterDeviceStateManagerCb(compositeId, "FeatureAbility");
            HwLog.info(TAG, "unRegister, deviceId:", ParamVerifyUtil.mask(compositeId), ", result: ",
                unRegisterResult);
        } else if (RemoteRegisterBusiness.getInstance().getTransferScene(token) == FA_TRANSFER_SCENE && state ==
            DeviceConnectState.CONNECTED) {
            // In the FA transfer scene a CONNECTED device is reset to IDLE and unregistered after
            // DELAY_RESET_TIME.
            mHandler.postDelayed(() -> unregisterTransferSceneCallback(emcomManager, compositeId, appPackName),
                DELAY_RESET_TIME);
        }
        return true;
    }

    private static class InstanceHolder {
        private static final FaDeviceStateManager INSTANCE = new FaDeviceStateManager();
    }

    /**
     * Binder handle passed to registerDeviceStateManagerCb for every composite id.
     */
    private final IConnectCallback.Stub mCallback = new IConnectCallback.Stub() {
        @Override
        public void disconnectDevice(String deviceId, String connectType) {
        }
    };

    /**
     * Called synchronously from handleDevicesState and registerStateChangedCallback, on whatever
     * thread calls them.
     */
    public interface StateChangedCallback {
        void updateDeviceState(DeviceState deviceState);
    }
}

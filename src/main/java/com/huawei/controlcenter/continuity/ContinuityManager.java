/*
 * Acts as a process-wide singleton that wires the continuity components together and funnels most
 * work onto one dedicated handler thread. The constructor builds the managers around the shared
 * registry and device lists, registers the embedded abilities, then attaches the
 * distributed-ability listener. Start, stop and listener changes are posted to the handler and run
 * there in post order. Device-state listener changes go to a thread pool, and device-list merges
 * run on the caller's thread. Devices of type "082" go to the distributed device manager, and all
 * others go through the task manager proxy.
 */
package com.huawei.controlcenter.continuity;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.controlcenter.audio.AudioDevicesManager;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.ability.EmbeddedRegisterAbilityProvider;
import com.huawei.controlcenter.continuity.ability.RegisterAbility;
import com.huawei.controlcenter.continuity.common.RunningContinuityTask;
import com.huawei.controlcenter.continuity.distribute.DistributedAbility;
import com.huawei.controlcenter.continuity.distribute.DistributedDeviceManager;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.continuity.state.DeviceStateManager;
import com.huawei.controlcenter.continuity.state.DisconnectDevicesManager;
import com.huawei.controlcenter.continuity.utils.MediaDeviceConnObserverHelper;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HiTraceUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ContinuityManager {
    private static final String TAG = "ContinuityManager";
    /**
     * Every method that touches this map is static synchronized, so it is guarded by the class
     * lock. Keys are callback names, so registering a name again replaces its callback.
     */
    private static final Map<String, IContinuityServiceCallback> CALLBACK_HASH_MAP = new HashMap<>();
    private static final HandlerThread HANDLER_THREAD = new HandlerThread("continuity_handler_thread");
    private static final Handler HANDLER;
    private final TaskManagerProxy mContinuityTaskManagerProxy;
    private final ContinuityTaskManager mTaskManager;
    private final ContinuityAbilityRegistry mContinuityAbilityRegistry = new ContinuityAbilityRegistry();
    private final DeviceStateManager mDeviceStateManager;

    private final DecisionDeviceList mDecisionDeviceList = new DecisionDeviceList();
    private final DistributedDeviceManager mDistributedDeviceManager;
    private final DeviceStateList mDeviceStateList = new DeviceStateList();
    private final DisconnectDevicesManager mDisconnectDevicesManager;

    static {
        // The thread must be started before its looper is read to build HANDLER below.
        HANDLER_THREAD.start();
        HANDLER = new Handler(HANDLER_THREAD.getLooper());
    }

    /**
     * Order matters here. The task manager needs the disconnect manager and the shared lists, and
     * the state manager needs the task manager's listener. Abilities must also be registered
     * before addDistributedAbilityListener looks one up by name; otherwise that lookup finds
     * nothing and only an error is logged.
     */
    private ContinuityManager() {
        mDistributedDeviceManager = new DistributedDeviceManager(HANDLER, mDeviceStateList,
                mContinuityAbilityRegistry);
        mDisconnectDevicesManager = new DisconnectDevicesManager(HANDLER, mDeviceStateList);
        mTaskManager = new ContinuityTaskManager(HANDLER, mContinuityAbilityRegistry,
                mDecisionDeviceList, mDisconnectDevicesManager, mDeviceStateList);
        mContinuityTaskManagerProxy = new TaskManagerProxy(mTaskManager, HANDLER);
        mDeviceStateManager = new DeviceStateManager(mTaskManager.abilityEventListener,
                mContinuityAbilityRegistry, mDistributedDeviceManager,
                mDecisionDeviceList, mDeviceStateList);
        new EmbeddedRegisterAbilityProvider(mTaskManager.abilityEventListener,
                mDistributedDeviceManager, HANDLER, mDeviceStateList).get().forEach(this::registerAbility);
        // The task manager reports actions back through this callback, and only some of them are
        // acted on (see handleContinuityAction).
        mTaskManager.setCallback((device, action, destination, errorCode) ->
                handleContinuityAction(device, action, destination, errorCode));
        addDistributedAbilityListener();
    }

    private void registerAbility(RegisterAbility registerAbility) {
        mContinuityAbilityRegistry.registerAbility(registerAbility, mTaskManager);
    }

    private void addDistributedAbilityListener() {
        Optional<ContinuityAbility> ability = mContinuityAbilityRegistry.getAbilityByName("DistributedAbility");
        // Needs both an entry under that name and a DistributedAbility instance. Otherwise nothing
        // is attached and an error is logged.
        if (!ability.isPresent() || !(ability.get() instanceof DistributedAbility)) {
            HwLog.error(TAG, "startAudioDevice get DistributedAbility error");
            return;
        }
        ((DistributedAbility) ability.get()).addAbilityListener(mTaskManager.abilityEventListener);
    }

    private void handleContinuityAction(Device device, String action, int destination, String errorCode) {
        // With destination 0, a stop action records the device as interrupting, with its error
        // code. Any other destination is only logged at debug level.
        if (destination == 0) {
            if (IContinuityCallback.STOP_ACTION.equals(action)) {
                mDistributedDeviceManager.addInterruptingDevice(device, errorCode);
            }
        } else {
            HwLog.debug(TAG, "not care");
        }
    }

    private void addStateListener(String packageName, IContinuityTaskListener listener) {
        mDistributedDeviceManager.registerStateListener(packageName, listener);
    }

    /**
     * Holder-class idiom: INSTANCE is built on the first call, and JVM class initialization makes
     * that happen once, even when the first calls are concurrent.
     */
    public static ContinuityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Looper getLooper() {
        return HANDLER_THREAD.getLooper();
    }

    /**
     * Runs on the handler thread through start. The registry abilities are initialized before the
     * distributed manager, the media observer and the audio manager.
     */
    private void enableAbilities(Context context) {
        mContinuityAbilityRegistry.enableAllAbilities(context);
        mDistributedDeviceManager.enableAbility(context);
        MediaDeviceConnObserverHelper.getInstance().initialize(context, mDeviceStateList);
        AudioDevicesManager.getInstance().init(mDeviceStateList);
    }

    private void disableAbilities(Context context) {
        // While the task manager is resolving a conflict, the registry abilities stay initialized.
        // The three managers below are torn down in either case.
        if (mTaskManager.isConflictResolving()) {
            HwLog.info(TAG, "resolving conflict, skip disable abilities");
        } else {
            mContinuityAbilityRegistry.disableAllAbilities(context);
        }

        mDistributedDeviceManager.disableAbility(context);
        MediaDeviceConnObserverHelper.getInstance().deinitialize(context);
        AudioDevicesManager.getInstance().destroy();
    }

    private void removeStateListener(String packageName) {
        mDistributedDeviceManager.unregisterStateListener(packageName);
    }

    public static synchronized void registerCallback(String callbackName, IContinuityServiceCallback callback) {
        CALLBACK_HASH_MAP.put(callbackName, callback);
    }

    /**
     * Sends the code to every registered callback. A RemoteException from one callback is logged
     * and the loop goes on to the rest. With no callbacks registered, it only logs.
     */
    public static synchronized void showToast(int errorCode) {
        if (CALLBACK_HASH_MAP.isEmpty()) {
            HwLog.info(TAG, "sCallbacks is null");
            return;
        }

        CALLBACK_HASH_MAP.forEach((callbackName, callback) -> {
            try {
                HwLog.info(TAG, "show toast code:", errorCode, "callbackName:", callbackName);
                callback.showToast(errorCode);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "showToast error. callbackName:", callbackName);
            }
        });
    }

    public static synchronized void unregisterCallback(String callbackName) {
        CALLBACK_HASH_MAP.remove(callbackName);
    }

    public int disconnectAllDevice(String operationId, IDisconnectDeviceCallback callback) {
        return mDisconnectDevicesManager.disconnectDevices(operationId, callback);
    }

    public void disconnectNearbyDevice(String deviceType) {
        mDistributedDeviceManager.disconnectNearbyDevice(deviceType);
    }

    public List<DeviceContinuityState> getAllDeviceContinuityState() {
        return mDisconnectDevicesManager.getAllDeviceContinuityState();
    }

    public List<ContinuityTask> getDistributedRunningTasks() {
        return mDistributedDeviceManager.getReportContinuityTasks();
    }

    public Optional<RunningContinuityTask> getMatchedContinuityTask(Device device, List<String> scenes) {
        return mTaskManager.findTaskByDeviceAndTypes(device, scenes);
    }

    public List<ContinuityTask> getRunningTasks() {
        return mTaskManager.getRunningTasks();
    }

    public boolean isExistActivePendingTask() {
        return mTaskManager.hasActiveEventInState();
    }

    public void notifyNearbyDeviceState(Device device, ContinuityState state, String reason) {
        mDistributedDeviceManager.notifyNearbyDeviceState(device, state, reason);
    }

    /**
     * Does nothing when no ability is registered under "DistributedAbility".
     */
    public void refreshDevices() {
        mContinuityAbilityRegistry.getAbilityByName("DistributedAbility")
                .ifPresent(ContinuityAbility::refreshDevices);
    }

    /**
     * The task listener goes through the proxy, and the state listener is posted to the handler on
     * its own. Both are keyed by package name, matching unregisterContinuityTaskListener.
     */
    public void registerContinuityTaskListener(String packageName, IContinuityTaskListener listener) {
        mContinuityTaskManagerProxy.postRegisterTaskListener(packageName, listener);
        HANDLER.post(() -> addStateListener(packageName, listener));
    }

    public void registerDeviceStateListener() {
        // Runs on the thread pool, not the handler, so it is not ordered with handler posts.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            mDeviceStateManager.registerDeviceStateListener();
        });
    }

    public void releaseDisconnectOperation(String key) {
        mDisconnectDevicesManager.release(key);
    }

    public void start(Context context) {
        HwLog.info(TAG, "starting ContinuityManager");
        // Enabling happens asynchronously. A later stop posts its disable after this one, so the
        // two run in call order.
        HANDLER.post(() -> enableAbilities(context));
    }

    public void startContinuity(Device device, String scene, Map<String, Object> extras) {
        if (device == null) {
            HwLog.error(TAG, "startContinuity, device is null");
            return;
        }

        // Starts a trace under the device id and posts a cleanup that clears timed-out traces
        // after HiTraceUtil.TIMEOUT.
        HiTraceUtil.beginTrace(device.getDeviceId(), "SuperTerminal");
        HANDLER.postDelayed(() -> HiTraceUtil.clearTimeOutTrace(), HiTraceUtil.TIMEOUT);
        // Type "082" goes straight to the distributed device manager. Other types start through
        // the task manager proxy and are also recorded as connecting devices.
        if ("082".equals(device.getDeviceType())) {
            mDistributedDeviceManager.startContinuityTask(device, scene);
        } else {
            mContinuityTaskManagerProxy.startContinuity(device, scene, extras);
            mDistributedDeviceManager.addConnectingDevice(device);
        }
    }

    public void stop(Context context) {
        HwLog.info(TAG, "stopping ContinuityManager");
        HANDLER.post(() -> disableAbilities(context));
    }

    /**
     * Follows startContinuity: the same null check, trace setup and "082" split, with stops for
     * other types posted through the proxy.
     */
    public void stopContinuity(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "input device is null");
            return;
        }
        HiTraceUtil.beginTrace(device.getDeviceId(), "SuperTerminal");
        HANDLER.postDelayed(() -> HiTraceUtil.clearTimeOutTrace(), HiTraceUtil.TIMEOUT);
        if ("082".equals(device.getDeviceType())) {
            mDistributedDeviceManager.stopContinuityTask(device);
        } else {
            mContinuityTaskManagerProxy.postStopContinuity(device);
        }
    }

    public void unregisterContinuityTaskListener(String packageName) {
        mContinuityTaskManagerProxy.postUnregisterTaskListener(packageName);
        HANDLER.post(() -> removeStateListener(packageName));
    }

    public void unregisterDeviceStateListener() {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            mDeviceStateManager.unregisterDeviceStateListener();
        });
    }

    /**
     * Runs on the calling thread, not the handler, and the list notifies its listeners before this
     * returns.
     */
    public void updateDevices(List<Device> devices, boolean isAvailable) {
        mDecisionDeviceList.merge(devices, isAvailable);
    }

    private static class InstanceHolder {
        private static final ContinuityManager INSTANCE = new ContinuityManager();
    }
}

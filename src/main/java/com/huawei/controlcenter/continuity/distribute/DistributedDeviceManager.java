/*
 * Tracks the state of each distributed device reported through the listener callbacks, keeps one
 * running task per device and starts or stops continuity over a bluetooth channel. onStateChanged
 * stores each online device's latest state in mDeviceStateMap and, unless the report is skipped,
 * turns it into a running task. startContinuityTask reads that map, so a device must be reported
 * online before it can be started. Start and stop work runs on the thread pool, and the
 * StateCallback installed on the ability feeds its later results back into the task list and the
 * reports. Listeners added through registerStateListener join the notifier that the task list was
 * built with.
 */
package com.huawei.controlcenter.continuity.distribute;

import android.content.Context;
import android.os.Handler;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityAbilityRegistry;
import com.huawei.controlcenter.continuity.DeviceScene;
import com.huawei.controlcenter.continuity.IContinuityTaskListener;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.common.ContinuityStatusNotifier;
import com.huawei.controlcenter.continuity.common.RunningContinuityTask;
import com.huawei.controlcenter.continuity.common.RunningTaskList;
import com.huawei.controlcenter.continuity.common.StreamVolumeManager;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * manage the device state
 */
public class DistributedDeviceManager implements DistributedDeviceStateListener {
    private static final String TAG = "DistributedDeviceManager";

    private final DistributedAbility mDistributedAbility;

    private final NearbyDeviceAbility mNearbyDeviceAbility;

    /**
     * Latest reported state per online device, keyed by Device equality. It is written by
     * onStateChanged and cleared when the "DistributedAbility" devices are disconnected.
     * startContinuityTask ignores devices missing here, and StateCallback finds devices among its
     * keys by bluetooth address.
     */
    private final Map<Device, ContinuityState> mDeviceStateMap = new ConcurrentHashMap<>();

    private final Handler mHandler;

    private final RunningTaskList mRunningTaskList;

    /**
     * The same notifier is passed to the running task list and is used by
     * register/unregisterStateListener, so listeners added here are the ones the task list
     * notifies.
     */
    private final ContinuityStatusNotifier mContinuityStatusNotifier =
        new ContinuityStatusNotifier(1);

    private ContinuityAbilityRegistry mContinuityAbilityRegistry;

    /**
     * device state manger
     *
     * @param handler Handler
     * @param deviceStateList device state list
     * @param continuityAbilityRegistry ability registry
     */
    public DistributedDeviceManager(Handler handler, DeviceStateList deviceStateList,
        ContinuityAbilityRegistry continuityAbilityRegistry) {
        mHandler = handler;
        mRunningTaskList = new RunningTaskList(mContinuityStatusNotifier, handler);
        mNearbyDeviceAbility = new NearbyDeviceAbility(handler);
        mDistributedAbility = new DistributedAbility(deviceStateList);
        // Before registering itself, the ability gets the state callback, the registry and the
        // nearby ability. It is registered under "DistributedAbility", the same name that
        // disconnectDevices checks for.
        mDistributedAbility.setStateCallback(new StateCallback());
        mDistributedAbility.addAbilityRegistry(continuityAbilityRegistry);
        mDistributedAbility.addNearbyDeviceAbility(mNearbyDeviceAbility);
        mContinuityAbilityRegistry = continuityAbilityRegistry;
        mContinuityAbilityRegistry.addContinuityAbility(mDistributedAbility, "DistributedAbility",
            Arrays.asList(new DeviceScene("00A", "CATEGORY_EMPTY"), new DeviceScene("00A", "CATEGORY_EMPTY")));
    }

    /**
     * Runs the stop off the caller's thread, so stopContinuityTask returns right after recording
     * INTERRUPTING.
     */
    private void doStopContinuityTask(Device device) {
        ThreadPoolManager.getInstance().executeRunnable(() -> interruptDeviceTask(device));
    }

    /**
     * Drops the nearby connection by mac first, then asks the ability to stop. Only a false result
     * records and reports INTERRUPT_FAILED. A true result leaves the INTERRUPTING task in place
     * until a later state report replaces it.
     */
    private void interruptDeviceTask(Device device) {
        mNearbyDeviceAbility.disconnectNearbyDevice(device.getBrMac());
        if (!mDistributedAbility.stopContinuity(device)) {
            ContinuityState state = ContinuityState.INTERRUPT_FAILED;
            updateContinuityTask(device, state);
            reportResult(device, state);
            HwLog.info(TAG, "stopContinuityTask state failed");
        }
    }

    /**
     * The state argument is the map value captured when startContinuityTask was called. The task
     * is marked CONNECTING first. For NOT_WORK the reason is a channel switch. For any state not
     * in INACTIVE_STATES the old state is written back and nothing starts, so such a device shows
     * CONNECTING only briefly. Any other inactive state uses the connect reason.
     */
    private void startContinuityInThread(Device device, ContinuityState state) {
        HwLog.info(TAG, "startContinuityTask in thread pool");
        updateContinuityTask(device, ContinuityState.CONNECTING);
        String reason;
        if (state == ContinuityState.NOT_WORK) {
            reason = "SWITCH_BLUETOOTH_DEVICE_CHANNEL";
        } else if (!RunningTaskList.INACTIVE_STATES.contains(state)) {
            HwLog.info(TAG, "ignore repeat start");
            updateContinuityTask(device, state);
            return;
        } else {
            reason = "CONNECT_BLUETOOTH_DEVICE";
        }
        // Before this device starts, the nearby connections of other CONTINUING devices are
        // dropped.
        stopOtherDevice(device);
        doStartContinuityTask(device, reason);
    }

    /**
     * The ability is started before the nearby device connection is requested by bluetooth mac.
     */
    private void doStartContinuityTask(Device device, String reason) {
        if (device == null) {
            HwLog.warn(TAG, "doStartContinuityTask device is null");
            return;
        }
        mDistributedAbility.startContinuity(device, reason);
        mNearbyDeviceAbility.connectNearbyDevice(device.getBrMac());
        HwLog.info(TAG, "doStartContinuityTask", device.getMaskedId(), reason);
    }

    private void disconnectTaskDevice(RunningContinuityTask task) {
        mNearbyDeviceAbility.disconnectNearbyDevice(task.getDevice().getBrMac());
    }

    /**
     * True only when the device already has a running task with the same device name and exactly
     * this state. It is used to drop repeated reports.
     */
    private boolean isExistSameTask(Device device, ContinuityState state) {
        if (device == null) {
            return false;
        }
        Optional<RunningContinuityTask> task = mRunningTaskList.findRunningTaskByDevice(device);
        return task.filter(item -> Objects.equals(item.getDevice().getDeviceName(), device.getDeviceName())
            && item.getState() == state).isPresent();

    }

    /**
     * While the device's task is CONNECTING, an INTERRUPTED or NOT_WORK report only refreshes the
     * device entry and keeps the task CONNECTING. A report that repeats the current task state is
     * also skipped. oldState is used only for logging.
     */
    private boolean isNeedSkipOnStateChanged(Device device, ContinuityState state, ContinuityState oldState) {
        Optional<RunningContinuityTask> task = mRunningTaskList.findRunningTaskByDevice(device);
        if (task.isPresent() && task.get().getState() == ContinuityState.CONNECTING) {
            HwLog.info(TAG, "connecting device", oldState, "->", state);
            if (state == ContinuityState.INTERRUPTED || state == ContinuityState.NOT_WORK) {
                mRunningTaskList.updateDevice(device);
                return true;
            }
        }
        if (isExistSameTask(device, state)) {
            HwLog.debug(TAG, "add same distributedDeviceState return");
            return true;
        }
        return false;
    }

    /**
     * CONTINUING records the start time, reports a start and clears the connecting mark. NOT_WORK
     * reports a stop and clears the id and the interrupting mark. Both failure states report a
     * failure and clear both marks. Any other state reports nothing.
     */
    private void reportResult(Device device, ContinuityState state) {
        if (state == ContinuityState.CONTINUING) {
            ReporterUtil.addDeviceId(device.getDeviceId(), System.currentTimeMillis());
            ReporterUtil.reportContinuityStart(device, 7, false, "");
            ReporterUtil.removeConnectingDevice(device.getDeviceId());
        }

        if (state == ContinuityState.NOT_WORK) {
            ReporterUtil.reportContinuityStop(device, 7, false, "");
            ReporterUtil.removeDeviceId(device.getDeviceId());
            ReporterUtil.removeInterruptingDevice(device.getDeviceId());
        }

        if (state == ContinuityState.CONNECT_FAILED || state == ContinuityState.INTERRUPT_FAILED) {
            ReporterUtil.reportContinueFailed(device, state, 7, false, "");
            ReporterUtil.removeConnectingDevice(device.getDeviceId());
            ReporterUtil.removeInterruptingDevice(device.getDeviceId());
        }
    }

    /**
     * Takes tasks of other devices that are CONTINUING from the copied task list and disconnects
     * only their nearby connections. The ability is not asked to stop them.
     */
    private void stopOtherDevice(Device device) {
        List<RunningContinuityTask> connectedTask = mRunningTaskList.copyRunningTasks().stream()
            .filter(continuityTask -> !Objects.equals(device, continuityTask.getDevice())
                && continuityTask.getState() == ContinuityState.CONTINUING)
            .collect(Collectors.toList());
        HwLog.debug(TAG, "stopOtherDevice connected task", connectedTask.size());
        if (connectedTask.isEmpty()) {
            return;
        }
        connectedTask.forEach(task -> disconnectTaskDevice(task));
    }

    /**
     * Replaces the device's task with a new one owned by mDistributedAbility and typed
     * "BluetoothHeadset", whichever path reported the state.
     */
    private void updateContinuityTask(Device device, ContinuityState state) {
        if (device == null) {
            HwLog.warn(TAG, "updateContinueTask device is null");
            return;
        }
        RunningContinuityTask task = new RunningContinuityTask(device, mDistributedAbility, state);
        task.setServiceType("BluetoothHeadset");
        mRunningTaskList.update(device, task);
    }

    /**
     * add connecting device
     *
     * @param device target device
     */
    public void addConnectingDevice(Device device) {
        mNearbyDeviceAbility.addConnectingDevice(device);
    }

    /**
     * add interrupting device
     *
     * @param device target device
     * @param distributedAbilityName current device ability
     */
    public void addInterruptingDevice(Device device, String distributedAbilityName) {
        mNearbyDeviceAbility.updateInterruptingDevice(device, distributedAbilityName);
    }

    /**
     * disable ability
     *
     * @param context Context
     */
    public void disableAbility(Context context) {
        mNearbyDeviceAbility.deinitialize();
    }

    /**
     * Tasks of the named ability are always removed. Only for "DistributedAbility" are listeners
     * notified and the stored states and connected pairs forgotten. After that,
     * startContinuityTask ignores those devices until they are reported online again.
     */
    @Override
    public void disconnectDevices(String distributedAbilityName) {
        mRunningTaskList.removeByAbility(distributedAbilityName);
        if ("DistributedAbility".equals(distributedAbilityName)) {
            mRunningTaskList.notifyDeviceList();
            mRunningTaskList.notifyRunningTasks();
            mDeviceStateMap.clear();
            mNearbyDeviceAbility.clearConnectedDevicePair();
        }
    }

    /**
     * disconnect nearby device
     *
     * @param deviceMac bluetooth mac
     */
    public void disconnectNearbyDevice(String deviceMac) {
        mNearbyDeviceAbility.disconnectNearbyDevice(deviceMac);
    }

    /**
     * enable ability
     *
     * @param context Context
     */
    public void enableAbility(Context context) {
        mNearbyDeviceAbility.initialize(context);
    }

    /**
     * get report continuity task
     *
     * @return continuity task list
     */
    public List<ContinuityTask> getReportContinuityTasks() {
        return mRunningTaskList.getRunningContinuityTasks();
    }

    /**
     * notify the state of nearby device
     *
     * @param device target device
     * @param state current device state
     * @param distributedAbilityName current device ability
     */
    public void notifyNearbyDeviceState(Device device, ContinuityState state, String distributedAbilityName) {
        // The device is recorded as continuing first. The first CONTINUING task of type "082" (the
        // type DistributedDeviceState gives when none is set) supplies the target mac. With no
        // such task the target is null.
        mNearbyDeviceAbility.updateContinuingDevice(device, state, distributedAbilityName);
        List<Device> continuingDevice = mRunningTaskList.copyRunningTasks().stream()
            .filter(task -> "082".equals(task.getDevice().getDeviceType()) && task.getState() == ContinuityState.CONTINUING)
            .map(RunningContinuityTask::getDevice)
            .collect(Collectors.toList());
        HwLog.debug(TAG, "notifyNearbyDeviceState", continuingDevice.size(), state, distributedAbilityName);
        if (continuingDevice.isEmpty()) {
            HwLog.warn(TAG, "get continuing device is null");
            mNearbyDeviceAbility.updateConnectingDevice(device, null, state, distributedAbilityName);
            return;
        }

        // 默认与列表中的第一台设备连接
        Device target = continuingDevice.get(0);
        HwLog.debug(TAG, "notifyNearbyDeviceState" + target.getMaskBrMac());
        mNearbyDeviceAbility.updateConnectingDevice(device, target.getBrMac(), state, distributedAbilityName);
    }

    /**
     * Mute cancellation runs for both online and offline reports. When online, the new state is
     * stored before the skip check, so the map keeps the latest state even when the task is left
     * unchanged. A first report compares against ERROR. When offline, the device is removed from
     * the map, the task list and the nearby ability's records.
     */
    @Override
    public void onStateChanged(DistributedDeviceState distributedDeviceState, boolean isOnline) {
        if (distributedDeviceState == null) {
            HwLog.warn(TAG, "onStateChanged distributedDeviceState is null");
            return;
        }
        HwLog.info(TAG, "onStateChanged:" + distributedDeviceState.toString() + " isAdd:" + isOnline);
        Device device = distributedDeviceState.transToDevice();
        ContinuityState state = distributedDeviceState.getState();
        StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(device, state);
        if (isOnline) {
            mNearbyDeviceAbility.addConnectedDevicePair(device.getBrMac(),
                distributedDeviceState.getConnectedDeviceList());
            mNearbyDeviceAbility.addSupportDualConnectHeadset(device.getBrMac(),
                distributedDeviceState.isSupportDualConnect());
            ContinuityState oldState = mDeviceStateMap.getOrDefault(device, ContinuityState.ERROR);
            mDeviceStateMap.put(device, state);
            if (isNeedSkipOnStateChanged(device, state, oldState)) {
                return;
            }
            updateContinuityTask(device, state);
            reportResult(device, state);
        } else {
            mDeviceStateMap.remove(device);
            mRunningTaskList.remove(device);
            mNearbyDeviceAbility.removeSupportDualConnectHeadset(device.getBrMac());
            mNearbyDeviceAbility.removeConnectedDevicePair(device.getBrMac());
        }
    }

    /**
     * register listener
     *
     * @param callbackId id
     * @param listener event callback
     */
    public void registerStateListener(String callbackId, IContinuityTaskListener listener) {
        // The new listener is sent the current device list and tasks right away, so it starts from
        // the present state.
        mContinuityStatusNotifier.addStatusListener(callbackId, listener);
        mRunningTaskList.notifyDeviceList(listener);
        mRunningTaskList.notifyRunningTasks(listener);
    }

    /**
     * start continuity task
     *
     * @param device current device
     * @param reason reason info
     */
    public void startContinuityTask(Device device, String reason) {
        // Devices never reported online, or since removed, are ignored. The state is read now and
        // handed to the runnable, so a change before it runs is not seen.
        ContinuityState state = mDeviceStateMap.get(device);
        if (state == null) {
            HwLog.warn(TAG, "startContinuityTask device not exist");
            return;
        }
        ThreadPoolManager.getInstance().executeRunnable(() -> startContinuityInThread(device, state));

        HwLog.info(TAG, "startContinuityTask end", device);
    }

    /**
     * interrupt a task
     *
     * @param device target device
     */
    public void stopContinuityTask(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "stopContinuityTask device is null");
            return;
        }

        // INTERRUPTING is recorded on the caller's thread, before the asynchronous stop begins.
        updateContinuityTask(device, ContinuityState.INTERRUPTING);
        doStopContinuityTask(device);
    }

    /**
     * unregister listener
     *
     * @param callbackId id
     */
    public void unregisterStateListener(String callbackId) {
        mContinuityStatusNotifier.removeStatusListener(callbackId);
    }

    /**
     * Replaces every task of the named ability with one task per reported state. A null registry
     * or list does nothing. An unknown ability logs an error and keeps its tasks. An empty list
     * removes the ability's tasks and adds none. Because the map is keyed by Device, two states
     * that give equal Devices keep the last one. mDeviceStateMap is not touched here.
     */
    @Override
    public void updateDeviceStates(List<DistributedDeviceState> distributedDeviceStateList,
        String distributedAbilityName) {
        if (mContinuityAbilityRegistry == null || distributedDeviceStateList == null) {
            return;
        }
        Optional<ContinuityAbility> ability =
            mContinuityAbilityRegistry.getAbilityByName(distributedAbilityName);
        if (!ability.isPresent()) {
            HwLog.error(TAG, "updateDeviceStates can not find ability", distributedAbilityName);
            return;
        }

        HwLog.info(TAG, "updateDeviceStates:", distributedAbilityName, distributedDeviceStateList.size());
        mRunningTaskList.removeByAbility(distributedAbilityName);
        Map<Device, RunningContinuityTask> tasks = new HashMap<>();
        distributedDeviceStateList.forEach(state -> {
            Device deviceInfo = state.transToDevice();
            tasks.put(deviceInfo, new RunningContinuityTask(deviceInfo, ability.get(), state.getState()));
        });
        mRunningTaskList.addRunningTaskList(tasks);
    }

    /**
     * state callback
     */
    private class StateCallback implements DistributeStateCallback {
        /**
         * Looks up the device by bluetooth address among the devices known in mDeviceStateMap and
         * drops unknown addresses. Unlike onStateChanged, it has no CONNECTING skip and does not
         * update the map, so startContinuityTask still sees the state from the last
         * onStateChanged.
         */
        @Override
        public void notifyStateChanged(String bluetoothAddress, ContinuityState state) {
            Optional<Device> device = mDeviceStateMap.keySet().stream()
                .filter(item -> Objects.equals(bluetoothAddress, item.getBrMac()))
                .findAny();
            if (!device.isPresent()) {
                HwLog.warn(TAG, "DistributeStateCallback device not exist");
                return;
            }
            Device target = device.get();
            if (isExistSameTask(target, state)) {
                HwLog.debug(TAG, "callback add same distributedDeviceState return");
                return;
            }

            HwLog.debug(TAG, "DistributeStateCallback", target.getMaskedId(), state);
            updateContinuityTask(target, state);
            StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(target, state);
            reportResult(target, state);
        }
    }
}

/*
 * Keeps the continuity task state of each device and drives it from two sides: caller start and
 * stop requests, and status events reported by abilities. A start picks the first available
 * ability from the registry, then either parks the request for a sound box that is not ready,
 * hands it to the conflict resolver, or starts the ability directly. Ability events enter through
 * AbilityEventDispatcher and are posted onto the shared handler. An event whose device is not yet
 * in the decision device list is cached in DecisionEventCache, keyed by ability name, and replayed
 * when that list reports an update. Every task change ends in runningTaskList, and most changes
 * also pass through reportTaskState for counters, start/stop reports and volume handling.
 */
package com.huawei.controlcenter.continuity;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.controlcenter.audio.AudioDevicesManager;
import com.huawei.controlcenter.audio.model.AudioDevice;
import com.huawei.controlcenter.continuity.ability.AbilityEvent;
import com.huawei.controlcenter.continuity.ability.AbilityEventListener;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.ability.PendingInfo;
import com.huawei.controlcenter.continuity.common.ContinuityStatusNotifier;
import com.huawei.controlcenter.continuity.common.ResolverTaskCallback;
import com.huawei.controlcenter.continuity.common.RunningContinuityTask;
import com.huawei.controlcenter.continuity.common.RunningTaskList;
import com.huawei.controlcenter.continuity.common.StreamVolumeManager;
import com.huawei.controlcenter.continuity.common.TaskConflictResolver;
import com.huawei.controlcenter.continuity.distribute.DistributedAbility;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.continuity.state.DisconnectDevicesManager;
import com.huawei.controlcenter.model.AbilityType;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Manage continuity tasks
 */
class ContinuityTaskManager {
    /**
     * The state with active task
     */
    private final static EnumSet<ContinuityState> activeStates = EnumSet.of(
        ContinuityState.CONNECTING, ContinuityState.INTERRUPTING,
        ContinuityState.CONTINUING, ContinuityState.INTERRUPT_FAILED);
    /**
     * Ability event dispatcher
     */
    AbilityEventListener abilityEventListener = new AbilityEventDispatcher();

    /**
     * Source of abilities, looked up by name or by device and scene.
     */
    private final ContinuityAbilityRegistry abilityRegistry;
    private final DecisionDeviceList decisionDeviceList;
    private final DisconnectDevicesManager disconnectDevicesManager;
    /**
     * Created with 0 and shared with runningTaskList and the resolver callback, so listeners hear
     * about tasks from both paths.
     */
    private final ContinuityStatusNotifier statusNotifier;
    /**
     * A map stores decision events
     */
    private final DecisionEventCache decisionEventCache;
    /**
     * Receives resolverCallback, so a start it held back is later run through startAbility, and
     * the task changes it makes go straight into runningTaskList.
     */
    private final TaskConflictResolver conflictResolver;
    private final RunningTaskList runningTaskList;
    private final DeviceStateList deviceStateList;
    /**
     * Identifiers that SoundBoxDiscoveryAbility reported as NOT_READY; a start for a device of
     * type "00A" whose id is listed here is parked in pendingInfo instead of run.
     */
    private final Set<String> soundBoxDeviceIds;
    /**
     * Holds a single parked start; parking another device overwrites it, and doPendingDmsdpDevice
     * clears it after every check.
     */
    private final PendingInfo pendingInfo;
    /**
     * Ability events, decision list updates and delayed state resets are all posted here, so they
     * run in posting order on one queue.
     */
    private final Handler handler;
    /**
     * May stay null until setCallback is called; while it is null, stop actions are not forwarded
     * and no interrupting device is recorded.
     */
    private IContinuityCallback callback;

    /**
     * The anonymous callback reads runningTaskList, which is assigned only after the resolver is
     * built, so the resolver must not call back during construction.
     */
    ContinuityTaskManager(Handler handler, ContinuityAbilityRegistry abilityRegistry,
        DecisionDeviceList decisionDeviceList, DisconnectDevicesManager disconnectDevicesManager,
        DeviceStateList deviceStateList) {
        this.statusNotifier = new ContinuityStatusNotifier(0);
        this.soundBoxDeviceIds = new HashSet<>();
        this.pendingInfo = new PendingInfo();
        this.handler = handler;
        this.abilityRegistry = abilityRegistry;
        this.decisionDeviceList = decisionDeviceList;
        this.disconnectDevicesManager = disconnectDevicesManager;
        // The cache registers itself as a listener of decisionDeviceList in its own constructor,
        // so that list must already be usable here.
        this.decisionEventCache = new DecisionEventCache(decisionDeviceList);
        // Routes resolver output: notifications go to statusNotifier, held starts go to
        // startAbility, and task updates go into runningTaskList without passing through
        // reportTaskState.
        ResolverTaskCallback resolverCallback = new ResolverTaskCallback() {
            @Override
            public void notifyRunningTasks(String method, List<RunningContinuityTask> tasks) {
                statusNotifier.notify(tasks, method);
            }

            @Override
            public void startPendingTask(ContinuityAbility ability, Device device, String scene) {
                startAbility(ability, device, scene);
            }

            @Override
            public void updateRunningTask(Device device, RunningContinuityTask task) {
                if (task == null) {
                    return;
                }
                // Writes the task directly, so it skips the Dmsdp guard and the reporter calls
                // made by updateAndReportRunningTask.
                runningTaskList.update(device, task);
                // A task the resolver moves to INTERRUPTING is also forwarded as a "stop" action
                // with code 0, as stopTask does for caller stops.
                if (task.getState() == ContinuityState.INTERRUPTING && callback != null) {
                    callback.notifyAction(device, "stop", 0,
                            task.getServiceType());
                }
            }
        };
        this.conflictResolver = new TaskConflictResolver(resolverCallback, disconnectDevicesManager);
        this.runningTaskList = new RunningTaskList(statusNotifier, handler);
        this.deviceStateList = deviceStateList;
    }

    /**
     * Used to drop repeated ability reports; false when either argument is null or the device has
     * no running task.
     */
    private boolean hasMatchingTask(Device device, AbilityEvent event) {
        if (device == null || event == null) {
            return false;
        }
        return runningTaskList.findRunningTaskByDevice(device)
                .filter(task -> isTaskMatching(event, task))
                .isPresent();
    }

    /**
     * With different service types, only a "DistributedVirtualModem" event can match: any
     * CONTINUING task matches, and a CONNECTING task matches unless the event moves to CONTINUING.
     * For example, a CONNECTING task plus a modem event in CONTINUING is treated as new and is
     * applied. With equal service types, the state, app transfer flag, package name and error code
     * must all agree.
     */
    private boolean isSameTask(AbilityEvent event, RunningContinuityTask task) {
        if (!Objects.equals(task.getServiceType(), event.getServiceType())) {
            if (!"DistributedVirtualModem".equals(event.getServiceType())) {
                return false;
            }
            if (task.getState() == ContinuityState.CONTINUING) {
                return true;
            }
            return task.getState() == ContinuityState.CONNECTING && event.getNewState() != ContinuityState.CONTINUING;
        }
        if (task.getState() != event.getNewState()) {
            return false;
        }
        if (task.isAppTransfer() != event.isAppTransfer()) {
            return false;
        }
        if (!Objects.equals(task.getAppPackageName(), event.getAppPackageName())) {
            return false;
        }
        return task.getErrorCode() == event.getErrorCode();
    }

    /**
     * True only for the two single camera categories, and only when disconnectDevicesManager
     * reports a "DistributedCamera" device for the values 1 and 2.
     */
    private boolean isSingleCameraCategory(String category) {
        if (!"CATEGORY_SINGLE_CAMERA".equals(category)
                && !"CATEGORY_SINGLE_ALL".equals(category)) {
            return false;
        }
        return disconnectDevicesManager.isExistDevice(Arrays.asList(1, 2), "DistributedCamera");
    }

    /**
     * Rejects PadCollaboration in pad mode for devices without pad collaboration support, then
     * rejects device types the registry does not map to the ability. Each rejection logs a
     * warning.
     */
    private boolean isAbilitySupported(Device device, ContinuityAbility ability) {
        String name = ability.getName();
        if (CommonUtil.isPadMode() && !device.isSupportPadCollaboration()
                && "PadCollaboration".equals(name)) {
            HwLog.warn("TaskManager", "the device not support Collaboration in pad");
            return false;
        }
        if (!abilityRegistry.isDeviceTypeSupportedByAbility(device.getDeviceType(), ability)) {
            HwLog.warn("TaskManager", name, " does not support device type:",
                device.getDeviceType());
            return false;
        }
        return true;
    }

    /**
     * A task still CONNECTING is left alone. Any other task is removed from the list and then
     * reported as INTERRUPTED, so the device ends with no stored task rather than an INTERRUPTED
     * one.
     */
    private void interruptTask(RunningContinuityTask task) {
        if (task.getState() == ContinuityState.CONNECTING) {
            return;
        }
        runningTaskList.remove(task.getDevice());
        reportTaskState(task.getDevice(), task.getAbility(), ContinuityState.INTERRUPTED,
            task.isAppTransfer(), task.getAppPackageName());
    }

    private boolean isTaskMatching(AbilityEvent event, RunningContinuityTask task) {
        return isSameTask(event, task);
    }

    /**
     * Picks the devices running this ability whose id, Bluetooth MAC or hash id (chosen by the
     * identifier type) equals the event identifier. An unknown identifier type matches no device,
     * and the matches are set to INTERRUPTED.
     */
    private void removeDevicesMatchingEvent(AbilityEvent event, ContinuityAbility ability) {
        List<Device> toRemoveDevices = runningTaskList.findRunningDevicesByAbility(ability)
                .stream()
                .filter(device -> {
                    DeviceIdentifier deviceIdentifier = event.getDeviceIdentifier();
                    switch (deviceIdentifier.getType()) {
                        case DEVICE_ID:
                            return Objects.equals(device.getDeviceId(), deviceIdentifier.getIdentifier());
                        case MAC:
                            return Objects.equals(device.getBrMac(), deviceIdentifier.getIdentifier());
                        case HASH_ID:
                            return Objects.equals(device.getHashId(), deviceIdentifier.getIdentifier());
                        default:
                            return false;
                    }
                })
                .collect(Collectors.toList());
        interruptDevices(ability, toRemoveDevices);
    }

    /**
     * Records a CONNECTING task and reports it, subject to the Dmsdp guard in
     * updateAndReportRunningTask.
     */
    private void startConnecting(Device device, ContinuityAbility bleAbility) {
        updateAndReportRunningTask(device,
            new RunningContinuityTask(device, bleAbility, ContinuityState.CONNECTING));
    }

    /**
     * Posted by stopTask 500 ms after INTERRUPTING, to return a start that was cancelled inside
     * the resolver to DEFAULT.
     */
    private void resetDeviceState(Device device, ContinuityAbility bleAbility) {
        updateTaskState(device, bleAbility, ContinuityState.DEFAULT);
    }

    /**
     * Applies a live event in order: support check, duplicate drop, moving other devices off the
     * ability, then storing the new task. A rejected or duplicate event changes nothing.
     */
    private void updateTaskFromEvent(Device device, AbilityEvent event,
        ContinuityAbility ability) {
        if (!isAbilitySupported(device, ability)) {
            return;
        }
        // Exist same ability report
        if (hasMatchingTask(device, event)) {
            HwLog.warn("TaskManager", "exist same state", device.getMaskedId(), event.getNewState());
            return;
        }
        //remove device from previous ability
        if (event.getNewState() != ContinuityState.DEFAULT
                && event.getNewState() != ContinuityState.INTERRUPTED
                && event.getNewState() != ContinuityState.NOT_WORK) {
            removeDeviceFromAbility(ability, device);
        }
        // Service type and error code are copied so that a later identical event is caught by
        // isSameTask.
        RunningContinuityTask runningTask = new RunningContinuityTask(
                device, ability, event.getNewState(),
                event.isAppTransfer(), event.getAppPackageName());
        runningTask.setServiceType(event.getServiceType());
        runningTask.setErrorCode(event.getErrorCode());
        updateAndReportRunningTask(device, runningTask);
    }

    /**
     * Every other device running this ability is set to INTERRUPTED, and the given device is
     * excluded, so an ability keeps at most this device active after the call.
     */
    private void removeDeviceFromAbility(ContinuityAbility ability, Device device) {
        List<Device> runningDevices = runningTaskList.findRunningDevicesByAbility(ability);
        runningDevices.remove(device);
        interruptDevices(ability, runningDevices);
    }

    /**
     * Null events and unregistered ability names are ignored; the latter log a warning through
     * findAbility.
     */
    private void removeOutdatedTasks(AbilityEvent abilityEvent) {
        if (abilityEvent == null) {
            HwLog.info("TaskManager", "removeOutdatedTasks abilityEvent is null.");
            return;
        }
        findAbility(abilityEvent.getAbilityName()).ifPresent(ability ->
            removeDevicesMatchingEvent(abilityEvent, ability));
    }

    /**
     * An empty list logs nothing. Each listed device gets an INTERRUPTED task through
     * updateTaskState, which clears the app transfer flag and package name.
     */
    private void interruptDevices(ContinuityAbility ability, List<Device> toRemoveDevices) {
        if (toRemoveDevices.size() > 0) {
            HwLog.info("TaskManager", "remove outdated devices:" + toRemoveDevices
                + " of " + ability.getName());
            for (Device device : toRemoveDevices) {
                updateTaskState(device, ability, ContinuityState.INTERRUPTED);
            }
        }
    }

    /**
     * Only a task that is still CONNECTING produces a cancel report; a task without an ability
     * reports 6 as its ability type.
     */
    private void reportCancelIfConnecting(Device device, RunningContinuityTask task) {
        if (device == null || task == null || task.getState() != ContinuityState.CONNECTING) {
            return;
        }
        ReporterUtil.reportContinueCancel(device,
                (task.getAbility() == null ? 6 : AbilityType.getAbilityType(task.getAbility().getName())),
                task.isAppTransfer(), task.getAppPackageName());
        HwLog.debug("TaskManager", "reportContinuityCancel", device.getMaskedId());
    }

    /**
     * Feeds the reporter with success and failure counts, start and stop reports kept in pairs,
     * and the connecting and interrupting sets, then lets the volume manager undo a mute for the
     * new state.
     */
    private void reportTaskState(Device device, ContinuityAbility ability, ContinuityState state,
        boolean isAppTransfer, String appPackageName) {
        // Both reaching CONTINUING and ending with INTERRUPTED count as a success for the device.
        if (state == ContinuityState.CONTINUING || state == ContinuityState.INTERRUPTED) {
            ReporterUtil.incrementSuccessfulDeviceCount(device);
        }
        int abilityType = AbilityType.getAbilityType(ability.getName());
        if (state == ContinuityState.CONNECT_FAILED || state == ContinuityState.INTERRUPT_FAILED) {
            ReporterUtil.reportContinueFailedDfx(device, state);
            ReporterUtil.reportContinueFailed(device, state, abilityType, isAppTransfer, appPackageName);
            ReporterUtil.incrementFailedDeviceCount(device);
        }
        // A start is recorded once per device id, with the current time, and only for ids without
        // ":"; such ids therefore never get a matching stop report either.
        if (state == ContinuityState.CONTINUING && !device
                .getDeviceId()
                .contains(":")
                && !ReporterUtil.isContainDeviceId(device.getDeviceId())) {
            ReporterUtil.addDeviceId(device.getDeviceId(), System.currentTimeMillis());
            ReporterUtil.reportContinuityStart(device, abilityType, isAppTransfer, appPackageName);
        }
        // A stop is reported only for ids that have a recorded start, and that record is then
        // removed, so a second ending state reports nothing more.
        if ((state == ContinuityState.INTERRUPTED
                || state == ContinuityState.CONNECT_FAILED
                || state == ContinuityState.NOT_WORK
                || state == ContinuityState.DEFAULT)
                && ReporterUtil.isContainDeviceId(device.getDeviceId())) {
            ReporterUtil.reportContinuityStop(device, abilityType, isAppTransfer, appPackageName);
            ReporterUtil.removeDeviceId(device.getDeviceId());
        }

        // A device leaves the connecting set on any state other than CONNECTING; the next check
        // does the same for the interrupting set.
        if (state != ContinuityState.CONNECTING) {
            ReporterUtil.removeConnectingDevice(device.getDeviceId());
        }
        if (state != ContinuityState.INTERRUPTING) {
            ReporterUtil.removeInterruptingDevice(device.getDeviceId());
        }

        StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(device, state);
    }

    /**
     * NOT_READY adds the identifier. Any other state removes it and, if it matches the parked
     * device id, replays the parked start. A null identifier is ignored.
     */
    private void setSoundBoxState(DeviceIdentifier deviceIdentifier, ContinuityState state) {
        if (deviceIdentifier == null) {
            HwLog.warn("TaskManager", "setSoundBoxState deviceIdentifier is null");
            return;
        }
        if (state == ContinuityState.NOT_READY) {
            soundBoxDeviceIds.add(deviceIdentifier.getIdentifier());
        } else {
            soundBoxDeviceIds.remove(deviceIdentifier.getIdentifier());
            if (pendingInfo.getDevice() != null
                && Objects.equals(pendingInfo.getDevice().getDeviceId(),
                deviceIdentifier.getIdentifier())) {
                doPendingDmsdpDevice();
            }
        }
        HwLog.info("TaskManager", "setSoundBoxState", deviceIdentifier, state,
            "size:", soundBoxDeviceIds.size());
    }

    /**
     * Returns true when the audio path took over the start, and false to let startTask run. It
     * needs a registered "DistributedAbility" that is a DistributedAbility. A Wi-Fi result records
     * CONNECTING under "Dmsdp" (and still returns true if Dmsdp is absent). A Bluetooth result
     * records CONNECTING under DistributedAbility with service type "BluetoothSoundBox".
     */
    private boolean startAudioDevice(Device device) {
        if (!DeviceUtil.isAudioDevice(device)) {
            return false;
        }
        Optional<ContinuityAbility> distributedOpt = abilityRegistry.getAbilityByName("DistributedAbility");
        if (!distributedOpt.isPresent() || !(distributedOpt.get() instanceof DistributedAbility)) {
            HwLog.error("TaskManager", "startAudioDevice get DistributedAbility error",
                    device.getMaskedId());
            return false;
        }

        DistributedAbility distributedAbility = (DistributedAbility) distributedOpt.get();
        DistributedAbility.AudioDeviceResult result = distributedAbility.startAudioDevice(device);
        HwLog.info("TaskManager", "startAudioDevice", device.getMaskedId(), result);
        switch (result) {
            case START_WIFI_DEVICE:
                abilityRegistry.getAbilityByName("Dmsdp")
                    .ifPresent(ability -> startConnecting(device, ability));
                break;
            case START_BLUETOOTH_DEVICE:
                RunningContinuityTask runningTask = new RunningContinuityTask(device,
                    distributedOpt.get(), ContinuityState.CONNECTING);
                runningTask.setServiceType("BluetoothSoundBox");
                updateAndReportRunningTask(device, runningTask);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The parameter map must be mutable, because the Dmsdp branch writes into it;
     * doPendingDmsdpDevice passes a fresh HashMap.
     */
    private void startTask(Device device, String scene, Map<String, Object> parameter) {
        // A later park overwrites an earlier parked device, and only one start is replayed.
        if ("00A".equals(device.getDeviceType())
                && soundBoxDeviceIds.contains(device.getDeviceId())) {
            HwLog.info("TaskManager", "pending dmsdp device");
            pendingInfo.setPendingDevice(device, scene);
            return;
        }
        // With no ability, listeners hear CONNECT_FAILED, but nothing is stored in
        // runningTaskList.
        List<ContinuityAbility> abilities = abilityRegistry.findAvailableAbilities(device, scene);
        if (abilities.isEmpty()) {
            HwLog.warn("TaskManager", "no matched ability");
            notifyFailedState(device, ContinuityState.CONNECT_FAILED);
            return;
        }
        if (abilities.size() > 1) {
            HwLog.warn("TaskManager", "multiple abilities found");
        }
        // When several abilities match, only the first is used; the others are just logged.
        ContinuityAbility ability = abilities.get(0);
        // A repeated start changes nothing and only republishes the current tasks.
        if (runningTaskList.isDeviceRunningSameTask(device, ability)) {
            HwLog.info("TaskManager", "ignore repeat start");
            runningTaskList.notifyRunningTasks();
            return;
        }
        // Drops any cached event for this ability, so a stale report is not replayed over the new
        // start.
        decisionEventCache.removeEvent(ability.getName());

        if ("Dmsdp".equals(ability.getName())) {
            AudioDevice audioDevice = AudioDevicesManager.getInstance().getCurrentDevice();
            if (audioDevice != null) {
                parameter.put("audioDeviceType", audioDevice.getType());
            }
        }
        ability.setContinuityParams(device, parameter);

        // Muting happens before the start; reportTaskState later asks the volume manager to cancel
        // it as the state moves on.
        StreamVolumeManager.getInstance().muteVolumeIfNeed(device, ability.getName());

        // Single camera scenes start directly when a distributed camera device exists
        if (isSingleCameraCategory(scene)) {
            startAbility(ability, device, scene);
            return;
        }

        // If the manager reports a conflict, the resolver gets a copy of the running tasks and
        // decides when startAbility runs, through resolverCallback.
        if (disconnectDevicesManager.isNeedResolveConflict(device, ability.getName())) {
            HwLog.info("TaskManager", "running tasks exist, start conflict resolver");
            conflictResolver.resolve(runningTaskList.copyRunningTasks(), ability, device, scene);
            return;
        }
        startAbility(ability, device, scene);
    }

    /**
     * An unregistered ability name drops the event after a warning.
     */
    private void handleAbilityEvent(Device device, String abilityName, AbilityEvent abilityEvent) {
        findAbility(abilityName).ifPresent(
                ability -> updateTaskFromEvent(device, abilityEvent, ability));
    }

    /**
     * Builds a bare task with app transfer false, an empty package name and no service type.
     */
    private void updateTaskState(Device device, ContinuityAbility ability,
        ContinuityState newState) {
        updateAndReportRunningTask(device, new RunningContinuityTask(device, ability, newState, false, ""));
    }

    /**
     * A Dmsdp task never replaces a running task of another ability on the same device. For
     * example, a device with a DistributedAbility "BluetoothSoundBox" task ignores a Dmsdp
     * CONNECTING update, and nothing is reported for it.
     */
    private void updateAndReportRunningTask(Device device, RunningContinuityTask runningContinuityTask) {
        if (runningContinuityTask == null) {
            HwLog.warn("TaskManager", "updateRunningTask runningContinuityTask is null");
            return;
        }
        Optional<RunningContinuityTask> taskOptional = runningTaskList.findRunningTaskByDevice(device);
        if (taskOptional.isPresent() && !"Dmsdp"
            .equals(taskOptional.get().getAbility().getName()) && "Dmsdp"
                .equals(runningContinuityTask.getAbility().getName())) {
            return;
        }
        runningTaskList.update(device, runningContinuityTask);
        reportTaskState(device, runningContinuityTask.getAbility(), runningContinuityTask.getState(),
            runningContinuityTask.isAppTransfer(), runningContinuityTask.getAppPackageName());
    }

    /**
     * Only a pending state of 1 is replayed, and only when fewer than 6000 ms have passed since
     * the report time. For example, a start parked 4000 ms ago runs, while one parked 7000 ms ago
     * is dropped. The slot is cleared in every case.
     */
    private void doPendingDmsdpDevice() {
        if (pendingInfo.getPendingState() == 1) {
            HwLog.info("TaskManager", "doDmsdpPendingDevice", pendingInfo.getDevice());
            long now = System.currentTimeMillis();
            long millis = now - pendingInfo.getReportTime();
            long sixSeconds = 6000L;
            if (millis >= sixSeconds) {
                HwLog.debug("TaskManager", "doDmsdpPendingDevice pending info timeout");
            } else {
                startTask(pendingInfo.getDevice(), pendingInfo.getScene(), new HashMap<>());
            }
        }
        clearPendingDevice();
    }

    /**
     * A false return from startContinuity stores and reports CONNECT_FAILED; on success the
     * following states come from ability events.
     */
    private void startAbility(ContinuityAbility ability, Device device, String scene) {
        HwLog.info("TaskManager", "start " + ability.getName() + ", device:" + device);
        if (!ability.startContinuity(device, scene)) {
            updateTaskState(device, ability, ContinuityState.CONNECT_FAILED);
            HwLog.error("TaskManager", "start error " + ability.getName()
                    + ", device:" + device);
        }
    }

    /**
     * A Dmsdp task that is already CONTINUING is stopped through DistributedAbility. The method
     * returns false if that ability is not registered or if the device or ability is null.
     */
    private boolean stopAbility(Device device, ContinuityAbility ability, ContinuityState state) {
        if(device == null || ability == null) {
            return false;
        }
        if ("Dmsdp".equals(ability.getName())
                && state == ContinuityState.CONTINUING) {
            return abilityRegistry.getAbilityByName("DistributedAbility")
                    .map(distributedAbility -> distributedAbility.stopContinuity(device))
                    .orElse(Boolean.FALSE);
        }
        return ability.stopContinuity(device);
    }

    /**
     * Logs a warning for unregistered names, so callers only need ifPresent.
     */
    private Optional<ContinuityAbility> findAbility(String abilityName) {
        Optional<ContinuityAbility> ability = abilityRegistry.getAbilityByName(abilityName);
        if (!ability.isPresent()) {
            HwLog.warn("TaskManager", "can not find registered ability: " + abilityName);
        }
        return ability;
    }

    /**
     * The cached event for this ability is dropped first, so the cache keeps only the latest
     * unresolved event. If the device is unknown, all DistributedAbility tasks that are past
     * CONNECTING are interrupted, a Dmsdp event still gets its mute cancelled through a device
     * built from the identifier alone, and the event is cached if it has an identifier.
     */
    private void handleDeviceEvent(String abilityName, AbilityEvent abilityEvent) {
        decisionEventCache.removeEvent(abilityName);
        Optional<Device> deviceOptional = decisionDeviceList
            .findDeviceByIdentifier(abilityEvent.getDeviceIdentifier());
        if (deviceOptional.isPresent()) {
            handleAbilityEvent(deviceOptional.get(), abilityName, abilityEvent);
            return;
        }
        HwLog.warn("TaskManager", abilityEvent.getDeviceIdentifier()
            + " not in decision device list");
        if ("DistributedAbility".equals(abilityName)) {
            runningTaskList.findRunningTasksByAbilityName("DistributedAbility")
                .forEach(this::interruptTask);
        }
        if ("Dmsdp".equals(abilityName) && abilityEvent.getDeviceIdentifier() != null) {
            HwLog.info("TaskManager", abilityEvent.getDeviceIdentifier() + " need cancelMuteVolume");
            Device device = new Device(abilityEvent.getDeviceIdentifier().getIdentifier(), "", "", "");
            StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(device, abilityEvent.getNewState());
        }
        if (abilityEvent.getDeviceIdentifier() != null) {
            decisionEventCache.cacheEvent(abilityEvent);
        }
    }

    boolean isConflictResolving() {
        return conflictResolver.isRunning();
    }

    /**
     * Reports failure states, then notifies listeners without changing runningTaskList; stopTask
     * uses this with DEFAULT for a device that is not running.
     */
    void notifyFailedState(Device device, ContinuityState continuityState) {
        if (continuityState == ContinuityState.CONNECT_FAILED
            || continuityState == ContinuityState.INTERRUPT_FAILED) {
            ReporterUtil.reportContinueFailedDfx(device, continuityState);
            ReporterUtil.reportContinueFailed(device, continuityState);
        }
        runningTaskList.notifyWithoutUpdate(device, continuityState);
    }

    /**
     * A new listener at once receives the current tasks, without waiting for the next change.
     */
    void addStatusListener(String callerPkgName, IContinuityTaskListener listener) {
        statusNotifier.addStatusListener(callerPkgName, listener);
        runningTaskList.notifyRunningTasks(listener);
    }

    public void setCallback(IContinuityCallback callback) {
        this.callback = callback;
    }

    /**
     * The audio device path is tried first, and the registry-based startTask runs only if that
     * path declines.
     */
    void startTaskOnDevice(Device device, String scene, Map<String, Object> parameter) {
        if (startAudioDevice(device)) {
            HwLog.debug("TaskManager", "startAudioDevice successful");
            return;
        }
        startTask(device, scene, parameter);
    }

    /**
     * A stop first clears the cached event and reports a cancel if the task is still connecting,
     * then forwards the stop action. It then either cancels a start held by the resolver or asks
     * the ability to stop.
     */
    void stopTask(Device device) {
        Optional<RunningContinuityTask> taskOptional = runningTaskList.findRunningTaskByDevice(device);
        if (taskOptional.isPresent()) {
            RunningContinuityTask task = taskOptional.get();
            ContinuityAbility ability = task.getAbility();
            decisionEventCache.removeEvent(ability.getName());
            // Report a cancellation if the task is still connecting
            reportCancelIfConnecting(device, task);
            if (callback != null) {
                callback.notifyAction(device, "stop", 0, task.getServiceType());
                deviceStateList.addInterruptingDevice(device, task.getServiceType());
            }

            // A start still waiting in the resolver never reached the ability, so it is shown as
            // INTERRUPTING and reset to DEFAULT 500 ms later.
            if (conflictResolver.cancelIfWaitingToStart(device)) {
                updateTaskState(device, ability, ContinuityState.INTERRUPTING);
                handler.postDelayed(() -> resetDeviceState(device, ability), 500L);
                return;
            }
            // If the ability refuses the stop, the task is marked INTERRUPT_FAILED and toast 7101
            // is shown. Otherwise the task waits in INTERRUPTING, keeping its service type, until
            // an ability event reports the outcome.
            if (!stopAbility(device, ability, task.getState())) {
                updateTaskState(device, ability, ContinuityState.INTERRUPT_FAILED);
                ContinuityManager.showToast(7101);
            } else {
                RunningContinuityTask interruptingTask = new RunningContinuityTask(device, ability,
                    ContinuityState.INTERRUPTING);
                interruptingTask.setServiceType(task.getServiceType());
                updateAndReportRunningTask(device, interruptingTask);
            }
        } else {
            // A device of type "A15" with no running task is still sent a Dmsdp stop, and the
            // result is ignored.
            if ("A15".equals(device.getDeviceType())) {
                abilityRegistry.getAbilityByName("Dmsdp")
                    .map(ability -> ability.stopContinuity(device))
                    .orElse(Boolean.FALSE);
            } else {
                HwLog.info("TaskManager", "device " + device + " not running");
                notifyFailedState(device, ContinuityState.DEFAULT);
            }
        }
    }

    void removeStatusListener(String callerPkgName) {
        statusNotifier.removeStatusListener(callerPkgName);
    }

    /**
     * Clear pending device
     */
    public void clearPendingDevice() {
        HwLog.debug("TaskManager", "clearPendingDevice");
        // Clearing sets both the device and the scene to null; doPendingDmsdpDevice relies on this
        // after every check.
        pendingInfo.setPendingDevice(null, null);
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Prefers the device's running task, then falls back to a task built from a cached event.
     * Either is returned only if its service type is in the list. A null device, a null list or an
     * empty list gives an empty result.
     */
    Optional<RunningContinuityTask> findTaskByDeviceAndTypes(Device device, List<String> serviceTypes) {
        if (device == null || serviceTypes == null || serviceTypes.isEmpty()) {
            return Optional.empty();
        }

        Optional<RunningContinuityTask> currentTask = runningTaskList.findRunningTaskByDevice(device);
        if (currentTask.isPresent() && serviceTypes.contains(currentTask.get().getServiceType())) {
            return currentTask;
        }

        Optional<RunningContinuityTask> pendingTask = decisionEventCache.findPendingTask(device);
        if (pendingTask.isPresent() && serviceTypes.contains(pendingTask.get().getServiceType())) {
            return pendingTask;
        }

        return Optional.empty();
    }

    List<ContinuityTask> getRunningTasks() {
        return runningTaskList.getRunningContinuityTasks();
    }

    /**
     * True if any task of the named ability is in a transferring state, as RunningContinuityTask
     * defines it.
     */
    boolean hasTransferringTask(String abilityName) {
        return runningTaskList.findRunningTasksByAbilityName(abilityName)
                .stream()
                .anyMatch(RunningContinuityTask::isTransferringState);
    }

    /**
     * Looks only at cached events, not running tasks. It is true if any of them is in CONNECTING,
     * INTERRUPTING, CONTINUING or INTERRUPT_FAILED.
     */
    boolean hasActiveEventInState() {
        return decisionEventCache.getPendingEvents().stream()
            .anyMatch(event -> activeStates.contains(event.getNewState()));
    }

    /**
     * Receives ability callbacks and posts each onto the handler, so events and disconnects are
     * applied in order with the rest of this manager's work.
     */
    private class AbilityEventDispatcher implements AbilityEventListener {

        private void removeAbilityTasks(String abilityName) {
            findAbility(abilityName).ifPresent(
                    ability -> handleAbilityRemoved(abilityName, ability));
        }

        private void interruptDevice(ContinuityAbility ability, Device device) {
            updateTaskState(device, ability, ContinuityState.INTERRUPTED);
        }

        /**
         * While the resolver runs, the cached event is kept and CONNECTING tasks are spared.
         * Otherwise the cached event is dropped and every device of the ability is interrupted.
         */
        private void handleAbilityRemoved(String abilityName, ContinuityAbility ability) {
            // While conflicts are being resolved, only tasks past connecting are interrupted
            if (conflictResolver.isRunning()) {
                interruptRunningTasks(ability);
            } else {
                List<Device> devices = runningTaskList.findRunningDevicesByAbility(ability);
                decisionEventCache.removeEvent(abilityName);
                devices.forEach(
                        device -> interruptDevice(ability, device)
                );
            }
        }

        private void onAbilityDisconnected(String abilityName) {
            HwLog.info("TaskManager", "ability:" + abilityName + " disconnected");
            removeAbilityTasks(abilityName);
        }

        /**
         * Sound box discovery events only update the not-ready set and never create a task.
         */
        private void onAbilityEvent(AbilityEvent event) {
            HwLog.info("TaskManager", "received ability event", event);
            String abilityName = event.getAbilityName();
            if ("SoundBoxDiscoveryAbility".equals(abilityName)) {
                setSoundBoxState(event.getDeviceIdentifier(), event.getNewState());
                return;
            }
            handleDeviceEvent(abilityName, event);
        }

        /**
         * Tasks still CONNECTING are skipped so that starts in progress survive the disconnect.
         */
        private void interruptRunningTasks(ContinuityAbility ability) {
            for (RunningContinuityTask task : runningTaskList.findRunningTasksByAbilityName(ability)) {
                // Connecting tasks are skipped
                if (task.getState() == ContinuityState.CONNECTING) {
                    continue;
                }
                Device device = task.getDevice();
                updateTaskState(device, ability, ContinuityState.INTERRUPTED);
            }
        }

        /**
         * Null runnables are logged and dropped; others run on the handler thread.
         */
        @Override
        public void execute(Runnable task) {
            if (task == null) {
                HwLog.error("TaskManager", "input runnable is null");
                return;
            }
            handler.post(task);
        }

        @Override
        public void onDisconnected(String abilityName) {
            handler.post(() -> onAbilityDisconnected(abilityName));
        }

        /**
         * A null event is rejected here, before posting, so onAbilityEvent never gets null.
         */
        @Override
        public void onStatusChanged(AbilityEvent abilityEvent) {
            if (abilityEvent == null) {
                HwLog.error("TaskManager", "received ability event is null");
                return;
            }
            handler.post(() -> onAbilityEvent(abilityEvent));
        }

        /**
         * Same as the immediate variant, but posted with the given delay.
         */
        @Override
        public void execute(Runnable task, long delayMillis) {
            if (task == null) {
                HwLog.error("TaskManager", "input runnable is null");
                return;
            }
            handler.postDelayed(task, delayMillis);
        }
    }

    /**
     * A cache of ability events whose devices are not yet in the decision device list
     */
    class DecisionEventCache implements DecisionDeviceList.DecisionListener {
        /**
         * Keyed by ability name, so each ability keeps at most one unresolved event and a newer
         * one replaces it.
         */
        private final Map<String, AbilityEvent> pendingEvents;
        private final DecisionDeviceList decisionDeviceList;

        /**
         * Registering here makes every decision list update replay the cached events.
         */
        DecisionEventCache(DecisionDeviceList decisionDeviceList) {
            this.pendingEvents = new HashMap<>(8);
            this.decisionDeviceList = decisionDeviceList;
            this.decisionDeviceList.addListener(this);
        }

        private void cacheEvent(AbilityEvent event) {
            pendingEvents.put(event.getAbilityName(), event);
        }

        /**
         * Unlike updateTaskFromEvent, there is no duplicate check, and other devices are always
         * moved off the ability, whatever the event state.
         */
        private void applyEvent(Device device, AbilityEvent event, ContinuityAbility ability) {
            if (!isAbilitySupported(device, ability)) {
                return;
            }
            HwLog.info("TaskManager", "update " + device + " to " + event.getNewState());
            removeDeviceFromAbility(ability, device);
            RunningContinuityTask runningTask = new RunningContinuityTask(
                    device, ability, event.getNewState(),
                    event.isAppTransfer(), event.getAppPackageName()
            );
            runningTask.setServiceType(event.getServiceType());
            runningTask.setErrorCode(event.getErrorCode());
            updateAndReportRunningTask(device, runningTask);
        }

        /**
         * Returns true once the device is found, so the entry leaves the cache even if its ability
         * is unregistered or unsupported.
         */
        private boolean tryApplyEntry(Map.Entry<String, AbilityEvent> entry) {
            Optional<Device> deviceOptional = decisionDeviceList
                .findDeviceByIdentifier(entry.getValue().getDeviceIdentifier());
            if (!deviceOptional.isPresent()) {
                return false;
            }
            Device device = deviceOptional.get();
            AbilityEvent event = entry.getValue();
            String abilityName = event.getAbilityName();
            findAbility(abilityName).ifPresent(ability -> applyEvent(device, event, ability));
            return true;
        }

        private void onDevicesUpdated(boolean brMacListChanged) {
            processPendingEvents(brMacListChanged);
        }

        /**
         * If the Bluetooth MAC list changed but no cached event could be resolved, for example 2
         * before and 2 after, listeners are renotified anyway. Events still unresolved are then
         * handled by reportMismatchedEvents.
         */
        private void processPendingEvents(boolean brMacListChanged) {
            int prevEventCount = pendingEvents.size();
            // Apply cached events whose devices are now known
            removeResolvedEvents();
            if (brMacListChanged && prevEventCount == pendingEvents.size()) {
                runningTaskList.notifyRunningTasks();
            }
            reportMismatchedEvents();
        }

        private void removeEvent(String abilityName) {
            pendingEvents.remove(abilityName);
        }

        /**
         * Each entry whose device is now known is applied and removed in a single pass.
         */
        private void removeResolvedEvents() {
            pendingEvents.entrySet().removeIf(this::tryApplyEntry);
        }

        /**
         * For each remaining event, except DistributedAbility and empty names, devices of that
         * ability matching the event identifier are interrupted. The events themselves stay
         * cached.
         */
        private void reportMismatchedEvents() {
            if (!pendingEvents.isEmpty()) {
                HwLog.info("TaskManager", "mismatched abilities after decision devices updated:"
                        + pendingEvents.keySet());
                for (String abilityName : pendingEvents.keySet()) {
                    boolean isNotDistributedAbility = !"DistributedAbility".equals(abilityName);
                    if (isNotDistributedAbility && !TextUtils.isEmpty(abilityName)) {
                        removeOutdatedTasks(pendingEvents.get(abilityName));
                    }
                }
            }
        }

        @Override
        public void onUpdated(boolean brMacListChanged) {
            // Posted so that replay runs on the handler, in order with ability events.
            handler.post(() -> onDevicesUpdated(brMacListChanged));
        }

        /**
         * Get all pending events
         *
         * @return pending events list
         */
        public List<AbilityEvent> getPendingEvents() {
            // Returns a new list, so callers can iterate it while the cache changes.
            return new ArrayList<>(pendingEvents.values());
        }

        /**
         * Find pending task for device
         *
         * @param device the target device
         * @return optional pending task
         */
        public Optional<RunningContinuityTask> findPendingTask(Device device) {
            if (device == null) {
                return Optional.empty();
            }
            Optional<AbilityEvent> eventOpt = pendingEvents.values().stream()
                .filter(event -> event.getDeviceIdentifier() != null
                    && device.isSameDevice(event.getDeviceIdentifier().getIdentifier()))
                .findAny();
            if (!eventOpt.isPresent()) {
                return Optional.empty();
            }

            AbilityEvent event = eventOpt.get();
            Optional<ContinuityAbility> abilityOpt = findAbility(event.getAbilityName());
            if (!abilityOpt.isPresent()) {
                return Optional.empty();
            }

            RunningContinuityTask task = new RunningContinuityTask(
                device,
                abilityOpt.get(),
                event.getNewState(),
                event.isAppTransfer(),
                event.getAppPackageName()
            );
            task.setServiceType(event.getServiceType());
            task.setErrorCode(event.getErrorCode());

            return Optional.of(task);
        }
    }
}

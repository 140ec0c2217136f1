/*
 * Keeps the current continuity task of each device in a concurrent map keyed by device, one task
 * per device, and reports changes through the status notifier. Tasks enter through update(), which
 * each stored task can also call back into through the update event it is given, or in bulk
 * through addRunningTaskList. Tasks leave by device, by ability name, on transfer timeout, or by
 * pruning inactive states. The mutating paths that notify send the device list, then the task
 * list, and prune only after notifying, so listeners see a failed or interrupted state once before
 * it disappears.
 */
package com.huawei.controlcenter.continuity.common;

import android.os.Handler;

import com.huawei.controlcenter.continuity.IContinuityTaskListener;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class RunningTaskList {
    /**
     * inactive states continuity state collection
     */
    public static final EnumSet<ContinuityState> INACTIVE_STATES = EnumSet.of(
            ContinuityState.DEFAULT,
            ContinuityState.CONNECT_FAILED,
            ContinuityState.INTERRUPTED,
            ContinuityState.INTERRUPT_FAILED);

    private static final String TAG = "RunningTaskList";
    private static final int INIT_TASK_SIZE = 8;
    /**
     * Keyed by Device, so a task for an equal device replaces the previous one; ConcurrentHashMap
     * lets task callbacks on other threads mutate the map while iterations here see a weakly
     * consistent view.
     */
    private final Map<Device, RunningContinuityTask> mRunningTasks = new ConcurrentHashMap<>(INIT_TASK_SIZE);
    /**
     * Handed to each stored task as its callback, so a task reporting a change re-enters update()
     * and goes through the same timeout, notify and prune sequence.
     */
    private final RunningTaskUpdateEvent mRunningTaskUpdateEvent = this::update;
    private final ContinuityStatusNotifier mContinuityStatusNotifier;
    private final Handler mHandler;

    public RunningTaskList(ContinuityStatusNotifier continuityStatusNotifier, Handler handler) {
        this.mContinuityStatusNotifier = continuityStatusNotifier;
        this.mHandler = handler;
    }

    /**
     * Compares by ability name only; a null on either side is logged and counts as different,
     * which makes isDeviceRunningSameTask return false.
     */
    private boolean isSameContinuityAbility(ContinuityAbility ability, ContinuityAbility runningTaskAbility) {
        if (ability == null || runningTaskAbility == null) {
            HwLog.error(TAG, "isSameContinuityAbility error.");
            return false;
        }
        return Objects.equals(ability.getName(), runningTaskAbility.getName());
    }

    private void removeIfInactive() {
        // For continuity type 1 nothing is removed: CONNECT_FAILED tasks are relabelled
        // INTERRUPTED in place and every other state stays listed. Because this runs after
        // notifying, listeners see INTERRUPTED only with the next notification.
        if (mContinuityStatusNotifier.getContinuityType() == 1) {
            for (RunningContinuityTask task : mRunningTasks.values()) {
                if (task.getState() == ContinuityState.CONNECT_FAILED) {
                    task.setState(ContinuityState.INTERRUPTED);
                }
            }
            return;
        }
        // Drops every task whose state is in INACTIVE_STATES; for example, a task just reported as
        // CONNECT_FAILED is removed right after that report was sent.
        mRunningTasks.entrySet().removeIf(runningTaskEntry -> {
            boolean res = INACTIVE_STATES.contains(runningTaskEntry.getValue().getState());
            if (res) {
                HwLog.info(TAG, "removeIfInactive", runningTaskEntry.getValue());
            }
            return res;
        });
    }

    /**
     * Cancels the device's pending timeout only while its task is transferring. A null device or a
     * device with no task is ignored.
     */
    private void removeTimeoutTask(Device device) {
        if (device == null || !mRunningTasks.containsKey(device)) {
            return;
        }

        RunningContinuityTask runningContinuityTask = mRunningTasks.get(device);
        if (runningContinuityTask.isTransferringState()) {
            HwLog.debug(TAG, "remove timeout task", device.getMaskedId());
            runningContinuityTask.removeTimeoutTask();
        }
    }

    private void updateRunningTask(Device device, RunningContinuityTask runningContinuityTask) {
        // The timeout and callback are attached before the device checks, so a task for a null
        // device or a device of type "A15" still gets both, although it is never stored.
        runningContinuityTask.addTimeoutTask(mHandler);
        runningContinuityTask.setCallback(mRunningTaskUpdateEvent);
        if (device == null || "A15".equals(device.getDeviceType())) {
            return;
        }
        // Removing first makes the passed device object the new key, since put on an existing
        // equal key keeps the old key object; the device list then reports the latest device
        // fields.
        mRunningTasks.remove(device);
        mRunningTasks.put(device, runningContinuityTask);
        HwLog.info(TAG, "updateRunningTask", runningContinuityTask);
    }

    public void addRunningTaskList(Map<Device, RunningContinuityTask> newRunningTasks) {
        HwLog.info(TAG, "addRunningTaskList mRunningTasks.size:", mRunningTasks.size(),
            "newRunningTasks.size:",newRunningTasks.size());
        if (!newRunningTasks.isEmpty()) {
            newRunningTasks.forEach((dev, task) -> {
                HwLog.info(TAG, "newRunningTasks detail:", task);
            });
        }
        // putAll lets an incoming task replace the task of an equal device; unlike update(), no
        // timeout or callback is attached to these tasks.
        mRunningTasks.putAll(newRunningTasks);

        notifyDeviceList();
        notifyRunningTasks();

        // Pruning comes after both notifications, so newly added inactive tasks are reported once
        // before being dropped.
        removeIfInactive();
    }

    public List<RunningContinuityTask> copyRunningTasks() {
        // A snapshot list: later map changes do not alter it, though the task objects themselves
        // are shared with the map.
        return new ArrayList<>(mRunningTasks.values());
    }

    /**
     * find running device list by ability
     *
     * @param ability ability info
     * @return running devices
     */
    public List<Device> findRunningDevicesByAbility(ContinuityAbility ability) {
        // Dereferences ability, so a null ability throws NullPointerException.
        return findRunningDevicesByAbilityName(ability.getName());
    }

    /**
     * find running device by device
     *
     * @param device device info
     * @return running task
     */
    public Optional<RunningContinuityTask> findRunningTaskByDevice(Device device) {
        // Empty when the device has no task.
        return Optional.ofNullable(mRunningTasks.get(device));
    }

    List<Device> findRunningDevicesByAbilityName(String abilityName) {
        // Matches with Objects.equals, so a null abilityName matches tasks whose ability name is
        // null.
        return mRunningTasks.values().stream()
                .filter(task -> Objects.equals(task.getAbility().getName(), abilityName))
                .map(RunningContinuityTask::getDevice)
                .collect(Collectors.toList());
    }

    /**
     * find running tasks by ability name
     *
     * @param ability ability info
     * @return running task list
     */
    public List<RunningContinuityTask> findRunningTasksByAbilityName(ContinuityAbility ability) {
        return findRunningTasksByAbilityName(ability.getName());
    }

    public List<RunningContinuityTask> findRunningTasksByAbilityName(String abilityName) {
        return mRunningTasks.values().stream()
                .filter(task -> Objects.equals(task.getAbility().getName(), abilityName))
                .collect(Collectors.toList());
    }

    /**
     * get running tasks
     *
     * @return List of running tasks
     */
    public List<ContinuityTask> getRunningContinuityTasks() {
        // Drops tasks that have already timed out while transferring before taking the snapshot,
        // so this call does not return them.
        removeIfTransferringTimeout();
        return copyRunningTasks().stream()
                .map(RunningContinuityTask::convertToContinuityTask)
                .collect(Collectors.toList());
    }

    /**
     * Whether the device is executing the task or not
     *
     * @param device      device info
     * @param newAbility  ability info
     * @return is running
     */
    public boolean isDeviceRunningSameTask(Device device, ContinuityAbility newAbility) {
        // Camera single ability requests are never reported as duplicates, whatever the map holds.
        if (newAbility != null && "CameraSingleAbility".equals(newAbility.getName())) {
            return false;
        }

        boolean isRunningTask = mRunningTasks.containsKey(device);
        if (!isRunningTask) {
            return false;
        }

        // The same device with a different or null ability is not the same task; with the same
        // ability it counts as running unless its state is NOT_WORK. For example, device D holding
        // ability X in CONNECTING gives true for X and false for Y.
        RunningContinuityTask continuityTaskByAbility = mRunningTasks.get(device);
        if (continuityTaskByAbility != null &&
                !isSameContinuityAbility(newAbility, continuityTaskByAbility.getAbility())) {
            return false;
        }
        return continuityTaskByAbility != null &&
                continuityTaskByAbility.getState() != ContinuityState.NOT_WORK;
    }

    public boolean isEmpty() {
        return mRunningTasks.isEmpty();
    }

    public void notifyDeviceList() {
        // Sends a fresh copy of the keys, so the notifier does not iterate the live map.
        mContinuityStatusNotifier.reportDeviceList(new ArrayList<>(mRunningTasks.keySet()));
    }

    public void notifyDeviceList(IContinuityTaskListener callback) {
        mContinuityStatusNotifier.reportDeviceList(new ArrayList<>(mRunningTasks.keySet()), callback);
    }

    public void notifyRunningTasks() {
        mContinuityStatusNotifier.notify(copyRunningTasks());
    }

    public void notifyRunningTasks(IContinuityTaskListener callback) {
        mContinuityStatusNotifier.notify(copyRunningTasks(), callback);
    }

    public void notifyWithoutUpdate(Device device, ContinuityState continuityState) {
        // The device and state travel beside the unchanged snapshot; that state is not written
        // into the map.
        mContinuityStatusNotifier.appendNotify(copyRunningTasks(), device, continuityState);
    }

    public void remove(Device device) {
        HwLog.info(TAG,"remove device running task. mRunningTasks.size:",
                mRunningTasks.size(), mRunningTasks.get(device));
        // The timeout is cancelled before removal, because removeTimeoutTask looks the task up in
        // the map and would find nothing afterwards.
        removeTimeoutTask(device);
        mRunningTasks.remove(device);
        notifyDeviceList();
        notifyRunningTasks();

        removeIfInactive();
    }

    public void removeByAbility(String abilityName) {
        // Removes without notifying listeners or cancelling timeouts.
        mRunningTasks.entrySet().removeIf(runningTaskEntry -> {
            boolean res = Objects.equals(runningTaskEntry.getValue().getAbility().getName(), abilityName);
            if (res) {
                HwLog.info(TAG, "removeByAbility", runningTaskEntry.getValue());
            }
            return res;
        });
    }

    public void removeIfTransferringTimeout() {
        // Collects the timed-out tasks first and removes them afterwards, so the map is not edited
        // while it is being streamed.
        List<RunningContinuityTask> timeoutTasks = mRunningTasks.values().stream()
                .filter(RunningContinuityTask::isTransferringTimeout)
                .collect(Collectors.toList());

        if (!timeoutTasks.isEmpty()) {
            for (RunningContinuityTask runningTask : timeoutTasks) {
                HwLog.info(TAG, "remove transferring timeout task:", runningTask);
                mRunningTasks.remove(runningTask.getDevice());
                // DEFAULT is neither CONNECTING nor INTERRUPTING, so the music-stream mute is
                // lifted whenever this device was the one that set it.
                StreamVolumeManager.getInstance()
                        .cancelMuteVolumeIfNeed(runningTask.getDevice(), ContinuityState.DEFAULT);
            }
        }
    }

    /**
     * The old task's timeout is cancelled while it is still in the map; the new task then replaces
     * it with its own timeout, listeners are told, and only then are inactive tasks pruned.
     */
    public void update(Device device, RunningContinuityTask runningContinuityTask) {
        removeTimeoutTask(device);
        updateRunningTask(device, runningContinuityTask);
        notifyDeviceList();
        notifyRunningTasks();
        removeIfInactive();
    }

    /**
     * update device state
     *
     * @param device device info
     */
    public void updateDevice(Device device) {
        if (!mRunningTasks.containsKey(device)) {
            return;
        }
        RunningContinuityTask task = mRunningTasks.get(device);
        // Remove and put make the passed device the new key, since put on an existing equal key
        // keeps the old key object; only the device list is re-sent because the task is unchanged.
        mRunningTasks.remove(device);
        mRunningTasks.put(device, task);
        notifyDeviceList();
    }
}

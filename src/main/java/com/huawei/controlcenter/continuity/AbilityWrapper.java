/*
 * Wraps another continuity ability and forwards each call to it, adding null or empty checks on
 * context, device and scene. On deInitialize, if the task manager reports a transferring task
 * under the ability's name, it does not release the ability at once but posts a release to the
 * task manager's handler 65 seconds later. A later initialize cancels that pending release, so an
 * ability initialized again is not torn down by an older request. Repeated deferred requests
 * replace each other, so at most one release is pending at a time.
 */
package com.huawei.controlcenter.continuity;

import android.content.Context;
import android.os.Handler;

import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Delegate for internal use. If there's a transferring task for this ability, skip releasing the ability
 * immediately while deInitializing and release it after a delay instead.
 */
class AbilityWrapper implements ContinuityAbility {
    private static final String TAG = "AbilityWrapper";

    /**
     * The wrapped ability, which receives every forwarded call; its name is also the key for the
     * transfer lookup and the logs.
     */
    private final ContinuityAbility ability;
    private final ContinuityTaskManager taskManager;
    /**
     * Holds the single pending deferred release for the wrapped ability, shared by initialize and
     * deInitialize.
     */
    private final DelayedDeInitTask delayedTask;

    AbilityWrapper(ContinuityAbility ability, ContinuityTaskManager taskManager) {
        this.ability = ability;
        this.taskManager = taskManager;
        this.delayedTask = new DelayedDeInitTask(taskManager, ability);
    }

    /**
     * Read fresh from the task manager on each deInitialize, so the choice between immediate and
     * deferred release reflects the transfer state at that moment.
     */
    private boolean isTransferring() {
        return taskManager.hasTransferringTask(ability.getName());
    }

    @Override
    public void initialize(Context context) {
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return;
        }
        // Cancels first, so a release deferred during an earlier transfer cannot fire after this
        // call and release the ability that is being initialized now.
        delayedTask.cancelPending();
        HwLog.info(TAG, "initialize ability " + ability.getName());
        ability.initialize(context);
    }

    @Override
    public void deInitialize(Context context) {
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return;
        }
        // Nothing is scheduled or released for an ability that is not initialized.
        if (!ability.isInitialized()) {
            HwLog.warn(TAG, "ability " + ability.getName() + " not initialized, skip deInitialize");
            return;
        }
        // During a transfer the release is deferred; otherwise the ability is released now, and
        // the else branch does not touch any release already pending.
        if (isTransferring()) {
            HwLog.info(TAG, "ability " + ability.getName() + " in transferring state");
            delayedTask.schedulePending(context);
        } else {
            HwLog.info(TAG, "deInitialize ability " + ability.getName());
            ability.deInitialize(context);
        }
    }

    @Override
    public boolean isInitialized() {
        return ability.isInitialized();
    }

    @Override
    public boolean startContinuity(Device device, String scene) {
        if (device == null) {
            HwLog.error(TAG, "input device is null");
            return false;
        }
        if (StringUtils.isEmpty(scene)) {
            HwLog.error(TAG, "input scene is empty");
            return false;
        }
        return ability.startContinuity(device, scene);
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.error(TAG, "input device is null");
            return false;
        }
        return ability.stopContinuity(device);
    }

    /**
     * These forwarding methods pass their arguments through without the checks that start and stop
     * continuity apply.
     */
    @Override
    public void switchSoundChannel(int layoutNum) {
        ability.switchSoundChannel(layoutNum);
    }

    @Override
    public void setContinuityParams(Device device, Map<String, Object> params) {
        ability.setContinuityParams(device, params);
    }

    @Override
    public void notifyDeviceState(ContinuityState state, int errorCode) {
        ability.notifyDeviceState(state, errorCode);
    }

    @Override
    public void refreshDevices() {
        ability.refreshDevices();
    }

    @Override
    public String getName() {
        return ability.getName();
    }

    /**
     * Owns the deferred release: an atomic slot for the posted runnable, plus the handler that
     * runs it.
     */
    private static class DelayedDeInitTask {
        private static final String TAG = "DelayedDeInitializeTask";

        /**
         * Keeps the exact runnable instance that was posted, because Handler.removeCallbacks
         * removes posted runnables by identity.
         */
        private final AtomicReference<Runnable> pendingTask = new AtomicReference<>();
        private final Handler handler;
        private final ContinuityAbility ability;

        private DelayedDeInitTask(ContinuityTaskManager taskManager, ContinuityAbility ability) {
            // The handler is fetched once here, so every deferred release runs on that handler's
            // thread.
            handler = taskManager.getHandler();
            this.ability = ability;
        }

        private void schedulePending(Context context) {
            Runnable task = () -> runDeInitialize(context);
            // getAndSet swaps in the new runnable and returns the old one in one atomic step;
            // removing the old one restarts the delay from the latest call instead of leaving two
            // releases queued.
            Runnable oldRunnable = pendingTask.getAndSet(task);
            if (oldRunnable != null) {
                HwLog.info(TAG, "old deInitialize task removed");
                handler.removeCallbacks(oldRunnable);
            }

            // 65000 ms: the release runs 65 seconds after the most recent schedule call, unless
            // cancelPending removes it first.
            handler.postDelayed(task, 65000L);
            HwLog.info(TAG, "delayed deInitialize task posted");
        }

        private void cancelPending() {
            // Clears the slot and removes the runnable together, so a later cancelPending finds
            // nothing and does no further work.
            Runnable oldRunnable = pendingTask.getAndSet(null);
            if (oldRunnable != null) {
                HwLog.info(TAG, "delayed deInitialize task removed");
                handler.removeCallbacks(oldRunnable);
            }
        }

        private void runDeInitialize(Context context) {
            HwLog.info(TAG, "enter delayed deInitialize task, ability: " + ability.getName());
            // Calls the wrapped ability directly, so the transfer state is not checked again when
            // the delay ends.
            ability.deInitialize(context);
            // Clears the slot after the release, so a later initialize has nothing to remove.
            pendingTask.set(null);
        }
    }
}

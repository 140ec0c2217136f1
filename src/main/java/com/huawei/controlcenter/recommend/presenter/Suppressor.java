/*
 * Decides asynchronously whether showing a recommendation should be suppressed because a
 * continuity task is already running. When the account is logged out it answers true at once;
 * otherwise it registers a continuity service callback that copies every task-list change into a
 * static list, waits 500 ms on the application looper, unregisters the callback and checks that
 * list and the pending tasks. The answer always comes through ISuppressorCallback, so callers must
 * not expect a return value.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Task suppress checker
 */
public class Suppressor {

    private static final String TAG = "Suppressor";

    /**
     * Window during which task-list updates from the continuity service are collected before the
     * decision is made.
     */
    private static final long DELAY_FOR_CHECK = 500L;

    /**
     * Any of these states counts as active when no device id is given, or when the task targets
     * the given device.
     */
    private static final EnumSet<ContinuityState> RUN_STATES = EnumSet.of(ContinuityState.CONNECTING,
            ContinuityState.INTERRUPTING, ContinuityState.CONTINUING, ContinuityState.INTERRUPT_FAILED);

    /**
     * In-progress states suppress for every device, whatever the task's target.
     */
    private static final EnumSet<ContinuityState> ING_STATES = EnumSet.of(ContinuityState.CONNECTING,
            ContinuityState.INTERRUPTING);

    private static final Object TASK_LOCK = new Object();

    /**
     * Shared across all checks and guarded by TASK_LOCK; it is replaced on each update and never
     * cleared after a check, so a check that receives no update reads the list left by earlier
     * ones.
     */
    private static List<ContinuityTask> sTasksForCheck = new ArrayList<>();

    private Suppressor() {
    }

    /**
     * check
     *
     * @param callback suppressor callback
     */
    public static void check(ISuppressorCallback callback) {
        // Without a device id, any task in a running state suppresses.
        check(callback, null);
    }

    private static IContinuityServiceCallback getContinuityServiceCallback() {
        return new IContinuityServiceCallback.Stub() {
            @Override
            public void showToast(int msgId) {
                ToastUtil.showToast(msgId);
            }

            @Override
            public void onTaskChange(List<ContinuityTask> taskList, int reason) {
                HwLog.info(TAG, "float view tasks change " + taskList.size() + " type:" + reason);

                // Updates with reason 1 are skipped and leave the previous task list in place.
                if (reason == 1) {
                    return;
                }

                synchronized (TASK_LOCK) {
                    // Clear and addAll happen under one lock, so the checker never sees a
                    // half-replaced list.
                    sTasksForCheck.clear();
                    sTasksForCheck.addAll(taskList);
                }
            }

            @Override
            public void onDeviceListChange(String category, List<Device> deviceList) {
                HwLog.debug(TAG, "float window does not care list change");
            }

            @Override
            public void onProcessDone(Device device, ContinuityTask task) {
                HwLog.debug(TAG, "suppressor does not care process done");
            }
        };
    }

    /**
     * check
     *
     * @param callback suppressor callback
     * @param deviceId target device id
     */
    public static void check(ISuppressorCallback callback, String deviceId) {
        if (callback == null) {
            HwLog.error(TAG, "callback is null");
            return;
        }

        // A logged-out account suppresses immediately, synchronously, without registering
        // anything.
        if (!SystemStatUtil.isHwAccountLogin()) {
            HwLog.info(TAG, "suppress since hw acct not login");
            callback.onResult(true);
            return;
        }

        ContinuityServiceUtil.registerCallback(TAG, getContinuityServiceCallback());
        final Handler handler = new Handler(HiPlayApplication.getLooper());
        // The callback is unregistered before evaluating, so no update can arrive after the
        // decision is taken.
        handler.postDelayed(() -> {
            ContinuityServiceUtil.unregisterCallback(TAG);
            boolean hasActiveTask;
            synchronized (TASK_LOCK) {
                // With device id "A": a CONNECTING task for device B matches through the
                // in-progress states, a CONTINUING task for B does not, and a CONTINUING task for
                // A does.
                hasActiveTask = sTasksForCheck.stream().anyMatch(task -> {
                    if (TextUtils.isEmpty(deviceId)) {
                        return RUN_STATES.contains(task.getStatus());
                    }

                    if (ING_STATES.contains(task.getStatus())) {
                        return true;
                    }

                    return (task.getTargetDevice() != null) && deviceId.equals(task.getTargetDevice().getDeviceId())
                            && RUN_STATES.contains(task.getStatus());
                });
            }

            // An active pending task in the continuity service also suppresses, even when no
            // listed task matched.
            boolean isNeedSuppress = hasActiveTask || ContinuityServiceUtil.isExistActivePendingTask();
            HwLog.info(TAG, "suppressor check result:" + isNeedSuppress);
            callback.onResult(isNeedSuppress);
        }, DELAY_FOR_CHECK);
    }

    /**
     * Continuity suppress checker
     */
    public interface ISuppressorCallback {

        /**
         * suppress callback
         *
         * @param isNeedSuppress true: suppress
         */
        void onResult(boolean isNeedSuppress);
    }
}

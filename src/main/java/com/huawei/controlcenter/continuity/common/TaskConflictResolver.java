/*
 * Resolves a conflict before a continuity task starts. resolve() records a new context for the
 * device to start, cancelling the previous one, and queues a ResolveTask on a single-thread
 * executor. That task asks the disconnect manager to disconnect devices and reports the device as
 * CONNECTING or CONNECT_FAILED from the immediate return code. The manager's asynchronous callback
 * then marks conflicting tasks as interrupting, starts the pending device, or reports failure. The
 * volatile context is guarded by the resolver's monitor, and cancellation is a flag checked before
 * the task runs, before the pending device starts, and in the callback.
 */
package com.huawei.controlcenter.continuity.common;

import com.huawei.android.app.HiTrace;
import com.huawei.android.app.HiTraceId;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.state.DisconnectDevicesManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.ServiceType;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务冲突处理器
 */
public class TaskConflictResolver {
    public static final String TAG = "TaskConflictResolver";
    /**
     * At most 10 resolve tasks wait behind the running one. Further submissions throw
     * RejectedExecutionException, which resolve() logs; the request is dropped and its context
     * cleared.
     */
    private static final int MAX_QUEUE_SIZE = 10;
    /**
     * One worker thread with a bounded queue, so resolve tasks run one at a time in submission
     * order.
     */
    private final ExecutorService mExecutorService;
    /**
     * The context of the conflict being resolved, or null when none is. Each resolve() replaces
     * it, and the disconnect callback clears it when it finishes, unless a newer resolve() has
     * replaced it by then.
     */
    private volatile ConflictContext mConflictContext;
    private final ResolverTaskCallback mCallback;
    private final DisconnectDevicesManager mDisconnectDevicesManager;

    public TaskConflictResolver(ResolverTaskCallback callback, DisconnectDevicesManager disconnectDevicesManager) {
        // 单线程执行冲突处理任务
        mExecutorService = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(MAX_QUEUE_SIZE),
                new ThreadFactory() {
                    // Counter for worker thread names, starting at #1.
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable,
                                "ConflictResolveTask #" + threadNumber.getAndIncrement());
                    }
                });

        mCallback = callback;
        mDisconnectDevicesManager = disconnectDevicesManager;
    }

    /**
     * Callers hold the monitor, including the disconnect callback's synchronized block.
     */
    private synchronized void clearContext() {
        HwLog.info(TAG, "clear conflict context");
        mConflictContext = null;
    }

    /**
     * Synchronized so the cancelled check and the started flag cannot interleave with
     * cancelIfWaitingToStart: that method either cancels before this check or sees started and
     * returns false.
     */
    private synchronized void startPendingTask(ConflictContext conflictContext) {
        conflictContext.startIfNotCancelled();
    }

    /**
     * 如果同一个设备处于等待状态，则取消任务
     *
     * @param waitingDev 待执行的设备
     * @return 如果等待的任务为同一个设备则返回true，否则返回false
     */
    public synchronized boolean cancelIfWaitingToStart(Device waitingDev) {
        if (mConflictContext == null) {
            return false;
        }

        // Once the pending device has been started, the context is left alone and false is
        // returned.
        if (mConflictContext.isStarted()) {
            return false;
        }

        if (Objects.equals(waitingDev, mConflictContext.device)) {
            mConflictContext.cancel();
            return true;
        }

        return false;
    }

    public synchronized boolean isRunning() {
        // True from resolve() until the disconnect callback clears the context or the submission
        // is rejected; a result of 100 alone leaves it set.
        return mConflictContext != null;
    }

    /**
     * 处理设备之间的冲突
     *
     * @param runningTasks  运行中的任务集合
     * @param ability       连续性能力
     * @param deviceToStart 即将执行的设备
     * @param reason        变更来源
     */
    public synchronized void resolve(List<RunningContinuityTask> runningTasks,
                                     ContinuityAbility ability,
                                     Device deviceToStart,
                                     String reason) {
        if (deviceToStart == null) {
            HwLog.error(TAG, "deviceToStart is null");
            return;
        }

        if (mConflictContext != null) {
            HwLog.warn(TAG, "conflict task already running, cancel it");
            // The superseded context is only flagged: its queued task exits early in run(), and
            // any callback it gets just releases the manager.
            mConflictContext.cancel();
        }

        // 本次冲突处理的上下文
        mConflictContext = new ConflictContext(ability, deviceToStart, reason);
        // The task captures this context rather than the field, so a later resolve() cannot
        // redirect it.
        final ConflictContext conflictContext = mConflictContext;
        // The caller's trace id is carried to the worker thread so the disconnect call stays in
        // the same trace.
        final HiTraceId traceId = HiTrace.getId();
        try {
            mExecutorService.submit(new ResolveTask(conflictContext, runningTasks, traceId));
        } catch (RejectedExecutionException e) {
            HwLog.error(TAG, "resolver task rejected");
            // The previous context was already cancelled above, so after this nothing is pending
            // and isRunning() is false.
            mConflictContext = null;
        }
    }

    // 冲突处理执行上下文
    final class ConflictContext {
        private final Device device;
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private final AtomicBoolean started = new AtomicBoolean();
        /**
         * Set by checkSameDevice; when true, applyState does not update the list and only reports
         * a camera CONNECT_FAILED.
         */
        private final AtomicBoolean existSameDevice = new AtomicBoolean();
        private final ContinuityAbility ability;
        private final String requestTag;

        ConflictContext(ContinuityAbility ability,
                               Device deviceToStart,
                               String requestTag) {
            this.ability = ability;
            this.device = deviceToStart;
            this.requestTag = requestTag;
        }

        private void startPending() {
            mCallback.startPendingTask(ability, device, requestTag);
        }

        private void startPendingDevice() {
            HwLog.info(TAG, "start pending device " + device);
            if (mCallback == null) {
                HwLog.error(TAG, "startPendingTask callback is null");
                return;
            }

            // Started is set before scheduling, so cancelIfWaitingToStart stops cancelling even
            // before the pool runs the callback; a null callback returns without setting it.
            started.set(true);
            ThreadPoolManager.getInstance().executeRunnable(this::startPending);
        }

        boolean isCancelled() {
            return cancelled.get();
        }

        boolean isStarted() {
            return started.get();
        }

        void cancel() {
            HwLog.info(TAG, "conflict context cancelled");
            cancelled.set(true);
        }

        void checkSameDevice() {
            List<String> allDeviceIds = mDisconnectDevicesManager.getAllDeviceIds();
            // A null id list leaves existSameDevice false, as each context checks only once.
            if (allDeviceIds == null) {
                return;
            }

            existSameDevice.set(allDeviceIds.stream().anyMatch(device::isSameDevice));
            HwLog.debug(TAG, "setIsExistSameDevice", existSameDevice.get());
        }

        void startIfNotCancelled() {
            if (!isCancelled()) {
                startPendingDevice();
            } else {
                HwLog.info(TAG, "task has been cancelled, do not start pending device " + device);
            }
        }
    }

    // 实际执行任务
    class ResolveTask implements Runnable {
        private final ConflictContext conflictContext;
        private final List<RunningContinuityTask> runningTasks;
        private final HiTraceId traceId;

        /**
         * 冲突处理任务
         *
         * @param conflictContext 执行上下文
         * @param runningTasks    运行中的任务
         * @param traceId         追踪ID
         */
        ResolveTask(ConflictContext conflictContext,
                    List<RunningContinuityTask> runningTasks,
                    HiTraceId traceId) {
            this.conflictContext = conflictContext;
            this.runningTasks = runningTasks;
            this.traceId = traceId;
        }

        private void notifyCameraRunningTask(RunningContinuityTask runningTasks) {
            // Reported under the DistributedCamera service type as a one-element list.
            mCallback.notifyRunningTasks("DistributedCamera", Arrays.asList(runningTasks));
        }

        private void postUpdateTask(Device device, RunningContinuityTask runningContinuityTask) {
            mCallback.updateRunningTask(device, runningContinuityTask);
        }

        private void notifyConnectFailed(RunningContinuityTask runningTasks) {
            // 失败的话只上报Camera
            if (!"CameraSingleAbility".equals(conflictContext.ability.getName())) {
                return;
            }

            if (mCallback == null || runningTasks == null) {
                HwLog.error(TAG, "notifyConnectFailed callback or task is null");
                return;
            }

            ThreadPoolManager.getInstance().executeRunnable(() -> notifyCameraRunningTask(runningTasks));
        }

        private void setStopDevicesState() {
            // runningTasks is the list given to resolve(), so it reflects the tasks at that call,
            // not at the callback.
            for (RunningContinuityTask task : runningTasks) {
                ContinuityAbility ability = task.getAbility();
                if (ability == null || "DistributedAbility".equals(ability.getName())) {
                    continue;
                }

                Device device = task.getDevice();
                if (task.getState() == ContinuityState.NOT_WORK
                        || ServiceType.CONFLICT_IGNORE.contains(task.getServiceType())) {
                    continue;
                }

                // A new task object in INTERRUPTING replaces each conflicting task and keeps its
                // service type; DistributedAbility tasks, tasks without an ability, NOT_WORK tasks
                // and CONFLICT_IGNORE service types are skipped.
                RunningContinuityTask stopTask = new RunningContinuityTask(device, ability, ContinuityState.INTERRUPTING);
                stopTask.setServiceType(task.getServiceType());
                updateState(device, stopTask);
                HwLog.debug(TAG, "setStopDevicesState", device.getMaskedId());
            }
        }

        private void applyState(ContinuityState state) {
            // A mute set for this device is lifted first unless the state is CONNECTING.
            StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(conflictContext.device, state);

            RunningContinuityTask resultTask =
                    new RunningContinuityTask(conflictContext.device, conflictContext.ability, state);

            if ("CameraSingleAbility".equals(conflictContext.ability.getName())) {
                resultTask.setServiceType("DistributedCamera");
            }

            if ("TetheringAbility".equals(conflictContext.ability.getName())) {
                resultTask.setServiceType("DistributedVirtualModem");
            }

            // When the device matched a known id the list is not updated; for example,
            // existSameDevice true with CONNECTING does nothing beyond the mute check.
            if (conflictContext.existSameDevice.get()) {
                if (state == ContinuityState.CONNECT_FAILED) {
                    notifyConnectFailed(resultTask);
                }
                return;
            }

            updateState(conflictContext.device, resultTask);
        }

        private void updateState(Device device, RunningContinuityTask task) {
            if (mCallback == null) {
                HwLog.error(TAG, "updateState callback is null");
                return;
            }

            // Posted to the shared pool, so the list update runs off the executor thread and off
            // the callback's thread.
            ThreadPoolManager.getInstance().executeRunnable(() -> postUpdateTask(device, task));
        }

        /**
         * Receives the asynchronous disconnect result for this task's context, independent of the
         * immediate return value that run() already applied.
         */
        private IDisconnectDeviceCallback disconnectCallback = new IDisconnectDeviceCallback.Stub() {

            @Override
            public void onDeviceDisconnectDone(int result) {
                HwLog.info(TAG, "onDeviceDisconnectDone", result);
                if (conflictContext.isCancelled()) {
                    HwLog.info(TAG, "onDeviceDisconnectDone conflict is canceled");
                    mDisconnectDevicesManager.release(TAG);
                    return;
                }

                // Result 100 marks the conflicting tasks as stopping and returns without clearing
                // the context or releasing the manager. Every other result clears the context if
                // it is still current, and releases: 101 and 105 start the pending device unless
                // it was cancelled, 102 to 104 apply CONNECT_FAILED, and unknown codes do neither.
                switch (result) {
                    case 100:
                        setStopDevicesState();
                        return;
                    case 101:
                    case 105:
                        startPendingTask(conflictContext);
                        break;
                    case 102:
                    case 103:
                    case 104:
                        applyState(ContinuityState.CONNECT_FAILED);
                        break;
                    default:
                        break;
                }

                synchronized (TaskConflictResolver.this) {
                    // Compared by identity, so a callback for a superseded context does not clear
                    // a newer one.
                    if (mConflictContext == conflictContext) {
                        clearContext();
                    }
                }
                mDisconnectDevicesManager.release(TAG);
            }
        };

        @Override
        public void run() {
            // A context cancelled while queued skips everything, including the disconnect request,
            // so no callback arrives for it.
            if (conflictContext.isCancelled()) {
                HwLog.info(TAG, "conflict task cancelled before run");
                return;
            }

            if (traceId != null) {
                HiTrace.setId(traceId);
            }

            // Checked before disconnecting so that applyState, both here and in the callback, sees
            // the result.
            conflictContext.checkSameDevice();

            // A return of 0 maps to CONNECTING and any other value to CONNECT_FAILED; the trace id
            // is cleared first, so applyState runs outside the trace.
            int ret = mDisconnectDevicesManager.disconnectDevices(TAG, disconnectCallback);
            if (traceId != null) {
                HiTrace.clearId();
            }

            HwLog.info(TAG, "conflict resolve disconnectDevices ret", ret);
            applyState(ret == 0
                    ? ContinuityState.CONNECTING : ContinuityState.CONNECT_FAILED);
        }
    }
}

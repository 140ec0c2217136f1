/*
 * Turns continuity requests into runnables posted to one Handler, so the task manager is called on
 * that handler's thread in posting order, and the caller never waits. A start request first picks
 * a scene. If the device has no target scenes, a CONNECT_FAILED notification is queued instead. A
 * scene that starts with CATEGORY_SINGLE_ is used as given, and any other scene is replaced by the
 * device's first target scene. Adding and removing listeners go through the same queue, so they
 * keep their order relative to start and stop requests.
 */
package com.huawei.controlcenter.continuity;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Map;

/**
 * Proxy for keep invoking ContinuityTaskManager asynchronously, order of task posting will keep.
 * All operations on proxy never cause block.
 */
class TaskManagerProxy {
    private static final String TAG = "TaskManagerProxy";

    private final ContinuityTaskManager taskManager;
    /**
     * The single queue for all work; ordering holds only because every call passes through
     * postTask on this handler.
     */
    private final Handler handler;

    TaskManagerProxy(ContinuityTaskManager taskManager, Handler handler) {
        this.taskManager = taskManager;
        this.handler = handler;
    }

    /**
     * Registration is queued, so it takes effect after all work posted earlier and before any work
     * posted later.
     */
    void postRegisterTaskListener(String callerPkgName, IContinuityTaskListener listener) {
        postTask(() -> registerTaskListener(callerPkgName, listener));
    }

    private void registerTaskListener(String callerPkgName, IContinuityTaskListener listener) {
        taskManager.addStatusListener(callerPkgName, listener);
    }

    void startContinuity(Device device, String scene, Map<String, Object> extras) {
        // The target scenes are read on the caller's thread before anything is posted, so the
        // device and its scene list must be non-null here.
        List<String> targetScenes = device.getTargetScenes();
        if (targetScenes.isEmpty()) {
            HwLog.error(TAG, "fail to start continuity, targetScenes empty");
            // The failure is reported through the queue rather than inline, so it stays ordered
            // after work posted earlier.
            postTask(() -> notifyConnectFailed(device));
            return;
        }

        // Only the first target scene is used; for example, targets [A, B] give A.
        String targetScene = targetScenes.get(0);
        postTask(() -> startContinuityScene(scene, targetScene, device, extras));
    }

    private void notifyConnectFailed(Device device) {
        this.taskManager.notifyFailedState(device, ContinuityState.CONNECT_FAILED);
    }

    private void startContinuityScene(String scene, String targetScene, Device device,
                                      Map<String, Object> extras) {
        HwLog.debug(TAG, "start continuity, scene:" + scene + " targetScene:" + targetScene);
        // For example, scene "CATEGORY_SINGLE_X" is kept as it is, while scene "video", empty or
        // null is replaced by targetScene.
        String continuityScene = (isSingleScene(scene) ? scene : targetScene);
        HwLog.info(TAG, "start continuity, device:" + device + " continuityScene:" + continuityScene);
        this.taskManager.startTaskOnDevice(device, continuityScene, extras);
    }

    /**
     * Null and empty scenes give false; the prefix match is case-sensitive.
     */
    public boolean isSingleScene(String scene) {
        return !TextUtils.isEmpty(scene) && scene.startsWith("CATEGORY_SINGLE_");
    }

    void postStopContinuity(Device device) {
        postTask(() -> stopContinuityDevice(device));
    }

    private void stopContinuityDevice(Device device) {
        HwLog.info(TAG, "stop continuity, device:" + device);
        this.taskManager.stopTask(device);
    }

    void postUnregisterTaskListener(String callerPkgName) {
        postTask(() -> unregisterTaskListener(callerPkgName));
    }

    private void unregisterTaskListener(String callerPkgName) {
        this.taskManager.removeStatusListener(callerPkgName);
    }

    private void postTask(Runnable task) {
        // Handler.post returns false when the handler's looper is exiting; the task is then
        // dropped and only logged, and the caller is not told.
        if (!handler.post(task)) {
            HwLog.error(TAG, "failed to post runnable");
        }
    }
}

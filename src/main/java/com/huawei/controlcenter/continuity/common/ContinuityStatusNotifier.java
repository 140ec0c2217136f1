/*
 * Keeps keyed listeners in a concurrent map and pushes lists of continuity tasks to them,
 * converting each RunningContinuityTask to a ContinuityTask and tagging every callback with this
 * notifier's type. Full updates send the current tasks; appendNotify sends them plus one extra
 * entry for a pending device. Device-list reports reach listeners only when the type is 1.
 */
package com.huawei.controlcenter.continuity.common;

import com.huawei.controlcenter.continuity.IContinuityTaskListener;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ContinuityStatusNotifier {
    private static final String TAG = "ContinuityStatusNotifier";

    // 定义listener初始容量
    private static final int INIT_LISTENER_SIZE = 4;

    // 定义记录监听的map
    private final Map<String, IContinuityTaskListener> mTaskListeners;

    /**
     * Passed with every task callback and used to gate device-list reports.
     */
    private final int mType;

    public ContinuityStatusNotifier(int type) {
        // A concurrent map lets listeners be added or removed on one thread while another iterates
        // them to notify.
        mTaskListeners = new ConcurrentHashMap<>(INIT_LISTENER_SIZE);
        mType = type;
    }

    /**
     * 添加状态监听接口
     *
     * @param key                      监听的key
     * @param continuityStatusListener 状态监听
     */
    public void addStatusListener(String key, IContinuityTaskListener continuityStatusListener) {
        // A repeated key replaces the earlier listener; a null key or listener makes
        // ConcurrentHashMap throw NullPointerException.
        mTaskListeners.put(key, continuityStatusListener);
    }

    /**
     * 上报增量更新状态
     *
     * @param continuityTasks   继承任务
     * @param pendingTaskDevice 待执行任务设备
     */
    public void appendNotify(List<RunningContinuityTask> continuityTasks, Device pendingTaskDevice,
            ContinuityState pendingTaskState) {
        List<ContinuityTask> notifyStates = continuityTasks.stream()
                .map(RunningContinuityTask::convertToContinuityTask)
                .collect(Collectors.toList());
        // The pending device's entry goes last; for example, two running tasks produce a
        // three-element list.
        notifyStates.add(new ContinuityTask(pendingTaskDevice, pendingTaskState));

        logNotifyTasks(notifyStates);
        // Every listener receives the same list instance.
        mTaskListeners.values().forEach(listener -> dispatchAppendNotify(notifyStates, listener));
    }

    public int getContinuityType() {
        return mType;
    }

    /**
     * 上报设备列表更新
     *
     * @param deviceList 设备列表
     */
    public void reportDeviceList(List<Device> deviceList) {
        // 仅在类型为1时上报设备列表
        if (mType != 1) {
            return;
        }

        mTaskListeners.values().forEach(listener -> listener.onReportDeviceListChange(deviceList));
    }

    /**
     * 针对特定设备，上报设备列表更新
     *
     * @param deviceList 设备列表
     * @param listener   IContinuityTaskListener
     */
    public void reportDeviceList(List<Device> deviceList, IContinuityTaskListener listener) {
        // The null check comes before the type gate, so a null listener is logged even when the
        // type is not 1.
        if (listener == null) {
            HwLog.warn(TAG, "reportDeviceList listener is null");
            return;
        }

        // 仅在类型为1时上报设备列表
        if (mType != 1) {
            return;
        }

        listener.onReportDeviceListChange(deviceList);
    }

    /**
     * 通知全数据更新
     *
     * @param continuityTasks 运行任务
     */
    public void notify(List<RunningContinuityTask> continuityTasks) {
        List<ContinuityTask> notifyStates = continuityTasks.stream()
                .map(RunningContinuityTask::convertToContinuityTask)
                .collect(Collectors.toList());

        logNotifyTasks(notifyStates);
        mTaskListeners.values().forEach(listener -> dispatchNotify(notifyStates, listener));
    }

    /**
     * 针对特定设备，通知全数据更新
     *
     * @param continuityTasks 运行任务
     * @param key             监听的key
     */
    public void notify(List<RunningContinuityTask> continuityTasks, String key) {
        // An unknown key sends nothing and logs nothing.
        IContinuityTaskListener listener = mTaskListeners.get(key);
        if (listener != null) {
            notify(continuityTasks, listener);
        }
    }

    /**
     * 针对特定设备，通知全数据更新
     *
     * @param continuityTasks 运行任务
     * @param listener        IContinuityTaskListener
     */
    public void notify(List<RunningContinuityTask> continuityTasks, IContinuityTaskListener listener) {
        List<ContinuityTask> notifyStates = continuityTasks.stream()
                .map(RunningContinuityTask::convertToContinuityTask)
                .collect(Collectors.toList());

        logNotifyTasks(notifyStates);
        // The listener need not be registered in the map.
        listener.onContinuityTaskChange(notifyStates, mType);
    }

    /**
     * 移除监听接口
     *
     * @param key 监听的key
     */
    public void removeStatusListener(String key) {
        // Removing an absent key is not an error; it is only logged as a warning.
        IContinuityTaskListener removeTask = mTaskListeners.remove(key);
        if (removeTask == null) {
            HwLog.warn(TAG, "continuity status listener not exist, key:" + key);
        } else {
            HwLog.info(TAG, "continuity status listener removed, key:" + key);
        }
    }

    private void dispatchAppendNotify(List<ContinuityTask> data, IContinuityTaskListener listener) {
        listener.onContinuityTaskChange(data, mType);
    }

    /**
     * Both dispatch helpers make the same call; the full and append paths differ only in the list
     * they build.
     */
    private void dispatchNotify(List<ContinuityTask> data, IContinuityTaskListener listener) {
        listener.onContinuityTaskChange(data, mType);
    }

    /**
     * Builds one log line from all entries joined by spaces, or the word "empty" for an empty
     * list.
     */
    private void logNotifyTasks(List<ContinuityTask> continuityTasks) {
        String data = "empty";
        if (!continuityTasks.isEmpty()) {
            data = continuityTasks.stream()
                    .map(task -> "[device:" + task.getTargetDevice() + ", state:" + task.getStatus()
                            + ", isTransfer:" + task.isAppTransfer()
                            + ", appPackage:" + task.getDevicePackageName() + "]")
                    .collect(Collectors.joining(" "));
        }

        HwLog.info(TAG, "notify tasks:" + data);
    }
}

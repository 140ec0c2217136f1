/*
 * Keeps the current continuity state of each device and service pair and tells registered
 * listeners whenever that set changes. Reports enter through addDeviceStateInfo, which turns a
 * StateInfo into a DeviceStateInfo and drops reports that repeat an existing entry. It then
 * replaces any entry for the same device and service and stores the new one unless it is idle.
 * Entries that are connecting or disconnecting post a timeout on one shared background handler;
 * when a timeout fires, every timed-out entry is removed and listeners are notified again. Both
 * collections are copy-on-write, so readers iterate snapshots while the handler thread and callers
 * modify them.
 */
package com.huawei.controlcenter.continuity.state;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.ServiceType;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

/**
 * 设备流转状态信息集合
 *
 */
public class DeviceStateList {
    private static final String TAG = "DeviceStateList";

    private static final String THREAD_NAME = "control_center_DeviceStateList";

    /**
     * Reports whose service type is not in this list are discarded by getDeviceStateInfo.
     */
    private static final List<String> SUPPORT_SERVICE_TYPE_LIST =
            ServiceType.getContinuityServiceTypes();

    /**
     * Service types in this list count as the same service in isSameDeviceInfo, so a report for
     * one of them replaces an entry of another for the same device.
     */
    private static final List<String> REPLACE_SERVICE_TYPE_LIST =
            ServiceType.getReplaceProjectionTypes();

    /**
     * Service types whose NOT_WORK state on the same device does not block Pad or PC collaboration
     * in isNeedResolveConflict.
     */
    private static final Set<String> NOT_WORK_TYPES = ServiceType.getSupportNotWorkTypes();

    /*
     * 定时器
     */
    private static final Handler S_HANDLER;
    static {
        // One looper thread starts when the class loads and is shared by all instances; every
        // DeviceStateInfo posts its timeout on it, so handleTimeout changes the list off the
        // caller's thread.
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        S_HANDLER = new Handler(handlerThread.getLooper());
    }

    /**
     * Each removeIf or add copies the array and is atomic on its own, but a removeIf followed by
     * an add is two steps, and another thread can see the list between them.
     */
    private final CopyOnWriteArrayList<DeviceStateInfo> mDeviceStateInfoList =
            new CopyOnWriteArrayList<>();

    /**
     * A set, so adding the same listener twice registers it only once.
     */
    private final Set<DeviceStateListener> mDeviceStateListeners = new CopyOnWriteArraySet<>();

    /**
     * Returns empty for a null report, an unsupported service type, or a report that matches an
     * existing entry in device, service, state and preemption flag, so a duplicate causes no
     * replacement and no listener update.
     */
    private Optional<DeviceStateInfo> getDeviceStateInfo(StateInfo stateInfo, boolean isDsCallBack) {
        if (stateInfo == null) {
            HwLog.error(TAG, "getDeviceStateInfo StateInfo is null");
            return Optional.empty();
        }
        String serviceType = stateInfo.getServiceType();
        if (!SUPPORT_SERVICE_TYPE_LIST.contains(serviceType)) {
            return Optional.empty();
        }

        // deviceId不为空，则用deviceId作为设备的标识
        DeviceIdentifier deviceIdentifier;
        // The key prefers the device id, then the hash id, and falls back to the MAC address even
        // when that is empty; for example, a report with an empty device id and hash id abc is
        // keyed by abc.
        if (!StringUtils.isEmpty(stateInfo.getDeviceId())) {
            deviceIdentifier = DeviceIdentifier.ofDeviceId(stateInfo.getDeviceId());
        } else if (!StringUtils.isEmpty(stateInfo.getHashId())) {
            deviceIdentifier = DeviceIdentifier.ofHashId(stateInfo.getHashId());
        } else {
            deviceIdentifier = DeviceIdentifier.ofMacAddress(stateInfo.getMacAddress());
        }
        // Reports flagged isDsCallBack take the display state value instead of the plain state
        // value.
        int stateValue = isDsCallBack ? stateInfo.getDisplayStateValue() : stateInfo.getStateValue();
        long eventTime = stateInfo.getEventTime();
        boolean isPreemption = stateInfo.isPreemption();
        // isSameDeviceInfo also matches two related projection types, so a report for one of them
        // with the same state and preemption flag counts as a duplicate of an entry for the other.
        boolean disConnectingCfg =
                mDeviceStateInfoList.stream().anyMatch(deviceStateInfo -> deviceStateInfo.isSameDeviceInfo(
                        deviceIdentifier.getIdentifier(), serviceType)
                        && deviceStateInfo.getState() == stateValue
                        && deviceStateInfo.isPreemption() == isPreemption);

        if (disConnectingCfg) {
            return Optional.empty();
        }
        return Optional.of(new DeviceStateInfo(deviceIdentifier, serviceType, stateValue, eventTime, isPreemption));
    }

    /**
     * 删除服务流转超时的StateInfo
     */
    private void removeTimeoutDeviceStateInfo() {
        // Each entry posts its own timeout task, but this sweep removes every entry that has timed
        // out, not only the one whose task fired.
        mDeviceStateInfoList.removeIf(DeviceStateInfo::isTimeout);
        notifyDeviceStateInfoUpdate();
    }

    /**
     * 通知流转视图， DeviceStateList变更了
     */
    private void notifyDeviceStateInfoUpdate() {
        HwLog.info(TAG, "notifyDeviceStateInfoUpdate size", mDeviceStateInfoList.size());
        mDeviceStateInfoList.forEach(stateInfo -> HwLog.debug(TAG, stateInfo));
        // update takes no arguments, so a listener cannot tell which entry changed.
        mDeviceStateListeners.forEach(DeviceStateListener::update);
    }

    /**
     * 添加和更新设备流转状态
     *
     * @param stateInfo 设备流转状态
     */
    void addDeviceStateInfo(StateInfo stateInfo, boolean isDsCallBack) {
        Optional<DeviceStateInfo> deviceStateInfoOpt = getDeviceStateInfo(stateInfo, isDsCallBack);
        if (!deviceStateInfoOpt.isPresent()) {
            return;
        }
        DeviceStateInfo deviceStateInfo = deviceStateInfoOpt.get();
        HwLog.debug(TAG, "addDeviceStateInfo", deviceStateInfo.getMaskDeviceId(), deviceStateInfo.getServiceType(),
                deviceStateInfo.getState(), stateInfo.isPreemption());
        // Removes every entry for the same device and service, counting related projection types
        // as one. The old entry's pending timeout is cancelled if it was transferring or its state
        // differs, so a stale task cannot fire for it later.
        mDeviceStateInfoList.removeIf(oldDeviceState -> {
            if (oldDeviceState.isSameDeviceInfo(deviceStateInfo)) {
                if (oldDeviceState.isTransferringState() || oldDeviceState.getState() != deviceStateInfo.getState()) {
                    oldDeviceState.removeTimeoutTask();
                }
                return true;
            }
            return false;
        });

        // An idle report only removes the old entry, so a device going back to state 0 leaves the
        // list; listeners are notified either way.
        if (deviceStateInfo.getState() != Constant.DEVICE_STATE_IDLE) {
            mDeviceStateInfoList.add(deviceStateInfo);
        }
        notifyDeviceStateInfoUpdate();
    }

    /**
     * 添加监听器，并更新监听状态
     *
     * @param deviceStateListener 监听器
     */
    public void addDeviceStateListener(DeviceStateListener deviceStateListener) {
        if (deviceStateListener == null) {
            return;
        }
        mDeviceStateListeners.add(deviceStateListener);
        // The new listener is updated at once, so it sees the current list without waiting for the
        // next change.
        deviceStateListener.update();
    }

    /**
     * 插队设备流转信息
     *
     * @param device 插队设备信息
     * @param serviceType 业务
     */
    public void addInterruptingDevice(Device device, String serviceType) {
        if (device == null || StringUtils.isEmpty(serviceType)) {
            return;
        }

        // Matches the device and service, including a related projection type, and skips entries
        // that are already disconnecting; findAny may pick any one of several matches.
        Optional<DeviceStateInfo> deviceStateInfoOptional = mDeviceStateInfoList.stream().filter(deviceStateInfo ->
                deviceStateInfo.isSameDeviceInfo(device, serviceType)
                        && deviceStateInfo.getState() != Constant.DEVICE_STATE_DIS_CONNECTING)
                .findAny();

        if (!deviceStateInfoOptional.isPresent()) {
            return;
        }

        HwLog.debug(TAG, "addInterruptingDevice", deviceStateInfoOptional.get().getMaskDeviceId());

        // 正在连接中的设备需要移除连接超时任务
        if (deviceStateInfoOptional.get().getState() == Constant.DEVICE_STATE_CONNECTING) {
            deviceStateInfoOptional.get().removeTimeoutTask();
        }
        // The entry is replaced, not modified. The new one is disconnecting and preempted, keeps
        // the same identifier but takes the passed serviceType, and its constructor posts the 6
        // second disconnecting timeout.
        mDeviceStateInfoList.remove(deviceStateInfoOptional.get());
        mDeviceStateInfoList.add(new DeviceStateInfo(deviceStateInfoOptional.get().getDeviceIdentifier(), serviceType,
                Constant.DEVICE_STATE_DIS_CONNECTING, System.currentTimeMillis(), true));
        notifyDeviceStateInfoUpdate();
    }

    /**
     * 获取设备流转状态列表
     *
     * @return 设备流转状态列表
     */
    public List<DeviceStateInfo> getAllDeviceStateInfo() {
        // Returns a new list, so callers cannot change the stored one; the DeviceStateInfo objects
        // inside are shared.
        return new ArrayList<>(mDeviceStateInfoList);
    }

    /**
     * 获取已连接设备流转状态
     *
     * @param serviceType 业务类型
     * @return 已连接设备
     */
    public Optional<DeviceStateInfo> getConnectedDeviceStateInfo(String serviceType) {
        if (TextUtils.isEmpty(serviceType)) {
            HwLog.error(TAG, "getConnectedDeviceStateInfo,serviceType is empty.");
            return Optional.empty();
        }
        // Returns the first connected entry for the service in list order; the match is exact and
        // ignores related projection types.
        for (DeviceStateInfo deviceStateInfo : mDeviceStateInfoList) {
            if (Objects.equals(serviceType, deviceStateInfo.getServiceType())
                    && deviceStateInfo.getState() == Constant.DEVICE_STATE_CONNECTED) {
                return Optional.ofNullable(deviceStateInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取去除notCollaborationTypes元素后状态列表
     *
     * @return 过滤后状态列表
     */
    public List<DeviceStateInfo> getStatesWithoutNotConflict() {
        // Builds a new list on each call, leaving out service types in
        // ServiceType.CONFLICT_IGNORE.
        return mDeviceStateInfoList.stream()
                .filter(deviceStateInfo -> !ServiceType.CONFLICT_IGNORE.contains(deviceStateInfo.getServiceType()))
                .collect(Collectors.toList());
    }

    /**
     * 判断设备状态列表是否为空
     *
     * @return true：设备状态列表为空 false：设备状态列表不为空
     */
    public boolean isEmpty() {
        return mDeviceStateInfoList.isEmpty();
    }

    /**
     * 去除notCollaborationTypes元素，判断列表是否为空
     *
     * @return true为空 false为非空
     */
    public boolean isEmptyWithoutNotConflict() {
        return getStatesWithoutNotConflict().isEmpty();
    }

    /**
     * 设备是否与另一个业务冲突
     *
     * @param device 当前设备
     * @param currentProjectType 当前流转业务
     * @return {@code true} 满足冲突条件
     *         {@code false} 不满足冲突条件
     */
    public boolean isNeedResolveConflict(Device device, String currentProjectType) {
        if (mDeviceStateInfoList.isEmpty()) {
            HwLog.info(TAG, "isNeedResolveConflict: false, mDeviceStateInfoList is empty.");
            return false;
        }
        // 打印业务不冲突
        if ("PrinterAbility".equals(currentProjectType)) {
            return false;
        }
        List<DeviceStateInfo> filteredStates = getStatesWithoutNotConflict();
        if (filteredStates.isEmpty()) {
            HwLog.info(TAG, "isNeedResolveConflict: false, filteredStates is empty.");
            return false;
        }
        // PAD协同与PC协同仅在同一设备的不工作状态下不冲突
        if ("PadCollaboration".equals(currentProjectType)
                || "PcCollaboration".equals(currentProjectType)) {
            // For Pad or PC collaboration, every remaining entry must be a NOT_WORK type, belong
            // to the same device and be in state 6; one entry failing any of these means a
            // conflict. For example, an entry for the same device in the CONNECTED state returns
            // true.
            for (DeviceStateInfo deviceInfo : filteredStates) {
                if (!NOT_WORK_TYPES.contains(deviceInfo.getServiceType())
                        || !deviceInfo.isSameDeviceInfo(device)
                        || deviceInfo.getState() != Constant.DEVICE_STATE_NOT_WORK) {
                    HwLog.info(TAG, "isNeedResolveConflict: true, ", deviceInfo);
                    return true;
                }
            }
            return false;
        }
        // Every other type conflicts as soon as one non-ignored entry exists.
        HwLog.info(TAG, "isNeedResolveConflict: true, not pad or pc collaboration");
        return true;
    }

    /**
     * 移除所有设备流转状态
     */
    void removeAllDeviceStateInfo() {
        // A timeout task still pending from a cleared entry later runs
        // removeTimeoutDeviceStateInfo on the emptied list and notifies listeners again.
        mDeviceStateInfoList.clear();
        notifyDeviceStateInfoUpdate();
    }

    /**
     * 清除业务状态
     *
     * @param serviceType 业务
     */
    void removeDeviceStateInfo(String serviceType) {
        // Matches the service type exactly, so entries of related projection types stay in the
        // list.
        mDeviceStateInfoList.removeIf(deviceStateInfo -> Objects.equals(deviceStateInfo.getServiceType(), serviceType));
        notifyDeviceStateInfoUpdate();
    }

    /**
     * 移除监听器
     */
    public void removeDeviceStateListener(DeviceStateListener deviceStateListener) {
        mDeviceStateListeners.remove(deviceStateListener);
    }

    /**
     * 设备状态监听
     *
     */
    public interface DeviceStateListener {
        /**
         * 状态更新
         */
        void update();
    }

    /**
     * 服务设备状态信息
     *
     */
    public class DeviceStateInfo {
        private final DeviceIdentifier mDeviceIdentifier;

        private final String mServiceType;

        private int mState;

        private long mReportTime;

        /**
         * Bound once per instance, so removeCallbacks cancels exactly the task this entry posted.
         */
        private Runnable mTimeoutStateTask = this::handleTimeout;

        /**
         * Two reports that differ only in this flag are not duplicates in getDeviceStateInfo.
         */
        private boolean isPreemption;

        DeviceStateInfo(DeviceIdentifier deviceIdentifier, String serviceType, int state, long eventTime,
                boolean isPreemption) {
            mDeviceIdentifier = deviceIdentifier;
            mServiceType = serviceType;
            mState = state;
            mReportTime = eventTime;
            this.isPreemption = isPreemption;
            // A report that is already past its timeout is stored as idle and starts no timeout;
            // addDeviceStateInfo then removes the old entry without adding this one.
            if (isTimeout()) {
                HwLog.info(TAG, "the state is timeout, reset idle", getMaskDeviceId(), eventTime);
                mState = Constant.DEVICE_STATE_IDLE;
            }
            startTimeoutTask();
        }

        /**
         * Runs on the shared handler thread and calls the outer list, which sweeps all timed-out
         * entries.
         */
        private void handleTimeout() {
            HwLog.info(TAG, "state time out", getMaskDeviceId(), mState);
            removeTimeoutDeviceStateInfo();
        }

        /**
         * 移除流转超时检查
         */
        private void removeTimeoutTask() {
            if (S_HANDLER == null) {
                return;
            }
            S_HANDLER.removeCallbacks(mTimeoutStateTask);
            HwLog.info(TAG, "removeTimeoutTask", getMaskDeviceId(), mState);
        }

        /**
         * 启动超时效检查
         */
        private void startTimeoutTask() {
            if (!isTransferringState()) {
                return;
            }
            if (S_HANDLER == null) {
                return;
            }

            // Connecting entries wait 60,000 ms and disconnecting entries 6,000 ms; the delay
            // counts from construction, not from the reported event time.
            final long oneSecond = 1000;
            final long longTimeout = 60L * oneSecond;
            final long shortTimeout = 6L * oneSecond;

            // 连接中的超时时长为60s，断连中的超时时长为6s
            long overTime = mState == Constant.DEVICE_STATE_CONNECTING
                    ? longTimeout : shortTimeout;
            S_HANDLER.postDelayed(mTimeoutStateTask, overTime);
            HwLog.info(TAG, "startTimeoutTask", getMaskDeviceId(), mState);
        }

        /**
         * Equality uses only the device identifier and service type, with related projection types
         * equal to each other, so List.remove in addInterruptingDevice removes the first entry
         * equal on those fields, not the same object.
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof DeviceStateInfo)) {
                return false;
            } else {
                return isSameDeviceInfo((DeviceStateInfo) other);
            }
        }

        /**
         * 获取设备id
         *
         * @return 流转状态对象的设备id
         */
        public String getDeviceId() {
            return mDeviceIdentifier.getIdentifier();
        }

        DeviceIdentifier getDeviceIdentifier() {
            return mDeviceIdentifier;
        }

        /**
         * 获取mask状态下的deviceId
         *
         * @return mask状态下的deviceId
         */
        public String getMaskDeviceId() {
            return StringUtils.mask(getDeviceId());
        }

        /**
         * 获取业务类型
         *
         * @return 流转状态对象的业务类型
         */
        public String getServiceType() {
            return mServiceType;
        }

        /**
         * 获取状态
         *
         * @return 流转状态对象的状态值
         */
        public int getState() {
            return mState;
        }

        /**
         * Hashes only the device identifier, which stays consistent with equals because equal
         * entries always share a device id.
         */
        @Override
        public int hashCode() {
            if (getDeviceId() == null) {
                return 0;
            } else {
                return getDeviceId().hashCode();
            }
        }

        public boolean isPreemption() {
            return isPreemption;
        }

        /**
         * Compares against the device field that matches how this entry was keyed; for example, an
         * entry keyed by MAC compares with the device's BR MAC, and an unknown identifier type
         * never matches.
         */
        boolean isSameDeviceInfo(Device device, String serviceType) {
            if (device == null) {
                return false;
            }
            switch (mDeviceIdentifier.getType()) {
                case DEVICE_ID:
                    return this.isSameDeviceInfo(device.getDeviceId(), serviceType);
                case MAC:
                    return this.isSameDeviceInfo(device.getBrMac(), serviceType);
                case HASH_ID:
                    return this.isSameDeviceInfo(device.getHashId(), serviceType);
                default:
                    break;
            }
            return false;
        }

        /**
         * Uses the same choice of device field but does not check the service type.
         */
        boolean isSameDeviceInfo(Device device) {
            if (device == null) {
                return false;
            }
            switch (mDeviceIdentifier.getType()) {
                case DEVICE_ID:
                    return Objects.equals(device.getDeviceId(), this.getDeviceId());
                case MAC:
                    return Objects.equals(device.getBrMac(), this.getDeviceId());
                case HASH_ID:
                    return Objects.equals(device.getHashId(), this.getDeviceId());
                default:
                    break;
            }
            return false;
        }

        boolean isSameDeviceInfo(DeviceStateInfo other) {
            return (other != null) && this.isSameDeviceInfo(other.getDeviceId(), other.getServiceType());
        }

        /**
         * Needs equal device ids and either the same service type or two types that are both in
         * the replacement list; for example, entries for two different projection types on the
         * same device match.
         */
        boolean isSameDeviceInfo(String deviceId, String serviceType) {
            if (!Objects.equals(this.getDeviceId(), deviceId)) {
                return false;
            }
            if (Objects.equals(mServiceType, serviceType)) {
                // 业务类型相等
                return true;
            }
            // 判断业务类型是否是投影关联业务
            return REPLACE_SERVICE_TYPE_LIST.contains(mServiceType)
                    && REPLACE_SERVICE_TYPE_LIST.contains(serviceType);
        }

        /**
         * Decided by DeviceStateManager from the current state and the reported time.
         */
        boolean isTimeout() {
            return DeviceStateManager.isTimeoutState(mState, mReportTime);
        }

        /**
         * Only connecting (1) and disconnecting (3) count; these are the only states that get a
         * timeout task.
         */
        boolean isTransferringState() {
            return mState == Constant.DEVICE_STATE_CONNECTING
                    || mState == Constant.DEVICE_STATE_DIS_CONNECTING;
        }

        @Override
        public String toString() {
            return "StateInfo {" + "id='" + getMaskDeviceId() + '\'' + ", serviceType ='" + mServiceType + '\''
                    + ", state='" + mState + '\'' + ", isTimeout='" + isTimeout() + '\'';
        }

        /**
         * 转换为DeviceContinuityState对象
         *
         * @return DeviceContinuityState对象
         */
        public DeviceContinuityState transToDeviceContinuityState() {
            // Carries the identifier, service type and state, but not the report time or the
            // preemption flag.
            return new DeviceContinuityState(mDeviceIdentifier.getIdentifier(), mServiceType, mState);
        }
    }
}

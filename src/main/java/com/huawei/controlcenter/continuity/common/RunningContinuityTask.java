/*
 * Records one device's continuity task: its device, ability, state, package, service type, error
 * code and creation time in epoch seconds. While the state is CONNECTING or INTERRUPTING,
 * addTimeoutTask posts a delayed check on a Handler. When the check fires and enough seconds have
 * passed since creation, it reports the timeout, moves the state to CONNECT_FAILED or DEFAULT, and
 * tells the update callback. convertToContinuityTask produces the snapshot that listeners receive.
 */
package com.huawei.controlcenter.continuity.common;

import android.os.Handler;

import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.model.AbilityType;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.time.Clock;
import java.time.Instant;
import java.util.Objects;

/**
 * 记录任务
 */
public final class RunningContinuityTask {
    private static final String TAG = "RunningContinuityTask";

    private static final String SERVICE_PACKAGE_NAME = "com.huawei.hwvoipservice";

    /**
     * Shared by every instance and used only for second-resolution timestamps.
     */
    private static Clock sClock = Clock.systemUTC();

    /**
     * Fixed at construction, so timeouts are measured from creation, not from the latest state
     * change.
     */
    private final long mTimestamp;

    private Device mDevice;

    private ContinuityState mState;

    private ContinuityAbility mAbility;

    /**
     * Limit in seconds; it stays 0 until startTimeoutTask sets it, so a transferring task checked
     * earlier counts as timed out at once.
     */
    private long mMaxTimeoutTime;

    private String mAppPackageName;

    private String mServiceType;

    private int mErrorCode;

    private boolean mIsAppTransfer;

    /**
     * Set by the first addTimeoutTask; a handler passed later is ignored.
     */
    private Handler mHandler;

    private RunningTaskUpdateEvent mUpdateEvent;

    /**
     * RunningContinuityTask
     *
     * @param device   device
     * @param ability  ability
     * @param state    state
     */
    public RunningContinuityTask(Device device, ContinuityAbility ability, ContinuityState state) {
        this(device, ability, state, false, "");
    }

    /**
     * RunningContinuityTask
     *
     * @param device         device
     * @param ability        ability
     * @param state          state
     * @param isAppTransfer  isAppTransfer
     * @param appPackageName appPackageName
     */
    public RunningContinuityTask(Device device, ContinuityAbility ability, ContinuityState state,
            boolean isAppTransfer, String appPackageName) {
        mErrorCode = 0;
        mServiceType = "";
        mDevice = device;
        mAbility = ability;
        mState = state;
        mIsAppTransfer = isAppTransfer;
        mAppPackageName = appPackageName;
        mTimestamp = Instant.now(sClock).getEpochSecond();
    }

    /**
     * Each call while transferring posts another check. removeTimeoutTask cancels all of them,
     * because every post uses the same runnable.
     */
    public void addTimeoutTask(Handler handler) {
        if (mHandler == null) {
            mHandler = handler;
        }
        startTimeoutTask();
    }

    /**
     * convertToContinuityTask
     *
     * @return ContinuityTask
     */
    public ContinuityTask convertToContinuityTask() {
        ContinuityTask task = new ContinuityTask(mDevice, mState);
        task.setServiceType(mServiceType);
        task.setAppTransfer(mIsAppTransfer);
        task.setDevicePackageName(mAppPackageName);
        task.setErrorCode(mErrorCode);
        // mAbility must be non-null. BelreRia tasks report the VoIP service package instead of
        // mAppPackageName.
        if (Objects.equals(mAbility.getName(), "BelreRia")) {
            task.setDevicePackageName(SERVICE_PACKAGE_NAME);
        } else if (Objects.equals(mAbility.getName(), "Projection")) {
            HwLog.debug(TAG, "projection scene");
        } else {
            HwLog.debug(TAG, "skip set scene");
        }
        return task;
    }

    public ContinuityAbility getAbility() {
        return mAbility;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public Device getDevice() {
        return mDevice;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public ContinuityState getState() {
        return mState;
    }

    public boolean isAppTransfer() {
        return mIsAppTransfer;
    }

    public boolean isIdentifierMatched(DeviceIdentifier deviceIdentifier) {
        // mDevice must be non-null here.
        return Objects.equals(mDevice.getDeviceId(), deviceIdentifier.getIdentifier());
    }

    /**
     * 判断是否处于动态过程状态
     *
     * @return true : 正在连接或正在挂起状态
     */
    public boolean isTransferringState() {
        return mState == ContinuityState.CONNECTING || mState == ContinuityState.INTERRUPTING;
    }

    /**
     * 判断当前状态是否超时
     *
     * @return true:超时
     */
    public boolean isTransferringTimeout() {
        // For a task created at second 100 with a 25-second limit, a check at 124 gives 24 < 25
        // (false), and one at 125 gives 25 >= 25 (true).
        return isTransferringState() && Instant.now(sClock).getEpochSecond() - mTimestamp >= mMaxTimeoutTime;
    }

    public void removeTimeoutTask() {
        if (mHandler == null || mDevice == null) {
            HwLog.warn(TAG, "removeTimeoutTask task is invalid");
            return;
        }
        // Removes every pending post of this task's runnable from the handler.
        mHandler.removeCallbacks(mTimeoutTask);
        HwLog.info(TAG, "removeTimeoutTask", mDevice.getMaskedId());
    }

    public void setCallback(RunningTaskUpdateEvent updateEvent) {
        mUpdateEvent = updateEvent;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    public void setState(ContinuityState state) {
        mState = state;
    }

    @Override
    public String toString() {
        return "[device=" + mDevice + ", state=" + mState + ", ability="
                + mAbility.getName() + ", isTransfer=" + mIsAppTransfer
                + ", appPackageName=" + mAppPackageName + "]";
    }

    /**
     * Runs on the handler's thread once the delay ends; the time check below decides the outcome,
     * not the fact that the post fired.
     */
    private void onTimeout() {
        if (mDevice == null) {
            HwLog.warn("Timeout task device is null");
            return;
        }

        // 未超时则直接返回
        if (!isTransferringTimeout()) {
            // Nothing is posted again, so this post does no later check.
            HwLog.debug(TAG, "the state not time out");
            return;
        }

        // The report comes before the state change below, because reportTimeoutTask picks its
        // branch from the still-current state.
        HwLog.info(TAG, "remove timeout task", mDevice.getMaskedId(), mServiceType, mState);

        // 记录上报超时任务
        reportTimeoutTask();

        // 连接中且为DistributedAbility时置为连接失败，否则重置为默认状态
        if (mState == ContinuityState.CONNECTING && mAbility != null
                && "DistributedAbility".equals(mAbility.getName())) {
            setState(ContinuityState.CONNECT_FAILED);
        } else {
            setState(ContinuityState.DEFAULT);
        }
        if (mUpdateEvent != null) {
            mUpdateEvent.update(mDevice, RunningContinuityTask.this);
            // Only runs when a callback is set, and receives the state after the reset.
            StreamVolumeManager.getInstance().cancelMuteVolumeIfNeed(mDevice, mState);
        }
    }

    private void reportTimeoutTask() {
        // A timed-out CONNECTING task is reported as a failed connection; any other state is
        // reported as a stop, and the device is removed from the matching tracking list.
        if (mState == ContinuityState.CONNECTING) {
            ReporterUtil.setDeviceErrorCode(mDevice.getDeviceId(), 7014);
            ReporterUtil.reportContinueFailed(mDevice, ContinuityState.CONNECT_FAILED,
                AbilityType.getAbilityType(mAbility.getName()), mIsAppTransfer, mAppPackageName);
            ReporterUtil.removeConnectingDevice(mDevice.getDeviceId());
        } else {
            ReporterUtil.reportContinuityStop(mDevice,
                AbilityType.getAbilityType(mAbility.getName()), mIsAppTransfer,
                mAppPackageName);
            ReporterUtil.removeInterruptingDevice(mDevice.getDeviceId());
        }
    }

    private void startTimeoutTask() {
        if (mDevice == null || mHandler == null) {
            HwLog.warn(TAG, "addTimeoutTask para is invalid");
            return;
        }

        // 当前非动态状态，不开启超时任务
        if (!isTransferringState()) {
            return;
        }

        // 设置超时时间（秒）
        if (mState == ContinuityState.INTERRUPTING) {
            // INTERRUPTING gets 6 s whatever the ability; CONNECTING gets 25 s for
            // DistributedAbility and 60 s otherwise.
            mMaxTimeoutTime = 6L;
        } else if ("DistributedAbility".equals(mAbility.getName())) {
            mMaxTimeoutTime = 25L;
        } else {
            mMaxTimeoutTime = 60L;
        }

        // The delay is converted to milliseconds, so 25 becomes 25000.
        mHandler.postDelayed(mTimeoutTask, mMaxTimeoutTime * 1000L);
        HwLog.info(TAG, "addTimeoutTask", mDevice.getMaskedId(), mMaxTimeoutTime);
    }

    /**
     * One runnable per task, so removeCallbacks matches every post made by startTimeoutTask.
     */
    private Runnable mTimeoutTask = this::onTimeout;
}

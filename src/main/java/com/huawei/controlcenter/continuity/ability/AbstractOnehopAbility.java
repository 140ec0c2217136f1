/*
 * Drives a onehop service client for one service type: it starts and stops devices whose type is
 * on a match list that subclasses fill, and it switches the sound channel. initialize only keeps
 * the context, and the client is bound on the first start, stop or sound switch made while it is
 * not connected. That request is parked in one PendingInfo slot. When the client fires its pending
 * callback, the work is posted through the listener's execute and replayed by doPendingDevice,
 * which reports any failure as a status event and then empties the slot. OnehopEventAdapter is a
 * base that turns the client's numeric event codes into connect and disconnect calls.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:using onehop device
 *
 */
abstract class AbstractOnehopAbility implements ContinuityAbility {
    private static final String SWITCH_SCENE = "switchSoundChannel";

    private static final int REMOTE_DEVICE_TYPE = 1;

    private static final int INIT_DEVICE_TYPE_SIZE = 4;

    private static final String REMOTE_DEVICE = "VIRTUAL";

    private static final String LOCAL_DEVICE = "LOCAL";

    /**
     * Holds one parked request, shared by start, stop and sound switch. Each new parked request is
     * written into this same object. Every path that fails to bind, or that replays the slot,
     * clears it afterwards.
     */
    private final PendingInfo mPendingInfo = new PendingInfo();

    private final OnehopServiceClient mOnehopServiceClient;

    private final OnehopServiceClient.OnehopServiceType mServiceType;

    /**
     * Device types this ability accepts; starts and stops for any other type fail before the
     * client is called. addMatchDeviceType keeps empty strings and duplicates out of it.
     */
    private final List<String> mDeviceTypes = new ArrayList<>(INIT_DEVICE_TYPE_SIZE);

    private final AbilityEventListener mAbilityEventListener;

    private Context mContext;

    /**
     * Handed to the client in init. Both callbacks are posted through
     * mAbilityEventListener.execute rather than run inline, so replaying or clearing the slot
     * happens wherever that listener runs its tasks.
     */
    private OnehopPendingEvent mPendingEvent = new OnehopPendingEvent() {
        @Override
        public void clearPendingDevice() {
            mAbilityEventListener.execute(() -> removePending());
        }

        @Override
        public void processPendingDevice() {
            mAbilityEventListener.execute(() -> processPending());
        }

        private void processPending() {
            doPendingDevice();
        }

        private void removePending() {
            delPendingDevice();
        }
    };

    AbstractOnehopAbility(
            OnehopServiceClient onehopServiceClient,
            OnehopServiceClient.OnehopServiceType serviceType,
            AbilityEventListener abilityEventListener) {
        this.mOnehopServiceClient = onehopServiceClient;
        this.mServiceType = serviceType;
        this.mAbilityEventListener = abilityEventListener;
    }

    /**
     * onehop service connect function
     */
    private boolean bindOnehopService() {
        // Without a context the client cannot be bound. Callers treat false as failure and clear
        // the slot they have just filled.
        if (mContext == null) {
            HwLog.error(getTag(), "Context is null");
            return false;
        }
        return mOnehopServiceClient.init(mContext, mPendingEvent);
    }

    /**
     * delete pending event
     */
    private void delPendingDevice() {
        mPendingInfo.setPendingDevice(null, null);
    }

    /**
     * pending event process: 1 is a pending start, 2 a pending stop
     */
    private void doPendingDevice() {
        // The sound switch case is tested first because switchSoundChannel parks it with a null
        // device, and the start and stop branches dereference the device.
        if (SWITCH_SCENE.equals(mPendingInfo.getScene())) {
            String type = getSoundChannelMessage(mPendingInfo.getSoundChannelType());
            boolean status = mOnehopServiceClient.switchSoundChannel(mServiceType, type);
            HwLog.info(getTag(), "start pending switchSoundChannel", mServiceType, type, status);
        } else if (mPendingInfo.getPendingState() == PendingInfo.PENDING_STATE_START) {
            HwLog.info(getTag(), "start pending device " + mPendingInfo.getDevice().getMaskedId());
            // A replayed start cannot return its result to the original caller, who already got
            // true, so a failure is reported as CONNECT_FAILED instead.
            if (!doStartContinuity(mPendingInfo.getDevice(), mPendingInfo.getScene())) {
                notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.CONNECT_FAILED);
            }
        } else if (mPendingInfo.getPendingState() == PendingInfo.PENDING_STATE_STOP) {
            HwLog.info(getTag(), "stop pending device " + mPendingInfo.getDevice().getMaskedId());
            // A failed replayed stop is reported as INTERRUPT_FAILED, which also shows a toast in
            // notifyStatusChanged.
            if (!doStopContinuity(mPendingInfo.getDevice())) {
                notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.INTERRUPT_FAILED);
            }
        } else {
            HwLog.info(getTag(), "no pending device");
        }
        // Runs after every branch, including the one with nothing pending, so each callback
        // replays a parked request at most once.
        delPendingDevice();
    }

    /**
     * start onehop
     */
    private boolean doStartContinuity(Device device, String realClickName) {
        if (device == null) {
            HwLog.error(getTag(), "input device is null");
            return false;
        }
        // The device JSON reaches the client only when the device type is on the match list. For
        // example, a device whose type was never added is refused here and false is returned.
        if (!isDeviceTypeMatched(device)) {
            HwLog.error(getTag(), "device type not matched, input:" + device);
            return false;
        }
        return mOnehopServiceClient.startDevice(mServiceType, device.getJsonStr());
    }

    /**
     * stop onehop
     */
    private boolean doStopContinuity(Device device) {
        if (device == null) {
            HwLog.error(getTag(), "input device is null");
            return false;
        }
        if (!isDeviceTypeMatched(device)) {
            HwLog.error(getTag(), "device type not matched, input:" + device);
            return false;
        }
        return mOnehopServiceClient.stopDevice(mServiceType, device.getJsonStr());
    }

    private boolean isDeviceTypeMatched(Device device) {
        return mDeviceTypes.contains(device.getDeviceType());
    }

    private void notifyStatusChanged(String deviceId, ContinuityState continuityState) {
        HwLog.debug(getTag(), "notify device state " + StringUtils.mask(deviceId) + " " + continuityState);
        mAbilityEventListener.onStatusChanged(
            new AbilityEvent(this.getName(), DeviceIdentifier.ofDeviceId(deviceId), continuityState));

        // Only a failed stop raises a toast; a failed start is reported through the listener
        // alone.
        if (continuityState == ContinuityState.INTERRUPT_FAILED) {
            ContinuityManager.showToast(7101);
        }
    }

    /**
     * add device type
     */
    void addMatchDeviceType(String deviceType) {
        // Empty and repeated types are dropped, so the list holds each accepted type once.
        if (StringUtils.isEmpty(deviceType) || mDeviceTypes.contains(deviceType)) {
            return;
        }
        mDeviceTypes.add(deviceType);
    }

    @Override
    public void deInitialize(Context context) {
        // Passes the given context to the client's deinit; mContext is left as it was.
        mOnehopServiceClient.deinit(context);
    }

    @Override
    public void initialize(Context context) {
        // Only stores the context. Binding waits for the first request, and isInitialized stays
        // false until the client reports a connection.
        this.mContext = context;
    }

    @Override
    public boolean isInitialized() {
        return mOnehopServiceClient.isServiceConnected();
    }

    @Override
    public boolean startContinuity(Device device, String realClickName) {
        // Both a device and a non-empty click name are required; for example, a null or empty name
        // returns false without parking anything.
        if (device == null || TextUtils.isEmpty(realClickName)) {
            HwLog.error(getTag(), "startContinuity input error");
            return false;
        }
        if (!isInitialized()) {
            // The request is parked before bind is attempted, so the slot already holds it when
            // the client's pending callback runs.
            mPendingInfo.setPendingDevice(device, realClickName);
            if (this.bindOnehopService()) {
                HwLog.info(getTag(), "start onehop service not initialize, pending device " + device.getMaskedId());
                // True here means only that the request was parked and binding began; the real
                // outcome arrives later through doPendingDevice.
                return true;
            }
            this.delPendingDevice();
            return false;
        }
        HwLog.debug(getTag(), "startContinuity " + device.getMaskedId());
        return doStartContinuity(device, realClickName);
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.error(getTag(), "stopContinuity device is null");
            return false;
        }
        if (!isInitialized()) {
            // A stop is parked with a null scene, which keeps doPendingDevice out of the sound
            // switch branch.
            mPendingInfo.setPendingDevice(device, null);
            if (bindOnehopService()) {
                HwLog.warn(getTag(), "stop onehop service not initialize, pending device" + device.getMaskedId());
                return true;
            }
            this.delPendingDevice();
            return false;
        }
        HwLog.debug(getTag(), "stopContinuity " + device.getMaskedId());
        return this.doStopContinuity(device);
    }

    @Override
    public void switchSoundChannel(int type) {
        if (mOnehopServiceClient.isServiceConnected()) {
            String sceneType = getSoundChannelMessage(type);
            boolean isSuccess = mOnehopServiceClient.switchSoundChannel(mServiceType, sceneType);
            HwLog.info(getTag(), "switchSoundChannel", mServiceType, sceneType, isSuccess);
        } else {
            HwLog.info(getTag(), "switchSoundChannel not initialized, pending", mServiceType, type);
            // Parked with no device and the switch scene as its marker; the channel type is stored
            // separately and converted when replayed.
            mPendingInfo.setPendingDevice(null, SWITCH_SCENE);
            mPendingInfo.setSoundChannelType(type);
            // There is no return value, so if binding fails the slot is cleared and the switch is
            // dropped after the log line above.
            if (!this.bindOnehopService()) {
                this.delPendingDevice();
            }
        }
    }

    /**
     * convert int to sound channel type
     *
     */
    private String getSoundChannelMessage(int type) {
        // Only 1 maps to the remote channel; for example, 0, 2 or -1 all yield the local one.
        return type == REMOTE_DEVICE_TYPE ? REMOTE_DEVICE : LOCAL_DEVICE;
    }

    /**
     * tag
     */
    abstract String getTag();

    /**
     * handles onehop events: 1 is connected, 2 is disconnected
     */
    abstract static class OnehopEventAdapter implements OnehopServiceClient.EventHandler {
        final AbilityEventListener mAbilityEventListener;

        OnehopEventAdapter(AbilityEventListener abilityEventListener, String tag) {
            this.mAbilityEventListener = abilityEventListener;
        }

        @Override
        public void handleEvent(int eventCode, String deviceJson) {
            // The JSON payload is passed unchanged to the subclass hook; any other code is only
            // logged under the subclass's tag.
            switch (eventCode) {
                case 1:
                    onConnected(deviceJson);
                    break;
                case 2:
                    onDisconnected(deviceJson);
                    break;
                default:
                    HwLog.error(getAdapterTag(), "unsupported event:" + eventCode);
                    break;
            }
        }

        abstract String getAdapterTag();

        /**
         * connect callback
         */
        abstract void onConnected(String deviceId);

        /**
         * disconnect callback
         */
        abstract void onDisconnected(String deviceId);
    }

}

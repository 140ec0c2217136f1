/*
 * Starts and stops mirror projection of a device through an OnehopProjectionClient, with an
 * OnehopServiceClient kept for DLNA projection, and reports failures to an AbilityEventListener as
 * AbilityEvents. When the needed client is not yet initialized, the request is saved in a
 * PendingInfo, the client is bound with a pending-event callback, and the call returns true. When
 * the callback's processPendingDevice runs, the saved start, stop or sound channel switch is
 * replayed on the listener's executor and the pending entry is cleared. mRunningDevice records the
 * device whose projection last started and was not stopped, so that certain error codes passed to
 * notifyDeviceState restart it.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;

import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DvkitProjectionAbility implements projection services based on dv kit
 *
 */
public class DvKitProjectionAbility implements ContinuityAbility {
    /**
     * Tag for Log.
     */
    public static final String TAG = "Projection";

    /**
     * Service type passed to the DLNA client's startDevice.
     */
    private static final OnehopServiceClient.OnehopServiceType DLNA_SERVICE_TYPE =
        OnehopServiceClient.OnehopServiceType.PROJECTION;

    /**
     * Capability values written into the mirror device JSON: 32 when the device supports cast
     * mirror, otherwise 1.
     */
    private static final int MIRA_CAST = 1;

    private static final String DLNA_DEVICE_ID = "deviceId";

    private static final String MIRROR_DEVICE_ID = "DeviceId";

    private static final String MIRROR_DEVICE_TYPE = "DeviceType";

    private static final String MIRROR_DEVICE_NAME = "DeviceName";

    private static final String MIRROR_DEVICE_BRMAC = "DeviceAddress";

    private static final String MIRROR_DEVICE_PRIORITY = "Priority";

    private static final String MIRROR_DEVICE_CAPABILITY = "Capability";

    private static final String EMPTY_STRING = "";

    private static final String SWITCH_SCENE = "switchSoundChannel";

    private static final int MIRROR_TYPE = 1;

    private static final int DLNA_TYPE = 0;

    private static final int REMOTE_DEVICE = 1;

    private static final int INT_INVALID_VALUE = -1;

    private static final int HW_CAST_MIRROR = 32;

    private static final int DEVICE_INVOKED_BY_HIPLAY = 101;

    private final AbilityEventListener mAbilityEventListener;

    private final OnehopServiceClient mDlnaProjectionClient;

    private final OnehopProjectionClient mMirrorProjectionClient;

    /**
     * Shared by start, stop and sound-channel calls made while a client is uninitialized;
     * doPendingDevice reads it and delPendingDevice resets it.
     */
    private final PendingInfo mPendingInfo = new PendingInfo();

    /**
     * Given to both clients in bindService. Both callbacks hand their work to the listener's
     * execute, so the pending request is replayed or cleared on the listener's background executor
     * rather than the caller's thread.
     */
    private final OnehopPendingEvent mOnehopPendingEvent = new OnehopPendingEvent() {
        private void removePendingDevice() {
            delPendingDevice();
        }

        private void runPendingDevice() {
            doPendingDevice();
        }

        @Override
        public void processPendingDevice() {
            mAbilityEventListener.execute(() -> runPendingDevice());
        }

        @Override
        public void clearPendingDevice() {
            mAbilityEventListener.execute(() -> removePendingDevice());
        }
    };

    private Context mContext;

    private Device mRunningDevice;

    DvKitProjectionAbility(final OnehopServiceClient dlnaProjectionClient,
        final OnehopProjectionClient mirrorProjectionClient,
        final AbilityEventListener abilityEventListener) {
        this.mDlnaProjectionClient = dlnaProjectionClient;
        this.mMirrorProjectionClient = mirrorProjectionClient;
        this.mAbilityEventListener = abilityEventListener;
    }

    @Override
    public void initialize(Context context) {
        this.mContext = context;
    }

    @Override
    public void deInitialize(Context context) {
        // Releases both clients with the context stored by initialize, not with the argument.
        mDlnaProjectionClient.deinit(mContext);
        mMirrorProjectionClient.deInitialize(mContext);
    }

    @Override
    public boolean isInitialized() {
        // Either client being ready counts as initialized, even though start and stop use only the
        // mirror client.
        return mDlnaProjectionClient.isServiceConnected() || mMirrorProjectionClient.isInitialized();
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean startContinuity(Device device, String scene) {
        if (device == null || StringUtils.isEmpty(scene)) {
            HwLog.warn(TAG, "startContinuity input error");
            return false;
        }
        // Every start goes through the mirror path; the scene is kept only if the request has to
        // be deferred.
        return tryMirrorProjection(device, scene);
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "stopContinuity input error");
            return false;
        }
        // With the mirror client ready the stop runs at once; otherwise the device is saved with
        // no scene and control falls through to bind the client.
        if (mMirrorProjectionClient.isInitialized()) {
            return doStopContinuity(device);
        } else {
            mPendingInfo.setPendingDevice(device, null);
        }
        // A successful bind returns true before the stop has happened; the deferred stop is
        // reported, as INTERRUPT_FAILED, only if it fails.
        if (bindService(MIRROR_TYPE)) {
            HwLog.info(TAG, "pending stop device " + device.getMaskedId());
            return true;
        } else {
            delPendingDevice();
        }

        return false;
    }

    @Override
    public void switchSoundChannel(int soundChannelType) {
        if (mMirrorProjectionClient.isInitialized()) {
            Boolean result = mMirrorProjectionClient.switchSoundChannel(soundChannelType);
            HwLog.info(TAG, "switchSoundChannel", soundChannelType, result);
        } else {
            HwLog.info(TAG, "switchSoundChannel not initialized, pending", soundChannelType);
            // Deferred with no device and the scene switchSoundChannel, which doPendingDevice
            // checks first; the channel type is kept beside it.
            mPendingInfo.setPendingDevice(null, SWITCH_SCENE);
            mPendingInfo.setSoundChannelType(soundChannelType);
            if (!bindService(MIRROR_TYPE)) {
                delPendingDevice();
            }
        }
    }

    @Override
    public void notifyDeviceState(ContinuityState state, int errCode) {
        // Only these two error codes trigger a retry; the state argument is not read.
        if (errCode == 7304 || errCode == 7310) {
            HwLog.info(TAG, "retry mirror projection, errCode " + errCode);
            Device runningDevice = mRunningDevice;
            // Clearing the running device before scheduling means a second matching error that
            // arrives before the retry finds no device, and its restart is skipped.
            mRunningDevice = null;
            mAbilityEventListener.execute(() -> restartProjection(runningDevice));
        }
    }

    private void restartProjection(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "No running device, skip restart projection");
            return;
        }
        // Retries with the scene CATEGORY_DEFAULT; a false result, including a failed bind, is
        // reported as CONNECT_FAILED for that device.
        if (!tryMirrorProjection(device, "CATEGORY_DEFAULT")) {
            HwLog.warn(TAG, "retry mirror projection failed device:" + device.getMaskedId());
            notifyStatusChanged(device.getDeviceId(), ContinuityState.CONNECT_FAILED);
        }
    }

    /**
     * Returns false without a context, that is, before initialize. Type 0 binds the DLNA client
     * and any other value binds the mirror client.
     */
    private boolean bindService(int type) {
        if (mContext == null) {
            HwLog.warn(TAG, "bindService context is null");
            return false;
        }
        HwLog.info(TAG, "bindService type:" + type);
        if (type == DLNA_TYPE) {
            return mDlnaProjectionClient.init(mContext, mOnehopPendingEvent);
        }
        return mMirrorProjectionClient.initialize(mContext, mOnehopPendingEvent);
    }

    private void delPendingDevice() {
        mPendingInfo.setPendingDevice(null, null);
    }

    /**
     * Sends the device's JSON, with deviceId added, to the DLNA client and records the device as
     * running on success.
     */
    private boolean doDlnaProjection(Device device) {
        String dlnaDevice = getDlnaDevice(device);
        if (StringUtils.isEmpty(dlnaDevice)) {
            HwLog.warn(TAG, "doDlnaProjection device is error");
            return false;
        }
        boolean result = mDlnaProjectionClient.startDevice(DLNA_SERVICE_TYPE, dlnaDevice);
        HwLog.info(TAG, "doDlnaProjection device:", device.getMaskedId(), device.getDeviceName(), "result:", result);
        if (result) {
            mRunningDevice = device;
        }
        return result;
    }

    private boolean doMirrorProjection(Device device) {
        // The DLNA JSON is built only as a check: if the device's JSON string cannot be parsed, no
        // mirror request is sent.
        String dlnaDevice = getDlnaDevice(device);
        if (StringUtils.isEmpty(dlnaDevice)) {
            HwLog.warn(TAG, "doMirrorProjection device is error");
            return false;
        }
        String mirrorDevice = getMirrorDevice(device);
        boolean result = mMirrorProjectionClient.startProjection(mirrorDevice, "");
        HwLog.info(TAG, "doMirrorProjection device:", device.getMaskedId(), device.getDeviceName(),
            "castPlus: ", device.isSupportHwCastMirror(), "result:", result);
        if (result) {
            mRunningDevice = device;
        }
        return result;
    }

    private void doPendingDevice() {
        int state = mPendingInfo.getPendingState();
        Device device = mPendingInfo.getDevice();
        HwLog.info(TAG, "start doPendingDevice");
        // The sound channel switch is checked first because it is saved with a null device; start
        // and stop then follow the pending state recorded in mPendingInfo.
        if (SWITCH_SCENE.equals(mPendingInfo.getScene())) {
            Boolean result = mMirrorProjectionClient.switchSoundChannel(mPendingInfo.getSoundChannelType());
            HwLog.info(TAG, "start pending switchSoundChannel", mPendingInfo.getSoundChannelType(), result);
        } else if (state == PendingInfo.PENDING_STATE_START) {
            if (!doMirrorProjection(device)) {
                notifyStatusChanged(device.getDeviceId(), ContinuityState.CONNECT_FAILED);
            }
        } else if (mPendingInfo.getPendingState() == PendingInfo.PENDING_STATE_STOP) {
            if (!doStopContinuity(device)) {
                notifyStatusChanged(device.getDeviceId(), ContinuityState.INTERRUPT_FAILED);
            }
        } else {
            HwLog.warn(TAG, "no pending device");
        }
        // The pending entry is cleared on every path, whether or not the replayed action
        // succeeded.
        delPendingDevice();
    }

    private boolean doStopContinuity(Device device) {
        if (device == null) {
            HwLog.warn("doStopContinuity device is null");
            return false;
        }
        // The running device is dropped before the stop is sent, so a later retry error does not
        // restart it even if stopProjection fails.
        mRunningDevice = null;
        String mirrorDevice = getMirrorDevice(device);
        boolean result = mMirrorProjectionClient.stopProjection(mirrorDevice);
        HwLog.info(TAG, "stop device:", device.getMaskedId(), device.getDeviceName(), "result:", result);
        return result;
    }

    private String getDlnaDevice(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "getProjectionDevice device is null");
            return "";
        }
        String dlnaDevice = "";
        try {
            // Starts from the device's stored JSON and sets deviceId, overwriting any existing
            // value; a parse failure is logged and yields an empty string.
            JSONObject json = new JSONObject(device.getJsonStr());
            json.put(DLNA_DEVICE_ID, device.getDeviceId());
            dlnaDevice = json.toString();
        } catch (JSONException ex) {
            HwLog.error(TAG, "getDlnaDevice JSONException occurs");
        }
        return dlnaDevice;
    }

    private String getMirrorDevice(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "getMirrorDevice device is null");
            return EMPTY_STRING;
        }
        String mirrorDevice = EMPTY_STRING;
        try {
            // Builds a fresh object. For example, a device with cast-mirror support gives
            // DeviceType 101, Priority -1 and Capability 32, plus its id, name and getBrMac value.
            JSONObject json = new JSONObject();
            json.put(MIRROR_DEVICE_ID, device.getDeviceId());
            json.put(MIRROR_DEVICE_TYPE, DEVICE_INVOKED_BY_HIPLAY);
            json.put(MIRROR_DEVICE_NAME, device.getDeviceName());
            json.put(MIRROR_DEVICE_BRMAC, device.getBrMac());
            json.put(MIRROR_DEVICE_PRIORITY, INT_INVALID_VALUE);
            json.put(MIRROR_DEVICE_CAPABILITY, device.isSupportHwCastMirror() ? HW_CAST_MIRROR : MIRA_CAST);
            mirrorDevice = json.toString();
        } catch (JSONException ex) {
            HwLog.error(TAG, "getMirrorDevice JSONException occurs");
        }
        return mirrorDevice;
    }

    private void notifyStatusChanged(String deviceId, ContinuityState state) {
        HwLog.debug(TAG, "notify device state " + StringUtils.mask(deviceId) + " " + state);
        // Events built here carry no app-transfer flag, an empty package name and error code 0.
        mAbilityEventListener.onStatusChanged(new AbilityEvent(getName(),
            DeviceIdentifier.ofDeviceId(deviceId), state));
    }

    /**
     * Uses the same deferral scheme as tryMirrorProjection, but against the DLNA client.
     */
    private boolean tryDlnaProjection(Device device, String scene) {
        if (mDlnaProjectionClient.isServiceConnected()) {
            return doDlnaProjection(device);
        }
        mPendingInfo.setPendingDevice(device, scene);
        if (bindService(DLNA_TYPE)) {
            HwLog.info(TAG, "pending start device " + device.getMaskedId());
            return true;
        } else {
            delPendingDevice();
        }

        return false;
    }

    private boolean tryMirrorProjection(Device device, String scene) {
        if (device == null) {
            HwLog.warn(TAG, "tryMirrorProjection device is null");
            return false;
        }
        if (mMirrorProjectionClient.isInitialized()) {
            return doMirrorProjection(device);
        }
        // The request is saved before binding so that processPendingDevice can replay it; if the
        // bind fails it is removed and false is returned.
        mPendingInfo.setPendingDevice(device, scene);
        if (bindService(MIRROR_TYPE)) {
            HwLog.info(TAG, "pending start device " + device.getMaskedId());
            return true;
        } else {
            delPendingDevice();
        }
        return false;
    }
}

/*
 * Tracks which nearby device is continuing or connecting, which devices each headset is connected
 * to, and which headsets can connect to several devices, and uses that to send connect or
 * disconnect commands through SdkHelper. Callers report state through the add, remove and update
 * methods. The connect paths go through handleNearbyDevice, which connects at once, skips, or
 * retries after DELAY_CONNECT_TIME on mHandler. While the sdk is unbound, commands are queued in
 * mPendingEvent and initIConnectSdk starts binding; the bind callback replays the queue in
 * insertion order. initialize must supply a context first, because binding fails without one.
 */
package com.huawei.controlcenter.continuity.distribute;

import android.content.Context;
import android.os.Handler;

import app.bt.sdk.ConnectionListener;
import app.bt.sdk.SdkHelper;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Nearby device public ability hub, abstract third party ability for distribute sdk.
 */
public class NearbyDeviceAbility {
    /**
     * One of the two command types that isInvalidCmd accepts before anything is passed to
     * SdkHelper.sendPeripheralCtrlCmd.
     */
    private static final int CONNECT_DEVICE_CMD_TYPE = 1;

    /**
     * Milliseconds handleNearbyDevice waits before retrying a connect when the headset has no
     * connected-device list yet.
     */
    private static final long DELAY_CONNECT_TIME = 3500;

    private static final int DISCONNECT_DEVICE_CMD_TYPE = 2;

    /**
     * Device types that isNearbyDevice accepts; "09C" counts only while its screen is on.
     */
    private static final Set<String> NEARBY_DEVICE_TYPE = new HashSet<>(Arrays.asList(
            "011", "00C", "00B", "09C", "A0F"));

    /**
     * When a service type is supplied, it must be one of these; a null service type skips this
     * check.
     */
    private static final Set<String> NEARBY_SERVICE_TYPE = new HashSet<>(Arrays.asList(
            "PhonePadCollaboration", "PhonePcCollaboration", "DmsdpTvCollaboration", "SmartBookCollaboration"));

    /**
     * Starting result in sendCmdToIConnect, so a thrown SecurityException makes the send report
     * failure.
     */
    private static final int RESULT_ERROR = -1;

    private static final int RESULT_OK = 0;

    private static final String TAG = "NearbyDeviceAbility";

    /**
     * Set by initialize and cleared by deinitialize; initIConnectSdk returns false while this is
     * null, so queued commands stay pending.
     */
    private Context mContext;

    /**
     * Maps a headset mac to the device macs connected to it, with index 0 treated as the local
     * device; an empty list is never stored, and the caller's list object is kept as passed.
     */
    private final Map<String, List<String>> mConnectedDevicePair = new HashMap<>();

    /**
     * Device registered by addConnectingDevice; updateConnectingDevice acts on it once and clears
     * it when its state leaves CONNECTING.
     */
    private final AtomicReference<Device> mConnectingDevice = new AtomicReference<>();

    /**
     * Nearby device currently in CONTINUING state; its BR mac is the target of the public connect
     * and disconnect calls.
     */
    private final AtomicReference<Device> mContinuingDevice = new AtomicReference<>();

    /**
     * A single reused runnable, so at most one delayed connect is outstanding and a new schedule
     * replaces the previous target.
     */
    private final DelayConnectRunnable mDelayConnectRunnable = new DelayConnectRunnable();

    /**
     * Posts and cancels the delayed connect, so DelayConnectRunnable.run executes on this
     * handler's thread.
     */
    private final Handler mHandler;

    /**
     * True between the sdk bind callback and a disconnect, binder death or destroy; while false,
     * commands go to mPendingEvent instead of the sdk.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private final PendingEvent mPendingEvent = new PendingEvent();

    /**
     * Headsets that can connect to several devices at once; every public connect, disconnect and
     * connecting-update path does nothing for headsets outside this set.
     */
    private final Set<String> mSupportDualConnectSet = new HashSet<>();

    /**
     * Constructor.
     *
     * @param handler handler
     */
    public NearbyDeviceAbility(Handler handler) {
        mHandler = handler;
    }

    /**
     * Send command to nearby device, queuing it until the sdk is bound.
     *
     * @param deviceMac device mac address.
     * @param headsetMac headset mac address.
     * @param cmdType command type.
     * @return successful or failed.
     */
    private boolean sendCmdToNearbyDevice(String deviceMac, String headsetMac, int cmdType) {
        // When unbound, true means the command was queued and binding was requested, not that the
        // command reached the device.
        if (!mIsInitialized.get()) {
            mPendingEvent.addEvent(deviceMac, headsetMac, cmdType);
            HwLog.info(TAG, "pendingInfo");
            if (!initIConnectSdk()) {
                HwLog.warn(TAG, "initIConnectSdk failed");
                return false;
            }
            return true;
        }
        return sendCmdToIConnect(deviceMac, headsetMac, cmdType);
    }

    /**
     * Notify nearby ability add connected device pair.
     *
     * @param headsetMac headset mac
     * @param devices    connected devices.
     */
    void addConnectedDevicePair(String headsetMac, List<String> devices) {
        if (headsetMac == null || devices == null) {
            HwLog.warn(TAG, "addConnectedDevicePair input is null");
            return;
        }
        synchronized (mConnectedDevicePair) {
            // Removing first means an empty list clears the headset's entry instead of storing an
            // empty list.
            mConnectedDevicePair.remove(headsetMac);
            if (devices.isEmpty()) {
                return;
            }
            mConnectedDevicePair.put(headsetMac, devices);
            HwLog.debug(TAG, "addConnectedDevicePair size:", mConnectedDevicePair.size());
        }
    }

    /**
     * Notify nearby ability add connecting device.
     *
     * @param device connecting device.
     */
    void addConnectingDevice(Device device) {
        // A null service type leaves the decision to the device type and, for "09C", the screen
        // state.
        if (!isNearbyDevice(device, null)) {
            HwLog.debug(TAG, "addConnectingDevice not nearby device");
            return;
        }
        HwLog.info(TAG, "add connecting device", device.getMaskedId());
        mConnectingDevice.set(device);
    }

    /**
     * Notify nearby ability headset is support single headset concurrent connect feature.
     *
     * @param headsetMac       peripheral mac address.
     * @param supportSingleMac peripheral support signleMac connect multi device or not
     */
    void addSupportDualConnectHeadset(String headsetMac, boolean supportSingleMac) {
        synchronized (mSupportDualConnectSet) {
            if (supportSingleMac) {
                mSupportDualConnectSet.add(headsetMac);
                return;
            }
            mSupportDualConnectSet.remove(headsetMac);
        }
    }

    /**
     * Notify nearby ability clear connected device pair.
     */
    void clearConnectedDevicePair() {
        HwLog.debug(TAG, "clearConnectedDevicePair");
        synchronized (mConnectedDevicePair) {
            mConnectedDevicePair.clear();
        }
    }

    /**
     * connect nearby device.
     *
     * @param headsetMac headset mac address.
     */
    public void connectNearbyDevice(String headsetMac) {
        if (!isSupportDualConnect(headsetMac)) {
            HwLog.debug(TAG, "connectNearbyDevice", StringUtils.mask(headsetMac), "not support");
            return;
        }
        if (mContinuingDevice.get() == null) {
            HwLog.debug(TAG, "connectNearbyDevice not continuing device");
            return;
        }
        handleNearbyDevice(mContinuingDevice.get().getBrMac(), headsetMac);
    }

    /**
     * Deinitialize.
     */
    public void deinitialize() {
        // After this the context is null, so later commands are only queued until initialize is
        // called again.
        mIsInitialized.set(false);
        destroyIConnectSdk();
        mContext = null;
    }

    /**
     * disconnect nearby device.
     *
     * @param headsetMac headset mac address.
     */
    public void disconnectNearbyDevice(String headsetMac) {
        if (!isSupportDualConnect(headsetMac)) {
            HwLog.debug(TAG, "disconnectNearbyDevice", StringUtils.mask(headsetMac), "not support");
            return;
        }
        if (mContinuingDevice.get() == null) {
            HwLog.debug(TAG, "disconnectNearbyDevice not continuing device");
            return;
        }
        // Cancels any outstanding delayed connect so that it cannot reconnect after this
        // disconnect; consumePending also clears its flag.
        if (mDelayConnectRunnable.consumePending()) {
            HwLog.info(TAG, "disconnectNearbyDevice remove DelayConnect");
            mHandler.removeCallbacks(mDelayConnectRunnable);
        }
        // The disconnect is sent only if the pair map lists the continuing device's mac under this
        // headset, compared without case.
        if (!isDeviceAlreadyConnected(mContinuingDevice.get().getBrMac(), headsetMac)) {
            HwLog.debug(TAG, "connectNearbyDevice is not connected");
            return;
        }
        sendCmdToNearbyDevice(mContinuingDevice.get().getBrMac(), headsetMac, DISCONNECT_DEVICE_CMD_TYPE);
    }

    /**
     * Initialize.
     *
     * @param context maybe application context.
     */
    public void initialize(Context context) {
        // Only stores the context; the sdk is bound lazily when the first command needs it.
        mContext = context;
    }

    /**
     * Notify nearby ability remove connected device pair.
     *
     * @param headsetMac headsetMac address.
     */
    void removeConnectedDevicePair(String headsetMac) {
        synchronized (mConnectedDevicePair) {
            mConnectedDevicePair.remove(headsetMac);
            HwLog.debug(TAG, "removeConnectedDevicePair size:", mConnectedDevicePair.size());
        }
    }

    /**
     * Notify nearby ability remove single headset info.
     *
     * @param headsetMac headset mac address.
     */
    void removeSupportDualConnectHeadset(String headsetMac) {
        synchronized (mSupportDualConnectSet) {
            mSupportDualConnectSet.remove(headsetMac);
        }
    }

    /**
     * Update connecting device.
     *
     * @param device      device info.
     * @param headsetMac  the headset mac info.
     * @param state       device continuity state.
     * @param serviceType device service type.
     */
    public void updateConnectingDevice(Device device, String headsetMac, ContinuityState state, String serviceType) {
        // Updates for any other device are ignored, and the registered connecting device is kept.
        if (mConnectingDevice.get() == null || !mConnectingDevice.get().equals(device)) {
            HwLog.debug(TAG, "not connecting device stat change");
            return;
        }
        if (!isSupportDualConnect(headsetMac)) {
            HwLog.debug(TAG, "updateConnectingDevice", StringUtils.mask(headsetMac), "not support");
            return;
        }
        // Returning here keeps mConnectingDevice, so a later final state is still handled.
        if (state == ContinuityState.CONNECTING) {
            HwLog.debug(TAG, "nearby device is still connecting");
            return;
        }
        HwLog.debug(TAG, "updateConnectingDevice", device.getMaskBrMac(), StringUtils.mask(headsetMac), state);

        // Any state other than CONNECTING clears the connecting device; only CONTINUING with an
        // accepted or null service type triggers a connect, e.g. CONTINUING with
        // "PhonePcCollaboration" calls handleNearbyDevice.
        if (isNearbyDevice(device, serviceType) && state == ContinuityState.CONTINUING) {
            handleNearbyDevice(device.getBrMac(), headsetMac);
        }
        mConnectingDevice.set(null);
    }

    /**
     * Update continuous device.
     *
     * @param device      device info.
     * @param state       device continuity state.
     * @param serviceType device service type.
     */
    public void updateContinuingDevice(Device device, ContinuityState state, String serviceType) {
        if (!isNearbyDevice(device, serviceType)) {
            return;
        }
        // A non-CONTINUING state clears the reference only for the same device, so another device
        // ending does not drop the current one.
        if (state == ContinuityState.CONTINUING) {
            mContinuingDevice.set(device);
        } else if (device.equals(mContinuingDevice.get())) {
            mContinuingDevice.set(null);
        } else {
            HwLog.debug(TAG, "ContinuingDevice not changed");
        }
    }

    /**
     * Update interrupting device.
     *
     * @param device      device info.
     * @param serviceType device service type.
     */
    public void updateInterruptingDevice(Device device, String serviceType) {
        if (!isNearbyDevice(device, serviceType)) {
            HwLog.debug(TAG, "updateInterruptingDevice device is not nearby device");
            return;
        }
        HwLog.debug(TAG, "updateInterruptingDevice", device.getMaskedId(), serviceType);
        final List<String> connectedHeadsets;
        // Collects, under the map lock, each dual-connect headset whose list contains this
        // device's BR mac; the commands are sent after the lock is released.
        synchronized (mConnectedDevicePair) {
            connectedHeadsets = mConnectedDevicePair.entrySet().stream()
                    .filter(pair -> isDualConnectPairMatch(device, pair))
                    .map(Map.Entry::getKey).collect(Collectors.toList());
        }
        HwLog.info(TAG, "updateInterruptingDevice connectedHeadsets", connectedHeadsets.size());
        if (connectedHeadsets.isEmpty()) {
            return;
        }
        // While unbound, one disconnect per headset is queued and replayed once the bind callback
        // fires.
        if (!mIsInitialized.get()) {
            connectedHeadsets.forEach(connectedHeadset -> queueDisconnectForDevice(device, connectedHeadset));
            if (!initIConnectSdk()) {
                HwLog.warn(TAG, "updateInterruptingDevice initIConnectSdk failed");
            }
            return;
        }
        connectedHeadsets.forEach(connectedHeadset -> sendDisconnectForDevice(device, connectedHeadset));
    }

    /**
     * Disconnects the headset's other listed devices before connecting this one; for a list
     * [local, A, B] and target B it sends disconnect A and then connect B. The queued path keeps
     * the same order, so replay also disconnects first.
     */
    private void connectNearbyDevice(String deviceMac, String headsetMac) {
        List<String> otherConnectedDevices = getOtherConnectedDevice(deviceMac, headsetMac);
        if (!mIsInitialized.get()) {
            otherConnectedDevices.forEach(otherDeviceMac ->
                    queuePendingDisconnect(headsetMac, otherDeviceMac));
            mPendingEvent.addEvent(deviceMac, headsetMac, CONNECT_DEVICE_CMD_TYPE);
            if (!initIConnectSdk()) {
                HwLog.warn(TAG, "handleNearbyDevice initIConnectSdk error");
            }
            return;
        }
        for (String otherConnectedDevice : otherConnectedDevices) {
            // The first failed disconnect stops the sequence, and the connect is not attempted.
            if (!sendCmdToIConnect(otherConnectedDevice, headsetMac, DISCONNECT_DEVICE_CMD_TYPE)) {
                return;
            }
        }
        sendCmdToIConnect(deviceMac, headsetMac, CONNECT_DEVICE_CMD_TYPE);
    }

    private boolean isDeviceInConnectedList(List<String> connectedList, String deviceMac) {
        if (connectedList == null || StringUtils.isEmpty(deviceMac)) {
            return false;
        }
        return connectedList.stream().anyMatch(deviceMac::equalsIgnoreCase);
    }

    private boolean isHeadsetInConnectList(String headsetMac) {
        synchronized (mConnectedDevicePair) {
            return mConnectedDevicePair.containsKey(headsetMac);
        }
    }

    private boolean isInvalidCmd(String deviceMac, String headsetMac, int cmdType) {
        if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(headsetMac)) {
            HwLog.warn(TAG, "isValidCmd deviceMac or headsetMac is empty");
            return true;
        }
        // True for an empty mac or for any command type other than connect or disconnect.
        return cmdType != CONNECT_DEVICE_CMD_TYPE && cmdType != DISCONNECT_DEVICE_CMD_TYPE;
    }

    private boolean isNearbyDevice(Device device, String serviceType) {
        if (device == null) {
            return false;
        }
        if (serviceType != null && !NEARBY_SERVICE_TYPE.contains(serviceType)) {
            return false;
        }
        // Devices of type "09C" count as nearby only while their screen is on.
        if ("09C".equals(device.getDeviceType()) && !device.isScreenOn()) {
            return false;
        }
        return NEARBY_DEVICE_TYPE.contains(device.getDeviceType());
    }

    private boolean isSupportDualConnect(String headsetMac) {
        synchronized (mSupportDualConnectSet) {
            return mSupportDualConnectSet.contains(headsetMac);
        }
    }

    private boolean sendCmdToIConnect(String deviceMac, String headsetMac, int cmdType) {
        if (isInvalidCmd(deviceMac, headsetMac, cmdType)) {
            HwLog.warn(TAG, "sendCmdToIConnect input error");
            return false;
        }
        int result = RESULT_ERROR;
        // A SecurityException leaves result at RESULT_ERROR, so the method returns false.
        try {
            result = SdkHelper.sendPeripheralCtrlCmd(deviceMac, headsetMac, cmdType);
        } catch (SecurityException e) {
            HwLog.warn(TAG, "sendCmdToIConnect SecurityException occurs");
        }
        HwLog.info(TAG, "sendCmdToIConnect", StringUtils.mask(deviceMac), StringUtils.mask(headsetMac), cmdType,
                result);
        return result == RESULT_OK;
    }

    /**
     * Delayed connect retry; pending tells callers whether it is still posted on mHandler and has
     * to be removed.
     */
    private class DelayConnectRunnable implements Runnable {
        private String deviceMac;

        private String headsetMac;

        private boolean pending = false;

        /**
         * Called with true when posting and with false from run to reset.
         */
        void schedule(String deviceMac, String headsetMac, boolean existPending) {
            this.deviceMac = deviceMac;
            this.headsetMac = headsetMac;
            pending = existPending;
        }

        /**
         * Returns true at most once per schedule, which tells the caller to remove the posted
         * callback.
         */
        boolean consumePending() {
            boolean retVal = pending;
            if (retVal) {
                pending = false;
            }
            return retVal;
        }

        @Override
        public void run() {
            // Cleared at once because the callback has fired and nothing is left to remove.
            pending = false;
            HwLog.info(TAG, "delay connect", StringUtils.mask(deviceMac), StringUtils.mask(headsetMac));
            if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(headsetMac)) {
                HwLog.warn(TAG, "delay connect device or headset is empty");
                return;
            }
            // Dual-connect support is rechecked because it may have changed during the delay; the
            // connect then skips the already-connected check.
            if (isSupportDualConnect(headsetMac)) {
                connectNearbyDevice(deviceMac, headsetMac);
            }
            // Resets the target so that stale macs are not reused by a later run.
            schedule("", "", false);
        }
    }

    private void destroyIConnectSdk() {
        HwLog.info(TAG, "destroy IConnectSdk");
        try {
            SdkHelper.destroy();
        } catch (SecurityException e) {
            HwLog.warn(TAG, "destroyIConnectSdk SecurityException occurs");
        }
        mIsInitialized.set(false);
    }

    /**
     * Cancels any outstanding delay first. If the headset has no list yet, it posts a retry 3500
     * ms later, skips when the device is already listed, and otherwise connects.
     */
    private void handleNearbyDevice(String deviceMac, String headsetMac) {
        if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(headsetMac)) {
            return;
        }
        if (mDelayConnectRunnable.consumePending()) {
            HwLog.info(TAG, "remove delayConnectNearbyDevice first");
            mHandler.removeCallbacks(mDelayConnectRunnable);
        }
        if (!isHeadsetInConnectList(headsetMac)) {
            HwLog.info(TAG, "headsetMac not in connected list, post delay", StringUtils.mask(headsetMac));
            mDelayConnectRunnable.schedule(deviceMac, headsetMac, true);
            mHandler.postDelayed(mDelayConnectRunnable, DELAY_CONNECT_TIME);
            return;
        }
        if (isDeviceAlreadyConnected(deviceMac, headsetMac)) {
            HwLog.info(TAG, "device is already connected");
            return;
        }
        connectNearbyDevice(deviceMac, headsetMac);
    }

    /**
     * Returns whether the bind request was accepted; the listener sets mIsInitialized and flushes
     * the queue later.
     */
    private boolean initIConnectSdk() {
        if (mContext == null) {
            HwLog.info(TAG, "initializeIConnectSdk context is null");
            return false;
        }
        boolean isInit;
        try {
            isInit = SdkHelper.init(mContext, new ConnectionListener() {
                @Override
                public void onConnectionResult(int result) {
                    HwLog.info(TAG, "iConnect Sdk onServiceBind");
                    // The flag is set before the replay so that new commands go straight to the
                    // sdk.
                    mIsInitialized.set(true);
                    // flush the commands queued while the sdk was not bound
                    for (int i = 0; i < mPendingEvent.getEventNum(); i += 1) {
                        // Failed sends are only logged, and the whole queue is cleared afterwards
                        // whatever the results.
                        sendCmdToIConnect(mPendingEvent.getDeviceMac(i),
                                mPendingEvent.getHeadsetMac(i), mPendingEvent.getCmdType(i));
                    }
                    mPendingEvent.clearEvent();
                }

                @Override
                public void onDisconnected() {
                    HwLog.warn(TAG, "iConnect Sdk onServiceDisConnect");
                    // Losing the binding sends later commands back to the queue, and the next
                    // command requests a new bind.
                    mIsInitialized.set(false);
                }

                @Override
                public void onBinderDied() {
                    HwLog.warn(TAG, "iConnect Sdk onBindDied");
                    mIsInitialized.set(false);
                }
            });
        } catch (SecurityException e) {
            HwLog.warn(TAG, "initIConnectSdk SecurityException occurs");
            mIsInitialized.set(false);
            isInit = false;
        }
        HwLog.info(TAG, "init IConnectSdk", isInit);
        return isInit;
    }

    private void queueDisconnectForDevice(Device device, String headsetMac) {
        // Queues the device's BR mac; addEvent drops the event when either mac is empty.
        mPendingEvent.addEvent(device.getBrMac(), headsetMac, DISCONNECT_DEVICE_CMD_TYPE);
    }

    private void queuePendingDisconnect(String headsetMac, String connectedDevice) {
        mPendingEvent.addEvent(connectedDevice, headsetMac, DISCONNECT_DEVICE_CMD_TYPE);
    }

    private void sendDisconnectForDevice(Device device, String headsetMac) {
        sendCmdToIConnect(device.getBrMac(), headsetMac, DISCONNECT_DEVICE_CMD_TYPE);
    }

    /**
     * Returns false for an empty device mac or a headset that has no list; macs are compared
     * without case.
     */
    private boolean isDeviceAlreadyConnected(String deviceMac, String headsetMac) {
        if (StringUtils.isEmpty(deviceMac)) {
            return false;
        }
        synchronized (mConnectedDevicePair) {
            if (!mConnectedDevicePair.containsKey(headsetMac)) {
                return false;
            }
            List<String> connectedDevices = mConnectedDevicePair.get(headsetMac);
            return connectedDevices.stream().anyMatch(deviceMac::equalsIgnoreCase);
        }
    }

    /**
     * Skips index 0 as the local device, so [L, X, Y] with target X yields [Y]; the result is
     * empty when the headset is absent or has fewer than two entries.
     */
    private List<String> getOtherConnectedDevice(String deviceMac, String headsetMac) {
        List<String> otherConnectedDevices = new ArrayList<>();
        synchronized (mConnectedDevicePair) {
            if (!mConnectedDevicePair.containsKey(headsetMac)) {
                return otherConnectedDevices;
            }
            List<String> connectedDevices = mConnectedDevicePair.get(headsetMac);
            if (connectedDevices.size() < 2) {
                HwLog.debug(TAG, "connected device only local device");
                return otherConnectedDevices;
            }
            // the first entry is the local device
            for (int i = 1; i < connectedDevices.size(); i += 1) {
                if (!deviceMac.equalsIgnoreCase(connectedDevices.get(i))) {
                    otherConnectedDevices.add(connectedDevices.get(i));
                }
            }
            return otherConnectedDevices;
        }
    }

    /**
     * The headset must be dual-connect capable and must list this device's BR mac.
     */
    private boolean isDualConnectPairMatch(Device device, Map.Entry<String, List<String>> pair) {
        return isSupportDualConnect(pair.getKey()) && isDeviceInConnectedList(pair.getValue(), device.getBrMac());
    }
}

/*
 * Drives audio continuity to a remote device through a HiPlay adapter, which exposes that device
 * as a virtual speaker. startContinuity turns a Device into a HiPlayDevice plus a JSON connection
 * string and enables it. If no adapter exists yet, the request is cached and an adapter instance
 * is requested; onAdapterGet later registers the listener and replays the cached request. Progress
 * comes back through notifyDeviceState, which moves the shared mState among idle, starting,
 * running and stopping, and carries out any deInitialize that was deferred while busy. A stop is
 * guarded by a delayed handler message that forces idle if no answer comes in time, and data from
 * the device can trigger a disconnect or a toast.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.result.ResultUtil;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.continuity.utils.BluetoothBroadcastUtil;
import com.huawei.controlcenter.continuity.utils.SpeakerScanServiceUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ServiceContinuityHelper;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.dmsdp.devicevirtualization.Capability;
import com.huawei.dmsdpsdk2.hiplay.DeviceState;
import com.huawei.dmsdpsdk2.hiplay.HiPlayAdapter;
import com.huawei.dmsdpsdk2.hiplay.HiPlayDevice;
import com.huawei.dmsdpsdk2.hiplay.HiPlayListener;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one connection at a time: mCurrentHiPlayDevice holds only the device enabled last, and a
 * stop request that names no device acts on it.
 */
public class DmsdpContinuityAbility implements ContinuityAbility {
    public static final String TAG = "Dmsdp";

    /**
     * Static, so it is shared by every instance of this class. It guards the adapter, the pending
     * device, the initialization flag and the handling of the stop-timeout message.
     */
    private static final Object LOCK = new Object();

    public static final String KEY_AUDIO_DEVICE_TYPE = "audioDeviceType";

    private static final String JSON_KEY_ACCESS_VERSION = "accessVersion";

    private static final String JSON_KEY_STEREO_MODE = "stereoMode";

    private static final int HIPLAY_SUPPORT_DV_VERSION = 2;

    private static final String JSON_KEY_HIPLAY_VERSION = "hiplay_version";

    /**
     * The what value of the delayed message posted after a stop request. handleMessage forces the
     * idle state if the device is still stopping when the message fires.
     */
    private static final int MSG_STOP_COMMAND = 1;

    /**
     * Values of mState: idle, enable requested or connecting, continuing, and disable requested.
     * Most transitions come from adapter reports passed to notifyDeviceState.
     */
    private static final int STATE_DEFAULT = 0;

    private static final int STATE_STARTING = 1;

    private static final int STATE_RUNNING = 2;

    private static final int STATE_STOPPING = 3;

    /**
     * A return code of registerHiPlayListener that onAdapterGet treats as a usable registration,
     * keeping the adapter instead of dropping it.
     */
    private static final int REPEAT_REGISTRATION = -6;

    /**
     * The base connection parameters for devices other than 09C. getConnJson may add the access
     * version, the stereo mode and expanded keys on top of it.
     */
    private static final String SPEAKER_JSON_PARAM =
            "{\"auth_mode\":\"SAME_ACCOUNT\",\"discover_mode\":\"HILINK\"}";

    /**
     * getTvConnJson chooses between this string and the next one using Device.isSameHwAccount.
     */
    private static final String TV_DIFF_ACCT_JSON = "{\"auth_mode\":\"DIFF_ACCOUNT\"}";

    private static final String TV_SAME_ACCT_JSON =
            "{\"auth_mode\":\"SAME_ACCOUNT\",\"discover_mode\":\"HICOM\"}";

    private static final String CONFIG_TIMEOUT_KEY = "KEY_VIRSPK_NO_CHOOSE_TIMEOUT";

    private static final String CONFIG_TIMEOUT_VALUE = "60000";

    private static final int DEVICE_TYPE_VOICE_HOST = 15;

    /**
     * The delay in milliseconds for MSG_STOP_COMMAND, as passed to sendEmptyMessageDelayed.
     */
    private static final long STOP_COMMAND_TIMEOUT = 60000;

    private static final EnumSet<Capability> SPEAKER_CAPABILITY = EnumSet.of(Capability.SPEAKER);

    /**
     * The data type whose payload onDataReceive forwards to ContinuityService before the normal
     * switch on type.
     */
    private static final int DEVICE_TYPE_TASK_ID = 45;

    private Context mContext;

    /**
     * Set by setContinuityParams. sendBroadcast reads KEY_AUDIO_DEVICE_TYPE from it on each
     * enable.
     */
    private Map<String, Object> mParams;

    /**
     * Null until onAdapterGet accepts an adapter. It is set back to null on release, on a failed
     * registration and on binder death; while it is null, startContinuity caches the request
     * instead of enabling.
     */
    private HiPlayAdapter mHiPlayAdapter;

    private final AtomicInteger mState = new AtomicInteger(STATE_DEFAULT);

    /**
     * The device last enabled successfully. It is cleared when notifyDeviceState reports idle,
     * interrupted or a failed connect.
     */
    private final AtomicReference<HiPlayDevice> mCurrentHiPlayDevice = new AtomicReference<>();

    /**
     * Set by deInitialize while the state is not idle. The first end state reached afterwards, in
     * notifyDeviceState or in processPendingDevice, clears the flag and releases the adapter.
     */
    private final AtomicBoolean mIsShutdownPending = new AtomicBoolean();

    private final HiPlayAdapter.HiPlayAdapterCallback mHiPlayAdapterCallback;

    private final HiPlayListener mHiPlayListener;

    /**
     * A start request waiting for an adapter. processPendingDevice consumes it, a stop made
     * without an adapter cancels it, and enableVirtualDevice clears it.
     */
    private Device mPendingDevice;

    private final DisconnectEventReceiver mDmsdpDisconnectEventReceiver;

    /**
     * True between initialize and releaseHiPlayAdapter. An adapter delivered while this is false
     * is released at once.
     */
    private boolean mIsInitialized;

    private final Handler mHandler;

    private final AbilityEventListener mAbilityEventListener;

    /**
     * constructor
     *
     * @param abilityEventListener  listener of ability event
     * @param dmsdpDisconnectEventReceiver  receiver of dmsdp disconnect events
     */
    DmsdpContinuityAbility(AbilityEventListener abilityEventListener,
        DisconnectEventReceiver dmsdpDisconnectEventReceiver) {
        mPendingDevice = null;
        mIsInitialized = false;
        mHiPlayAdapterCallback = new HiPlayAdapterCallbackImpl();
        mHiPlayListener = new HiPlayListenerImpl();
        mAbilityEventListener = abilityEventListener;
        mDmsdpDisconnectEventReceiver = dmsdpDisconnectEventReceiver;
        // The handler runs on the ContinuityManager looper and takes LOCK, so the timeout check
        // cannot interleave with doStopContinuity or onAdapterGet.
        mHandler = new Handler(ContinuityManager.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (LOCK) {
                    if (msg.what == MSG_STOP_COMMAND) {
                        // Only a stop that is still unanswered is reset. If notifyDeviceState has
                        // already moved the state on, the message does nothing.
                        if (mState.get() == STATE_STOPPING) {
                            notifyDeviceState(ContinuityState.DEFAULT, 0);
                            HwLog.info(TAG, "stop time out, need reset state");
                        }
                    } else {
                        HwLog.warn(TAG, "msg not handle " + msg.what);
                    }
                }
            }
        };
        // The receiver's disconnect signal is handed to mAbilityEventListener.execute, which stops
        // whichever device is current.
        dmsdpDisconnectEventReceiver.setDisconnectListener(
            this::postDisconnectCurrentDevice);
    }

    /**
     * Copies each top-level key of expandedParam into jsonObject, replacing any key already
     * present. Empty input is ignored. A parse failure is only logged, and jsonObject keeps any
     * keys copied before the failure.
     */
    private void addExpandedParam(JSONObject jsonObject, String expandedParam) {
        if (TextUtils.isEmpty(expandedParam)) {
            HwLog.warn(TAG, "expandedParam is empty.");
            return;
        }
        try {
            JSONObject json = new JSONObject(expandedParam);
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonObject.put(key, json.get(key));
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "addExpandedParam exception");
        }
    }

    /**
     * Stops the device recorded by the last successful enable. If no device is recorded, it only
     * logs.
     */
    private void stopCurrentDevice() {
        final HiPlayDevice hiPlayDevice = mCurrentHiPlayDevice.get();
        if (hiPlayDevice != null) {
            doStopContinuity(hiPlayDevice);
        } else {
            HwLog.info(TAG, "no running device");
        }
    }

    /**
     * Builds the adapter-side device from the id, name and type code. Type 00A with a stereo mode
     * that is null, empty or "0" becomes type 6, and any other stereo mode gives 10. Type 09C
     * becomes 3 and A15 becomes 15. Any other type code leaves the HiPlayDevice type unset.
     */
    private HiPlayDevice convertToHiPlayDevice(Device device) {
        HiPlayDevice hiPlayDevice = new HiPlayDevice();
        hiPlayDevice.setDeviceId(device.getDeviceId());
        hiPlayDevice.setDeviceName(device.getDeviceName());
        switch (device.getDeviceType()) {
            case "00A":
                String stereoMode = device.getStereoMode();
                boolean isStereo = TextUtils.isEmpty(stereoMode) || "0".equals(stereoMode);
                // 6 for speaker 10 for stereo speaker
                hiPlayDevice.setDeviceType(isStereo ? 6 : 10);
                break;
            case "09C":
                // 3 for tv
                hiPlayDevice.setDeviceType(3);
                break;
            case "A15":
                hiPlayDevice.setDeviceType(15);
                break;
            default:
                // do nothing
        }
        return hiPlayDevice;
    }

    private void stopDevice(HiPlayDevice hiPlayDevice) {
        doStopContinuity(hiPlayDevice);
    }

    /**
     * Returns true when the adapter accepted the disable request. With no adapter, it returns true
     * only if a cached start was cancelled instead. On success the state stays stopping until
     * notifyDeviceState answers or MSG_STOP_COMMAND fires after STOP_COMMAND_TIMEOUT.
     */
    private boolean doStopContinuity(HiPlayDevice hiPlayDevice) {
        synchronized (LOCK) {
            int code;
            if (mHiPlayAdapter == null) {
                HwLog.error(TAG, "failed to stop DMSDP continuity, hiPlayAdapter not initialized");
                return isPendingDeviceCleared();
            }
            // The state is set before the call, so a report that arrives during the call sees
            // stopping. On failure, compareAndSet reverts the state only if nothing changed it in
            // the meantime.
            mState.set(STATE_STOPPING);
            HwLog.info(TAG, "doStopContinuity " + StringUtils.mask(hiPlayDevice.getDeviceId()) + "|"
                    + System.currentTimeMillis());
            if ((code = mHiPlayAdapter.disableVirtualDevice(hiPlayDevice, SPEAKER_CAPABILITY)) != 0) {
                mState.compareAndSet(STATE_STOPPING, STATE_DEFAULT);
                HwLog.error(TAG, "failed to stop DMSDP continuity, return value:" + code);
                return false;
            }
            mHandler.sendEmptyMessageDelayed(MSG_STOP_COMMAND, STOP_COMMAND_TIMEOUT);
            return true;
        }
    }

    /**
     * Callers hold LOCK and have checked that mHiPlayAdapter is non-null. The method clears the
     * pending request, marks the state starting, pushes the timeout config and the optional
     * Bluetooth broadcast, and then asks the adapter to enable. Only a return of 0 records the
     * device as current.
     */
    private boolean enableVirtualDevice(Device device) {
        mPendingDevice = null;
        mState.set(STATE_STARTING);
        setStopTime(CONFIG_TIMEOUT_VALUE);
        sendBroadcast(device);
        final HiPlayDevice virDevice = convertToHiPlayDevice(device);
        String params = getConnJson(device);
        HwLog.info(
                TAG,
                "doStartContinuity ",
                device.getMaskedId(),
                "|",
                System.currentTimeMillis(),
                params);
        int code = mHiPlayAdapter.enableVirtualDevice(virDevice, SPEAKER_CAPABILITY, params);
        if (code == 0) {
            mCurrentHiPlayDevice.set(virDevice);
            return true;
        }
        // compareAndSet keeps any state that a callback already set during the enable call.
        mState.compareAndSet(STATE_STARTING, STATE_DEFAULT);
        HwLog.error(TAG, "failed to start DMSDP continuity, return value:" + code);
        return false;
    }

    /**
     * Requests a new adapter instance. The result arrives later in onAdapterGet, not as a return
     * value. Without a context from initialize, nothing is requested.
     */
    private void restartMsdpService() {
        if (mContext == null) {
            HwLog.error(TAG, "can not restart msdp service, context is null");
            return;
        }
        HwLog.info(TAG, "restart msdp service");
        HiPlayAdapter.createInstance(mContext, mHiPlayAdapterCallback);
    }

    /**
     * A 09C device follows the TV rules. For other devices, the speaker base is returned unchanged
     * when the access version and stereo mode are both empty, so expanded params are not added
     * then. Example: access version 2 with an empty stereo mode gives the base keys plus
     * accessVersion 2 and stereoMode 0, then any expanded keys, which may overwrite them. A JSON
     * failure returns the plain base string.
     */
    private String getConnJson(Device device) {
        String param = SPEAKER_JSON_PARAM;
        if ("09C".equals(device.getDeviceType())) {
            param = getTvConnJson(device);
        } else {
            String accessVersion = device.getAccessVersion();
            String stereMode = device.getStereoMode();
            if (TextUtils.isEmpty(accessVersion) && TextUtils.isEmpty(stereMode)) {
                return param;
            }
            try {
                JSONObject json = new JSONObject(SPEAKER_JSON_PARAM);
                if (!TextUtils.isEmpty(accessVersion)) {
                    json.put(JSON_KEY_ACCESS_VERSION, accessVersion);
                }
                json.put(JSON_KEY_STEREO_MODE, TextUtils.isEmpty(stereMode) ? "0" : stereMode);
                addExpandedParam(json, device.getExpandedParams());
                param = json.toString();
            } catch (JSONException e) {
                HwLog.error(TAG, "fill speaker conn json failed");
            }
        }
        return param;
    }

    /**
     * Picks the same-account or different-account base. It adds hiplay_version 2 only for devices
     * that report DV support. On a JSON failure it returns the base string without the version.
     */
    private String getTvConnJson(Device device) {
        String param;
        if (device.isSameHwAccount()) {
            param = TV_SAME_ACCT_JSON;
        } else {
            param = TV_DIFF_ACCT_JSON;
        }
        if (!device.isSupportDvDmsdp()) {
            return param;
        }
        try {
            JSONObject tvJson = new JSONObject(param);
            tvJson.put(JSON_KEY_HIPLAY_VERSION, HIPLAY_SUPPORT_DV_VERSION);
            param = tvJson.toString();
        } catch (JSONException e) {
            HwLog.error(TAG, "fill tv conn json failed");
        }
        return param;
    }

    /**
     * Runs under LOCK when a stop finds no adapter. A cached start is abandoned: the state goes
     * idle and the listener receives INTERRUPTED for that device. Returns false when nothing was
     * pending.
     */
    private boolean isPendingDeviceCleared() {
        if (mPendingDevice == null) {
            return false;
        }
        HwLog.info(TAG, "reset cached device status");
        mState.set(STATE_DEFAULT);
        notifyStatusChanged(mPendingDevice.getDeviceId(), ContinuityState.INTERRUPTED);
        mPendingDevice = null;
        return true;
    }

    /**
     * These helpers, and recreateInstance below, pass the work to mAbilityEventListener.execute
     * instead of running it inside the calling callback.
     */
    private void postDisconnectCurrentDevice() {
        mAbilityEventListener.execute(this::stopCurrentDevice);
    }

    private void postDisconnectDevice(HiPlayDevice hiPlayDevice) {
        mAbilityEventListener.execute(() -> stopDevice(hiPlayDevice));
    }

    private void recreateInstance() {
        mAbilityEventListener.execute(this::restartMsdpService);
    }

    /**
     * Runs at most once per initialize, because the flag is cleared first. It unregisters the
     * disconnect receiver, then the listener, then the adapter. onDisconnected is reported outside
     * LOCK, and only when an adapter existed; with no adapter the method returns before that
     * point.
     */
    private void releaseHiPlayAdapter() {
        HwLog.info(TAG, "try release hiplay adapter");
        synchronized (LOCK) {
            if (!mIsInitialized) {
                HwLog.warn(TAG, "ability already released");
                return;
            }
            mIsInitialized = false;
            mDmsdpDisconnectEventReceiver.unregister(mContext);
            if (mHiPlayAdapter == null) {
                HwLog.warn(TAG, "failed to unregister hiPlayListener, hiPlayAdapter not initialized");
                return;
            }
            int code;
            if ((code = mHiPlayAdapter.unRegisterHiPlayListener()) == 0) {
                HwLog.info(TAG, "HiPlayListener unregistered");
            } else {
                HwLog.error(TAG, "failed to unregister hiPlayListener, return value:" + code);
            }
            // The adapter is released even when unregistering the listener failed.
            mHiPlayAdapter.releaseInstance();
            mHiPlayAdapter = null;
            HwLog.info(TAG, "mHiPlayAdapter released");
        }
        mAbilityEventListener.onDisconnected(getName());
    }

    /**
     * Receives data from the adapter. Only onDataReceive acts; the state and virtual-device
     * callbacks are ignored, and state changes reach this class through notifyDeviceState.
     */
    @Keep
    private class HiPlayListenerImpl implements HiPlayListener {
        /**
         * The payload type whose code key getMsgCodeFromCode maps to a toast message.
         */
        private static final int DATA_TYPE_WAUDIO_EVENT = 19;

        private static final String KEY_EVENT = "event";

        private static final String KEY_VALUE = "value";

        private static final String MUTE_ON = "on";

        /**
         * Values of the event key in type 16 and voice-host payloads.
         */
        private static final int DISCONNECT_EVENT_VALUE = 1;

        private static final int MUTE_EVENT_VALUE = 2;

        private static final int SCREEN_ON_EVENT_VALUE = 4;

        /**
         * Values of the code key in type 19 payloads that getMsgCodeFromCode maps. Any other value
         * gives no toast.
         */
        private static final int IN_AIRPLANE_MODE = 12;

        private static final int IN_DFS_CHANNEL_MODE = 11;

        private static final int IN_P2P_CONNECTED_MODE = 13;

        private static final int IN_WIFI_HOTSPOT_ENABLE_MODE = 21;

        private static final String KEY_CODE = "code";

        /**
         * Returned when a key is absent, the payload is not valid JSON, or no mapping exists.
         * Callers treat it as nothing to do.
         */
        private static final int DEFAULT_CODE_VALUE = -1;

        @Override
        public void onDeviceStateChange(DeviceState deviceState) {
            // DO Nothing.
        }

        @Override
        public void onVirtualDeviceSuccess(HiPlayDevice hiPlayDevice, Capability capability, int result) {
            // DO Nothing.
        }

        @Override
        public void onVirtualDeviceFailed(HiPlayDevice hiPlayDevice, Capability capability, int result) {
            // DO Nothing.
        }

        /**
         * Example: a code of 12 returns 7011, and a code of 5 falls to the default and returns -1.
         */
        private int getMsgCodeFromCode(int code) {
            HwLog.debug(TAG, "getMsgCodeFromCode:", code);
            switch (code) {
                case IN_DFS_CHANNEL_MODE:
                    return 7010;
                case IN_AIRPLANE_MODE:
                    return 7011;
                case IN_P2P_CONNECTED_MODE:
                    return 7012;
                case IN_WIFI_HOTSPOT_ENABLE_MODE:
                    return 7203;
                default:
                    return DEFAULT_CODE_VALUE;
            }
        }

        /**
         * Decodes the bytes as UTF-8 JSON and reads one integer key. A missing key, invalid JSON
         * or a value that cannot be read as an int all give DEFAULT_CODE_VALUE.
         */
        private int readIntValueFromJsonData(byte[] data, String needReadKey) {
            try {
                String strData = new String(data, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(strData);
                if (!json.has(needReadKey)) {
                    HwLog.warn(TAG, "can not find key \"" + needReadKey + "\"");
                    return DEFAULT_CODE_VALUE;
                }
                return json.getInt(needReadKey);
            } catch (JSONException e) {
                HwLog.error(TAG, "JSONException occurs");
                return DEFAULT_CODE_VALUE;
            }
        }

        /**
         * Uses the same decoding but reads the value key as a string. It returns an empty string
         * on any failure, which callers check before use.
         */
        private String readValueFromJsonData(byte[] data) {
            try {
                String strData = new String(data, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(strData);
                if (!json.has(KEY_VALUE)) {
                    HwLog.warn(TAG, "can not find key \"" + KEY_VALUE + "\"");
                    return "";
                }
                return json.getString(KEY_VALUE);
            } catch (JSONException e) {
                HwLog.error(TAG, "JSONException occurs");
                return "";
            }
        }

        /**
         * Every payload is parsed for its event key first, even for types that never read it.
         * Example: type 19 with code 13 shows toast 7012, and type 16 with event 2 and value "on"
         * shows 7201 without disconnecting.
         */
        @Override
        public void onDataReceive(HiPlayDevice hiPlayDevice, int type, byte[] data) {
            if (hiPlayDevice == null || data == null) {
                HwLog.error(TAG, "received hiPlayDevice or data is null,", hiPlayDevice == null);
                return;
            }
            int event = readIntValueFromJsonData(data, KEY_EVENT);
            HwLog.info(TAG, "onDateReceive, dateType:" + type + ", event:" + event);
            // Type 45 is forwarded to ContinuityService and then still enters the switch, where it
            // matches no case.
            if (type == DEVICE_TYPE_TASK_ID) {
                ContinuityService.dmsdpListenerNotify(hiPlayDevice.getDeviceId(), type, data);
            }
            switch (type) {
                case DEVICE_TYPE_VOICE_HOST:
                    // Screen-on from this device type posts a disconnect of the sender and shows
                    // 7202. All other events are ignored.
                    if (event == SCREEN_ON_EVENT_VALUE) {
                        postDisconnectDevice(hiPlayDevice);
                        ContinuityManager.showToast(7202);
                    }
                    break;
                case 16:
                    // disconnect and mute events
                    if (event == DISCONNECT_EVENT_VALUE) {
                        postDisconnectDevice(hiPlayDevice);
                        // The disconnect is already posted at this point. An empty or missing
                        // value only skips the toast, and a non-numeric value is logged.
                        String value = readValueFromJsonData(data);
                        if (StringUtils.isEmpty(value)) {
                            break;
                        }
                        try {
                            ContinuityManager.showToast(Integer.parseInt(value));
                        } catch (NumberFormatException e) {
                            HwLog.error(TAG, "NumberFormatException occurs");
                        }
                    } else if (event == MUTE_EVENT_VALUE) {
                        if (MUTE_ON.equals(readValueFromJsonData(data))) {
                            ContinuityManager.showToast(7201);
                        }
                    } else {
                        HwLog.info(TAG, "unhandled event:" + event);
                    }
                    break;
                case DATA_TYPE_WAUDIO_EVENT:
                    int code = getMsgCodeFromCode(readIntValueFromJsonData(data, KEY_CODE));
                    if (code != DEFAULT_CODE_VALUE) {
                        ContinuityManager.showToast(code);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Keep
    private class HiPlayAdapterCallbackImpl implements HiPlayAdapter.HiPlayAdapterCallback {
        /**
         * Runs under LOCK. It accepts the adapter only while initialized, registers the listener,
         * and then settles any cached start whether or not registration worked.
         */
        @Override
        public void onAdapterGet(HiPlayAdapter hiPlayAdapter) {
            synchronized (LOCK) {
                if (hiPlayAdapter == null) {
                    HwLog.error(TAG, "received HiPlayAdapter is null");
                    return;
                }
                // A release happened while the instance was being created, so the new instance is
                // not kept.
                if (!mIsInitialized) {
                    HwLog.info(TAG, "adapter get too late and need to release");
                    hiPlayAdapter.releaseInstance();
                    return;
                }
                mHiPlayAdapter = hiPlayAdapter;
                try {
                    int code = mHiPlayAdapter.registerHiPlayListener(mHiPlayListener);
                    if (code == 0) {
                        HwLog.info(TAG, "HiPlayListener registered");
                    } else if (code == REPEAT_REGISTRATION) {
                        HwLog.error(TAG, "repeat register HiPlayListener, return value:" + code);
                    } else {
                        HwLog.error(TAG, "failed to register HiPlayListener, return value:" + code);
                        mHiPlayAdapter.releaseInstance();
                        mHiPlayAdapter = null;
                    }
                } catch (SecurityException e) {
                    HwLog.error(TAG, "no permission to access DMSDP service");
                    mHiPlayAdapter.releaseInstance();
                    mHiPlayAdapter = null;
                }
                // If the adapter was dropped above, this reports CONNECT_FAILED for the cached
                // device instead of starting it.
                processPendingDevice();
            }
        }

        /**
         * Settles a start request cached by startContinuity. A deferred shutdown is carried out
         * only if the start fails; after a successful start it waits for notifyDeviceState to
         * report idle or a failed connect.
         */
        private void processPendingDevice() {
            if (mPendingDevice == null) {
                return;
            }
            String deviceId = mPendingDevice.getDeviceId();
            // Without an adapter the cached start cannot run: the cache is cleared, the state
            // returns to idle, and the listener receives CONNECT_FAILED.
            if (mHiPlayAdapter == null) {
                HwLog.info(TAG, "notify start pending device failed " + mPendingDevice);
                mPendingDevice = null;
                mState.set(STATE_DEFAULT);
                notifyStatusChanged(deviceId, ContinuityState.CONNECT_FAILED);
                if (mIsShutdownPending.compareAndSet(true, false)) {
                    releaseHiPlayAdapter();
                }
                return;
            }
            HwLog.info(TAG, "start pending device " + mPendingDevice);
            // enableVirtualDevice clears mPendingDevice, which is why deviceId was read
            // beforehand.
            if (!enableVirtualDevice(mPendingDevice)) {
                HwLog.warn(TAG, "start pending device failed");
                notifyStatusChanged(deviceId, ContinuityState.CONNECT_FAILED);
                if (mIsShutdownPending.compareAndSet(true, false)) {
                    releaseHiPlayAdapter();
                }
            }
        }

        @Override
        public void onBinderDied() {
            HwLog.error(TAG, "on msdp binder died," + "state " + mState.get());
            if (mState.get() == STATE_STOPPING) {
                mHandler.removeMessages(MSG_STOP_COMMAND);
            }
            mState.set(STATE_DEFAULT);

            ServiceContinuityHelper.setMsdpPending(false);
            mAbilityEventListener.onDisconnected(getName());
            synchronized (LOCK) {
                mHiPlayAdapter = null;
            }
        }
    }

    /**
     * Pushes CONFIG_TIMEOUT_KEY to the adapter, and is skipped when there is no adapter.
     * SecurityException, IllegalStateException and a NoSuchMethodError from an adapter without
     * setConfig are logged and ignored, so the start still goes ahead.
     */
    private void setStopTime(String stopTime) {
        if (mHiPlayAdapter == null) {
            HwLog.warn(TAG, "mHiPlayAdapter is not initialize setStopTime return");
            return;
        }
        try {
            int result = mHiPlayAdapter.setConfig(CONFIG_TIMEOUT_KEY, stopTime);
            HwLog.debug(TAG, "setStopTime:" + stopTime + " ret:" + result);
        } catch (SecurityException | IllegalStateException | NoSuchMethodError e) {
            HwLog.warn(TAG, "failed to start setConfig occurs exception");
        }
    }

    @Override
    public void initialize(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "context null");
            return;
        }
        synchronized (LOCK) {
            mIsShutdownPending.set(false);
            if (mIsInitialized) {
                HwLog.warn(TAG, "ability already initialized");
                return;
            }
            mIsInitialized = true;
        }
        mContext = context;
        mDmsdpDisconnectEventReceiver.register(context);
    }

    @Override
    public void deInitialize(Context context) {
        synchronized (LOCK) {
            int state = mState.get();
            if (state != STATE_DEFAULT) {
                HwLog.info(TAG, "msdp pending state:" + state);
                mIsShutdownPending.set(true);
            } else {
                releaseHiPlayAdapter();
            }
        }
    }

    @Override
    public boolean isInitialized() {
        synchronized (LOCK) {
            return mIsInitialized;
        }
    }

    @Override
    public boolean startContinuity(Device device, String type) {
        if (device == null) {
            HwLog.error(TAG, "input device is null");
            return false;
        }
        synchronized (LOCK) {
            if (mHiPlayAdapter == null) {
                HwLog.warn(TAG, "start DMSDP continuity but hiPlayAdapter not initialized, cache and wait");
                mPendingDevice = device;
                mState.set(STATE_STARTING);
                recreateInstance();
                return true;
            }
            return enableVirtualDevice(device);
        }
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.error(TAG, "input device is null");
            return false;
        }
        return doStopContinuity(convertToHiPlayDevice(device));
    }

    /**
     * A Bluetooth broadcast is sent for the device only when the params map carries
     * audioDeviceType "proxy".
     */
    private void sendBroadcast(Device device) {
        String type = ResultUtil.getStringParam(mParams, KEY_AUDIO_DEVICE_TYPE);
        HwLog.debug(TAG, "sendBroadcast", type);
        if ("proxy".equals(type)) {
            BluetoothBroadcastUtil.sendBroadcastToBluetooth(TAG, mContext, device,
                    "CONNECT_WIFI_DEVICE");
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void notifyDeviceState(ContinuityState state, int errorCode) {
        if (mState.get() == STATE_STOPPING && state != ContinuityState.INTERRUPTING) {
            mHandler.removeMessages(MSG_STOP_COMMAND);
        }

        // Error code 7501 becomes a stop of the current device and returns before any state change
        // or busy-flag update.
        if (errorCode == 7501) {
            HwLog.warn(TAG, "dmsdp post disconnect event");
            postDisconnectCurrentDevice();
            return;
        }

        int preState = mState.get();
        switch (state) {
            case DEFAULT:
            case INTERRUPTED:
                mState.set(STATE_DEFAULT);

                // The current device id is passed to SpeakerScanServiceUtil.deleteDevice before
                // the reference is cleared.
                HiPlayDevice dev = mCurrentHiPlayDevice.get();
                if (dev != null) {
                    SpeakerScanServiceUtil.deleteDevice(dev.getDeviceId(), mContext);
                }
                mCurrentHiPlayDevice.set(null);
                // A deInitialize that came while busy is carried out here once the device is back
                // to idle. CONNECT_FAILED below runs the deferred release as well.
                if (mIsShutdownPending.compareAndSet(true, false)) {
                    releaseHiPlayAdapter();
                }
                break;
            case CONNECTING:
                mState.set(STATE_STARTING);
                break;
            case CONTINUING:
                mState.set(STATE_RUNNING);
                break;
            case CONNECT_FAILED:
                mState.set(STATE_DEFAULT);
                mCurrentHiPlayDevice.set(null);
                if (mIsShutdownPending.compareAndSet(true, false)) {
                    releaseHiPlayAdapter();
                }
                break;
            default:
                break;
        }
        // ServiceContinuityHelper is marked busy whenever the state after this report is anything
        // other than idle.
        ServiceContinuityHelper.setMsdpPending(mState.get() != STATE_DEFAULT);
        HwLog.info(TAG, "pre", preState, "cur", mState.get(), "state", state + "errCode", errorCode);
    }

    /**
     * Wraps the device id and state in an AbilityEvent named after this ability and hands it to
     * the listener.
     */
    public void notifyStatusChanged(String deviceId, ContinuityState continuityState) {
        final AbilityEvent event =
                new AbilityEvent(getName(), DeviceIdentifier.ofDeviceId(deviceId), continuityState);
        mAbilityEventListener.onStatusChanged(event);
    }

    /**
     * Runs the command through the listener's executor, like the private post helpers.
     */
    public void execute(Runnable command) {
        mAbilityEventListener.execute(command);
    }

    @Override
    public void setContinuityParams(Device device, Map<String, Object> params) {
        mParams = params;
    }
}

/*
 * Routes media audio between the phone, Bluetooth A2DP speakers, Wi-Fi sound boxes and nearby
 * collaboration devices, and reports the current output as ability events. startAudioDevice sorts
 * a target device and hands the work to a pool thread, which ends in startContinuity: it
 * disconnects any connected WirelessSoundBox, broadcasts the scene, then either forces the media
 * route through AudioManagerEx or connects or activates the A2DP device. The A2DP proxy arrives
 * asynchronously, so a Bluetooth request made before it arrives is parked in the pending fields
 * and replayed by the service listener. LOCK guards the proxy, the pending request, the
 * connect-time map, the last audio device and the nearby ability. initialize must run first,
 * because it stores the context, registers the audio callback and binds the proxy.
 */
package com.huawei.controlcenter.continuity.distribute;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.media.AudioManagerEx;
import com.huawei.controlcenter.audio.AudioDevicesManager;
import com.huawei.controlcenter.audio.ICurrentDeviceCallback;
import com.huawei.controlcenter.audio.model.AudioDevice;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityAbilityRegistry;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.ability.AbilityEvent;
import com.huawei.controlcenter.continuity.ability.AbilityEventListener;
import com.huawei.controlcenter.continuity.ability.ContinuityAbility;
import com.huawei.controlcenter.continuity.common.StreamVolumeManager;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.continuity.state.DeviceStateList.DeviceStateInfo;
import com.huawei.controlcenter.continuity.utils.BluetoothBroadcastUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Device continuity and distributed feature Ability class.
 * Scene of distributed streaming media.
 */
public class DistributedAbility implements ContinuityAbility {
    /**
     * Log tag
     */
    public static final String TAG = "DistributedAbility";

    private static final String BLUETOOTH_ACTION_PERMISSION =
            "com.huawei.mediacontroller.permission.ACTION_CHOOSEN_DEVICE_CHANGED";

    private static final String BLUETOOTH_ACTION_NAME = "com.huawei.bluetooth.ACTION_CHOOSEN_DEVICE_CHANGED";

    /**
     * Status the audio manager calls return on success; each caller seeds its status with
     * RESULT_ERROR, so a call that throws or returns something unexpected counts as a failure.
     */
    private static final int RESULT_OK = 0;

    private static final int RESULT_ERROR = -1;

    /**
     * Usage and config pairs passed to the force-use calls: the Wi-Fi switch sends usage 9 with
     * config 26, and the local and speaker paths send usage 9 with config 19.
     */
    private static final int FORCE_EXTEND_SPEAKER = 19;
    private static final int FORCE_EXTEND_MSDP = 26;
    private static final int FOR_EXTEND_MEDIA = 9;

    /**
     * Priority passed to setPriority just before each reflective A2DP connect; a failure of that
     * call is only logged.
     */
    private static final int PRIORITY_ON = 100;

    /**
     * Argument for switchSoundChannel on a collaboration ability: 0 moves sound to the phone and 1
     * moves it to the remote device.
     */
    private static final int LOCAL_DEVICE_TYPE = 0;
    private static final int REMOTE_DEVICE_TYPE = 1;

    /**
     * BluetoothA2dp methods looked up by name at run time; if one is missing, the
     * NoSuchMethodException is caught and that step reports false.
     */
    private static final String A2DP_CONNECT = "connect";
    private static final String A2DP_SET_PRIORITY = "setPriority";
    private static final String A2DP_ACTIVE_DEVICE_FUNCTION = "setActiveDevice";

    /**
     * Service types whose presence anywhere in the device state list blocks a Wi-Fi speaker start;
     * they are matched by exact string equality.
     */
    private static final List<String> ONLY_SUPPORT_WIFI_SPEAKER = Arrays.asList("CASTPLUS",
            "MIRACAST", "BelreRia");

    /**
     * AudioManagerEx method looked up by name; when it is absent or fails,
     * setForceUseToLocalAndNoisy falls back to the plain setForceUse call.
     */
    private static final String SET_FORCE_USE_AND_NOISY = "setForceUseAndBecomeNoisy";

    private static final String AUDIO_MANAGER_PROVIDER_NAME = "com.huawei.controlcenter.provider.AAMProvider";
    /**
     * Provider queried by startAudioManagerService only for the side effect of reaching it; the
     * returned cursor is closed without being read.
     */
    private static final Uri AUDIO_MANAGER_PROVIDER_URI =
            Uri.parse("content://com.huawei.audioaccessorymanager.provider.AAMProvider");
    /**
     * Shared monitor for the A2DP proxy, the pending request, mConnectingDeviceInfo,
     * mLastAudioDevice and mNearbyDeviceAbility; it is taken both from pool threads and from the
     * profile listener.
     */
    private static final Object LOCK = new Object();
    /**
     * Minimum gap in milliseconds between two provider queries that found the provider.
     */
    private static final long DELAY_START_AUDIO_MANAGER_SERVICE_TIME = 1000;

    /**
     * Null on hardware without Bluetooth; bindBluetooth and tranToBluetoothDevice check for that
     * before use.
     */
    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Registered with AudioDevicesManager in initialize; it does no work on the calling thread and
     * only forwards to the pool through notifyBluetoothDeviceStateChanged.
     */
    private final ICurrentDeviceCallback mAudioDeviceCallback = new ICurrentDeviceCallback.Stub() {
        @Override
        public void notifyCurrentDevice(AudioDevice audioDevice) {
            HwLog.info(TAG, "notifyCurrentDevice", audioDevice);
            notifyBluetoothDeviceStateChanged(audioDevice);
        }
    };

    /**
     * One parked Bluetooth request, set when startBluetoothDevice runs before the A2DP proxy is
     * bound; a newer request overwrites an older one, so only the latest is replayed.
     */
    private final AtomicReference<BluetoothDevice> mPendingBluetoothDevice = new AtomicReference<>();
    private final AtomicReference<String> mPendingScene = new AtomicReference<>();

    /**
     * Receives the A2DP proxy that getProfileProxy in bindBluetooth asked for; both callbacks run
     * under LOCK so they cannot interleave with a request being parked.
     */
    private final BluetoothProfile.ServiceListener mBluetoothListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            HwLog.info(TAG, "BluetoothProfile onServiceConnected:" + profile);
            synchronized (LOCK) {
                if (profile == BluetoothProfile.A2DP) {
                    // A profile object of the wrong type is ignored, which leaves any pending
                    // request parked until a later connection.
                    if (!(bluetoothProfile instanceof  BluetoothA2dp)) {
                        HwLog.warn(TAG, "BluetoothProfile onServiceConnected error");
                        return;
                    }
                    mA2dpProfile = (BluetoothA2dp) bluetoothProfile;
                    // Replays the parked request now that the proxy is present;
                    // doStartBluetoothDevice takes LOCK again, which is allowed because Java
                    // monitors are reentrant.
                    if (mPendingBluetoothDevice.get() != null) {
                        HwLog.debug(TAG, "start pending BluetoothDevice");
                        if (!doStartBluetoothDevice(mPendingBluetoothDevice.get(), mPendingScene.get())) {
                            HwLog.warn(TAG, "start pending BluetoothDevice failed");
                        }
                        // Cleared whether or not the replay worked, so a failed request is not
                        // retried when the proxy reconnects later.
                        mPendingBluetoothDevice.set(null);
                        mPendingScene.set(null);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            HwLog.info(TAG, "BluetoothProfile onServiceDisconnected:" + profile);
            synchronized (LOCK) {
                if (profile == BluetoothProfile.A2DP) {
                    // With the proxy dropped, the next startBluetoothDevice parks its request and
                    // binds again.
                    mA2dpProfile = null;
                    mPendingBluetoothDevice.set(null);
                }
            }
        }
    };

    /**
     * Shared with the caller and kept as given; every lookup in this class reads device states
     * from it.
     */
    private final DeviceStateList mDeviceStateList;

    private Context mContext;

    private ContinuityAbilityRegistry mContinuityAbilityRegistry;

    private BluetoothA2dp mA2dpProfile;

    private DistributeStateCallback mDistributeStateCallback;

    /**
     * Single receiver of the CONTINUING and INTERRUPTED events; each addAbilityListener call
     * replaces it.
     */
    private AbilityEventListener mAbilityEventListener = null;

    /**
     * Output reported by the previous audio callback; its type decides whether a nearby device is
     * disconnected or sound is pulled back to the phone.
     */
    private AudioDevice mLastAudioDevice = null;

    private NearbyDeviceAbility mNearbyDeviceAbility = null;

    /**
     * MAC address mapped to the time in milliseconds when a connect was requested for it, filled
     * by the CONNECT_BLUETOOTH_DEVICE scene and read by onAudioDeviceChanged.
     */
    private Map<String, Long> mConnectingDeviceInfo = new HashMap<>();

    /**
     * Starts at 0, so the first startAudioManagerService call is never throttled.
     */
    private long mLastStartServiceTime = 0;

    /**
     * startAudioDevice return value enum class
     */
    public enum AudioDeviceResult {
        /**
         * Start a Bluetooth device
         */
        START_BLUETOOTH_DEVICE,

        /**
         * Start a Wifi speaker device
         */
        START_WIFI_DEVICE,

        /**
         * Not executed
         */
        NOT_EXECUTED,

        /**
         * Execution failed
         */
        EXECUTE_FAILED,
    }

    /**
     * The state list is not null-checked here; stopConnectedDmsdp is the only method that checks
     * it.
     */
    public DistributedAbility(DeviceStateList deviceStateList) {
        mDeviceStateList = deviceStateList;
    }

    /**
     * A device counts as a connected nearby device when its state value equals 2 and its service
     * type passes isNearbyServiceType.
     */
    private boolean isConnectedNearbyDevice(DeviceStateInfo deviceStateInfo) {
        return deviceStateInfo.getState() == 2 &&
                isNearbyServiceType(deviceStateInfo.getServiceType());
    }

    /**
     * The return value only says whether the proxy request was accepted; the proxy itself arrives
     * later in onServiceConnected.
     */
    private boolean bindBluetooth() {
        if (mBluetoothAdapter == null) {
            HwLog.warn(TAG, "mBluetoothAdapter is null");
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            HwLog.warn(TAG, "mBluetoothAdapter is closed");
            return false;
        }
        return mBluetoothAdapter.getProfileProxy(mContext, mBluetoothListener, BluetoothProfile.A2DP);
    }

    /**
     * Connects in two steps: first a reflective setPriority, whose failure is only logged, then a
     * reflective connect. When connect returns false, the device is made the active A2DP device
     * instead. A return value that is not a Boolean, or any reflection exception, gives false.
     */
    private boolean connectA2dpDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            HwLog.warn(TAG, "connectA2dpDevice device is null");
            return false;
        }
        try {
            Method method = BluetoothA2dp.class.getMethod(A2DP_SET_PRIORITY, BluetoothDevice.class, int.class);
            Object obj = method.invoke(mA2dpProfile, bluetoothDevice, PRIORITY_ON);
            HwLog.info(TAG, "set prop " + obj);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exp) {
            HwLog.warn(TAG, "a2dp setprop device failed");
        }
        try {
            Method method = BluetoothA2dp.class.getMethod(A2DP_CONNECT, BluetoothDevice.class);
            Object returnObj = method.invoke(mA2dpProfile, bluetoothDevice);
            HwLog.info(TAG, "connectA2dpDevice", StringUtils.mask(bluetoothDevice.getAddress()), returnObj);
            if (returnObj instanceof Boolean) {
                boolean result = (Boolean) returnObj;
                if (result) {
                    return true;
                } else {
                    HwLog.warn(TAG, "connect failed, try switch");
                    return setA2dpDeviceActive(bluetoothDevice);
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exp) {
            HwLog.warn(TAG, "connect virtual A2DP device failed");
        }
        return false;
    }

    /**
     * Runs on a pool thread. A Bluetooth output whose MAC had a connect request at most 25000 ms
     * earlier pulls sound back from a nearby device and drops that entry. For example, a request
     * at 1000 and a callback at 20000 give 19000, so the switch happens; a callback at 30000 gives
     * 29000, so the entry stays. The previous output is stored only at the end, because
     * switchSoundChannelToLocal checks the old output for type "proxy".
     */
    private void onAudioDeviceChanged(AudioDevice audioDevice) {
        synchronized (LOCK) {
            if ("bluetooth".equals(audioDevice.getType())) {
                String macAddress = audioDevice.getAddress();
                if (mConnectingDeviceInfo.containsKey(macAddress)) {
                    long time = mConnectingDeviceInfo.get(macAddress);
                    // Math.abs also accepts a clock that moved backwards by up to 25000 ms.
                    if (Math.abs(System.currentTimeMillis() - time) <= 25000L) {
                        switchSoundChannelToLocal();
                        mConnectingDeviceInfo.remove(macAddress);
                    }
                }
                AbilityEvent abilityEvent = new AbilityEvent(TAG,
                        DeviceIdentifier.ofMacAddress(macAddress), ContinuityState.CONTINUING);
                abilityEvent.setServiceType("BluetoothSoundBox");
                mAbilityEventListener.onStatusChanged(abilityEvent);
            } else {
                // Any output that is not Bluetooth, including the phone itself, is reported as an
                // interruption without a device identifier.
                mAbilityEventListener.onStatusChanged(new AbilityEvent(TAG, null, ContinuityState.INTERRUPTED));
            }
            mLastAudioDevice = audioDevice;
        }
    }

    /**
     * Only two scenes are accepted: a switch makes an already known device active, and a connect
     * first records the request time. Any other scene logs a warning and returns false.
     */
    private boolean doStartBluetoothDevice(BluetoothDevice bluetoothDevice, String scene) {
        synchronized (LOCK) {
            if ("SWITCH_BLUETOOTH_DEVICE_CHANNEL".equals(scene)) {
                return setA2dpDeviceActive(bluetoothDevice);
            } else if ("CONNECT_BLUETOOTH_DEVICE".equals(scene)) {
                // Stored before connecting, so a callback that arrives while connect is still
                // running already finds the entry.
                mConnectingDeviceInfo.put(bluetoothDevice.getAddress(), System.currentTimeMillis());
                return connectA2dpDevice(bluetoothDevice);
            }
            HwLog.warn(TAG, "invalid scene", scene);
            return false;
        }
    }

    private void startBluetoothSpeakerAsync(Device device) {
        startBluetoothSpeaker(device);
    }

    /**
     * Returns one match if several nearby devices are connected, with no defined preference among
     * them.
     */
    private Optional<DeviceStateInfo> getConnectedNearByDevice() {
        return mDeviceStateList.getAllDeviceStateInfo().stream().filter(stateInfo -> isConnectedNearbyDevice(stateInfo))
                .findAny();
    }

    /**
     * Maps a nearby service type to the registered collaboration ability that owns its sound
     * channel; other types, or a missing registry, give an empty result.
     */
    private Optional<ContinuityAbility> getContinuityAbility(String serviceType) {
        if (mContinuityAbilityRegistry == null) {
            HwLog.error(TAG, "getContinuityAbility mContinuityAbilityRegistry is null");
            return Optional.empty();
        }
        switch (serviceType) {
            case "DmsdpTvCollaboration":
                return mContinuityAbilityRegistry.getAbilityByName("Projection");
            case "PhonePadCollaboration":
                return mContinuityAbilityRegistry.getAbilityByName("PadCollaboration");
            case "PhonePcCollaboration":
                return mContinuityAbilityRegistry.getAbilityByName("PcCollaboration");
            default:
                HwLog.warn(TAG, "getContinuityAbility serviceType not support", serviceType);
                return Optional.empty();
        }
    }

    /**
     * Without a proxy the device is reported as disconnected, which makes startBluetoothSpeaker
     * pick the connect scene.
     */
    private int getDeviceConnectionState(BluetoothDevice bluetoothDevice) {
        if (mA2dpProfile == null) {
            HwLog.error(TAG, "getDeviceConnectionState mA2dpProfile is null");
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return mA2dpProfile.getConnectionState(bluetoothDevice);
    }

    /**
     * Runs on a pool thread from startAudioDevice and goes through the Wi-Fi branch of
     * startContinuity.
     */
    private void startWifiDeviceAsync(Device device) {
        startContinuity(device, "SWITCH_WIFI_DEVICE_CHANNEL");
    }

    private boolean isBluetoothProfileConnected() {
        synchronized (LOCK) {
            return mA2dpProfile != null;
        }
    }

    /**
     * Check whether a type of device exists in a list.
     *
     * @param serviceTypeList device subtype list
     * @return a type of device exists in a list
     */
    private boolean isExistDevice(List<String> serviceTypeList) {
        // A null or empty list never matches, even when the device state list holds devices.
        if (serviceTypeList == null || serviceTypeList.isEmpty()) {
            return false;
        }
        return mDeviceStateList.getAllDeviceStateInfo().stream().anyMatch(info -> {
            return serviceTypeList.contains(info.getServiceType());
        });
    }

    /**
     * True when some state entry has exactly the given state, a service type in types, and a
     * device id that device.isSameDevice accepts; null or empty input gives false.
     */
    private boolean isExistSameDevice(Device device, int state, List<String> types) {
        if (device == null || types == null || types.isEmpty()) {
            return false;
        }
        List<DeviceStateInfo> deviceStateInfoList = mDeviceStateList.getAllDeviceStateInfo();
        for (DeviceStateInfo stateInfo : deviceStateInfoList) {
            if (stateInfo.getState() != state || !types.contains(stateInfo.getServiceType())) {
                continue;
            }
            if (device.isSameDevice(stateInfo.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * TV collaboration always counts as nearby; pad collaboration counts only when this device is
     * not in pad mode.
     */
    private boolean isNearbyServiceType(String serviceType) {
        return (!CommonUtil.isPadMode() && "PhonePadCollaboration".equals(serviceType)) ||
                "DmsdpTvCollaboration".equals(serviceType);
    }

    private void switchDmsdpToLocal(DeviceStateInfo deviceStateInfo) {
        setDmsdpAudioDevice(deviceStateInfo, LOCAL_DEVICE_TYPE);
        HwLog.info(TAG, "switchSoundChannelToLocal");
    }

    /**
     * Events with no listener or no device are dropped; otherwise handling moves off the callback
     * thread to the pool.
     */
    private void notifyBluetoothDeviceStateChanged(AudioDevice audioDevice) {
        if (mAbilityEventListener == null || audioDevice == null) {
            HwLog.error(TAG, "notifyStateChanged pard is valid");
            return;
        }
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            onAudioDeviceChanged(audioDevice);
        });
    }

    private void notifyStateChanged(String serviceType, ContinuityState status) {
        if (mDistributeStateCallback == null) {
            HwLog.warn(TAG, "notifyStateChanged callback is null");
            return;
        }
        HwLog.debug(TAG, "notifyStateChanged", StringUtils.mask(serviceType), status);
        mDistributeStateCallback.notifyStateChanged(serviceType, status);
    }

    /**
     * Needs both a device and a bound proxy. A return value that is not a Boolean, or a reflection
     * exception, leaves the result false.
     */
    private boolean setA2dpDeviceActive(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            HwLog.warn(TAG, "setA2dpDeviceActive device is null");
            return false;
        }
        if (mA2dpProfile == null) {
            HwLog.warn(TAG, "setA2dpDeviceActive mA2dpProfile is null");
            return false;
        }
        boolean result = false;
        try {
            Method method = BluetoothA2dp.class.getMethod(A2DP_ACTIVE_DEVICE_FUNCTION, BluetoothDevice.class);
            Object returnObj = method.invoke(mA2dpProfile, bluetoothDevice);
            if (returnObj instanceof Boolean) {
                result = (Boolean) returnObj;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exp) {
            HwLog.warn(TAG, "exception cause set A2DP device active");
        }
        HwLog.info(TAG, "setA2dpActiveDevice", StringUtils.mask(bluetoothDevice.getAddress()), result);
        return result;
    }

    /**
     * The platform status is only logged. Link errors are caught so that a platform without
     * AudioManagerEx or this method only logs an error.
     */
    private void setAudioDeviceActive(int type) {
        try {
            int ret = AudioManagerEx.setDeviceActive(type);
            HwLog.info(TAG, "setAudioDeviceActive type:", type, "ret:", ret);
        } catch (NoSuchMethodError | NoClassDefFoundError exp) {
            HwLog.error(TAG, "setAudioDeviceActive Exception occurs", exp.getMessage());
        }
    }

    /**
     * When Dmsdp connected, should call this function to switch the audio to phone or to dms.
     *
     * @param deviceStateInfo This param is the connected nearby device that contains DMS information.
     * @param type 0：local phone 1：dms device
     * @return whether the sound channel was switched
     */
    private boolean setDmsdpAudioDevice(DeviceStateInfo deviceStateInfo, int type) {
        // Returns false when the info is null or its service type has no matching ability;
        // otherwise it returns true as soon as the switch has been asked for, whatever the ability
        // does with it.
        if (deviceStateInfo == null) {
            HwLog.error(TAG, "setDmsdpAudioDevice deviceStateInfo is null");
            return false;
        }
        HwLog.info(TAG, "setDmsdpAudioDevice", deviceStateInfo, type);
        Optional<ContinuityAbility> optional = getContinuityAbility(deviceStateInfo.getServiceType());
        if (!optional.isPresent()) {
            return false;
        }
        optional.get().switchSoundChannel(type);
        return true;
    }

    /**
     * True only when AudioManagerEx returns RESULT_OK; a missing class or method leaves it false.
     */
    private boolean setForceUse(Device device, int usage, int config) {
        boolean result = false;
        int rst = RESULT_ERROR;
        try {
            rst = AudioManagerEx.setForceUse(usage, config);
            result = (rst == RESULT_OK);
            HwLog.info(TAG, "setForceUse config:", config, "ret:", rst);
        } catch (NoSuchMethodError | NoClassDefFoundError exp) {
            HwLog.warn(TAG, "setForceUse NoSuchMethodError occurs");
        }
        return result;
    }

    /**
     * Keeps RESULT_ERROR when the method is missing, throws, or returns something that is not an
     * Integer, so those cases report failure.
     */
    private boolean setForceUseAndNoisy(int usage, int config) {
        boolean result = false;
        int rst = RESULT_ERROR;
        try {
            Method method = AudioManagerEx.class.getMethod(SET_FORCE_USE_AND_NOISY, int.class, int.class);
            Object returnObj = method.invoke(AudioManagerEx.class, usage, config);
            if (returnObj instanceof Integer) {
                rst = (Integer) returnObj;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exp) {
            HwLog.warn(TAG, "exception cause AudioManagerEx.setForceUseAndNoisy");
        }
        result = (rst == RESULT_OK);
        HwLog.info(TAG, "setForceUseAndNoisy,  usage:", usage, ", config:", config, rst);
        return result;
    }

    /**
     * Skipped without a context, within 1000 ms of the last query that found the provider, when
     * Bluetooth is off, or when no account is logged in. For example, a last query at 5000 and a
     * call at 5600 give a gap of 600, so the call is ignored.
     */
    private void startAudioManagerService() {
        if (mContext == null) {
            HwLog.error(TAG, "startAudioManagerService context is null");
            return;
        }
        long time = System.currentTimeMillis();
        if (time - mLastStartServiceTime < DELAY_START_AUDIO_MANAGER_SERVICE_TIME) {
            HwLog.info(TAG, "startAudioManagerService to often, ignore");
            return;
        }
        boolean isBtDisabled = (!SuperDeviceStateUtil.isBtEnable());
        boolean isAccLogin = SuperDeviceStateUtil.isHwAccountLogin();
        if (isBtDisabled || !isAccLogin) {
            HwLog.info(TAG, "startAudioManagerService return", isBtDisabled, isAccLogin);
            return;
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = contentResolver.acquireUnstableContentProviderClient(AUDIO_MANAGER_PROVIDER_URI);
            if (client != null) {
                cursor = client.query(AUDIO_MANAGER_PROVIDER_URI, null, null, null);
                // The timestamp moves only when the provider was found, so an absent provider does
                // not throttle the next attempt.
                mLastStartServiceTime = time;
            }
            HwLog.info(TAG, "startAudioManagerService cursor", cursor != null);
        } catch (IllegalArgumentException e) {
            HwLog.debug(TAG, "startAudioManagerService occurs IllegalArgumentException");
        } catch (Exception exp) {
            HwLog.error(TAG, "startAudioManagerService occurs Exception.");
        } finally {
            // The cursor is closed before the client that produced it, on both the success and the
            // exception paths.
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Without a bound proxy, the request is parked and the result is that of the bind request, not
     * of the device start.
     */
    private boolean startBluetoothDevice(Device device, String scene) {
        Optional<BluetoothDevice> bluetoothDeviceOptional = tranToBluetoothDevice(device);
        if (!bluetoothDeviceOptional.isPresent()) {
            return false;
        }
        synchronized (LOCK) {
            // Checking and parking under LOCK means onServiceConnected either runs first, so the
            // proxy is seen, or runs after and finds the parked request.
            if (!isBluetoothProfileConnected()) {
                mPendingBluetoothDevice.set(bluetoothDeviceOptional.get());
                mPendingScene.set(scene);
                HwLog.info(TAG, "setBluetoothHeadActive pending device");
                return bindBluetooth();
            }
        }
        // Called outside the lock; doStartBluetoothDevice takes LOCK itself.
        return doStartBluetoothDevice(bluetoothDeviceOptional.get(), scene);
    }

    /**
     * A disconnected device gets the connect scene; any other A2DP state, such as connecting or
     * connected, gets the switch scene. Before that, a nearby device tied to the previous
     * Bluetooth output is asked to disconnect.
     */
    private void startBluetoothSpeaker(Device device) {
        Optional<BluetoothDevice> bluetoothDeviceOptional = tranToBluetoothDevice(device);
        if (!bluetoothDeviceOptional.isPresent()) {
            HwLog.error(TAG, "startAudioDevice bluetoothDevice is null");
            return;
        }
        tryDisconnectNearbyDevice();
        String scene = "SWITCH_BLUETOOTH_DEVICE_CHANNEL";
        int state = getDeviceConnectionState(bluetoothDeviceOptional.get());
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            scene = "CONNECT_BLUETOOTH_DEVICE";
        }
        HwLog.info(TAG, "startBluetoothSpeaker state", state);
        startContinuity(device, scene);
    }

    /**
     * Asks EmcomManagerEx to drop the connected WirelessSoundBox, if one is listed; having none is
     * only logged.
     */
    private void stopConnectedDmsdp() {
        if (mDeviceStateList == null) {
            HwLog.warn(TAG, "stopConnectedDmsdp, mDeviceStateList is null.");
            return;
        }
        Optional<DeviceStateInfo> deviceStateInfoOptional =
                mDeviceStateList.getConnectedDeviceStateInfo("WirelessSoundBox");
        if (deviceStateInfoOptional.isPresent()) {
            HwLog.info(TAG, "disconnect dmsdp:", deviceStateInfoOptional.get());
            EmcomManagerEx.getInstance()
                    .disconnectCurrentDevice(deviceStateInfoOptional.get().getDeviceId(),
                    "WirelessSoundBox");
        } else {
            HwLog.info(TAG, "not need disconnect dmsdp");
        }
    }

    /**
     * Acts only when the previous output had type "proxy" and a connected nearby device exists;
     * its ability is then told to move sound to the phone.
     */
    private void switchSoundChannelToLocal() {
        if (mLastAudioDevice != null && "proxy".equals(mLastAudioDevice.getType())) {
            getConnectedNearByDevice().ifPresent(stateInfo -> switchDmsdpToLocal(stateInfo));
        }
    }

    /**
     * Empty for a null device, an empty BR MAC, a missing adapter, or a MAC that getRemoteDevice
     * rejects with IllegalArgumentException.
     */
    private Optional<BluetoothDevice> tranToBluetoothDevice(Device device) {
        if (device == null || StringUtils.isEmpty(device.getBrMac())) {
            HwLog.warn(TAG, "tranToBluetoothDevice device is null");
            return Optional.empty();
        }
        if (mBluetoothAdapter == null) {
            HwLog.warn(TAG, "get BluetoothAdapter is null");
            return Optional.empty();
        }
        BluetoothDevice bluetoothDevice = null;
        try {
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getBrMac());
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "tranToBluetoothDevice occurs exception", e.getMessage());
        }
        return Optional.ofNullable(bluetoothDevice);
    }

    /**
     * Only when the previous output was Bluetooth and a nearby ability is set; that previous
     * output's MAC is passed to it.
     */
    private void tryDisconnectNearbyDevice() {
        synchronized (LOCK) {
            if (mLastAudioDevice != null && "bluetooth".equals(mLastAudioDevice.getType()) &&
                    mNearbyDeviceAbility != null) {
                HwLog.info(TAG, "bluetooth device connected, try to disconnect nearby device");
                mNearbyDeviceAbility.disconnectNearbyDevice(mLastAudioDevice.getAddress());
            }
        }
    }

    /**
     * A null listener is rejected, and the previous listener stays in place.
     */
    public void addAbilityListener(AbilityEventListener listener) {
        if (listener == null) {
            HwLog.error(TAG, "addAbilityListener listener is null");
            return;
        }
        mAbilityEventListener = listener;
    }

    /**
     * Add CA registration information for external collaboration capability call.
     *
     * @param registry CA registration information
     */
    public void addAbilityRegistry(ContinuityAbilityRegistry registry) {
        mContinuityAbilityRegistry = registry;
    }

    /**
     * Set the nearby device ability
     *
     * @param nearbyDeviceAbility near devices feature interface
     */
    public void addNearbyDeviceAbility(NearbyDeviceAbility nearbyDeviceAbility) {
        synchronized (LOCK) {
            mNearbyDeviceAbility = nearbyDeviceAbility;
        }
    }

    @Override
    public void deInitialize(Context context) {
    }

    /**
     * The context must be stored first, because bindBluetooth and startAudioManagerService both
     * read it.
     */
    @Override
    public void initialize(Context context) {
        mContext = context;
        AudioDevicesManager.getInstance().registerCallback(TAG, mAudioDeviceCallback);
        bindBluetooth();
        startAudioManagerService();
    }

    @Override
    public boolean isInitialized() {
        // True once initialize has stored a context; deInitialize does not clear it.
        return (mContext != null);
    }

    @Override
    public void refreshDevices() {
        // Subject to the same 1000 ms throttle and Bluetooth and account checks as in initialize.
        startAudioManagerService();
    }

    /**
     * force audio to local and noisy
     *
     * @return success or not
     */
    public boolean setForceUseToLocalAndNoisy() {
        // The plain setForceUse call runs only when the reflective variant did not return
        // RESULT_OK.
        return setForceUseAndNoisy(FOR_EXTEND_MEDIA, FORCE_EXTEND_SPEAKER)
                || setForceUse(null, FOR_EXTEND_MEDIA, FORCE_EXTEND_SPEAKER);
    }

    /**
     * Adding CA Collaboration Capability Call Result Callback
     *
     * @param callback CA Collaboration Capability Result Callback
     */
    public void setStateCallback(DistributeStateCallback callback) {
        mDistributeStateCallback = callback;
    }

    /**
     * Start the audio device.
     *
     * @param device Target device
     * @return result of the start request
     */
    public AudioDeviceResult startAudioDevice(Device device) {
        if (device == null) {
            return AudioDeviceResult.NOT_EXECUTED;
        }
        // A Wi-Fi speaker is refused while any cast, mirroring or BelreRia device is listed. If no
        // such device is listed, the same device still goes through the Bluetooth and
        // WirelessSoundBox checks.
        if (DeviceUtil.isWifiSpeaker(device) && isExistDevice(ONLY_SUPPORT_WIFI_SPEAKER)) {
            return AudioDeviceResult.NOT_EXECUTED;
        } else if (DeviceUtil.isBluetoothSpeaker(device)) {
            // Bluetooth device
            ThreadPoolManager.getInstance().executeRunnable(() -> {
                startBluetoothSpeakerAsync(device);
            });
            // Returned before the pool thread runs, so this value names the path taken, not
            // whether the start worked.
            return AudioDeviceResult.START_BLUETOOTH_DEVICE;
        } else if (isExistSameDevice(device, 6,
                Collections.singletonList("WirelessSoundBox"))) {
            ThreadPoolManager.getInstance().executeRunnable(() -> {
                startWifiDeviceAsync(device);
            });
            return AudioDeviceResult.START_WIFI_DEVICE;
        }
        return AudioDeviceResult.NOT_EXECUTED;
    }

    @Override
    public boolean startContinuity(Device device, String method) {
        // Each scene first disconnects any connected WirelessSoundBox and sends the scene
        // broadcast, even when the scene later turns out to be unknown and the method returns
        // false.
        if (device == null || method == null) {
            HwLog.info(TAG, "startContinuity input is null");
            return false;
        }
        boolean isSuccess = false;
        HwLog.info(TAG, "doStartContinuity " + device.getMaskedId() + "|" + System.currentTimeMillis());
        stopConnectedDmsdp();
        BluetoothBroadcastUtil.sendBroadcastToBluetooth(TAG, mContext, device, method);
        if ("SWITCH_WIFI_DEVICE_CHANNEL".equals(method)) {
            isSuccess = setForceUse(device, FOR_EXTEND_MEDIA, FORCE_EXTEND_MSDP);
        } else if (BluetoothBroadcastUtil.BLUETOOTH_SCENE.contains(method)) {
            // For Bluetooth scenes, volume handling and the audio device activation run before the
            // A2DP start; neither result affects isSuccess.
            StreamVolumeManager.getInstance().muteVolumeIfNeed(device, TAG);
            setAudioDeviceActive(8);
            isSuccess = startBluetoothDevice(device, method);
            if ("SWITCH_BLUETOOTH_DEVICE_CHANNEL".equals(method)) {
                // After a switch, sound held by a nearby device is pulled back to the phone,
                // provided the previous output had type "proxy".
                switchSoundChannelToLocal();
            }
        } else {
            HwLog.error(TAG, "startContinuity, error scene");
        }
        return isSuccess;
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.info(TAG, "stopContinuity device is null");
            return false;
        }
        HwLog.info(TAG, "doStopContinuity " + device.getMaskedId() + "|" + System.currentTimeMillis());
        Optional<DeviceStateInfo> connectedNearByDeviceOptional = getConnectedNearByDevice();
        if (connectedNearByDeviceOptional.isPresent()) {
            Device localDevice = new Device(null, "localDevice",
                    "09C", null);
            BluetoothBroadcastUtil.sendBroadcastToBluetooth(TAG, mContext, localDevice,
                    "SWITCH_WIFI_DEVICE_CHANNEL");
            return setDmsdpAudioDevice(connectedNearByDeviceOptional.get(), REMOTE_DEVICE_TYPE);
        }
        Device localDevice = new Device(null, "localDevice",
                "00E", null);
        BluetoothBroadcastUtil.sendBroadcastToBluetooth(TAG, mContext, localDevice,
                "SWITCH_WIFI_DEVICE_CHANNEL");
        return setForceUse(localDevice, FOR_EXTEND_MEDIA, FORCE_EXTEND_SPEAKER);
    }

    @Override
    public String getName() {
        return TAG;
    }
}

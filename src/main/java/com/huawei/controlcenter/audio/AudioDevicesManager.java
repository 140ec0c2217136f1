/*
 * Tracks which output device the active audio stream is playing on and pushes changes to
 * registered listeners. Device added, removed and changed events from the platform and from the
 * AudioManagerEx extension go through updateAudioDevice, which throttles them and posts a delayed
 * refreshCurrentDevice on a background handler. A refresh picks the voice call or music stream
 * from the audio mode, reads that stream's device flags through reflection, and maps them to a
 * local, wired, proxy, remote submix or Bluetooth AudioDevice. Listeners are notified on the
 * thread pool when the address or type changed. Registrations made before init are held and added
 * during init, and destroy undoes init.
 */
package com.huawei.controlcenter.audio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.android.media.AudioDeviceInfoEx;
import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.IAudioDevicesCallback;
import com.huawei.controlcenter.audio.callback.RemoteCallbacks;
import com.huawei.controlcenter.audio.model.AudioDevice;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class AudioDevicesManager {
    private static final String EMPTY_STRING = "";
    /**
     * Throttle window in milliseconds: the minimum spacing between scheduled refreshes and also
     * the delay before each one runs.
     */
    private static final long DELAY_REFRESH_TIME = 300;

    private static final String TAG = "AudioManager";
    private static final String DEV_TYPE_LOCAL = "local";
    private static final String GET_DEVICE_FOR_STREAM = "getDevicesForStream";

    /**
     * Guards only the lazy lookup of mAudioManager, so that lookup holds just this lock and not
     * mDeviceLock.
     */
    private final Object mManagerLock = new Object();
    /**
     * Guards mCurrentDevice, mChangedCbs, mDeviceStateList, mPendingCallBacks and mIsInit; init,
     * destroy, refresh, register and unregister hold it while they read or change that state.
     */
    private final Object mDeviceLock = new Object();
    /**
     * Callbacks registered before init, keyed by their key, so a second registration under the
     * same key replaces the first; init moves them into mChangedCbs and empties the map.
     */
    private final Map<String, ICurrentDeviceCallback> mPendingCallBacks = new HashMap<>();

    private AudioManager mAudioManager;
    /**
     * Last resolved device; null means unknown or not yet refreshed, and then getCurrentDevice
     * runs a refresh.
     */
    private AudioDevice mCurrentDevice;
    private RemoteCallbacks<ICurrentDeviceCallback> mChangedCbs;
    private DeviceStateList mDeviceStateList;
    private boolean mIsInit = false;
    /**
     * Wall-clock time in ms until which further update requests are dropped; see
     * updateAudioDevice.
     */
    private long mNextRefreshTime = 0;

    private AudioDeviceCallback mCallback = new AudioDeviceInfoCallback();
    private IAudioDevicesCallback mAudioDevicesCallback = new AudioDevicesExCallback();

    private AudioDevicesManager() {
        // Looks up and caches the AudioManager early; if the lookup fails, each later
        // getAudioManager call tries again.
        getAudioManager();
    }

    /**
     * AudioDevicesManager should be obtained by this method
     *
     * @return AudioDevicesManager The singleton instance
     */
    public static AudioDevicesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Init the manager: registers device callbacks and the callbacks kept while not initialized
     *
     * @param deviceStateList DeviceStateList used to check if soundbox connected
     */
    public void init(DeviceStateList deviceStateList) {
        synchronized (mDeviceLock) {
            HwLog.info(TAG, "init start, pending callback size:", mPendingCallBacks.size());

            // A second init without a destroy in between does nothing, so listeners and the
            // Bluetooth proxy are not set up twice.
            if (mIsInit) {
                HwLog.info(TAG, "init before");
                return;
            }

            mDeviceStateList = deviceStateList;
            mChangedCbs = new RemoteCallbacks<>();
            // Set up before the device listeners are registered, because the refreshes they
            // trigger look up active Bluetooth devices through this manager.
            BluetoothProfileManager.getInstance().initBtProfileProxy();
            registerDevicesChangedCallback();

            // Pending callbacks are added without the first notifyCurrentDevice that
            // registerCallback sends to callbacks registered after init.
            mPendingCallBacks.forEach(this::registerPendingCallback);
            mPendingCallBacks.clear();
            // Set last and under the lock, so a concurrent registerCallback either queues into
            // mPendingCallBacks before the drain above or finds mChangedCbs ready.
            mIsInit = true;
        }

        HwLog.info(TAG, "init end");
    }

    public void destroy() {
        HwLog.info(TAG, "destroy start");

        synchronized (mDeviceLock) {
            if (!mIsInit) {
                HwLog.info(TAG, "not init before");
                return;
            }

            // A refresh already posted by updateAudioDevice may still run after this; it then
            // finds mChangedCbs null and notifies nobody.
            unregisterDevicesChangedCallback();
            BluetoothProfileManager.getInstance().closeProfileProxy();
            BluetoothProfileManager.getInstance().unregisterBtReceiver();
            mCurrentDevice = null;

            if (mChangedCbs != null) {
                mChangedCbs.kill();
                mChangedCbs = null;
            }

            mDeviceStateList = null;
            mPendingCallBacks.clear();
            // Clearing the flag lets a later init run the full setup again.
            mIsInit = false;
        }

        HwLog.info(TAG, "destroy end");
    }

    /**
     * Get current audio device, if it is null, we will refresh it
     *
     * @return AudioDevice The current audio device
     */
    public AudioDevice getCurrentDevice() {
        HwLog.info(TAG, "getCurrentDevice start");

        synchronized (mDeviceLock) {
            // Returns the stored instance itself, whereas listeners receive copies.
            if (mCurrentDevice != null) {
                return mCurrentDevice;
            }

            // When the refresh still yields null, a new placeholder of type "invalid" is returned
            // but not stored, so the next call refreshes again.
            refreshCurrentDevice();
            return mCurrentDevice == null ? new AudioDevice(EMPTY_STRING, EMPTY_STRING,
                    "invalid") : mCurrentDevice;
        }
    }

    /**
     * Refresh without forced notification; this is the variant that updateAudioDevice posts.
     */
    public AudioDevice refreshCurrentDevice() {
        return refreshCurrentDevice(false);
    }

    /**
     * Refresh current audio device, if it is changed (or when forced), will inform cbs
     *
     * @param isInFG notify the callbacks even if the device did not change
     * @return AudioDevice The refresh one
     */
    public AudioDevice refreshCurrentDevice(boolean isInFG) {
        // The whole refresh holds mDeviceLock, so reading the old device, resolving the new one
        // and queuing notifications happen as one step; listener code itself runs later on the
        // thread pool.
        synchronized (mDeviceLock) {
            AudioDevice oldDevice = mCurrentDevice;
            boolean isCallMode = isCallMode();
            // In call, communication or ringtone mode the voice call stream is queried, otherwise
            // the music stream.
            int streamType = isCallMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
            int streamDeviceToUse = getCurrentStreamType(streamType);
            HwLog.info(TAG, "refreshCurrentDevice", streamType, streamDeviceToUse);

            // -1 means the flags could not be read; the device is cleared and listeners get null
            // if a device was known before or if isInFG forces it.
            if (streamDeviceToUse == -1) {
                mCurrentDevice = null;
                notifyCallbacks(oldDevice, null, isInFG);
                return mCurrentDevice;
            }

            Optional<AudioDevice> device = getDeviceByStreamType(streamDeviceToUse, isCallMode);
            if (device.isPresent()) {
                mCurrentDevice = device.get();
                // The stored object and the one sent to listeners are separate, so setBtModel or
                // other changes made by a listener do not alter mCurrentDevice.
                notifyCallbacks(oldDevice, copyAudioDevice(device.get()), isInFG);
            } else {
                mCurrentDevice = null;
                notifyCallbacks(oldDevice, null, isInFG);
            }

            return mCurrentDevice;
        }
    }

    /**
     * used to delay the refresh to reduce frequent callbacks
     *
     * @param updateType type for logger
     * @param isInFG only logged
     */
    public void updateAudioDevice(UpdateType updateType, boolean isInFG) {
        // Example: with mNextRefreshTime 0 and a call at 1000, a refresh is posted for 1300 and
        // mNextRefreshTime becomes 1300; a call at 1100 fails both tests (200 is not over 300,
        // 1100 is not after 1300) and is dropped; a call at 1350 posts again.
        long nowTime = System.currentTimeMillis();
        HwLog.info(TAG, "updateAudioDevice", updateType, nowTime, mNextRefreshTime, isInFG);

        // At most one refresh is posted per window; events dropped inside it rely on the refresh
        // already posted, which reads the audio state only when it runs.
        if (Math.abs(nowTime - mNextRefreshTime) > DELAY_REFRESH_TIME || nowTime > mNextRefreshTime) {
            mNextRefreshTime = nowTime + DELAY_REFRESH_TIME;
            // isInFG is not passed on; the posted refresh always uses the non-forced variant.
            ThreadPoolManager.getBackgroundHandler().postDelayed(this::refreshCurrentDevice, DELAY_REFRESH_TIME);
        }
    }

    /**
     * you may use this method to register callback
     * the input params can't be empty
     *
     * @param key The callback key
     * @param cb callback
     */
    public boolean registerCallback(String key, ICurrentDeviceCallback cb) {
        HwLog.info(TAG, "registerCallback,key:", key, ",callback:", cb);
        if (TextUtils.isEmpty(key) || cb == null) {
            HwLog.error(TAG, "registerCallback,key is empty or callback is null");
            return false;
        }

        synchronized (mDeviceLock) {
            // not ready yet: keep the callback, it is registered during init
            if (!mIsInit || mChangedCbs == null) {
                HwLog.error(TAG, "registerCallback not ready", mIsInit, mChangedCbs);
                mPendingCallBacks.put(key, cb);
                return true;
            }

            // for first time to register callback, we need notify it
            notifyAfterRegistered(cb);
            return mChangedCbs.register(cb, key);
        }
    }

    /**
     * unregister the audio device kit callback
     * the input params can't be empty
     *
     * @param key The callback kit key
     * @param cb callback
     */
    public boolean unregisterCallback(String key, ICurrentDeviceCallback cb) {
        HwLog.info(TAG, "unregisterCallback,key:", key, ",callback:", cb);
        if (TextUtils.isEmpty(key) || cb == null) {
            HwLog.error(TAG, "unregisterCallback,key is empty or callback is null");
            return false;
        }

        synchronized (mDeviceLock) {
            // The pending entry is removed by key alone, whatever cb is passed.
            mPendingCallBacks.remove(key);
            // Before init this returns false even if a pending entry was just removed.
            if (mChangedCbs == null) {
                HwLog.error(TAG, "unregisterCallback mChangedCbs is null", key);
                return false;
            }

            return mChangedCbs.unregister(cb, key);
        }
    }

    private void registerPendingCallback(String key, ICurrentDeviceCallback cb) {
        mChangedCbs.register(cb, key);
    }

    private AudioDevice copyAudioDevice(AudioDevice src) {
        // Copies address, name, type and Bluetooth model into a new object.
        AudioDevice dest = new AudioDevice(src.getAddress(), src.getName(), src.getType());
        dest.setBtModel(src.getBtModel());
        return dest;
    }

    private Optional<AudioDevice> findDeviceByType(int profileType) {
        // Only the active device of the given profile counts; its address and name fill an
        // AudioDevice of type "bluetooth", and no active device gives an empty result.
        Optional<BluetoothDevice> audioDevice =
                BluetoothProfileManager.getInstance().getActiveDeviceByType(profileType);
        if (audioDevice.isPresent()) {
            return Optional.of(new AudioDevice(
                    audioDevice.get().getAddress(), audioDevice.get().getName(), "bluetooth"));
        } else {
            HwLog.warn(TAG, "getActiveDeviceByType return null, profileType:", profileType);
            return Optional.empty();
        }
    }

    /**
     * lazily fetch mAudioManager, make sure it is AudioManager and not null
     *
     * @return audioManager use Optional<T> to avoid null
     */
    private Optional<AudioManager> getAudioManager() {
        synchronized (mManagerLock) {
            if (mAudioManager != null) {
                return Optional.ofNullable(mAudioManager);
            }

            Object obj = AppContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
            // instanceof also rejects null, so an unavailable service gives an empty result and
            // leaves nothing cached, and the next call retries.
            if (obj instanceof AudioManager) {
                mAudioManager = (AudioManager) obj;
                return Optional.ofNullable(mAudioManager);
            }
        }

        HwLog.error(TAG, "getAudioManager not instanceof AudioManager");
        return Optional.empty();
    }

    /**
     * Returns the output device flags of the given stream from AudioManager.getDevicesForStream
     * called through reflection, or -1 when the manager is missing, the method is not found, the
     * call throws, or the result is not an Integer.
     */
    private int getCurrentStreamType(int streamType) {
        Optional<AudioManager> oAudioManager = getAudioManager();
        if (!oAudioManager.isPresent()) {
            HwLog.error(TAG, "getCurrentStreamType, audioManager not present");
            return -1;
        }

        int device = -1;

        try {
            // The method is looked up by name on every call.
            Method method = AudioManager.class.getMethod(GET_DEVICE_FOR_STREAM, int.class);
            Object obj = method.invoke(oAudioManager.get(), streamType);
            if (obj instanceof Integer) {
                device = (int) obj;
            }
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "AudioManager getDevicesForStream NoSuchMethodException");
        } catch (IllegalAccessException | InvocationTargetException e) {
            HwLog.error(TAG, "AudioManager invoke exception:" + e.getLocalizedMessage());
        }
        return device;
    }

    /**
     * Maps device flags to an AudioDevice; the outcome also depends on whether a call is active
     * and whether a wireless sound box is connected.
     */
    private Optional<AudioDevice> getDeviceByStreamType(int streamDeviceToUse, boolean isCallMode) {
        Optional<AudioManager> oAudioManager = getAudioManager();
        if (!oAudioManager.isPresent()) {
            HwLog.error(TAG, "getDeviceByStreamType, AudioManager not present");
            return Optional.empty();
        }

        // output device flag: proxy
        if (streamDeviceToUse == 33554432) {
            return Optional.of(new AudioDevice(EMPTY_STRING, EMPTY_STRING, "proxy"));
        }

        // output device flag: remote submix
        if (streamDeviceToUse == 32768) {
            return Optional.of(new AudioDevice(EMPTY_STRING, EMPTY_STRING, "remote_submit"));
        }

        // Flag values with no case in getDeviceTypeByStreamType give type 0, which matches none of
        // the checks below and so ends as "local".
        int audioDeviceType = getDeviceTypeByStreamType(streamDeviceToUse);
        boolean isSoundBoxConnected = isWirelessSoundBoxConnected();
        HwLog.debug(TAG, "getDeviceByStreamType",
                audioDeviceType, streamDeviceToUse, isSoundBoxConnected, isCallMode);

        // Example: in call mode with no sound box, flags 1 map to earpiece and give "local", while
        // flags 16 map to SCO and look up the headset profile; with a sound box or outside a call,
        // SCO falls through to the A2DP lookup below.
        if (!isSoundBoxConnected && isCallMode) {
            if (audioDeviceType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                    || audioDeviceType == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                return Optional.of(new AudioDevice(EMPTY_STRING, EMPTY_STRING, DEV_TYPE_LOCAL));
            } else if (audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return findDeviceByType(BluetoothProfile.HEADSET);
            } else {
                // Other types, such as wired ones during a call, are only logged here and still go
                // through the general mapping below.
                HwLog.warn(TAG, "AudioMode is specific, unhandled deviceType:", audioDeviceType);
            }
        }

        if (audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                || audioDeviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            // If no A2DP device is active the result is empty, and the refresh then clears
            // mCurrentDevice.
            return findDeviceByType(BluetoothProfile.A2DP);
        } else if (audioDeviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || audioDeviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || audioDeviceType == AudioDeviceInfo.TYPE_USB_DEVICE
                || audioDeviceType == AudioDeviceInfo.TYPE_USB_HEADSET) {
            return Optional.of(new AudioDevice(EMPTY_STRING, EMPTY_STRING, "wired"));
        }

        // Everything else, including flags mapped to the built-in speaker, reports as local.
        return Optional.of(new AudioDevice(EMPTY_STRING, EMPTY_STRING, DEV_TYPE_LOCAL));
    }

    /**
     * map the output device flags of a stream to an AudioDeviceInfo type
     */
    private int getDeviceTypeByStreamType(final int streamType) {
        // Each case matches one exact flag value; any other value, including combinations not
        // listed, logs an error and returns 0.
        switch (streamType) {
            case 1:
                return AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            case 2:
            case 3:
                return AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
            case 4:
                return AudioDeviceInfo.TYPE_WIRED_HEADSET;
            case 8:
                return AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
            case 16:
            case 32:
            case 64:
                return AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            case 128:
            case 4224:
                return AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
            case 16384:
            case 536870912:
                return AudioDeviceInfo.TYPE_USB_DEVICE;
            case 67108864:
                return AudioDeviceInfo.TYPE_USB_HEADSET;
            default:
                HwLog.error(TAG, "invalid streamType:", streamType);
                return 0;
        }
    }

    private boolean isCallMode() {
        Optional<AudioManager> oAudioManager = getAudioManager();
        if (!oAudioManager.isPresent()) {
            HwLog.error(TAG, "isAudioModeSpecific,AudioManager not present");
            return false;
        }

        // Only the call, communication and ringtone modes count as call mode; if the manager is
        // missing this returns false and the music stream is used.
        final int audioModeToUse = oAudioManager.get().getMode();
        HwLog.info(TAG, "audioMode:", audioModeToUse);
        return audioModeToUse == AudioManager.MODE_IN_CALL
                || audioModeToUse == AudioManager.MODE_IN_COMMUNICATION
                || audioModeToUse == AudioManager.MODE_RINGTONE;
    }

    private boolean isWirelessSoundBoxConnected() {
        // Before init or after destroy there is no list, so no sound box counts as connected.
        if (mDeviceStateList == null) {
            return false;
        }

        // Connected means some entry has state 6 and service type "WirelessSoundBox".
        return mDeviceStateList.getAllDeviceStateInfo().stream()
            .anyMatch(deviceStateInfo -> deviceStateInfo.getState() == 6
                    && "WirelessSoundBox".equals(deviceStateInfo.getServiceType()));
    }

    /**
     * Only address and type are compared, so a change of name or Bluetooth model alone sends
     * nothing; old null with new local gives true, both null gives false.
     */
    private boolean isNeedNotify(AudioDevice source, AudioDevice target) {
        if (source == null && target == null) {
            return false;
        }

        if (source == null || target == null) {
            return true;
        }

        // compare address, type
        if (!Objects.equals(source.getAddress(), target.getAddress())) {
            return true;
        }

        return !Objects.equals(source.getType(), target.getType());
    }

    // for first time to register callback, we need notify it
    private void notifyAfterRegistered(ICurrentDeviceCallback getterRegisterCb) {
        // The copy is taken under mDeviceLock; the listener is called afterwards outside it.
        AudioDevice currentDevice = null;
        synchronized (mDeviceLock) {
            if (mCurrentDevice != null) {
                currentDevice = copyAudioDevice(mCurrentDevice);
            }
        }

        // no current device yet, not need notify
        if (currentDevice == null) {
            HwLog.info(TAG, "currentDevice is null,not need notify");
            return;
        }

        AudioDevice finalCurrentDevice = currentDevice;
        // Runs on the thread pool, so a slow or throwing listener neither blocks the caller nor
        // escapes; any Throwable is logged.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                getterRegisterCb.notifyCurrentDevice(finalCurrentDevice);
            } catch (Throwable e) {
                HwLog.error(TAG, "registerCallback, notifyCurrentDevice exception:", e.getMessage());
            }
        });
    }

    /**
     * notify all to refresh current audio device info
     *
     * @param oldDevice old audio device info
     * @param newDevice the new audio device info
     */
    private void notifyCallbacks(AudioDevice oldDevice, AudioDevice newDevice, boolean isInFG) {
        HwLog.info(TAG, "current", newDevice, ", old:", oldDevice);

        // if old device equal new device, not need to noti
        if (!isInFG && !isNeedNotify(oldDevice, newDevice)) {
            return;
        }

        // this method may be called before init or after destroy
        if (mChangedCbs == null) {
            HwLog.error(TAG, "notifyCallbacks mChangedCbs is null");
            return;
        }

        // beginBroadcast must be paired with finishBroadcast below; the loop only uses continue,
        // so every pass reaches that call.
        int cbSize = mChangedCbs.beginBroadcast();
        int index = 0;
        ICurrentDeviceCallback cb = null;

        while (index < cbSize) {
            Object obj = mChangedCbs.getBroadcastItem(index);
            if (!(obj instanceof ICurrentDeviceCallback)) {
                HwLog.error(TAG, "callback not instance of ICurrentDeviceCallback");
                index++;
                continue;
            }
            cb = (ICurrentDeviceCallback) obj;

            final ICurrentDeviceCallback finalCb = cb;
            // Each listener gets its own task; all listeners of one broadcast receive the same
            // newDevice object.
            ThreadPoolManager.getInstance().executeRunnable(() -> {
                if (finalCb == null) {
                    HwLog.error(TAG, "callback is null");
                    return;
                }

                try {
                    finalCb.notifyCurrentDevice(newDevice);
                } catch (Throwable e) {
                    HwLog.error(TAG, "notifyCurrentDevice exception:", e.getMessage());
                }
            });

            index++;
        }
        mChangedCbs.finishBroadcast();
    }

    private void registerDevicesChangedCallback() {
        // getInstance returns this same object, since the constructor is private and the holder
        // creates one instance.
        Optional<AudioManager> oAudioManager = AudioDevicesManager.getInstance().getAudioManager();
        if (!oAudioManager.isPresent()) {
            HwLog.error(TAG, "AudioManager not present");
            return;
        }
        // With a null handler the platform calls the listener on the main looper; both listeners
        // lead only to the throttled updateAudioDevice.
        oAudioManager.get().registerAudioDeviceCallback(mCallback, null);
        AudioManagerEx.registerAudioDevicesCallback(mAudioDevicesCallback);
    }

    private void unregisterDevicesChangedCallback() {
        Optional<AudioManager> oAudioManager = AudioDevicesManager.getInstance().getAudioManager();
        if (!oAudioManager.isPresent()) {
            HwLog.error(TAG, "AudioManager not present");
            return;
        }
        // Unregisters the same two listener objects that registerDevicesChangedCallback added.
        oAudioManager.get().unregisterAudioDeviceCallback(mCallback);
        AudioManagerEx.unregisterAudioDevicesCallback(mAudioDevicesCallback);
    }

    /**
     * Refresh Type
     */
    public enum UpdateType {
        /**
         * Only logged by updateAudioDevice; the value does not change how the refresh runs.
         */
        PROACTIVE_QUERY,
        AUDIO_DEVICE_ADDED,
        AUDIO_DEVICE_REMOVED,
        AUDIO_DEVICE_CHANGED
    }

    /**
     * singleton instance, instance init lazily
     */
    private static class InstanceHolder {
        /**
         * Created once, when the first getInstance call initializes this holder class.
         */
        static final AudioDevicesManager INSTANCE = new AudioDevicesManager();
    }

    /**
     * internal audio device callback
     */
    class AudioDevicesExCallback extends IAudioDevicesCallback {
        /**
         * The device list is ignored; each event just requests a throttled refresh without forced
         * notification.
         */
        @Override
        public void onAudioDevicesChanged(List<AudioDeviceInfoEx> devices) {
            AudioDevicesManager.this.updateAudioDevice(
                    UpdateType.AUDIO_DEVICE_CHANGED, false);
        }
    }

    class AudioDeviceInfoCallback extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            // Added and removed events both only request a throttled refresh; the device arrays
            // are not read here.
            super.onAudioDevicesAdded(addedDevices);
            AudioDevicesManager.this.updateAudioDevice(
                    UpdateType.AUDIO_DEVICE_ADDED, false);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
            AudioDevicesManager.this.updateAudioDevice(
                    UpdateType.AUDIO_DEVICE_REMOVED, false);
        }
    }
}

/*
 * Merges several device and audio signals into one integer device code and pushes it to registered
 * listeners. Media control center reports and continuity device-state changes each update their
 * own cached code. Audio-mode changes, FM audio device add or remove and a multi-display broadcast
 * schedule a delayed recompute. Every recompute runs on one background handler thread. There,
 * updateDeviceCode picks a code (continuity first, then media, with HiCar, talk and FM probes
 * replacing collaboration or wireless-projection media reports) and notifies listeners. initialize
 * must succeed before deinitialize does anything, and one lazily created singleton holds all this
 * state.
 */
package com.huawei.controlcenter.continuity.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.media.IAudioModeCallback;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.controlcenter.continuity.state.DeviceStateList.DeviceStateInfo;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.model.ServiceType;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.media.controller.MediaControlCenter;
import com.huawei.media.controller.MediaDeviceConnObserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * MediaDeviceConnObserver
 *
 */
public class MediaDeviceConnObserverHelper {
    private static final String TAG = "MediaDeviceConnObserverHelper";

    /**
     * recording screen status
     * */
    public static final int SCREEN_RECORD_STATUS = 1000;

    /**
     * talk status
     * */
    public static final int TALK_STATUS = 1001;

    /**
     * screen Coll Status
     */
    public static final int SCREEN_COLL_STATUS = 1002;

    /**
     * wireless project status
     */
    public static final int WIRELESS_PROJECT_STATUS = 1003;

    /**
     * HiCar status
     */
    public static final int HI_CAR_STATUS = 1004;

    /**
     * FM status
     */
    public static final int FM_STATUS = 1005;

    /**
     * wired project status
     */
    public static final int WIRED_PROJECT_STATUS = 1006;

    /**
     * task center continue status
     */
    public static final int TASK_CENTER_CONTINUE_STATUS = 1007;

    /**
     * the default device connect status
     */
    public static final int DEV_CONNECT_DEFAULT_STATUS = 0;

    /**
     * Delay in milliseconds applied to recomputes triggered by audio mode, FM device and HiCar
     * events; media and continuity changes recompute without delay.
     */
    private static final long DELAY_TIME = 100L;

    private static final String ACTION_HICAR_MODE_CHANGED = "com.huawei.action.hwmultidisplay.MULTIDISPLAY_STATE_CHANGED";

    private static final String THREAD_NAME = "control_center_MediaDeviceConnObserverHelper";

    private static final int DISPLAY_MODE_NONE = 0;

    private static final int DISPLAY_MODE_HICAR = 1;

    /**
     * A copy-on-write set stores a duplicate listener only once, and updateDeviceCode iterates a
     * snapshot, so adding a listener during notification does not disturb the loop.
     */
    private final Set<DeviceCodeListener> mDeviceCodeListeners = new CopyOnWriteArraySet<>();
    private final AudioManagerEx mAudioManagerEx = new AudioManagerEx();
    private final Handler mHandler;

    private AudioManager mAudioManager;

    private DeviceStateList mDeviceStateList;

    private boolean mIsInitialized = false;
    /**
     * Last code reported by the media control center observer; starts at 0, which is
     * DEV_CONNECT_DEFAULT_STATUS.
     */
    private int mMediaReportDeviceCode = 0;
    /**
     * Only ever set to WIRELESS_PROJECT_STATUS or DEV_CONNECT_DEFAULT_STATUS by
     * updateContinuityDeviceCode; the int default 0 matches the latter.
     */
    private int mContinuityReportDeviceCode;
    /**
     * Tracks whether an FM audio device is present; it is flipped only on add/remove transitions,
     * so repeated adds or removes do not repost updates.
     */
    private boolean mIsFmOpen = false;
    /**
     * Last code published to listeners; written only inside updateDeviceCode on the handler
     * thread.
     */
    private int mDeviceCode = DEV_CONNECT_DEFAULT_STATUS;

    private MediaDeviceConnObserver mControlCenterObserver = this::updateMediaReportDeviceCode;

    private IAudioModeCallback mAudioModeCallback = new IAudioModeCallback() {
        public void onAudioModeChanged(int mode) {
            HwLog.info(TAG, "onAudioModeChanged audio mode", mode);
            // MODE_NORMAL is included so that leaving a call or ringtone also recomputes, letting
            // TALK_STATUS clear.
            if (mode == AudioManager.MODE_NORMAL || mode == AudioManager.MODE_IN_COMMUNICATION
                    || mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE) {
                postDelayUpdateMessage();
            }
        }
    };

    private BroadcastReceiver mHiCarModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing "mode" extra counts as no display mode; only entering HiCar mode schedules
            // a recompute, leaving it does not.
            int displayMode = intent.getIntExtra("mode", DISPLAY_MODE_NONE);
            boolean isHiCarMode = displayMode == DISPLAY_MODE_HICAR;
            HwLog.info(TAG, "HiCarModeReceiver isHiCarMode", isHiCarMode);
            if (isHiCarMode) {
                postDelayUpdateMessage();
            }
        }
    };

    private AudioDeviceCallback mAudioDeviceCallback =
            new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    if (addedDevices == null) {
                        return;
                    }
                    boolean isNeedUpdate =
                            Arrays.stream(addedDevices)
                                    .anyMatch(
                                            device ->
                                                    device.getType() == AudioDeviceInfo.TYPE_FM);
                    if (isNeedUpdate && !mIsFmOpen) {
                        HwLog.info(TAG, "Add FM device, set mIsFmOpen true");
                        mIsFmOpen = true;
                        postDelayUpdateMessage();
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    if (removedDevices == null) {
                        return;
                    }
                    boolean isNeedUpdate =
                            Arrays.stream(removedDevices)
                                    .anyMatch(
                                            device ->
                                                    device.getType() == AudioDeviceInfo.TYPE_FM);
                    if (isNeedUpdate && mIsFmOpen) {
                        HwLog.info(TAG, "remove FM device, set mIsFmOpen false");
                        mIsFmOpen = false;
                        postDelayUpdateMessage();
                    }
                }
            };

    private DeviceStateList.DeviceStateListener mDeviceStateListener = this::updateContinuityDeviceCode;

    private void updateMediaReportDeviceCode(int code) {
        HwLog.info(TAG, "MediaDeviceConnObserver cur", mMediaReportDeviceCode,
                "new", code);
        // Identical repeated reports are dropped here, so only a real change posts an immediate
        // recompute.
        if (code != mMediaReportDeviceCode) {
            mMediaReportDeviceCode = code;
            postUpdateMessage();
        }
    }

    private void updateContinuityDeviceCode() {
        if (mDeviceStateList == null) {
            return;
        }
        int code = DEV_CONNECT_DEFAULT_STATUS;
        List<DeviceStateInfo> deviceStateInfoList = mDeviceStateList.getAllDeviceStateInfo();
        if (deviceStateInfoList != null) {
            // Any mirror-projection entry or a "BelreRia" entry maps to WIRELESS_PROJECT_STATUS; an
            // empty or null list leaves 0.
            boolean isMirrored = deviceStateInfoList.stream()
                    .anyMatch(deviceStateInfo -> ServiceType.isMirrorProjection(deviceStateInfo.getServiceType())
                            || "BelreRia".equals(deviceStateInfo.getServiceType()));
            if (isMirrored) {
                code = WIRELESS_PROJECT_STATUS;
            }
        }
        // A recompute is posted only when the mirror result flips, for example from 0 to 1003 when
        // the first mirror-projection entry appears.
        if (code != mContinuityReportDeviceCode) {
            mContinuityReportDeviceCode = code;
            postUpdateMessage();
        }
    }

    private void notifyDeviceCodeListener(DeviceCodeListener listener) {
        listener.update(mDeviceCode);
    }

    /**
     * Continuity wins when non-zero; otherwise a media report of SCREEN_COLL_STATUS or
     * WIRELESS_PROJECT_STATUS is replaced by the probe result, and any other media code passes
     * through. Example: continuity 0, media 1002, phone in call gives TALK_STATUS 1001; continuity
     * 0, media 1000 gives 1000.
     */
    private int getCurrentDeviceCode() {
        return mContinuityReportDeviceCode != DEV_CONNECT_DEFAULT_STATUS ? mContinuityReportDeviceCode :
                (mMediaReportDeviceCode == SCREEN_COLL_STATUS || mMediaReportDeviceCode == WIRELESS_PROJECT_STATUS)
                        ? getDeviceCodeWithoutProjection()
                        : mMediaReportDeviceCode;
    }

    private MediaDeviceConnObserverHelper() {
        // One dedicated thread runs every recompute, so updateDeviceCode calls are serialized and
        // listeners are notified from this thread.
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static MediaDeviceConnObserverHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isTalkAudioMode() {
        if (mAudioManager == null) {
            HwLog.error(TAG, "isTalkAudioMode, mAudioManager is null");
            return false;
        }
        int currentMode = mAudioManager.getMode();
        return currentMode == AudioManager.MODE_IN_COMMUNICATION
                || currentMode == AudioManager.MODE_IN_CALL
                || currentMode == AudioManager.MODE_RINGTONE;
    }

    private void postDelayUpdateMessage() {
        // Several events arriving within the delay each post their own recompute; the later ones
        // usually find no change and notify nobody.
        mHandler.postDelayed(this::updateDeviceCode, DELAY_TIME);
    }

    private void postUpdateMessage() {
        mHandler.post(this::updateDeviceCode);
    }

    private boolean registerAudioCallback(Context context) {
        // The instanceof test also rejects a null service, so the cast below cannot fail.
        if (!(context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager)) {
            HwLog.error(TAG, "MediaDeviceConnObserver AudioManager error");
            return false;
        }
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // A null handler makes AudioManager deliver device callbacks on the main looper, not
            // on mHandler's thread.
            mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        }
        mAudioManagerEx.registerAudioModeCallback(mAudioModeCallback, null);
        return true;
    }

    private boolean registerDeviceConnObserver() {
        MediaControlCenter mediaControlCenter = MediaControlCenter.getInstance();
        if (mediaControlCenter == null) {
            HwLog.error(TAG, "registerDeviceConnObserver mediaControlCenter is null");
            return false;
        }
        try {
            mediaControlCenter.registerDeviceConnObserver(mControlCenterObserver);
            HwLog.info(TAG, "registerDeviceConnObserver successful");
        } catch (NoSuchMethodError | NoClassDefFoundError exception) {
            HwLog.error(TAG, "registerDeviceConnObserver occurs Exception", exception.getMessage());
            return false;
        }
        return true;
    }

    private void registerHiCarModeReceiver(Context context) {
        if (context != null) {
            try {
                IntentFilter intentFilter = new IntentFilter(ACTION_HICAR_MODE_CHANGED);
                // The receiver is registered before the other observers, so initialize must undo
                // it when a later step fails.
                context.registerReceiver(mHiCarModeReceiver, intentFilter);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "registerReceiver error");
            }
        }
    }

    private void unregisterAudioCallback() {
        if (mAudioManager != null) {
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }
        mAudioManagerEx.unregisterAudioModeCallback(mAudioModeCallback);
    }

    private void unregisterDeviceConnObserver() {
        MediaControlCenter mediaControlCenter = MediaControlCenter.getInstance();
        if (mediaControlCenter == null) {
            HwLog.error(TAG,
                    "unregisterDeviceConnObserver mediaControlCenter is null");
            return;
        }
        try {
            mediaControlCenter.unregisterDeviceConnObserver(mControlCenterObserver);
            HwLog.info(TAG, "unregisterDeviceConnObserver successful");
        } catch (NoSuchMethodError | NoClassDefFoundError exception) {
            HwLog.error(TAG, "unregisterDeviceConnObserver occurs Exception",
                    exception.getMessage());
        }
    }

    private void unregisterHiCarModeReceiver(Context context) {
        if (context != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, which is logged and ignored here.
                context.unregisterReceiver(mHiCarModeReceiver);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "unregisterReceiver error");
            }
        }
    }

    private void updateDeviceCode() {
        int newDeviceCode = getCurrentDeviceCode();
        int currentDeviceCode = mDeviceCode;
        // WIRELESS_PROJECT_STATUS is republished even when unchanged, so listeners hear 1003 on
        // every recompute while it holds. Other codes notify only on change: 0 to 0 is silent, 0
        // to 1005 notifies.
        if (currentDeviceCode == WIRELESS_PROJECT_STATUS || currentDeviceCode != newDeviceCode) {
            HwLog.info(TAG, "updateDeviceCode changed", currentDeviceCode, newDeviceCode);
            mDeviceCode = newDeviceCode;
            mDeviceCodeListeners.forEach(this::notifyDeviceCodeListener);
        }
    }

    /**
     * Add DeviceCodeListener
     *
     * @param listener listener
     */
    public void addDeviceCodeListener(DeviceCodeListener listener) {
        if (listener == null) {
            HwLog.error(TAG, "addDeviceCodeListener listener is null");
            return;
        }
        mDeviceCodeListeners.add(listener);

        // A listener added before initialization is stored but gets no immediate value; it hears
        // the code at the next change.
        if (mIsInitialized) {
            listener.update(mDeviceCode);
        }
    }

    /**
     * Destroy resource
     *
     * @param context app context
     */
    public void deinitialize(Context context) {
        // Both guards return before anything is released; resetting the flag at the end lets
        // initialize run again.
        if (!mIsInitialized) {
            HwLog.error(TAG, "MediaDeviceConnObserver is not register");
            return;
        }
        if (context == null) {
            HwLog.error(TAG, "deinitialize context is null");
            return;
        }
        HwLog.info(TAG, "deinitialize");
        if (mDeviceStateList != null) {
            mDeviceStateList.removeDeviceStateListener(mDeviceStateListener);
        }
        unregisterHiCarModeReceiver(context);
        unregisterAudioCallback();
        unregisterDeviceConnObserver();
        mIsInitialized = false;
    }

    /**
     * the method can get the device code
     *
     * @return code
     */
    public int getDeviceCode() {
        return mDeviceCode;
    }

    /**
     * the method can get the device code without projection
     *
     * @return code
     */
    public int getDeviceCodeWithoutProjection() {
        // Priority is HiCar cast mode, then talk audio mode, then FM; with none active the result
        // is 0.
        if (HwPCUtilsEx.isHiCarCastMode()) {
            return HI_CAR_STATUS;
        }
        if (isTalkAudioMode()) {
            return TALK_STATUS;
        }
        if (mIsFmOpen) {
            return FM_STATUS;
        }
        return DEV_CONNECT_DEFAULT_STATUS;
    }

    /**
     * the method can initialize the observers
     *
     * @param context app context
     */
    public void initialize(Context context, DeviceStateList deviceStateList) {
        // A repeat call is ignored while initialized, so the registration code below runs at most
        // once per initialize/deinitialize cycle.
        if (mIsInitialized) {
            HwLog.error(TAG, "MediaDeviceConnObserver is already initialize");
            return;
        }
        if (context == null || deviceStateList == null) {
            HwLog.error(TAG, "MediaDeviceConnObserver initialize context is null");
            return;
        }
        HwLog.info(TAG, "initialize");
        mDeviceStateList = deviceStateList;
        mDeviceStateList.addDeviceStateListener(mDeviceStateListener);
        registerHiCarModeReceiver(context);
        // Short-circuit: the audio callbacks are not registered if the media observer fails. The
        // flag is set only when both succeed; otherwise everything registered here is released.
        boolean isObserverRegistered = registerDeviceConnObserver();
        if (isObserverRegistered && registerAudioCallback(context)) {
            mIsInitialized = true;
        } else {
            // Rollback of the listener and receiver added above; the media observer is
            // unregistered only if its registration succeeded.
            mDeviceStateList.removeDeviceStateListener(mDeviceStateListener);
            unregisterHiCarModeReceiver(context);
            if (isObserverRegistered) {
                unregisterDeviceConnObserver();
            }
        }
    }

    /**
     * DeviceCodeListener
     */
    public interface DeviceCodeListener {
        /**
         * update DeviceCode
         *
         * @param code device code
         */
        void update(int code);
    }

    /**
     * The holder class is loaded on the first getInstance call, creating the single instance and
     * starting its handler thread then.
     */
    private static class InstanceHolder {
        private static final MediaDeviceConnObserverHelper INSTANCE = new MediaDeviceConnObserverHelper();
    }
}

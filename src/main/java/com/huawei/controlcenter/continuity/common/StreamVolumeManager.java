/*
 * Mutes the music stream when a continuity service starts while audio plays on certain route
 * types, and lifts that mute later for the same device. muteVolumeIfNeed checks the current audio
 * device's type against the service name; on a match it mutes and records the target device.
 * cancelMuteVolumeIfNeed unmutes only when the recorded device matches and the target state is
 * neither CONNECTING nor INTERRUPTING. A single lazily created instance holds the audio manager,
 * which stays null when the context or service is missing, and every volume change then becomes a
 * logged no-op.
 */
package com.huawei.controlcenter.continuity.common;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.controlcenter.audio.AudioDevicesManager;
import com.huawei.controlcenter.audio.model.AudioDevice;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class StreamVolumeManager {
    public static final int NOT_NEED_MUTE_SOURCE = -99;
    private static final String TAG = "StreamVolumeManager";
    private AudioManager mAudioManager;
    /**
     * The device that last triggered a mute, or null after an unmute; only a matching device can
     * lift the mute.
     */
    private AtomicReference<Device> mExpectCancelMuteDevice = new AtomicReference<>();

    private StreamVolumeManager() {
        Context hiPlayContext = AppContextUtil.getHiPlayContext();
        if (hiPlayContext != null) {
            Object systemService = hiPlayContext.getSystemService(Context.AUDIO_SERVICE);
            if (systemService instanceof AudioManager) {
                mAudioManager = (AudioManager) systemService;
                HwLog.info(TAG, "initialize mAudioManager");
            }
        }
    }

    public static StreamVolumeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The proxy and remote_submit types mute for the six names listed, bluetooth mutes only for
     * DistributedAbility, and local or any other type never does. For example, bluetooth with
     * Projection returns false. The switch needs a non-null name, which muteVolumeIfNeed ensures.
     */
    private boolean isNeedMuteVolume(String lastAudioType, String currentContinuityServiceName) {
        if ("proxy".equals(lastAudioType)
                || "remote_submit".equals(lastAudioType)) {
            switch (currentContinuityServiceName) {
                case "PadCollaboration":
                case "PcCollaboration":
                case "Projection":
                case "Dmsdp":
                case "BelreRia":
                case "DistributedAbility":
                    return true;
                default:
                    return false;
            }
        } else if ("bluetooth".equals(lastAudioType)) {
            switch (currentContinuityServiceName) {
                case "DistributedAbility":
                    return true;
                default:
                    return false;
            }
        } else if ("local".equals(lastAudioType)) {
            switch (currentContinuityServiceName) {
                default:
                    return false;
            }
        }
        return false;
    }

    private void setStreamVolume(boolean mute, Device device) {
        if (mAudioManager == null) {
            HwLog.warn(TAG, "setStreamVolume para is invalid");
            return;
        }
        int direction = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
        // Flags 0 changes the stream without showing the volume UI.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        // Records null on unmute, as callers pass it, so a second cancel call finds no device and
        // does nothing.
        mExpectCancelMuteDevice.set(device);
        HwLog.info(TAG, "setStreamVolume:", direction, mute);
    }

    public void cancelMuteVolumeIfNeed(Device device, ContinuityState targetState) {
        // The null check keeps a null device from matching an empty record through Objects.equals.
        // The mute is kept while the state is CONNECTING or INTERRUPTING; for example,
        // applyState(CONNECTING) keeps it and CONNECT_FAILED lifts it.
        if (mExpectCancelMuteDevice.get() != null
                && Objects.equals(mExpectCancelMuteDevice.get(), device)
                && targetState != ContinuityState.CONNECTING
                && targetState != ContinuityState.INTERRUPTING) {
            HwLog.debug(TAG, "except device and state, cancel mute");
            setStreamVolume(false, null);
        }
    }

    public void muteVolumeIfNeed(Device device, String currentContinuityServiceName) {
        if (device == null || TextUtils.isEmpty(currentContinuityServiceName)) {
            HwLog.error(TAG, "muteVolumeIfNeed input is error");
            return;
        }

        AudioDevice currentDevice = AudioDevicesManager.getInstance().getCurrentDevice();
        // With no current audio device, or one of type "invalid", there is no type to judge, so
        // nothing is muted.
        if (currentDevice == null || "invalid".equals(currentDevice.getType())) {
            HwLog.error(TAG, "current audio device is invalid");
            return;
        }

        if (isNeedMuteVolume(currentDevice.getType(), currentContinuityServiceName)) {
            HwLog.info(TAG, "current type", currentDevice.getType(),
                    "target device", device.getMaskedId(), "abilityName", currentContinuityServiceName,
                    "need mute");
            setStreamVolume(true, device);
        }
    }

    /**
     * The holder is initialized on the first getInstance() call, and class initialization creates
     * the instance exactly once.
     */
    private static class InstanceHolder {
        private static final StreamVolumeManager INSTANCE = new StreamVolumeManager();
    }
}

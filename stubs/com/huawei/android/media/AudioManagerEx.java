/*
 * Stand-in for the phone framework's AudioManagerEx (com.huawei.android.media), part of the device's
 * system image and not served by any registry. Audio-mode changes and forced use come from Android's
 * own audio manager; the vendor's extra audio devices (and switching to them) do not exist on an
 * ordinary phone. Where extended media is forced is told to the audio-cast service (the
 * HiPlayAdapter stand-in), whose cast device is one of its routes, as the phone's audio policy does.
 */
package com.huawei.android.media;

import android.app.ActivityThread;
import android.app.Application;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Handler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

/**
 * Audio extension API: only the members the app calls.
 */
public class AudioManagerEx {
    /** Returned when the request can't be served. */
    private static final int RESULT_ERROR = -1;

    /** The usage of extended media (music and video sent to the phone's speaker or a cast device). */
    private static final int FOR_EXTEND_MEDIA = 9;

    private static final List<IntConsumer> EXTEND_MEDIA_LISTENERS = new CopyOnWriteArrayList<>();

    private static final List<IAudioDevicesCallback> DEVICES_CALLBACKS = new CopyOnWriteArrayList<>();

    private final Map<IAudioModeCallback, AudioManager.OnModeChangedListener> mModeListeners =
        new ConcurrentHashMap<>();

    /**
     * Creates the API object.
     */
    public AudioManagerEx() {
    }

    /**
     * Registers a callback of audio-mode changes, told through Android's audio manager on the
     * handler's thread (the main thread when the handler is null).
     */
    public void registerAudioModeCallback(IAudioModeCallback callback, Handler handler) {
        Application app = ActivityThread.currentApplication();
        if (callback == null || app == null || mModeListeners.containsKey(callback)) {
            return;
        }
        AudioManager.OnModeChangedListener listener = callback::onAudioModeChanged;
        mModeListeners.put(callback, listener);
        app.getSystemService(AudioManager.class).addOnModeChangedListener(
            handler == null ? app.getMainExecutor() : handler::post, listener);
    }

    /**
     * Removes a callback registered before.
     */
    public void unregisterAudioModeCallback(IAudioModeCallback callback) {
        Application app = ActivityThread.currentApplication();
        AudioManager.OnModeChangedListener listener = callback == null ? null : mModeListeners.remove(callback);
        if (listener != null && app != null) {
            app.getSystemService(AudioManager.class).removeOnModeChangedListener(listener);
        }
    }

    /**
     * Registers a callback of changes of the vendor's audio devices; an ordinary phone has none, so
     * none come.
     */
    public static void registerAudioDevicesCallback(IAudioDevicesCallback callback) {
        if (callback != null && !DEVICES_CALLBACKS.contains(callback)) {
            DEVICES_CALLBACKS.add(callback);
        }
    }

    /**
     * Removes a callback registered before.
     */
    public static void unregisterAudioDevicesCallback(IAudioDevicesCallback callback) {
        DEVICES_CALLBACKS.remove(callback);
    }

    /**
     * Makes a vendor audio device of the type the active one: there are none on an ordinary phone.
     *
     * @return -1, the request can't be served
     */
    public static int setDeviceActive(int type) {
        return RESULT_ERROR;
    }

    /**
     * Forces the configuration for the usage, through Android's audio system; a forced extended-media
     * configuration is told to the audio-cast service.
     *
     * @return Android's status, 0 on success
     */
    public static int setForceUse(int usage, int config) {
        int result = AudioSystem.setForceUse(usage, config);
        if (result == 0 && usage == FOR_EXTEND_MEDIA) {
            EXTEND_MEDIA_LISTENERS.forEach(listener -> listener.accept(config));
        }
        return result;
    }

    /**
     * Not an app call: the audio-cast stand-in hears here where extended media is forced.
     */
    public static void addExtendMediaListener(IntConsumer listener) {
        EXTEND_MEDIA_LISTENERS.add(listener);
    }

    /**
     * Not an app call: removes a listener added before.
     */
    public static void removeExtendMediaListener(IntConsumer listener) {
        EXTEND_MEDIA_LISTENERS.remove(listener);
    }
}

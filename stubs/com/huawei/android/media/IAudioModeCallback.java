/*
 * Stand-in for the phone framework's IAudioModeCallback (com.huawei.android.media), part of the
 * device's system image and not served by any registry.
 */
package com.huawei.android.media;

/**
 * Told when the audio mode (normal, ringtone, in call, in communication) changes.
 */
public abstract class IAudioModeCallback {
    /**
     * The audio mode is now the given one (an AudioManager.MODE_ value).
     */
    public abstract void onAudioModeChanged(int mode);
}

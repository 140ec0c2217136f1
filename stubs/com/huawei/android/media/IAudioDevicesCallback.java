/*
 * Stand-in for the phone framework's IAudioDevicesCallback (com.huawei.android.media), part of the
 * device's system image and not served by any registry.
 */
package com.huawei.android.media;

import java.util.List;

/**
 * Told when the vendor's audio routing changes its list of devices.
 */
public abstract class IAudioDevicesCallback {
    /**
     * The devices are now these.
     */
    public abstract void onAudioDevicesChanged(List<AudioDeviceInfoEx> devices);
}

/*
 * Stand-in for the phone framework's AudioDeviceInfoEx (com.huawei.android.media), an audio device of
 * the vendor's audio routing; part of the device's system image and not served by any registry. The app
 * only receives lists of them.
 */
package com.huawei.android.media;

/**
 * An audio device known to the vendor's audio routing.
 */
public class AudioDeviceInfoEx {
}

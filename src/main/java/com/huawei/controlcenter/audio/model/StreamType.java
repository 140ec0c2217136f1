/*
 * Integer codes for audio output routes and modes, kept as constants in a class that cannot be
 * instantiated.
 */
package com.huawei.controlcenter.audio.model;

public class StreamType {
    public static final int BLUETOOTH_A2DP = 128;
    public static final int BLUETOOTH_SCO = 16;
    public static final int BLUETOOTH_SCO_CARKIT = 64;
    public static final int BLUETOOTH_SCO_HEADSET = 32;
    /**
     * Values are not unique across the class: MEDIA_MODE and SPEAKER_ADDITION are both 3, so
     * callers must know which group a number belongs to. INVALID (-1) lies outside all of them.
     */
    public static final int CALL_MODE = 0;
    public static final int DEVICE_OUT_PROXY = 33554432;
    public static final int DEVICE_OUT_REMOTE_SUBMIT = 32768;
    public static final int DGTL_DOCK_HEADSET_A2DP = 4224;
    public static final int EARPIECE = 1;
    public static final int INVALID = -1;
    public static final int MEDIA_MODE = 3;
    public static final int SPEAKER = 2;
    public static final int SPEAKER_ADDITION = 3;
    public static final int USB_DEVICE = 16384;
    public static final int USB_DEVICE_EXTENDED = 536870912;
    public static final int USB_HEADSET = 67108864;
    public static final int WIRED_HEADPHONE = 8;
    public static final int WIRED_HEADSET = 4;

    private StreamType() {
    }
}

/*
 * String labels for kinds of audio device, such as Bluetooth, wired headset, local and proxy; the
 * class holds only constants and cannot be instantiated.
 */
package com.huawei.controlcenter.audio.model;

public class AudioDeviceType {
    public static final String BT = "bluetooth";
    public static final String INVALID = "invalid";
    public static final String LOCAL = "local";
    public static final String PROXY = "proxy";
    public static final String REMOTE_SUBMIT = "remote_submit";
    public static final String WIRED_HEADSET = "wired";

    private AudioDeviceType() {
    }
}

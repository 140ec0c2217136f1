/*
 * Collects shared constants for device handling: three-character device type codes, a list of
 * those codes, a connected-state value, an initial capacity and a message id. The private
 * constructor prevents instances.
 */
package com.huawei.controlcenter.model;

import java.util.Arrays;
import java.util.List;

public final class DeviceConstant {
    public static final String DEVICE_NAME_IN_PROFILE = "deviceName";
    public static final int DEVICE_STATE_CONNECTED = 2;
    public static final String DEVICE_TYPE_CAMERA = "008";
    public static final String DEVICE_TYPE_LAPTOP = "00C";
    public static final String DEVICE_TYPE_PAD = "011";
    public static final String DEVICE_TYPE_PHONE = "00E";
    public static final String DEVICE_TYPE_SMART_DISPLAY = "A02";
    public static final String DEVICE_TYPE_SPEAKERS = "0A7";
    /**
     * Separate codes exist for speakers ("0A7" and "00A") and for TVs ("02E" and "09C"), and
     * DEVICE_TYPES includes all four.
     */
    public static final String DEVICE_TYPE_SPEAKERS_HW = "00A";
    public static final String DEVICE_TYPE_TV = "02E";
    public static final String DEVICE_TYPE_TV_HW = "09C";
    public static final String DEVICE_TYPE_WATCH = "06D";
    /**
     * Arrays.asList returns a fixed-size list of these ten codes. add and remove throw
     * UnsupportedOperationException, but set still replaces an element for every user of this
     * shared static list.
     */
    public static final List<String> DEVICE_TYPES = Arrays.asList(DEVICE_TYPE_LAPTOP, DEVICE_TYPE_PAD, DEVICE_TYPE_TV, DEVICE_TYPE_TV_HW, DEVICE_TYPE_SPEAKERS_HW, DEVICE_TYPE_SPEAKERS, DEVICE_TYPE_CAMERA, DEVICE_TYPE_PHONE, DEVICE_TYPE_WATCH, DEVICE_TYPE_SMART_DISPLAY);
    public static final int INIT_CAPACITY = 10;
    public static final int MSG_NOTIFY_DATA_CHANGED = 1;

    private DeviceConstant() {
    }
}

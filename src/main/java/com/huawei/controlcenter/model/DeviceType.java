package com.huawei.controlcenter.model;

/**
 * DeviceType
 *
 */
public final class DeviceType {
    /**
     * Headset type
     */
    public static final String HEADSET = "082";

    /**
     * Laptop
     */
    public static final String LAPTOP = "00C";

    /**
     * WATCH type
     */
    public static final String WATCH = "06D";

    /**
     * Default type.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Self type.
     */
    public static final String SELF = "self";
    private static final String TAG = "DeviceType";

    /**
     * Band type
     */
    public static final String BAND = "06E";
    /**
     * Pad type
     */
    public static final String PAD = "011";
    /**
     * Phone type
     */
    public static final String PHONE = "00E";
    /**
     * TV type
     */
    public static final String TV = "09C";
    /**
     * TELEVISION type
     */
    public static final String TELEVISION = "02E";
    /**
     * CAR type
     */
    public static final String CAR = "083";
    /**
     * Printer type
     */
    public static final String PRINTER = "A09";
    /**
     * Children watch type
     */
    public static final String CHILDREN_WATCH = "085";
    /**
     * Computer type
     */
    public static final String COMPUTER = "00B";
    /**
     * motion sensor accessories type
     */
    public static final String MOTION_SENSOR_ACCESSORIES = "A12";
    /**
     * smart display type
     */
    public static final String SMART_DISPLAY = "A02";
    /**
     * smart book type
     */
    public static final String SMART_BOOK = "A0F";
    /**
     * whole house speaker host type
     */
    public static final String WHOLE_HOUSE_SPEAKER_HOST = "A15";
    /**
     * speaker type
     */
    public static final String SPEAKER = "00A";
    /**
     * CameraPad
     */
    public static final String CAMERA_PAD = "pad";

    /**
     * CameraPhone
     */
    public static final String CAMERA_PHONE = "phone";

    /**
     * Collaboration Continuity Type
     */
    public static final int COLLABORATION_CONTINUITY_TYPE = 0;

    /**
     * Distributed Continuity Type
     */
    public static final int DISTRIBUTED_CONTINUITY_TYPE = 1;

    /**
     * Default construction
     */
    private DeviceType() {
    }

    /**
     * Whether the device is a DMSDP device.
     *
     * @param deviceType device type.
     * @return true or false.
     */
    public static boolean isDistributedDevice(String deviceType) {
        // Only headset, band and watch count here. Any other code, null, or the same code in
        // different case gives false. Watch "06D" and band "06E" differ by one character, and
        // CHILDREN_WATCH "085" is not included. A new distributed type has to be added to this
        // expression by hand.
        return HEADSET.equals(deviceType) || BAND.equals(deviceType) || WATCH.equals(deviceType);
    }

    /**
     * Whether the device use full icon.
     *
     * @param deviceType device type.
     * @return true or false.
     */
    public static boolean isUseFullIcon(String deviceType) {
        // Only the headset code gives true. Band and watch are counted by isDistributedDevice but
        // still give false here. Null gives false because the constant is the receiver of equals.
        return HEADSET.equals(deviceType);
    }
}

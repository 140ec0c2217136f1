/*
 * Records a device's id, name and type together with the set of service types attached to it.
 * Equality and hashing depend only on the device id, so two instances with the same id count as
 * one device in hash-based collections. isConnected is derived from whether the service-type set
 * holds anything, and maskId shortens ids for logging.
 */
package com.huawei.controlcenter.model;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DeviceInfo {
    private static final int MASK_KEEP_LENGTH = 3;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    /**
     * The set is created empty with initial capacity 10. Callers fill it through getServiceTypes.
     */
    private Set<String> serviceTypes = new HashSet(10);

    public DeviceInfo(String deviceId, String deviceName, String deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    /**
     * Keeps the first three and last three characters around "***". For example, "ABCDEFGH"
     * becomes "ABC***FGH", while a length-3 id "abc" becomes "abc***abc" and "abcd" becomes
     * "abc***bcd" because the two ends overlap. Ids shorter than 3 are returned unchanged, and
     * null or "" gives "".
     */
    public static String maskId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        int length = deviceId.length();
        if (length < MASK_KEEP_LENGTH) {
            return deviceId;
        }
        return deviceId.substring(0, MASK_KEEP_LENGTH) + "***" + deviceId.substring(length - MASK_KEEP_LENGTH, length);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceInfo)) {
            return false;
        }
        // Only deviceId is compared, matching hashCode. This side needs a non-null deviceId, since
        // equals is called on it directly.
        return this.deviceId.equals(((DeviceInfo) other).deviceId);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * Returns the live set, not a copy. Adding or removing service types through it changes
     * isConnected immediately.
     */
    public Set<String> getServiceTypes() {
        return this.serviceTypes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.deviceId);
    }

    /**
     * A device counts as connected exactly when at least one service type is recorded. An empty
     * set means not connected.
     */
    public boolean isConnected() {
        return !this.serviceTypes.isEmpty();
    }

    @Override
    public String toString() {
        return "[deviceId = " + maskId(this.deviceId) + " ; deviceName = " + this.deviceName + " ; deviceType = " + this.deviceType + " serviceTypes = " + this.serviceTypes + "]";
    }

    /**
     * Type codes grouped under this nested class. Some codes, such as "00C" for laptop and "011"
     * for pad, also appear in DeviceConstant.
     */
    public static class DeviceType {
        public static final String CAR = "083";
        public static final String CHILDREN_WATCH = "085";
        public static final String COMPUTER = "00B";
        public static final String LAPTOP = "00C";
        public static final String PAD = "011";
        public static final String PHONE = "00E";
        public static final String SPEAKER = "00A";
        public static final String TV = "09C";
        public static final String WATCH = "06D";
    }
}

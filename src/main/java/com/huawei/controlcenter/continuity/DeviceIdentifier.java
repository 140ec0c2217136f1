/*
 * An immutable pairing of a lookup string with its kind (device id, MAC address or hash id), built
 * only through the three factory methods. DecisionDeviceList dispatches on the kind to choose its
 * search.
 */
package com.huawei.controlcenter.continuity;

import com.huawei.controlcenter.util.StringUtils;

import java.util.Objects;

public final class DeviceIdentifier {
    public enum Type {
        DEVICE_ID,
        MAC,
        HASH_ID
    }

    private final String mIdentifier;
    private final DeviceIdentifier.Type mType;

    private DeviceIdentifier(DeviceIdentifier.Type type, String identifier) {
        this.mType = type;
        this.mIdentifier = identifier;
    }

    public static DeviceIdentifier ofDeviceId(String id) {
        return new DeviceIdentifier(DeviceIdentifier.Type.DEVICE_ID, id);
    }

    public static DeviceIdentifier ofHashId(String id) {
        return new DeviceIdentifier(DeviceIdentifier.Type.HASH_ID, id);
    }

    public static DeviceIdentifier ofMacAddress(String macAddress) {
        return new DeviceIdentifier(DeviceIdentifier.Type.MAC, macAddress);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceIdentifier)) {
            return false;
        }
        DeviceIdentifier that = (DeviceIdentifier) o;
        // Equal only when both the type and the string match, so the same string as a device id
        // and as a hash id are different identifiers. hashCode uses the same two fields.
        if (this.mType != that.mType) {
            return false;
        }
        if (this.mIdentifier.equals(that.mIdentifier)) {
            return true;
        }
        return false;
    }

    public String getIdentifier() {
        return this.mIdentifier;
    }

    public DeviceIdentifier.Type getType() {
        return this.mType;
    }

    public int hashCode() {
        return Objects.hash(this.mType, this.mIdentifier);
    }

    public String toString() {
        // The identifier is passed through StringUtils.mask before printing.
        return "[mType=" + mType + ", mIdentifier='" + StringUtils.mask(mIdentifier) + "']";
    }
}

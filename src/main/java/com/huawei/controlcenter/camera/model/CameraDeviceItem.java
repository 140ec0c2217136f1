/*
 * Holds one camera device's identity and its changeable UI state (connection state, network id,
 * float camera, tips state). Equality depends on the caller mode: under a super-terminal call, two
 * items match on device id alone; otherwise the float camera must match too. The hash uses only
 * the device id, so equal items always hash alike. It also maps raw type codes to names and prints
 * a masked id in toString.
 */
package com.huawei.controlcenter.camera.model;

import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.model.TipsState;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Objects;

/**
 * The class of device item.
 */

public class CameraDeviceItem {
    private final String deviceId;
    private String deviceName;
    private final String deviceType;
    private CameraState connectState;
    private String networkId;
    private String floatCamera;
    /**
     * Stays null until setTipsState is called, and getTipsState returns it as is, with no default.
     */
    private TipsState tipsState = null;

    public CameraDeviceItem(String deviceId, String deviceName, String deviceType) {
        // Leaves floatCamera null, so in the non-super-terminal mode this item equals only items
        // whose floatCamera is also null.
        this(deviceId, deviceName, deviceType, null);
    }

    public CameraDeviceItem(String deviceId, String deviceName, String deviceType, String floatCamera) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.floatCamera = floatCamera;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CameraDeviceItem)) {
            return false;
        }
        CameraDeviceItem item = (CameraDeviceItem) obj;
        // Read on every call, so the same two items can compare equal or not depending on the
        // caller mode at that moment.
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            return Objects.equals(deviceId, item.deviceId);
        } else {
            return Objects.equals(deviceId, item.deviceId) && Objects.equals(floatCamera, item.floatCamera);
        }
    }

    @Override
    public int hashCode() {
        // Only the device id is hashed, which agrees with both equals modes because each requires
        // equal ids.
        return Objects.hash(deviceId);
    }

    /**
     * Get device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    public CameraState getConnectState() {
        // An unset state reads as CameraState.NULL, so callers never get null here.
        return connectState == null ? CameraState.NULL : connectState;
    }

    /**
     * Get device name.
     *
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Get device type.
     *
     * @return the device type
     */
    public String getDeviceType() {
        return deviceType;
    }

    public void setConnectState(CameraState state) {
        this.connectState = state;
    }

    /**
     * Set device name.
     *
     * @param deviceName the device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Map a device type code to its type name.
     *
     * @param deviceType the device type code
     * @return the mapped type name, or the given code if it is not known
     */
    public String setMapDeviceType(String deviceType) {
        String type = "";
        // The code must be non-null, and an empty code returns an empty string rather than
        // reaching the default branch.
        if (deviceType.isEmpty()) {
            return type;
        }
        // Example: "00E" gives "phone", "011" gives "pad", and an unknown code such as "ABC" comes
        // back unchanged. The result is only returned, and no field is set.
        switch (deviceType) {
            case "00E":
                type = "phone";
                break;
            case "011":
                type = "pad";
                break;
            case "self":
                type = "self";
                break;
            default:
                type = deviceType;
                break;
        }
        return type;
    }

    @Override
    public String toString() {
        // Only the device id is masked; the name and the other fields are printed as they are.
        return "DeviceItem{" + "deviceId='" + StringUtils.mask(deviceId) + '\'' + ", deviceName='" + deviceName + '\''
                + ", deviceType='" + deviceType + '\'' + ", continuityState=" + connectState
                + "', floatCamera = '" + floatCamera + "', tipsState = '" + tipsState + "}";
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getFloatCamera() {
        return floatCamera;
    }

    public void setFloatCamera(String floatCamera) {
        this.floatCamera = floatCamera;
    }

    public TipsState getTipsState() {
        return tipsState;
    }

    public void setTipsState(TipsState tipsState) {
        this.tipsState = tipsState;
    }
}

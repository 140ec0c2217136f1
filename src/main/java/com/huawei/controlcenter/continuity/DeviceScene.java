/*
 * A value pair of device type and scene, used as the key when binding abilities to scenes.
 */
package com.huawei.controlcenter.continuity;

import java.util.Objects;

public final class DeviceScene {
    private final String mDeviceType;
    private final String mScene;

    /**
     * Nulls become "", so equals never sees null. DeviceScene(null, "x") equals DeviceScene("",
     * "x") and has the same hash code.
     */
    public DeviceScene(String deviceType, String scene) {
        this.mDeviceType = deviceType == null ? "" : deviceType;
        this.mScene = scene == null ? "" : scene;
    }

    public static DeviceScene of(String deviceType, String scene) {
        return new DeviceScene(deviceType, scene);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceScene)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DeviceScene that = (DeviceScene) obj;
        return this.mDeviceType.equals(that.mDeviceType) && this.mScene.equals(that.mScene);
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public String getScene() {
        return this.mScene;
    }

    public int hashCode() {
        return Objects.hash(this.mDeviceType, this.mScene);
    }

    public String toString() {
        return "DeviceScene[" + this.mDeviceType + "," + this.mScene + "]";
    }
}

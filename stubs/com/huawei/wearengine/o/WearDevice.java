/*
 * Stand-in for the wear SDK's bonded-device description, made from an entry of the shared
 * nearby-devices list.
 */
package com.huawei.wearengine.o;

import org.json.JSONObject;

/**
 * A watch or band bonded with this phone.
 */
public class WearDevice {
    private final String mUuid;

    private final String mName;

    private final String mCategory;

    private final String mModel;

    private final boolean mIsConnected;

    WearDevice(JSONObject entry) {
        JSONObject profile = entry.optJSONObject("profile");
        mUuid = entry.optString("deviceId");
        mName = entry.optString("deviceName");
        mCategory = entry.optString("deviceType");
        mModel = profile == null ? "" : profile.optString("model");
        mIsConnected = entry.optBoolean("connected");
    }

    /**
     * The device's id.
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * The device's name.
     */
    public String getName() {
        return mName;
    }

    /**
     * The device's category: the three-character device type (06D watch, 06E band ...).
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * The device's model name, "" when unknown.
     */
    public String getModel() {
        return mModel;
    }

    /**
     * Whether the device is connected to this phone now.
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public String toString() {
        return "WearDevice{" + mCategory + ", " + mName + ", connected " + mIsConnected + "}";
    }
}

/*
 * Holds one device's reported state together with its connected-device ids, dual-connect flag,
 * icon type and spatial audio state. transToDevice turns it into the Device that the manager keys
 * its maps and tasks on. equals compares id, name and state, while hashCode uses only the id, so
 * equal objects always share a hash.
 */
package com.huawei.controlcenter.continuity.distribute;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distributed device state
 */
public class DistributedDeviceState {
    private static final String EMPTY_STRING = "";

    private static final String TAG = "DistributedDeviceState";

    private final String mMac;

    private final String mDeviceId;

    private final String mType;

    private final String mName;

    private final List<String> mConnectedDeviceList = new ArrayList<>();

    private boolean mIsSupportDualConnect = false;

    private String mIconType;

    private int mSpatialAudioState = 0;

    private ContinuityState mState;

    /**
     * distributed device state
     *
     * @param deviceId device id
     * @param mac bluetooth mac
     * @param type device type
     * @param name device name
     * @param state device state
     */
    public DistributedDeviceState(String deviceId, String mac, String type, String name, ContinuityState state) {
        mDeviceId = deviceId;
        mMac = mac;
        // An empty or null type becomes "082", the type the manager's nearby-device lookup filters
        // on.
        mType = StringUtils.isEmpty(type) ? "082" : type;
        mName = name;
        mState = state;
    }

    /**
     * Logs only masked ids: the owner's id followed by each connected id, or an empty notice.
     */
    private void logConnectedDevice(String prefix) {
        StringBuilder builder = new StringBuilder().append(prefix).append(StringUtils.mask(mDeviceId)).append(',');
        if (mConnectedDeviceList.isEmpty()) {
            HwLog.info(TAG, builder + "ConnectedDeviceList is empty");
            return;
        }

        for (String deviceId: mConnectedDeviceList) {
            builder.append(" ").append(StringUtils.mask(deviceId));
        }
        HwLog.info(TAG, builder.toString());
    }

    /**
     * add connected device list
     *
     * @param jsonArray json to string
     */
    public void addConnectedDeviceList(JSONArray jsonArray) {
        // The previous ids are replaced rather than appended to. An index with no value falls back
        // to the empty string, so the list length always matches the array length.
        mConnectedDeviceList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            mConnectedDeviceList.add(jsonArray.optString(i, EMPTY_STRING));
        }
        logConnectedDevice("addConnectedDeviceList:");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DistributedDeviceState)) {
            return false;
        }

        DistributedDeviceState distributedDeviceState = (DistributedDeviceState) obj;
        // Mac, type, connected list, icon and flags are ignored. Two reports of the same device
        // that differ only in state are not equal.
        return Objects.equals(this.mDeviceId, distributedDeviceState.mDeviceId)
            && Objects.equals(this.mName, distributedDeviceState.mName)
            && this.mState == distributedDeviceState.mState;
    }

    /**
     * Returns the internal list itself, not a copy, so the caller sees later changes made by
     * addConnectedDeviceList.
     */
    public List<String> getConnectedDeviceList() {
        return mConnectedDeviceList;
    }

    public String getMac() {
        return mMac;
    }

    public ContinuityState getState() {
        return mState;
    }

    @Override
    public int hashCode() {
        return mDeviceId.hashCode();
    }

    public boolean isSupportDualConnect() {
        return mIsSupportDualConnect;
    }

    public void setIconType(String iconType) {
        mIconType = iconType;
    }

    public void setSpatialAudioState(int spatialAudioState) {
        mSpatialAudioState = spatialAudioState;
    }

    public void setState(ContinuityState state) {
        mState = state;
    }

    public void setSupportDualConnect(boolean supportDualConnect) {
        mIsSupportDualConnect = supportDualConnect;
    }

    @Override
    public String toString() {
        return "[DistributedDeviceState: deviceId=" + StringUtils.mask(mDeviceId) + ", mMac=" + StringUtils.mask(mMac)
            + ", type=" + mType + ", name=" + mName + ", state=" + mState
            + ", iconType=" + mIconType + ", isSupportDualConnect=" + mIsSupportDualConnect + "]";
    }

    /**
     * trans to a Device
     *
     * @return device
     */
    public Device transToDevice() {
        // The four identity fields are serialized into the Device's JSON string; if that fails,
        // the string is empty. The icon type becomes the icon id, and the target scene is always
        // "CATEGORY_DEFAULT".
        JSONObject deviceJson = new JSONObject();
        String jsonStr;
        try {
            deviceJson.put("deviceId", mDeviceId);
            deviceJson.put("deviceType", mType);
            deviceJson.put("devName", mName);
            deviceJson.put("brMac", mMac);
            jsonStr = deviceJson.toString();
        } catch (JSONException exception) {
            HwLog.warn(TAG, "transToDevice JSONException occurs");
            jsonStr = EMPTY_STRING;
        }

        Device device = new Device(mDeviceId, mName, mType, jsonStr);
        device.setBrMac(mMac);
        device.setIconId(mIconType);
        device.setTargetScenes(Arrays.asList("CATEGORY_DEFAULT"));
        device.setSpatialAudioState(mSpatialAudioState);
        return device;
    }
}

/*
 * Holds one row of the device list: ids, name, type, connection capability, continuity state and
 * error code. Identity rests on a hash id made once in the constructor: long device ids are
 * converted through HashIdUtil, and short ones are kept as they are. equals and hashCode compare
 * only that hash id, so two items for the same device with different names or states are equal.
 * toString masks every id before it reaches the logs.
 */
package com.huawei.controlcenter.devicelist.model;

import android.text.TextUtils;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HashIdUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * Class of item which shows in "DeviceList"
 */
public class DeviceItem {
    /**
     * Device ids longer than this many characters are converted to a hash id; ids of 16 characters
     * or fewer are used unchanged.
     */
    private static final int DEVICE_ID_HASH_LEN = 16;

    private String mDeviceId;
    private String mHashId;
    private String mNetworkId;
    private String mDeviceName;
    private String mDeviceType;
    private int mCurConnCap;
    private ContinuityState mContinuityState;
    private int mErrCode;

    public DeviceItem(
            String deviceId,
            String deviceName,
            String deviceType,
            int curConnCap) {
        // The four-argument form leaves the network id null.
        this(deviceId, null, deviceName, deviceType, curConnCap);
    }

    public DeviceItem(
            String deviceId,
            String networkId,
            String deviceName,
            String deviceType,
            int curConnCap) {
        // New items start in ContinuityState.DEFAULT with an error code of 0.
        mContinuityState = ContinuityState.DEFAULT;
        mDeviceId = deviceId;
        mNetworkId = networkId;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mCurConnCap = curConnCap;
        mHashId = convertHashId(mDeviceId);
    }

    private String convertHashId(String deviceId) {
        // For example, a 16-character id is its own hash id, while a 17-character id is replaced
        // by HashIdUtil's result; null or empty ids stay as given.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() > DEVICE_ID_HASH_LEN) {
            return HashIdUtil.transToHashId(deviceId);
        }
        return deviceId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) other;
            // Only mHashId takes part, which keeps equality consistent with hashCode; two items
            // whose hash ids are both null are equal.
            return Objects.equals(mHashId, deviceItem.mHashId);
        }
        return false;
    }

    public ContinuityState getContinuityState() {
        return mContinuityState;
    }

    public int getCurConnCap() {
        return mCurConnCap;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getHashId() {
        return mHashId;
    }

    public String getMaskDeviceId() {
        return StringUtils.mask(mDeviceId);
    }

    public String getMaskNetworkId() {
        return StringUtils.mask(mNetworkId);
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHashId);
    }

    public void setContinuityState(ContinuityState continuityState) {
        mContinuityState = continuityState;
    }

    /**
     * mHashId is not recomputed here, so equality and hashing keep following the id given at
     * construction.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setErrCode(int errCode) {
        mErrCode = errCode;
    }

    public void setNetworkId(String networkId) {
        mNetworkId = networkId;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "DeviceItem:"
                        + "[deviceId|%s,networkId|%s,hashId|%s,name|%s,type|%s,continuityState|%s,errCode|%s]",
                StringUtils.mask(mDeviceId), StringUtils.mask(mNetworkId), StringUtils.mask(mHashId), mDeviceName,
                mDeviceType, mContinuityState,
                mErrCode);
    }
}

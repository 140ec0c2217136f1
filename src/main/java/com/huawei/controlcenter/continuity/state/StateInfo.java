/*
 * Parses a JSON event string into a mutable record of one device's continuity state and turns its
 * numeric process state and error code into a ContinuityState. fromJsonString reads each key with
 * a default and returns a shared DEFAULT object when the input is null or not valid JSON. The
 * spatial audio flag is kept in the StateInfoUtil singleton by device id: it is written only for
 * events with processState 2 and read back for any later event of that device. Service type never
 * comes from JSON and is filled only through its setter. toString masks identifiers for logging.
 */
package com.huawei.controlcenter.continuity.state;

import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StateInfoUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateInfo {
    /**
     * Returned for null or unparsable input with empty ids and -1 codes; it is one shared object
     * with setters, so changes made through them are seen by every later caller that receives it.
     */
    private static final StateInfo DEFAULT = new StateInfo("", "", -1, -1, -1);
    private static final String TAG = "StateInfo";
    /**
     * Process state whose events record the spatial audio flag; getContinuityState maps the same
     * value to CONTINUING or INTERRUPT_FAILED.
     */
    private static final int CONNECT_SUCCESS = 2;

    private final String mDeviceId;
    private final String mMacAddress;

    private String mDeviceName = "";
    private int mErrorCode;
    private int mStateValue;
    private int mDisplayStateValue;
    private String mDeviceType = "";
    private String mConnectSource = "";
    private boolean mIsAppTransfer = false;
    private String mAppPackageName = "";
    /**
     * Not read from JSON; it stays empty until setServiceType is called.
     */
    private String mServiceType = "";
    private String mHashId = "";
    private long mEventTime;
    /**
     * optJSONArray leaves this null when the key is missing or is not an array, so
     * getConnectedDevices can return null.
     */
    private JSONArray mConnectedDevices;
    private String mDeviceIconType = "";
    private int mSpatialAudioState = 0;
    private boolean mIsSupportDualConnect = false;
    /**
     * Filled from the "unpreemptableAbility" key, defaulting to true when the key is absent.
     */
    private boolean isPreemption = true;

    /**
     * StateInfo
     *
     * @param deviceId String
     * @param macAddress String
     * @param errorCode int
     * @param stateValue int
     * @param displayStateValue int
     */
    private StateInfo(
        String deviceId,
        String macAddress,
        int errorCode,
        int stateValue,
        int displayStateValue) {
        mDeviceId = deviceId;
        mMacAddress = macAddress;
        mErrorCode = errorCode;
        mStateValue = stateValue;
        mDisplayStateValue = displayStateValue;
    }

    /**
     * getStateInfoFromString
     *
     * @param eventJson String
     * @return StateInfo
     */
    public static StateInfo fromJsonString(String eventJson) {
        StateInfo info;
        if (eventJson == null) {
            HwLog.error(TAG, "input event json is null");
            return DEFAULT;
        }
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            String deviceId = jsonObject.optString("deviceId", "");
            String macAddress = jsonObject.optString("brMac", "");
            // A missing errorCode becomes 0, which getContinuityState treats as an interruption
            // when processState is 0.
            int errorCode = jsonObject.optInt("errorCode", 0);
            int stateValue = jsonObject.optInt("processState", -1);
            int displayStateValue = jsonObject.optInt("displayState", -1);
            info = new StateInfo(deviceId, macAddress, errorCode, stateValue, displayStateValue);
            info.mDeviceType = jsonObject.optString("deviceType", "");
            info.mConnectSource = jsonObject.optString("connectSource", "");
            info.mIsAppTransfer =
                jsonObject.optBoolean("isAppTransfer", false);
            info.mAppPackageName =
                jsonObject.optString("appPackageName", "");
            // An event without eventTime gets -1.
            info.mEventTime = jsonObject.optLong("eventTime", -1L);
            info.mHashId = jsonObject.optString("hashId", "");
            info.mDeviceName = jsonObject.optString("devName", "");
            info.mConnectedDevices = jsonObject.optJSONArray("connectedDevices");
            info.mDeviceIconType = jsonObject.optString("iconType", "");
            info.mIsSupportDualConnect = jsonObject.optBoolean("isDualConnect", false);
            info.isPreemption = jsonObject.optBoolean("unpreemptableAbility", true);
            // Runs last so the device id and name are already set for the lookup and the log line.
            setSpatialAudioState(jsonObject, stateValue, info);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException occurs, invalid json string");
            return DEFAULT;
        }
        return info;
    }

    /**
     * State carries across events through StateInfoUtil. An event with processState 2 and
     * isSpatialAudio true stores 1; a later event for the same id with processState 0 reads that 1
     * back. Ids never seen with state 2 keep 0.
     */
    private static void setSpatialAudioState(JSONObject jsonObject, int stateValue, StateInfo info) {
        StateInfoUtil infoUtil = StateInfoUtil.getInstance();
        String deviceId = info.getDeviceId();
        if (stateValue == CONNECT_SUCCESS) {
            boolean isSpatialAudio = jsonObject.optBoolean(
                    "isSpatialAudio", false);
            infoUtil.putSpatialAudioState(deviceId, isSpatialAudio ? 1 : 0);
        }
        if (infoUtil.isContainsKey(deviceId)) {
            info.mSpatialAudioState = infoUtil.getSpatialAudioState(deviceId);
        }
        HwLog.info(TAG, "spatialAudioState fromJsonString = " + info.mSpatialAudioState +
                " deviceName = " + info.mDeviceName);
    }

    /**
     * getAppPackageName
     *
     * @return String
     */
    public String getAppPackageName() {
        return mAppPackageName;
    }

    /**
     * get connect source
     *
     * @return String connect source
     */
    public String getConnectSource() {
        return mConnectSource;
    }

    /** get connected devices. */
    public JSONArray getConnectedDevices() {
        return mConnectedDevices;
    }

    /**
     * getContinuityState
     *
     * @return ContinuityState
     */
    public ContinuityState getContinuityState() {
        // processState and errorCode together choose the result: (1, any) gives CONNECTING; (0,
        // 0), (0, 7309) or (0, 7101) give INTERRUPTED; (0, 5) gives CONNECT_FAILED; (2, 7101)
        // gives INTERRUPT_FAILED and (2, 0) gives CONTINUING; (3, any) gives INTERRUPTING; -1 from
        // a missing key, or any other value, is logged and gives ERROR.
        switch (mStateValue) {
            case 1:
                return ContinuityState.CONNECTING;
            case 0:
                if (mErrorCode == 0 || belongToInterrupt(mErrorCode)) {
                    return ContinuityState.INTERRUPTED;
                }
                return ContinuityState.CONNECT_FAILED;
            case 2:
                if (mErrorCode == 7101) {
                    return ContinuityState.INTERRUPT_FAILED;
                }
                return ContinuityState.CONTINUING;
            case 3:
                return ContinuityState.INTERRUPTING;
            default:
                HwLog.error(TAG, "Error device state:" + mStateValue);
                return ContinuityState.ERROR;
        }
    }

    /**
     * get deviceIconType
     *
     * @return String deviceIconType
     */
    public String getDeviceIconType() {
        return mDeviceIconType;
    }

    /**
     * getDeviceId
     *
     * @return String
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * get deviceName
     *
     * @return String deviceName
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * getDeviceType
     *
     * @return String
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * getDisplayStateValue
     *
     * @return int
     */
    public int getDisplayStateValue() {
        return mDisplayStateValue;
    }

    /**
     * getErrorCode
     *
     * @return int
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * get event time
     *
     * @return long
     */
    public long getEventTime() {
        return mEventTime;
    }

    /**
     * get hash id
     *
     * @return String hash id
     */
    public String getHashId() {
        return mHashId;
    }

    /**
     * getMacAddress
     *
     * @return String
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * getServiceType
     *
     * @return String
     */
    public String getServiceType() {
        return mServiceType;
    }

    /**
     * get getSpatialAudioState
     *
     * @return int
     */
    public int getSpatialAudioState() {
        return mSpatialAudioState;
    }

    /**
     * getStateValue
     *
     * @return int
     */
    public int getStateValue() {
        return mStateValue;
    }

    /**
     * isAppTransfer
     *
     * @return boolean
     */
    public boolean isAppTransfer() {
        return mIsAppTransfer;
    }

    /**
     * get isPreemption
     *
     * @return boolean
     */
    public boolean isPreemption() {
        return isPreemption;
    }

    /**
     * get isSupportDualConnect
     *
     * @return boolean
     */
    public boolean isSupportDualConnect() {
        return mIsSupportDualConnect;
    }

    /**
     * setDisplayStateValue
     *
     * @param displayStateValue int
     */
    public void setDisplayStateValue(int displayStateValue) {
        // The setters let later updates change a parsed object in place; getContinuityState reads
        // the current values on every call.
        mDisplayStateValue = displayStateValue;
    }

    /**
     * setErrorCode
     *
     * @param errorCode int
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * setServiceType
     *
     * @param serviceType String
     */
    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    /**
     * setStateValue
     *
     * @param stateValue int
     */
    public void setStateValue(int stateValue) {
        mStateValue = stateValue;
    }

    @Override
    public String toString() {
        // Device id, MAC and hash are masked before they reach the log; Locale.ENGLISH keeps the
        // number format the same whatever the device locale.
        return String.format(
            Locale.ENGLISH,
            "StateInfo:[id|%s,mac|%s,hashId|%s,state|%d,display|%d,"
                + "type|%s,source|%s,transfer|%s,pkg|%s,errCode|%d,sType|%s,isPreemption|%s,time|%d]",
            StringUtils.mask(mDeviceId),
            StringUtils.mask(mMacAddress),
            StringUtils.mask(mHashId),
            mStateValue,
            mDisplayStateValue,
            mDeviceType,
            mConnectSource,
            mIsAppTransfer,
            mAppPackageName,
            mErrorCode,
            mServiceType,
            isPreemption,
            mEventTime);
    }

    /**
     * 7101 counts here, so with processState 0 it yields INTERRUPTED, while with processState 2
     * the same code yields INTERRUPT_FAILED.
     */
    private boolean belongToInterrupt(int errorCode) {
        if (errorCode == 7309
                || errorCode == 7101) {
            return true;
        }
        return false;
    }
}

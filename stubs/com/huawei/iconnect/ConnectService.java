/*
 * Stand-in for the phone's Bluetooth accessory connection service (component
 * com.huawei.iconnect/com.huawei.iconnect.ConnectService, action "common_interface") that
 * app.bt.sdk.SdkHelper binds for NearbyDeviceAbility to move a headset between this phone and a nearby
 * device. It knows only the devices of the shared nearby-devices list.
 */
package com.huawei.iconnect;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.connect.accessory.AccessoryDevice;

import nearby.NearbyDevices;

import org.json.JSONObject;

/**
 * Accessory service: {@code request} with operation "check_validate" answers result true;
 * {@code sendCtrlCmd(deviceMac, headsetMac, cmdType)} connects (1) or disconnects (2) the headset (an
 * entry of type 082 whose profile.brMac is headsetMac) to or from the device whose profile.brMac is
 * deviceMac, setting the headset's "connected" flag in the list. It answers 0 when both are near and
 * -1 for an unknown device or command.
 */
public class ConnectService extends Service {
    private static final String TAG = "ConnectServiceStandIn";

    private static final String HEADSET_TYPE = "082";

    private static final int CMD_CONNECT = 1;

    private static final int CMD_DISCONNECT = 2;

    private static final int RESULT_OK = 0;

    private static final int RESULT_ERROR = -1;

    private final AccessoryDevice.Stub mBinder = new AccessoryDevice.Stub() {
        @Override
        public Bundle request(String method, Bundle params) {
            if (params == null || !"check_validate".equals(params.getString("operation"))) {
                return null;
            }
            Bundle result = new Bundle();
            result.putBoolean("result", true);
            return result;
        }

        @Override
        public int sendCtrlCmd(String deviceMac, String headsetMac, int cmdType) {
            return sendCommand(deviceMac, headsetMac, cmdType);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static int sendCommand(String deviceMac, String headsetMac, int cmdType) {
        JSONObject headset = findByMac(headsetMac, true);
        JSONObject device = findByMac(deviceMac, false);
        if (headset == null || device == null || (cmdType != CMD_CONNECT && cmdType != CMD_DISCONNECT)) {
            Log.w(TAG, "sendCtrlCmd " + cmdType + ": headset or device not near");
            return RESULT_ERROR;
        }
        boolean connect = cmdType == CMD_CONNECT;
        Log.i(TAG, "sendCtrlCmd " + (connect ? "connect " : "disconnect ") + idOf(headset));
        return NearbyDevices.set(idOf(headset), "connected", connect) ? RESULT_OK : RESULT_ERROR;
    }

    /**
     * The online entry whose profile.brMac is the mac (case ignored), of type 082 when a headset is
     * sought; null when none is near.
     */
    private static JSONObject findByMac(String mac, boolean isHeadset) {
        if (mac == null || mac.isEmpty()) {
            return null;
        }
        for (JSONObject entry : NearbyDevices.all()) {
            JSONObject profile = entry.optJSONObject("profile");
            if (profile != null && mac.equalsIgnoreCase(profile.optString("brMac"))
                    && entry.optBoolean("online", true)
                    && (!isHeadset || HEADSET_TYPE.equals(entry.optString("deviceType")))) {
                return entry;
            }
        }
        return null;
    }

    private static String idOf(JSONObject entry) {
        for (String key : new String[] {"deviceId", "networkId", "udid"}) {
            if (!entry.optString(key).isEmpty()) {
                return entry.optString(key);
            }
        }
        return "";
    }
}

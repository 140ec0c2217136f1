/*
 * Stand-in for the device trust-group framework's HichainAuthManager (com.huawei.security.deviceauth), which
 * the phone's ROM provides: queries of trust groups and of what a group knows of a device. It answers from
 * the trusted devices of the shared nearby-devices list (see TrustGroups). It starts no authentication
 * session, so the callback is kept but never called.
 */
package com.huawei.security.deviceauth;

import android.content.Context;

import nearby.NearbyDevices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Queries of trust groups.
 */
public class HichainAuthManager {
    private static HichainAuthManager sInstance;

    private HichainAuthCallback mCallback;

    private HichainAuthManager() {
    }

    /**
     * The manager of this process.
     */
    public static synchronized HichainAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HichainAuthManager();
        }
        return sInstance;
    }

    /**
     * The manager of this process, with the callback for authentication sessions.
     */
    public static synchronized HichainAuthManager getInstance(Context context, HichainAuthCallback callback) {
        getInstance(context).mCallback = callback;
        return sInstance;
    }

    /**
     * The groups (JSON text) whose fields equal every field of the query (JSON object text; empty
     * text matches every group).
     */
    public List<String> getGroupInfo(String queryParams) {
        JSONObject query;
        try {
            query = queryParams == null || queryParams.isEmpty() ? new JSONObject() : new JSONObject(queryParams);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        for (JSONObject group : TrustGroups.all()) {
            boolean isMatch = true;
            for (Iterator<String> keys = query.keys(); keys.hasNext() && isMatch; ) {
                String key = keys.next();
                isMatch = query.optString(key).equals(group.optString(key));
            }
            if (isMatch) {
                result.add(group.toString());
            }
        }
        return result;
    }

    /**
     * The groups (JSON text) the device is trusted in.
     */
    public List<String> getRelatedGroupInfo(String deviceId) {
        List<String> result = new ArrayList<>();
        for (JSONObject group : TrustGroups.of(NearbyDevices.find(deviceId))) {
            result.add(group.toString());
        }
        return result;
    }

    /**
     * What the group knows of a device it trusts: JSON text with deviceName, deviceType and, when the
     * list gives it, trustCycle. Empty text when the device is not trusted in that group.
     */
    public String getDeviceExtInfo(String deviceId, String groupId) {
        JSONObject device = NearbyDevices.find(deviceId);
        if (device == null || !TrustGroups.isIn(device, groupId)) {
            return "";
        }
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("deviceName", device.optString("deviceName"));
            extInfo.put("deviceType", device.optString("deviceType"));
            if (device.has("trustCycle")) {
                extInfo.put("trustCycle", device.optInt("trustCycle"));
            }
            return extInfo.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Hears the steps of an authentication session.
     */
    public interface HichainAuthCallback {
        /**
         * The session failed.
         */
        void onError(long authReqId, int operationCode, int errorCode, String errorReturn);

        /**
         * The session finished.
         */
        void onFinish(long authReqId, int operationCode, String authReturn);

        /**
         * The session asks for parameters.
         */
        String onRequest(long authReqId, int operationCode, String reqParams);

        /**
         * The session has data to send to the peer.
         */
        boolean onTransmit(long authReqId, byte[] data);

        /**
         * The session's key.
         */
        void onSessionKeyReturned(long authReqId, byte[] sessionKey);
    }
}

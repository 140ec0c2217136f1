/*
 * Stand-in for the device trust-group framework's HwDeviceGroupManager (com.huawei.security.deviceauth),
 * which the phone's ROM provides: the devices a trust group holds, from the trusted devices of the shared
 * nearby-devices list (see TrustGroups). It starts no group operation, so the callback is never called.
 */
package com.huawei.security.deviceauth;

import android.content.Context;

import nearby.NearbyDevices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of trust groups.
 */
public class HwDeviceGroupManager {
    private static HwDeviceGroupManager sInstance;

    private HichainGroupCallback mCallback;

    private HwDeviceGroupManager() {
    }

    /**
     * The manager of this process for an app, with the callback for group operations.
     */
    public static synchronized HwDeviceGroupManager getInstance(Context context, String appId,
        HichainGroupCallback callback) {
        if (sInstance == null) {
            sInstance = new HwDeviceGroupManager();
        }
        sInstance.mCallback = callback;
        return sInstance;
    }

    /**
     * The ids (udid, else deviceId) of the devices trusted in the group.
     */
    public List<String> listTrustedDevices(String groupId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject device : NearbyDevices.all()) {
            if (TrustGroups.isIn(device, groupId)) {
                ids.add(TrustGroups.idOf(device));
            }
        }
        return ids;
    }

    /**
     * Hears the steps of a group operation.
     */
    public interface HichainGroupCallback {
        /**
         * The operation asks for parameters.
         */
        String onRequest(long requestId, GroupOperation operation, String reqParams);

        /**
         * The operation failed.
         */
        void onError(long requestId, GroupOperation operation, int errorCode, String errorReturn);

        /**
         * The operation finished.
         */
        void onFinish(long requestId, GroupOperation operation, String returnData);
    }
}

/*
 * Wraps an auth manager and a device-group manager, both kept in singleton fields, to find trusted
 * peer devices. init creates the two managers with callbacks that only log, and destroy drops
 * them. Every query returns an empty result while its manager is null, so init must run first.
 * getTrustedDevices drives the flow: getGroupInfo returns group JSON strings, and getGroupIds
 * files their ids under matching scope names. listTrustedDevices then lists the device ids for
 * each group, and getDeviceExtInfo supplies each device's JSON, which becomes a Device.
 */
package com.huawei.controlcenter.settings.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.security.deviceauth.GroupOperation;
import com.huawei.security.deviceauth.HichainAuthManager;
import com.huawei.security.deviceauth.HwDeviceGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hichain proxy
 *
 */
public class HiChainProxy {
    private static final String TAG = "ST:HiChainProxy";
    /**
     * Map key that every group is filed under when the caller passes no scope names.
     */
    private static final String DEFAULT_KEY = "default";
    /**
     * Handed to the auth manager in init and reused on every later init, so all auth events go to
     * one logger.
     */
    private final HichainAuthManager.HichainAuthCallback mAuthCallback = new AuthCallbackLogger();
    private final HwDeviceGroupManager.HichainGroupCallback mGroupCallback = new GroupCallbackLogger();
    private HichainAuthManager mAuthManager;
    private HwDeviceGroupManager mGroupManager;

    private HiChainProxy() {
    }

    public static HiChainProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Logs each auth event by request id and acts on none of them. onRequest always answers with
     * an empty string and onTransmit always reports false.
     */
    private static class AuthCallbackLogger implements HichainAuthManager.HichainAuthCallback {
        @Override
        public void onError(long authReqId, int operationCode, int errorCode, String errorReturn) {
            HwLog.info(TAG + ":Auth", "onError, authReqId: ", authReqId, ", errorCode: ", errorCode);
        }

        @Override
        public void onFinish(long authReqId, int operationCode, String authReturn) {
            HwLog.info(TAG + ":Auth", "onFinish, authReqId: ", authReqId);
        }

        @Override
        public String onRequest(long authReqId, int operationCode, String reqParams) {
            HwLog.info(TAG + ":Auth", "onRequest, authReqId: ", authReqId);
            return "";
        }

        @Override
        public boolean onTransmit(long authReqId, byte[] data) {
            HwLog.info(TAG + ":Auth", "onTransmit, authReqId: ", authReqId);
            return false;
        }

        @Override
        public void onSessionKeyReturned(long authReqId, byte[] sessionKey) {
            HwLog.info(TAG + ":Auth", "onSessionKeyReturned, authReqId: ", authReqId);
        }
    }

    /**
     * Logs each group event by request id and always returns an empty string from onRequest. No
     * group result or error changes any state here.
     */
    private static class GroupCallbackLogger implements HwDeviceGroupManager.HichainGroupCallback {
        @Override
        public String onRequest(long requestId, GroupOperation opCode, String reqParams) {
            HwLog.info(TAG + ":Group", "onRequest, requestId: ", requestId);
            return "";
        }

        @Override
        public void onError(long requestId, GroupOperation opCode, int errorCode, String errorReturn) {
            HwLog.info(TAG + ":Group", "onFinish, requestId: ", requestId, ", errorCode: ", errorCode);
        }

        @Override
        public void onFinish(long requestId, GroupOperation opCode, String groupId) {
            HwLog.info(TAG + ":Group", "onFinish, requestId: ", requestId);
        }
    }

    /**
     * Appends the id to the list under groupName, creating that list on first use. Duplicates are
     * kept, so an id added twice appears twice and its devices are later queried twice.
     */
    private void putGroupIdToMap(String groupId, String groupName, Map<String, List<String>> map) {
        // 同一个group name，可能对应多个group id
        List<String> groupIds = map.get(groupName);
        if (groupIds == null) {
            groupIds = new ArrayList<>();
            map.put(groupName, groupIds);
        }
        groupIds.add(groupId);
    }

    /**
     * Parses one group JSON and files its id under a key. The key is DEFAULT_KEY when groupNames
     * is null or empty, otherwise the first scope name contained in the group's name. Groups that
     * match no name are dropped. JSON that is malformed or lacks groupId or groupName is logged
     * and skipped.
     */
    private void putGroupToMap(String groupInfo, List<String> groupNames, Map<String, List<String>> map) {
        try {
            JSONObject groupInfoJson = new JSONObject(groupInfo);
            final String groupId = groupInfoJson.getString("groupId");
            final String groupName = groupInfoJson.getString("groupName");
            if (groupNames == null || groupNames.isEmpty()) {
                putGroupIdToMap(groupId, DEFAULT_KEY, map);
                return;
            }
            // Matching is by substring and the list order decides ties. For example, with names
            // ["share", "pc"] and group name "pcshare", "share" is tested first and matches, so
            // the key is "share" even though "pc" also matches.
            final Optional<String> matchedName = groupNames.stream().filter(preset -> groupName.contains(preset)).findFirst();
            if (matchedName.isPresent()) {
                putGroupIdToMap(groupId, matchedName.get(), map);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "phrase group info exception");
        }
    }

    private void addGroupToMap(List<String> groupNames, Map<String, List<String>> map, final String groupInfoJson) {
        putGroupToMap(groupInfoJson, groupNames, map);
    }

    /**
     * Builds one Device from the device's ext info in this group, passing an empty string as the
     * last argument. The device is skipped if the ext info is empty or lacks deviceName or
     * deviceType.
     */
    private void addTrustedDevice(String groupId, String groupName, List<Device> trustedDevices, String deviceId) {
        final String maskedDeviceId = StringUtils.mask(deviceId);
        final String extInfo = getDeviceExtInfo(deviceId, groupId);
        HwLog.info(TAG, "deviceId:", maskedDeviceId, ", extInfo:", extInfo);
        if (TextUtils.isEmpty(extInfo)) {
            HwLog.info(TAG, "extInfo is empty, deviceId:", maskedDeviceId);
            return;
        }
        try {
            JSONObject extInfoJson = new JSONObject(extInfo);
            final String name = extInfoJson.getString("deviceName");
            final String type = extInfoJson.getString("deviceType");
            // A missing trustCycle counts as 0.
            final int cycle = extInfoJson.optInt("trustCycle", 0);
            // Devices in the one group name tested here are kept only when trustCycle is 1;
            // devices in any other group are kept whatever their cycle. For example, cycle 0 drops
            // the device only in that group.
            if (!Objects.equals(groupName, "com.huawei.pcassistant") || cycle == 1) {
                final Device trustedDevice = new Device(deviceId, name, type, "");
                trustedDevices.add(trustedDevice);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "phrase extInfo exception.");
        }
    }

    private void addDeviceExtInfo(String groupName, String groupId, List<String> deviceIds, List<Device> trustedDevices) {
        deviceIds.stream().forEach(deviceId -> addTrustedDevice(groupId, groupName, trustedDevices, deviceId));
    }

    /**
     * Collects Devices for one scope key from each of its group ids, in list order, skipping
     * groups whose id list is null or empty. A device found in two groups is added twice.
     */
    private List<Device> queryTrustedDevices(String groupName, List<String> groupIds) {
        List<Device> trustedDevices = new ArrayList<>();
        for (String groupId : groupIds) {
            List<String> devIds = listTrustedDevices(groupId);
            if (devIds == null || devIds.isEmpty()) {
                HwLog.info(TAG, "getTrustedDevices, deviceIds is empty, groupId:, ", groupId);
                continue;
            }
            HwLog.info(TAG, "listTrustedDevices, groupId:", groupId, ", deviceIds size:", devIds.size());
            addDeviceExtInfo(groupName, groupId, devIds, trustedDevices);
        }
        return trustedDevices;
    }

    /**
     * Releasing both references makes every later query return empty until init runs again. The
     * managers are not told anything.
     */
    public synchronized void destroy() {
        HwLog.info(TAG, "destroy");
        if (mAuthManager != null) {
            mAuthManager = null;
        }
        if (mGroupManager != null) {
            mGroupManager = null;
        }
    }

    /**
     * Get device extended information.
     *
     * @param connDeviceId device id
     * @param groupId      group id
     * @return Device extension info string.
     */
    public synchronized String getDeviceExtInfo(String connDeviceId, String groupId) {
        // Both ids are needed. An empty result makes addTrustedDevice skip the device.
        if (TextUtils.isEmpty(connDeviceId) || TextUtils.isEmpty(groupId)) {
            HwLog.error(TAG, "getDeviceExtInfo, connDeviceId or groupId is empty");
            return "";
        }
        // Null after destroy or before init, and an empty string is returned instead of calling
        // through.
        if (mAuthManager == null) {
            HwLog.error(TAG, "getDeviceExtInfo, AuthManager is null");
            return "";
        }
        HwLog.info(TAG, "getDeviceExtInfo, connDeviceId: ", StringUtils.mask(connDeviceId),
            ", groupId: ", groupId);
        return mAuthManager.getDeviceExtInfo(connDeviceId, groupId);
    }

    /**
     * Get group ids by group query conditions.
     *
     * @param queryParams group query conditions
     * @return group id list
     */
    public Map<String, List<String>> getGroupIds(String queryParams, List<String> groupNames) {
        // Not synchronized itself, but getGroupInfo is. Returns an unmodifiable empty map when
        // there are no groups, otherwise a new HashMap from scope key to group ids built by
        // addGroupToMap.
        List<String> groupInfo = getGroupInfo(queryParams);
        // A null list from getGroupInfo is treated the same as an empty one.
        if (groupInfo == null || groupInfo.isEmpty()) {
            HwLog.info(TAG, "getGroupIds, groupInfo is empty, queryParams: ", queryParams);
            return Collections.emptyMap();
        }

        HwLog.info(TAG, "groupInfo size:", groupInfo.size());
        Map<String, List<String>> groupIds = new HashMap<>();
        groupInfo.stream().forEach(info -> addGroupToMap(groupNames, groupIds, info));
        return groupIds;
    }

    /**
     * Get group information by group query conditions.
     *
     * @param queryParams group query conditions
     * @return group info list
     */
    public synchronized List<String> getGroupInfo(String queryParams) {
        // Returns an unmodifiable empty list when init has not run or destroy was called.
        if (mAuthManager == null) {
            HwLog.error(TAG, "getGroupInfo, AuthManager is null");
            return Collections.emptyList();
        }
        HwLog.info(TAG, "getGroupInfo, queryParams: ", queryParams);
        return mAuthManager.getGroupInfo(queryParams);
    }

    /**
     * Get trusted devices by scope.
     *
     * @param queryParams group query conditions
     * @param groupNames scope list
     * @return trusted device list
     */
    public List<Device> getTrustedDevices(String queryParams, List<String> groupNames) {
        // Result order follows HashMap iteration across keys, so it is not fixed. Within one key
        // it follows the group id order. For example, {"share": [g1, g2]} yields g1's devices,
        // then g2's.
        Map<String, List<String>> groupIds = getGroupIds(queryParams, groupNames);
        if (groupIds == null || groupIds.isEmpty()) {
            HwLog.info(TAG, "getTrustedDevices, groupIds is empty, queryParams:, ", queryParams);
            return Collections.emptyList();
        }
        List<Device> devices = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groupIds.entrySet()) {
            devices.addAll(queryTrustedDevices(entry.getKey(), entry.getValue()));
        }
        return devices;
    }

    /**
     * Init.
     */
    public synchronized void init() {
        HwLog.info(TAG, "init");
        Context context = HiPlayApplication.getContext();
        // Each manager is created only when absent, so a repeated init keeps the existing
        // instances. After destroy, a new init fetches them again.
        if (mAuthManager == null) {
            mAuthManager = HichainAuthManager.getInstance(context, mAuthCallback);
        }
        if (mGroupManager == null) {
            // The group manager is registered under the app's package string together with the
            // logging group callback.
            mGroupManager = HwDeviceGroupManager.getInstance(context, "com.huawei.controlcenter",
                mGroupCallback);
        }
    }

    /**
     * List trusted devices by group id.
     *
     * @param groupId group id
     * @return Trusted devices list
     */
    public synchronized List<String> listTrustedDevices(String groupId) {
        // Also guards against a null id, since TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(groupId)) {
            HwLog.error(TAG, "listTrustedDevices, groupId is empty");
            return Collections.emptyList();
        }
        if (mGroupManager == null) {
            HwLog.error(TAG, "listTrustedDevices, GroupManager is null");
            return Collections.emptyList();
        }
        HwLog.info(TAG, "listTrustedDevices, groupId: ", groupId);
        return mGroupManager.listTrustedDevices(groupId);
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization creates
     * exactly one instance without explicit locking.
     */
    private static final class InstanceHolder {
        static final HiChainProxy INSTANCE = new HiChainProxy();
    }
}

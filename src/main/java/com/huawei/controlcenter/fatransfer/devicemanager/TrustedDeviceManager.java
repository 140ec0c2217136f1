/*
 * Fetches the trusted-device list from DeviceManagerProxy and sends decision-engine sift-and-sort
 * requests over those devices, passing the outcome to an IDeviceListCallback. qryDeviceList and
 * filterOnlineTrustedDevice build a list of ids and issue one request with the same-account flag
 * set. When the parameters allow, they issue a second request with it cleared, each answered by
 * its own DecisionCallback. That callback parses the result map into Device objects, stores them
 * by networkId in a static cache, and calls the trusted or untrusted notifier. getTrustedDevice
 * reads that cache and unregisterDeviceStateCallback empties it.
 */
package com.huawei.controlcenter.fatransfer.devicemanager;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import app.decision.DecisionManager;
import app.decision.callback.aidl.IDecisionCallback;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.controlcenter.fatransfer.common.Constants;
import com.huawei.controlcenter.fatransfer.utils.ParamAnalysisUtil;
import com.huawei.controlcenter.fatransfer.utils.Utils;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrustedDeviceManager
 */
public class TrustedDeviceManager {
    private static final String TAG = "TrustedDeviceManager";

    /**
     * shortID need calculate by deviceId, deviceId length is large than 16
     */
    private static final int DEVICE_ID_HASH_LEN = 16;

    /**
     * Evaluated once when the class loads; when true, both query methods skip the second request
     * made with the same-account flag cleared.
     */
    private static final boolean IS_SMART_SCREEN = PackageManagerEx.hasHwSystemFeature(
            "com.huawei.hardware.screen.type.eink");

    /**
     * Static, so it is shared by every DecisionCallback and caller; filled in onResult, read by
     * getTrustedDevice, cleared only by unregisterDeviceStateCallback.
     */
    private static ConcurrentHashMap<String, Device> sTrustedDevices = new ConcurrentHashMap<>();

    private TrustedDeviceManager() {
    }

    /**
     * get TrustedDeviceManager in singleton mode
     *
     * @return TrustedDeviceManager instance
     */
    public static TrustedDeviceManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * filterOnlineTrustedDevice
     *
     * @param networkId networkId
     * @param assistantParam assistantParam
     * @param listCallback listCallback
     */
    public void filterOnlineTrustedDevice(String networkId, Optional<JSONObject> assistantParam,
            IDeviceListCallback listCallback) {
        HwLog.info(TAG, "filterTrustedDevice, networkId:", StringUtils.mask(networkId));

        if (listCallback == null) {
            HwLog.info(TAG, "qryDeviceList, callback is null");
            return;
        }

        // Wraps the single id so the same request builder used for full queries can be reused for
        // one device.
        List<String> deviceIds = Arrays.asList(networkId);
        boolean isSameOrDiffAccount = ParamAnalysisUtil.isSameOrDiffAccount(assistantParam);

        DecisionManager manager = DecisionManager.getInstance();
        // The boolean given to buildSiftAndSortParams matches the callback's same-account flag, so
        // each answer is routed to the notifier for the group it asked about; the last argument
        // true makes the callback report only the first device found.
        manager.bindAndExecute(manager.buildSiftAndSortParams(deviceIds, true, assistantParam),
                new DecisionCallback(true, listCallback, true));
        // The second request runs only when the assistant parameters select both account groups
        // and the feature flag is false; otherwise only the same-account answer arrives.
        if (isSameOrDiffAccount && !IS_SMART_SCREEN) {
            manager.bindAndExecute(manager.buildSiftAndSortParams(deviceIds, false, assistantParam),
                    new DecisionCallback(false, listCallback, true));
        }
    }

    /**
     * getTrustedDevice
     *
     * @param networkId networkId
     * @return device
     */
    public Device getTrustedDevice(String networkId) {
        // Returns null until an onResult has cached a device under this networkId, or after the
        // cache was cleared.
        return sTrustedDevices.get(networkId);
    }

    /**
     * getTrustedDeviceList
     *
     * @param callerPackageName callerPackageName
     * @param assistantParam assistantParam
     * @return list of DeviceBasicInfo
     */
    public List<DeviceBasicInfo> getTrustedDeviceList(String callerPackageName, String assistantParam) {
        Bundle bundle = new Bundle();
        // The target package key is only set for a non-empty parameter; otherwise an empty bundle
        // is passed on.
        if (!TextUtils.isEmpty(assistantParam)) {
            bundle.putString("targetPkgName", assistantParam);
        }

        List<DeviceBasicInfo> result = DeviceManagerProxy.getInstance().getTrustedDeviceList(callerPackageName, bundle);
        if (result == null) {
            HwLog.warn(TAG, "getTrustedDeviceList, result is null");
            // Callers always get a list back, never null, so they can iterate without checking.
            return Collections.emptyList();
        }

        HwLog.info(TAG, "getTrustedDeviceList, size:", result.size());
        return result;
    }

    /**
     * getTrustedDeviceNetWorkId
     *
     * @param device device
     * @return NetWorkId
     */
    public String getTrustedDeviceNetWorkId(Device device) {
        // Precondition: device is non-null; a null argument throws here.
        String networkId = device.getNetworkId();
        if (StringUtils.isEmpty(networkId)) {
            // Fallback when the device carries no networkId: scans the trusted list fetched with
            // this app's own package as both caller and target.
            for (DeviceBasicInfo info : getTrustedDeviceList("com.huawei.controlcenter",
                    "com.huawei.controlcenter")) {
                String udid = DeviceManagerHelper.getUdid(info.getDeviceId());
                // Each entry's deviceId is used as a network id to look up its udid, whose hashed
                // form is compared with the device's short id; the first match supplies the
                // networkId, and with no match the original empty value is returned.
                if (!TextUtils.isEmpty(udid) && UntrustedDeviceManager.convertHashId(udid).equals(device.getDeviceId())) {
                    networkId = info.getDeviceId();
                    break;
                }
            }
            // Logged whenever the fallback runs, whether or not a match was found.
            HwLog.info(TAG, "get no networkID from device, get trusted device list from DM");
        }

        return networkId;
    }

    /**
     * qryDeviceList
     *
     * @param callerPackageName callerPackageName
     * @param assistantParam assistantParam
     * @param assistantParamJson assistantParamJson
     * @param listCallback listCallback
     * @return true:start query success,false:start query failed
     */
    public boolean qryDeviceList(String callerPackageName, String assistantParam, Optional<JSONObject> assistantParamJson,
            IDeviceListCallback listCallback) {
        if (listCallback == null) {
            HwLog.info(TAG, "qryDeviceList, callback is null");
            return false;
        }

        List<DeviceBasicInfo> deviceList = getTrustedDeviceList(callerPackageName, assistantParam);
        // Returns false without touching the callback, so the caller receives no notification when
        // there is nothing to query.
        if (deviceList == null || deviceList.isEmpty()) {
            HwLog.info(TAG, "qryDeviceList, getTrustedDeviceList return empty");
            return false;
        }

        List<String> deviceIds = new ArrayList<>(deviceList.size());
        for (DeviceBasicInfo device : deviceList) {
            deviceIds.add(device.getDeviceId());
        }

        boolean isSameOrDiffAccount = ParamAnalysisUtil.isSameOrDiffAccount(assistantParamJson);
        HwLog.info(TAG, "qryDeviceList, deviceIds size:", deviceIds.size(), ",isSameOrDiffAccount:",
                isSameOrDiffAccount);
        DecisionManager manager = DecisionManager.getInstance();
        // The last argument false makes the callback pass the whole list to notifyTrustedDevices
        // or notifyUntrustedDevices rather than a single online device.
        manager.bindAndExecute(manager.buildSiftAndSortParams(deviceIds, true, assistantParamJson),
                new DecisionCallback(true, listCallback, false));
        if (isSameOrDiffAccount && !IS_SMART_SCREEN) {
            manager.bindAndExecute(manager.buildSiftAndSortParams(deviceIds, false, assistantParamJson),
                    new DecisionCallback(false, listCallback, false));
        }

        // True only means the requests were sent; results arrive later and asynchronously through
        // the DecisionCallback instances.
        return true;
    }

    /**
     * registerDeviceStateCallback
     *
     * @param callerPackageName callerPackageName
     * @param assistantParam assistantParam
     * @param callback callback
     */
    public void registerDeviceStateCallback(String callerPackageName, String assistantParam,
            IDeviceStateCallback callback) {
        HwLog.info(TAG, "registerDeviceStateCallback, start");
        if (callback == null) {
            HwLog.error(TAG, "registerDeviceStateCallback, callback is null");
            return;
        }

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(assistantParam)) {
            bundle.putString("targetPkgName", assistantParam);
        }

        DeviceManagerProxy.getInstance().registerDeviceStateCallback(callerPackageName, bundle, callback);
    }

    /**
     * unregisterDeviceStateCallback
     *
     * @param callerPackageName callerPackageName
     * @param callback callback
     */
    public void unregisterDeviceStateCallback(String callerPackageName, IDeviceStateCallback callback) {
        HwLog.info(TAG, "unregisterDeviceStateCallback, start");
        DeviceManagerProxy.getInstance().unregisterDeviceStateCallback(callerPackageName, callback);
        // Clears the cache for every caller, not just the one that unregisters.
        sTrustedDevices.clear();
    }

    /**
     * Holder class: the instance is created by class initialization on the first getInstance call,
     * and only once.
     */
    private static class SingletonHolder {
        static final TrustedDeviceManager sInstance = new TrustedDeviceManager();
    }

    /**
     * DecisionCallback
     *
     */
    public static class DecisionCallback extends IDecisionCallback.Stub {
        /**
         * Chooses between the trusted and untrusted notifier in onResult.
         */
        private boolean mIsSameAccount;

        private IDeviceListCallback mListCallback;
        /**
         * Chooses between reporting the full list and reporting only the first device.
         */
        private boolean mIsOnlineDevice;

        public DecisionCallback(boolean isSameAccount, IDeviceListCallback listCallback, boolean isOnlineDevice) {
            this.mIsSameAccount = isSameAccount;
            this.mListCallback = listCallback;
            this.mIsOnlineDevice = isOnlineDevice;
        }

        private Optional<Device> getDevice(JSONObject jsonObject, boolean isGetFilterCode) throws JSONException {
            if (jsonObject == null) {
                return Optional.empty();
            }

            String deviceId = jsonObject.optString("deviceId");
            // Ids longer than 16 characters are replaced by the hex of their short-id bytes; a
            // 16-character or shorter id is kept as it is.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() > DEVICE_ID_HASH_LEN) {
                deviceId = Utils.byte2Hex(Utils.getShortDeviceIdBytes(deviceId));
            }

            // getString throws JSONException when a field is missing, which aborts the whole array
            // in getDevices rather than skipping this entry.
            String networkId = jsonObject.getString("networkId");
            String deviceName = jsonObject.getString("deviceName");
            String deviceType = jsonObject.getString("deviceType");
            Device device = new Device(deviceId, deviceName, deviceType, "");
            device.setNetworkId(networkId);
            // The udid keeps the raw id from the JSON, not the shortened one stored as deviceId.
            device.setUdid(jsonObject.optString("deviceId"));
            if (isGetFilterCode) {
                // Only entries from the filtered list carry filter codes; an ERROR state drops the
                // device by returning empty.
                ContinuityState state = getValidFilterCode(jsonObject.getJSONArray("filterCodes"));
                if (state == ContinuityState.ERROR) {
                    return Optional.empty();
                }
                device.setContinuityState(state);
            }
            HwLog.info(TAG, "DecisionCallback device:", device, "state:", device.getContinuityState(),
                    ",mIsSameAccount:", mIsSameAccount, ",mIsOnlineDevice:", mIsOnlineDevice);
            return Optional.ofNullable(device);
        }

        private List<Device> getDevices(Map<?, ?> result, boolean isGetFilterCode) {
            // Reads "filteredDevices" when filter codes are wanted, "devices" otherwise; the value
            // must be a JSON array encoded as a String.
            Object devicesObj = result.get(isGetFilterCode ? "filteredDevices"
                    : "devices");
            if (devicesObj == null || !(devicesObj instanceof String)) {
                HwLog.warn(TAG, "filter device,devices is invalid");
                return Collections.emptyList();
            }

            try {
                JSONArray array = new JSONArray((String) devicesObj);
                // Returned as a mutable ArrayList; onResult relies on this when it appends to the
                // unfiltered list.
                List<Device> listFiltered = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Entries for which getDevice returns empty are dropped, and the rest keep the
                    // array's order.
                    getDevice(array.getJSONObject(i), isGetFilterCode).ifPresent(listFiltered::add);
                }

                return listFiltered;
            } catch (JSONException error) {
                HwLog.warn(TAG, "filter device, phrase devices error");
                return Collections.emptyList();
            }
        }

        private int getResultCode(Map<?, ?> result) {
            Object resultCodeObj = result.get("resultCode");
            if (resultCodeObj == null || !(resultCodeObj instanceof Integer)) {
                HwLog.info(TAG, "filter device,resultCode is not invalid");
                // -1 marks a missing or non-Integer code; onResult only logs the value and does
                // not branch on it.
                return -1;
            }
            return (Integer) resultCodeObj;
        }

        private ContinuityState getValidFilterCode(JSONArray filterCodesArray) throws JSONException {
            boolean isFirstCode = true;
            int firstCode = 0;
            for (int i = 0; i < filterCodesArray.length(); i++) {
                int curCode = filterCodesArray.getInt(i);
                // Any code outside the allowed set fails the whole device: with codes [A, B] where
                // A is allowed and B is not, the result is ERROR even though A came first.
                if (!Constants.FA_FILTER_CODE.contains(curCode)) {
                    return ContinuityState.ERROR;
                }
                if (isFirstCode) {
                    firstCode = curCode;
                    isFirstCode = false;
                }
            }
            // Only the first code decides the state; an empty array passes 0.
            return getFilteredState(firstCode);
        }

        private ContinuityState getFilteredState(int filterCode) {
            ContinuityState curState;
            switch (filterCode) {
                case Constants.PEER_NOT_INSTALLED:
                    curState = ContinuityState.PEER_NOT_INSTALLED;
                    break;
                case Constants.PEER_NOT_INSTALLED_BUT_SUPPORT:
                    curState = ContinuityState.PEER_NOT_INSTALLED_BUT_SUPPORT;
                    break;
                case Constants.LOWER_VERSION:
                    curState = ContinuityState.LOWER_VERSION;
                    break;
                case Constants.LOWER_VERSION_BUT_SUPPORT:
                    curState = ContinuityState.LOWER_VERSION_BUT_SUPPORT;
                    break;
                case Constants.PEER_LOWER_VERSION:
                    curState = ContinuityState.PEER_LOWER_VERSION;
                    break;
                case Constants.PEER_LOWER_VERSION_BUT_SUPPORT:
                    curState = ContinuityState.PEER_LOWER_VERSION_BUT_SUPPORT;
                    break;
                case Constants.PEER_SYSTEM_LOWER_VERSION:
                    curState = ContinuityState.PEER_SYSTEM_LOWER_VERSION;
                    break;
                case Constants.PEER_SDK_LOWER_VERSION:
                    curState = ContinuityState.PEER_SDK_LOWER_VERSION;
                    break;
                // Codes not listed here map to ERROR, which getDevice treats as a rejected device.
                default:
                    curState = ContinuityState.ERROR;
                    break;
            }

            return curState;
        }

        @Override
        public void onResult(Map result) throws RemoteException {
            if (result == null || result.isEmpty()) {
                HwLog.warn(TAG, "filter device result is empty");
                return;
            }

            if (mListCallback == null) {
                HwLog.info(TAG, "mListCallback is null");
                return;
            }

            int resultCode = getResultCode(result);
            // Both lists are parsed independently; a parse failure in one leaves the other
            // unaffected.
            List<Device> devicesAll = getDevices(result, false);
            List<Device> filteredDevices = getDevices(result, true);
            List<Device> devices = devicesAll;
            if (devicesAll == null || devicesAll.isEmpty()) {
                devices = filteredDevices;
            } else {
                // devicesAll is non-empty here, so it is the mutable list built in getDevices and
                // can take the filtered devices appended after the unfiltered ones.
                devices.addAll(filteredDevices);
            }
            for (Device device : devices) {
                // A filtered device that shares a networkId with an unfiltered one overwrites it
                // in the cache, since it comes later in the list.
                sTrustedDevices.put(device.getNetworkId(), device);
            }
            HwLog.info(TAG, "onResult, resultCode:", resultCode, ",isSameAccount:", mIsSameAccount, ",devices size:",
                    devices.size(), ", mIsOnlineDevice:", mIsOnlineDevice);
            // Full queries notify even with an empty list, so the caller still hears back when
            // nothing matched.
            if (!mIsOnlineDevice) {
                if (mIsSameAccount) {
                    mListCallback.notifyTrustedDevices(devices);
                } else {
                    mListCallback.notifyUntrustedDevices(devices);
                }
            } else {
                if (devices.isEmpty()) {
                    HwLog.info(TAG, "filter device, devices is empty");
                } else if (mIsSameAccount) {
                    // Online checks report only the first device; any further matches are cached
                    // but not passed to the callback.
                    mListCallback.trustedDeviceOnline(devices.get(0));
                } else {
                    mListCallback.untrustedDeviceOnline(devices.get(0));
                }
            }
        }
    }
}

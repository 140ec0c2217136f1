/*
 * Discovers nearby untrusted devices over CoAP (Wi-Fi) and BLE through DeviceManagerProxy, keeps
 * them in maps keyed by a shortened device ID, and forwards PIN-based authentication requests that
 * refer to them. startDeviceDiscovery sets the subscribed flag under mDiscoveryLock, starts the
 * requested media and schedules two loops on the background handler: CoAP discovery restarts every
 * 5 seconds with a new subscribe ID, and every 2 seconds devices unseen for over 6 seconds are
 * dropped and reported offline. Each discovery hit refreshes a last-seen time and may trigger
 * deviceUpdate or deviceOnline on the registered callback. A new discovery cannot start until
 * release clears the flag, cancels both loops, stops the subscriptions and empties the maps.
 */
package com.huawei.controlcenter.fatransfer.devicemanager;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.model.AuthenticateDeviceParam;
import com.huawei.controlcenter.fatransfer.utils.DeviceConvertUtil;
import com.huawei.controlcenter.fatransfer.utils.Utils;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.google.gson.Gson;
import com.huawei.hwdevicemanager.IAuthenticateListener;
import com.huawei.hwdevicemanager.IAuthenticationInfoListener;
import com.huawei.hwdevicemanager.IDiscoveryCallback;
import com.huawei.systemserver.dmaccessservice.common.ConnectAddr;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;
import com.huawei.systemserver.dmaccessservice.common.SubscribeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Untrusted device management.
 */
public class UntrustedDeviceManager {
    /**
     * isPinToken shifts by this length minus one, so the shift is 7 bits.
     */
    private static final int PIN_TOKEN_LENGTH = 8;

    /**
     * As an int literal this is -1, with all 32 bits set.
     */
    public static final int GROUP_TYPE_PUBLIC = 0xFFFFFFFF;

    public static final int GROUP_TYPE_PRIVATE = 0;

    private static final String TAG = "UntrustedDeviceManager";

    private static final String MODULE_NAME = "+hiplay";

    /**
     * Device IDs longer than this many characters are shortened by convertHashId; IDs of this
     * length or shorter are kept as they are.
     */
    private static final int DEVICE_ID_HASH_LEN = 16;

    /**
     * A device whose last-seen time is more than this many milliseconds old is removed and
     * reported offline.
     */
    private static final long DEVICE_OFFLINE_TIME = 6 * 1000L;

    /**
     * Interval between offline checks. With the 6-second limit, a device can be reported offline
     * up to about 8 seconds after it was last found.
     */
    private static final long CLEAR_DISCOVERY_TIME = 2 * 1000L;

    /**
     * Delay before each CoAP discovery restart.
     */
    private static final long WIFI_DISCOVERY_TIME = 5 * 1000L;

    /**
     * Resolves to "com.huawei.controlcenter+hiplay". It is used to start and stop discovery and
     * differs from the plain package name passed by unAuthenticateDevice.
     */
    private static final String HOST_PKG_NAME = "com.huawei.controlcenter" + MODULE_NAME;

    /**
     * Discovered devices keyed by the converted ID from convertHashId. authenticateDevice and
     * checkPinCode must be given that same key.
     */
    private ConcurrentHashMap<String, DeviceInfo> mDevices = new ConcurrentHashMap<>();

    /**
     * Last-seen time in milliseconds for each key in mDevices. offlineDevices iterates this map
     * and removes the matching entries from both maps.
     */
    private ConcurrentHashMap<String, Long> mDeviceOnlineTimes = new ConcurrentHashMap<>();

    /**
     * Set by each successful startDeviceDiscovery call. release does not clear it.
     */
    private IDeviceChangedCallback mDeviceChangedCallback;

    /**
     * Zero until CoAP discovery first starts. A positive value means there is a subscription to
     * stop.
     */
    private int mSubscribeIdCoap;

    private int mSubscribeIdBle;

    /**
     * Handler that runs the CoAP restart loop and the offline-check loop.
     */
    private Handler mHandler;

    /**
     * Guarded by mDiscoveryLock. While true, a second startDeviceDiscovery is refused and both
     * loops keep reposting themselves.
     */
    private boolean mIsSubscribed = false;

    private final Object mDiscoveryLock = new Object();

    private Runnable mWifiDiscoveryRunnable = null;

    private Runnable mClearOfflineRunnable = null;

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * class initialization makes that creation happen only once.
     */
    private static class InstanceHolder {
        static final UntrustedDeviceManager INSTANCE = new UntrustedDeviceManager();
    }

    private UntrustedDeviceManager() {
        mHandler = ThreadPoolManager.getBackgroundHandler();
    }

    /**
     * get instance of UntrustedDeviceManager
     *
     * @return UntrustedDeviceManager
     */
    public static UntrustedDeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void runOfflineCheck() {
        offlineDevices();
    }

    /**
     * offline devices
     */
    private void offlineDevices() {
        // Example: a device last seen at 1000 ms is removed at a check at 7001 ms, because 6001 is
        // greater than 6000. At 7000 ms it is kept, since the comparison is strict.
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> iter = mDeviceOnlineTimes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Long> entry = iter.next();
            long onlineTime = entry.getValue();
            if ((currentTime - onlineTime) > DEVICE_OFFLINE_TIME) {
                DeviceInfo deviceInfo = mDevices.remove(entry.getKey());
                // The conversion happens after removal, so the offline notice is built from the
                // last stored DeviceInfo.
                Optional<Device> device = DeviceConvertUtil.convertUntrustedDeviceInfo(deviceInfo);
                if (mDeviceChangedCallback != null && device.isPresent()) {
                    mDeviceChangedCallback.deviceOffline(device.get());
                }
                // Removing through the iterator keeps the iteration over the concurrent map going
                // while entries are dropped.
                iter.remove();
            }
        }
        // The runnable reposts itself while discovery is subscribed, so the check keeps running
        // until release() clears the flag, removes it and sets it to null.
        synchronized (mDiscoveryLock) {
            if (!mIsSubscribed) {
                return;
            }
            if (mClearOfflineRunnable == null) {
                mClearOfflineRunnable = this::runOfflineCheck;
            }
            mHandler.postDelayed(mClearOfflineRunnable, CLEAR_DISCOVERY_TIME);
        }
    }

    private SubscribeInfo buildSubscribeInfo(SubscribeInfo.ExchangeMedium medium) {
        // The ID field for the medium must already hold the new value, because the start methods
        // assign it before calling startDeviceDiscovery. Any medium other than BLE uses the CoAP
        // ID.
        int subscribeId = medium
                == SubscribeInfo.ExchangeMedium.BLE ? mSubscribeIdBle : mSubscribeIdCoap;
        // Active discovery for the OSD capability at high frequency. It is not limited to the same
        // account and asks the remote device to wake.
        SubscribeInfo subscribeInfo =
                new SubscribeInfo.Builder().setSubscribeId(subscribeId).setDiscoverMode(SubscribeInfo.DiscoverMode.ACTIVE)
                        .setExchangeMedium(medium).setCapability(SubscribeInfo.Capability.OSD)
                        .setExchangeFreq(SubscribeInfo.ExchangeFreq.HIGH).isSameAccount(false)
                        .isWakeRemote(true).build();
        return subscribeInfo;
    }

    /**
     * convert device id to hash id
     *
     * @param devId devId
     * @return hash id
     */
    public static String convertHashId(String devId) {
        // Example: a 16-character ID is returned unchanged, while a 17-character ID is replaced by
        // the hex form of Utils.getShortDeviceIdBytes. Null and empty IDs are returned as given.
        if (!TextUtils.isEmpty(devId) && devId.length() > DEVICE_ID_HASH_LEN) {
            byte[] hash = Utils.getShortDeviceIdBytes(devId);
            return Utils.byte2Hex(hash);
        }
        return devId;
    }

    private void startCoapDeviceDiscovery(List<String> deviceType) {
        synchronized (mDiscoveryLock) {
            // Prevents a restart that is already queued from subscribing again after release has
            // cleared the flag.
            if (!mIsSubscribed) {
                return;
            }
            // Stops the previous CoAP subscription before a new random ID replaces it, so only one
            // CoAP subscription stays active.
            if (mSubscribeIdCoap > 0) {
                DeviceManagerProxy.getInstance().stopDeviceDiscovery(HOST_PKG_NAME,
                        mSubscribeIdCoap);
            }
            mSubscribeIdCoap = Math.abs(UUID.randomUUID().hashCode());
            startDeviceDiscovery(deviceType, SubscribeInfo.ExchangeMedium.COAP);
            // The runnable is created once per discovery session, so every later restart reuses
            // the device types from the first call. release sets it to null, so the next session
            // captures its own types.
            if (mWifiDiscoveryRunnable == null) {
                mWifiDiscoveryRunnable = () -> {
                    restartCoapDiscovery(deviceType);
                };
            }
            mHandler.postDelayed(mWifiDiscoveryRunnable,
                    WIFI_DISCOVERY_TIME);
        }
    }

    private void startBleDeviceDiscovery(List<String> deviceType) {
        synchronized (mDiscoveryLock) {
            // BLE discovery is started only once per session with a fresh ID. Unlike CoAP, it is
            // not restarted by a timer.
            mSubscribeIdBle = Math.abs(UUID.randomUUID().hashCode());
            startDeviceDiscovery(deviceType, SubscribeInfo.ExchangeMedium.BLE);
        }
    }

    private void restartCoapDiscovery(List<String> deviceType) {
        startCoapDeviceDiscovery(deviceType);
    }

    private void deviceFound(DeviceInfo deviceInfo, List<String> deviceType,
            SubscribeInfo.ExchangeMedium medium) {
        // deviceUpdate is sent for every hit whose converted type is in the requested list, both
        // new and already known devices. It is sent before the ID is shortened, so the receiver
        // sees the ID as reported.
        if (mDeviceChangedCallback != null
                && deviceType.contains(
                DeviceConvertUtil.convertUntrustedDeviceType(deviceInfo.getDeviceType()))) {
            mDeviceChangedCallback.deviceUpdate(deviceInfo);
        }
        // Shortens the ID in place so that map keys and the stored DeviceInfo use the same form as
        // convertHashId.
        deviceInfo.putDevIdHash(convertHashId(deviceInfo.getDevIdHash()));
        // A device that is already known only refreshes its last-seen time and stored info. It is
        // not logged and not announced online again.
        if (mDevices.containsKey(deviceInfo.getDevIdHash())) {
            mDeviceOnlineTimes.put(deviceInfo.getDevIdHash(), System.currentTimeMillis());
            mDevices.put(deviceInfo.getDevIdHash(), deviceInfo);
            return;
        }
        HwLog.info(TAG, medium, " find device: ", deviceInfo.getDeviceName(), " , id:",
                deviceInfo.getDevIdHash(), " ,devType:", deviceInfo.getDeviceType(), ", devTypes:",
                new Gson().toJson(deviceType));

        mDeviceOnlineTimes.put(deviceInfo.getDevIdHash(), System.currentTimeMillis());
        mDevices.put(deviceInfo.getDevIdHash(), deviceInfo);
        Optional<Device> device = DeviceConvertUtil.convertUntrustedDeviceInfo(deviceInfo);
        // deviceOnline is sent only for a first sighting that converts to a Device whose type was
        // requested.
        if (mDeviceChangedCallback != null && device.isPresent() && deviceType.contains(
                device.get().getDeviceType())) {
            mDeviceChangedCallback.deviceOnline(device.get());
        }
    }

    /**
     * check whether PinToken exists;
     *
     * @param pinToken pinToken
     * @return PinToken exists or not
     */
    public boolean isPinToken(int pinToken) {
        // Subtraction binds tighter than the shift, so this is pinToken >> 7. Example: 127 gives 0
        // and returns false, 128 gives 1 and returns true, and any negative value returns false.
        return pinToken >> PIN_TOKEN_LENGTH - 1 > 0;
    }

    /**
     * get the connection types of a device as a bit mask
     *
     * @param deviceInfo device info
     * @return connection type bits; an unknown type clears the bits collected so far
     */
    public static int getConnectionType(DeviceInfo deviceInfo) {
        int types = 0;
        // Example: addresses P2P and BLE give 0x01 | 0x04 = 0x05. Addresses LAN, an unknown type,
        // then COAP give 0x10, because bits added after a reset still count.
        for (ConnectAddr addr : deviceInfo.getConnectAddrs()) {
            switch (addr.getConnectType()) {
                case P2P:
                    types |= 0x01;
                    break;
                case LAN:
                    types |= 0x02;
                    break;
                case BLE:
                    types |= 0x04;
                    break;
                case BR:
                    types |= 0x08;
                    break;
                case COAP:
                    types |= 0x10;
                    break;
                default:
                    types = 0;
                    break;
            }
        }
        return types;
    }

    private IDiscoveryCallback getDiscoveryCallback(List<String> deviceType,
            SubscribeInfo.ExchangeMedium medium) {
        SubscribeInfo.ExchangeMedium bleMedium = SubscribeInfo.ExchangeMedium.BLE;
        // BLE keeps BLE, and every other medium becomes a COAP callback.
        if (medium == bleMedium) {
            return new DeviceDiscoveryCallback(deviceType, bleMedium);
        }
        return new DeviceDiscoveryCallback(deviceType, SubscribeInfo.ExchangeMedium.COAP);
    }

    private class DeviceDiscoveryCallback implements IDiscoveryCallback {
        private List<String> deviceTypes;

        private SubscribeInfo.ExchangeMedium medium;

        DeviceDiscoveryCallback(List<String> deviceType, SubscribeInfo.ExchangeMedium type) {
            // Keeps its own copy of the type list, so the filter used for this subscription is
            // fixed when the subscription starts.
            deviceTypes = new ArrayList<>(deviceType);
            medium = type;
        }

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            // Each discovery hit goes to deviceFound together with this subscription's types and
            // medium.
            deviceFound(deviceInfo, deviceTypes, medium);
        }

        @Override
        public void onDiscoverFailed(int failCode, String failReason) {
            HwLog.error(TAG, medium, " onDiscoverFailed, subscribeId: " + failCode + ", failReason: "
                            + failReason);
        }

        @Override
        public void onDiscoverySuccess(int subscribeId) {
            HwLog.info(TAG, medium, " onDiscoverySuccess, subscribeId: " + subscribeId);
        }
    }

    private void startDiscoveryByDeviceType(boolean discoveryUntrustedWifiDevice,
            boolean discoveryUntrustedBleDevice, List<String> deviceTypes) {
        // mIsSubscribed is already set when this returns early, because the caller set it first.
        if (!discoveryUntrustedWifiDevice && !discoveryUntrustedBleDevice) {
            HwLog.error(TAG, "startDiscoveryByDeviceType error. Discovery nothing.");
            return;
        }
        if (discoveryUntrustedWifiDevice) {
            // Both start methods take mDiscoveryLock again; the caller already holds it, and the
            // lock is reentrant.
            startCoapDeviceDiscovery(deviceTypes);
        }
        if (discoveryUntrustedBleDevice) {
            startBleDeviceDiscovery(deviceTypes);
        }
        // The first offline check runs 2 seconds after discovery starts, and offlineDevices then
        // reposts this same runnable.
        mClearOfflineRunnable = this::offlineDevices;
        mHandler.postDelayed(mClearOfflineRunnable,
                CLEAR_DISCOVERY_TIME);
    }


    private void startDeviceDiscovery(List<String> deviceType, SubscribeInfo.ExchangeMedium medium) {
        SubscribeInfo subscribeInfo = buildSubscribeInfo(medium);
        IDiscoveryCallback callback = getDiscoveryCallback(deviceType, medium);
        DeviceManagerProxy.getInstance().startDeviceDiscovery(HOST_PKG_NAME, subscribeInfo,
                callback);
    }

    /**
     * start device discovery
     *
     * @param isDiscoveryWifi whether discovery wifi devices
     * @param isDiscoveryBle  whether discovery ble devices
     * @param deviceTypes     device type list
     * @param callback        device change callback
     */
    public void startDeviceDiscovery(boolean isDiscoveryWifi, boolean isDiscoveryBle,
            List<String> deviceTypes, IDeviceChangedCallback callback) {
        // Invalid arguments are logged and ignored, and no state changes.
        if (deviceTypes == null || deviceTypes.isEmpty()) {
            HwLog.warn(TAG, "startDeviceDiscovery, deviceTypes is empty");
            return;
        }
        if (callback == null) {
            HwLog.warn(TAG, "startDeviceDiscovery, callback is null");
            return;
        }
        HwLog.info(TAG, "startDeviceDiscovery, isDiscoveryWifi:", isDiscoveryWifi, "isDiscoveryBle:",
                isDiscoveryBle, "devTypes:", new Gson().toJson(deviceTypes));
        synchronized (mDiscoveryLock) {
            if (mIsSubscribed) {
                HwLog.warn(TAG, "startDeviceDiscovery, discovery not finished.");
                return;
            }
            // The flag and the callback are set before any subscription starts, so the CoAP start
            // and the early device hits see them.
            mIsSubscribed = true;
            mDeviceChangedCallback = callback;
            startDiscoveryByDeviceType(isDiscoveryWifi, isDiscoveryBle, deviceTypes);
        }
    }

    /**
     * get device info
     *
     * @param devIdHash device ID hash
     * @return discovered device info
     */
    public DeviceInfo getDeviceInfo(String devIdHash) {
        return mDevices.get(devIdHash);
    }

    /**
     * proposeAuthenticate Private Device
     *
     * @param appName        appName
     * @param appDescription appDescription
     * @param deviceInfo     deviceInfo
     * @param authCallback   authCallback
     * @return authenticate info is submit success
     */
    public int proposeAuthenticatePrivateDevice(String appName, String appDescription,
            DeviceInfo deviceInfo, IAuthenticateListener authCallback) {
        // appName is used for the host package, the target package and the display name. Business
        // and auth type are both 1, and the group is private.
        AuthenticateDeviceParam authenticateParam = new AuthenticateDeviceParam();
        authenticateParam.setHostPkgName(appName);
        authenticateParam.setDeviceInfo(deviceInfo);
        authenticateParam.setTargetPkgName(appName);
        authenticateParam.setAppDescription(appDescription);
        authenticateParam.setAppName(appName);
        authenticateParam.setBusiness(0x01);
        authenticateParam.setAuthType(0x01);
        authenticateParam.setGroupType(GROUP_TYPE_PRIVATE);
        return proposeAuthenticateDevice(authenticateParam, authCallback);
    }

    /**
     * proposeAuthenticateDevice
     *
     * @param authenticateParam authenticate param
     * @param authCallback      authCallback
     * @return authenticate info is submit success
     */
    public int proposeAuthenticateDevice(AuthenticateDeviceParam authenticateParam,
            IAuthenticateListener authCallback) {
        if (authenticateParam == null) {
            HwLog.error(TAG, "proposeAuthenticateDevice failed." +
                    "authenticateParam is null.");
            // Returns 0 for a null parameter without calling the proxy. Otherwise the proxy's
            // return value is passed through.
            return 0;
        }
        Bundle extras = new Bundle();
        extras.putParcelable("deviceInfo", authenticateParam.getDeviceInfo());
        extras.putString("targetPkgName", authenticateParam.getTargetPkgName());
        extras.putString("appDescription", authenticateParam.getAppDescription());
        extras.putString("appName", authenticateParam.getAppName());
        extras.putInt("business", authenticateParam.getBusiness());
        extras.putInt("authType", authenticateParam.getAuthType());
        extras.putInt("groupType", authenticateParam.getGroupType());
        // The cancel flag and the PIN token are added only when a nonzero token is set.
        if (authenticateParam.getPinToken() != 0) {
            extras.putInt("extraCancelFlag", authenticateParam.getExtraCancelFlag());
            extras.putInt("pinToken", authenticateParam.getPinToken());
        }
        // 缩略图的信息
        extras.putByteArray("appIcon", null);
        // Both image fields are always sent as null.
        extras.putByteArray("appThumbnail", null);
        return DeviceManagerProxy.getInstance().authenticateDeviceDeviceByPin(
                authenticateParam.getHostPkgName(), extras, authCallback);
    }

    /**
     * authenticate untrusted device
     *
     * @param deviceId device ID
     * @param pkgName  package name
     * @param extras   extras
     * @param callback authenticate callback
     * @return authenticate status
     */
    public boolean authenticateDevice(String deviceId, String pkgName, Bundle extras,
            IAuthenticateListener callback) {
        HwLog.info(TAG, "authenticateDevice, deviceId:", StringUtils.mask(deviceId));
        // Looks the device up by the converted ID, so a device that has gone offline or been
        // released returns false.
        DeviceInfo deviceInfo = mDevices.get(deviceId);
        if (deviceInfo == null) {
            HwLog.warn(TAG, "authenticateDevice, deviceInfo not found:", deviceId);
            return false;
        }
        if (extras == null) {
            HwLog.error(TAG, "authenticateDevice, extras is null");
            return false;
        }
        // Adds the stored DeviceInfo to the caller's own Bundle, so the caller sees the added
        // entry.
        extras.putParcelable("deviceInfo", deviceInfo);
        return DeviceManagerProxy.getInstance().authenticateDevice(pkgName, extras, callback);
    }

    /**
     * check PIN Code
     *
     * @param pinCode        PIN Code
     * @param pinToken       PIN Token
     * @param devId          device ID
     * @param authInfoLister auth Info Callback
     */
    public void checkPinCode(int pinCode, int pinToken, String devId,
            IAuthenticationInfoListener authInfoLister) {
        Bundle extras = new Bundle();
        // Stores whatever mDevices holds for devId, which is null if the device is unknown or has
        // already gone offline.
        extras.putParcelable("deviceInfo", mDevices.get(devId));
        extras.putInt("pinCode", pinCode);
        extras.putInt("pinToken", pinToken);
        DeviceManagerProxy.getInstance().checkAuthentication(extras, authInfoLister);
    }

    /**
     * unauthenticate device
     *
     * @param deviceId deviceId
     * @return unauthenticate device is success
     */
    public boolean unAuthenticateDevice(String deviceId) {
        // Uses the plain package name without the +hiplay suffix that discovery uses.
        return DeviceManagerProxy.getInstance().unAuthenticateDevice(deviceId,
                "com.huawei.controlcenter");
    }

    /**
     * release resources
     */
    public void release() {
        synchronized (mDiscoveryLock) {
            // Clearing the flag lets a new discovery start and stops both loops from reposting.
            // Both pending runnables are cancelled and set to null.
            mIsSubscribed = false;
            if (mWifiDiscoveryRunnable != null) {
                mHandler.removeCallbacks(mWifiDiscoveryRunnable);
                mWifiDiscoveryRunnable = null;
            }
            if (mClearOfflineRunnable != null) {
                mHandler.removeCallbacks(mClearOfflineRunnable);
                mClearOfflineRunnable = null;
            }
            // stop BLE device discovery
            if (mSubscribeIdBle > 0) {
                // Subscribe IDs are not reset here, so a later release without a new start asks to
                // stop the same IDs again.
                DeviceManagerProxy.getInstance().stopDeviceDiscovery(HOST_PKG_NAME, mSubscribeIdBle);
            }
            // stop Wifi(coap) device discovery
            if (mSubscribeIdCoap > 0) {
                DeviceManagerProxy.getInstance().stopDeviceDiscovery(HOST_PKG_NAME,
                        mSubscribeIdCoap);
            }
            // The cleared devices get no deviceOffline notice.
            mDevices.clear();
            mDeviceOnlineTimes.clear();
        }
    }
}

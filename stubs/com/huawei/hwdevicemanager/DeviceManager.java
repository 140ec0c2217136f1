/*
 * Stand-in for the device-manager system service SDK (com.huawei.hwdevicemanager.DeviceManager), which the
 * phone's ROM provides: discovery of untrusted devices, PIN authentication, the trusted-device list and
 * trusted devices' online state. It knows only the devices of the shared nearby-devices list
 * (nearby.NearbyDevices): discovery reports the online untrusted ones, a right PIN makes a device
 * trusted there, unAuthenticateDevice makes it untrusted, and the registered callbacks hear it.
 */
package com.huawei.hwdevicemanager;

import android.content.Context;
import android.os.Bundle;

import app.device.model.DeviceType2;

import com.huawei.systemserver.dmaccessservice.common.ConnectAddr;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;
import com.huawei.systemserver.dmaccessservice.common.SubscribeInfo;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The device manager: one per process. Callbacks are called on the thread whose call or list
 * change caused them.
 */
public class DeviceManager {
    private static final int SUCCESS = 0;

    private static final int ERR_FAILED = -1;

    /** The device is trusted already (ResultCodeConstants.RESULT_APP_AUTH_TRUST). */
    private static final int ERR_ALREADY_TRUSTED = 2035;

    /** No PIN session with that token (answered like a timed-out request, ERR_TIMEOUT). */
    private static final int ERR_NO_SESSION = 2012;

    /** The request was cancelled by the local side (ERR_REQUEST_CANCEL). */
    private static final int ERR_REQUEST_CANCEL = 2013;

    /** The PIN was wrong (RESULT_CHECK_PIN_WRONG). */
    private static final int ERR_PIN_WRONG = 2038;

    /** Status of a request whose peer now shows its code. */
    private static final int STATUS_PEER_SHOWS_CODE = 1;

    /** PIN session tokens start here (UntrustedDeviceManager.isPinToken). */
    private static final int MIN_PIN_TOKEN = 128;

    private static final String GROUP_OWNER = "com.huawei.devicemanager";

    private static DeviceManager sInstance;

    private final Map<IDeviceStateCallback, Map<String, DeviceBasicInfo>> mStateCallbacks = new LinkedHashMap<>();

    private final Map<Integer, Subscription> mSubscriptions = new LinkedHashMap<>();

    private final Map<Integer, PinSession> mPinSessions = new HashMap<>();

    private final Random mRandom = new Random();

    private final Runnable mListChanged = this::onListChanged;

    private boolean mIsListening;

    private DeviceManager() {
    }

    /**
     * The device manager of this process.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    /**
     * Initialises the manager for a package; the callback hears 0.
     *
     * @return 0
     */
    public int initDeviceManager(String hostPkgName, IInitCallback callback) {
        if (callback != null) {
            callback.onInitDone(SUCCESS);
        }
        return SUCCESS;
    }

    /**
     * Ends the manager's use by a package.
     *
     * @return 0
     */
    public int unInitDeviceManager(String hostPkgName, IInitCallback callback) {
        return SUCCESS;
    }

    /**
     * Drops every callback, subscription and PIN session.
     */
    public synchronized void release() {
        mStateCallbacks.clear();
        mSubscriptions.clear();
        mPinSessions.clear();
        listen(false);
    }

    /**
     * The phone itself is not in the nearby-devices list, so there is no local info.
     *
     * @return null
     */
    public DeviceBasicInfo getLocalDeviceInfo() {
        return null;
    }

    /**
     * The trusted devices that are online.
     */
    public List<DeviceBasicInfo> getTrustedDeviceList(String hostPkgName, Bundle params) {
        return new ArrayList<>(trustedOnline().values());
    }

    /**
     * Registers a callback for trusted devices coming online and going offline.
     *
     * @return 0, or -1 for a null callback
     */
    public synchronized int registerDeviceStateCallback(String hostPkgName, Bundle params,
        IDeviceStateCallback callback) {
        if (callback == null) {
            return ERR_FAILED;
        }
        mStateCallbacks.put(callback, trustedOnline());
        listen(true);
        return SUCCESS;
    }

    /**
     * Removes a registered state callback.
     *
     * @return 0 when it was registered, otherwise -1
     */
    public synchronized int unregisterDeviceStateCallback(String hostPkgName, IDeviceStateCallback callback) {
        return mStateCallbacks.remove(callback) != null ? SUCCESS : ERR_FAILED;
    }

    /**
     * Starts a discovery subscription: the callback hears that it started, then each online
     * untrusted device of the list, and later each one that becomes so, until
     * {@link #stopDeviceDiscovery}. Devices whose type code no DeviceType names are not reported.
     *
     * @return 0, or -1 for missing arguments
     */
    public int startDeviceDiscovery(String hostPkgName, SubscribeInfo subscribeInfo, IDiscoveryCallback callback) {
        if (subscribeInfo == null || callback == null) {
            return ERR_FAILED;
        }
        Subscription subscription = new Subscription(subscribeInfo, callback);
        synchronized (this) {
            mSubscriptions.put(subscribeInfo.getSubscribeId(), subscription);
            listen(true);
        }
        callback.onDiscoverySuccess(subscribeInfo.getSubscribeId());
        subscription.report();
        return SUCCESS;
    }

    /**
     * Stops a discovery subscription.
     *
     * @return 0 when it was running, otherwise -1
     */
    public synchronized int stopDeviceDiscovery(String hostPkgName, int subscribeId) {
        return mSubscriptions.remove(subscribeId) != null ? SUCCESS : ERR_FAILED;
    }

    /**
     * Asks an untrusted device (extras "deviceInfo") to authenticate.
     * <ul>
     * <li>extras "extraCancelFlag" 1 with "pinToken": ends that PIN session; the listener hears
     * reason 2013.</li>
     * <li>a trusted device: returns 2035 and calls nothing.</li>
     * <li>with "authType" (PIN): the peer shows its PIN; the listener hears status 1, reason 0, and
     * the PIN session token (128 or more) is returned for {@link #checkAuthentication}.</li>
     * <li>without "authType" (code scanned by the camera app): the peer shows its code; the listener
     * hears status 1, reason 0, and 0 is returned. No scanner completes it here.</li>
     * </ul>
     *
     * @return the token, 0, 2035, or -1 when the device is not near and online
     */
    public int authenticateDevice(String hostPkgName, Bundle extras, IAuthenticateListener listener) {
        JSONObject device = requestedDevice(extras);
        if (device == null || !device.optBoolean("online")) {
            return ERR_FAILED;
        }
        String networkId = networkId(device);
        if (extras.getInt("extraCancelFlag", 0) == 1) {
            PinSession cancelled;
            synchronized (this) {
                cancelled = mPinSessions.remove(extras.getInt("pinToken"));
            }
            if (listener != null) {
                listener.onGetAuthenticationStatus(networkId, 0, ERR_REQUEST_CANCEL);
            }
            return cancelled != null ? SUCCESS : ERR_FAILED;
        }
        if (device.optBoolean("trusted")) {
            return ERR_ALREADY_TRUSTED;
        }
        int result = SUCCESS;
        if (extras.containsKey("authType")) {
            synchronized (this) {
                do {
                    result = MIN_PIN_TOKEN + mRandom.nextInt(Integer.MAX_VALUE - MIN_PIN_TOKEN);
                } while (mPinSessions.containsKey(result));
                String groupName = extras.getString("appName", hostPkgName);
                mPinSessions.put(result, new PinSession(networkId, groupName, extras.getInt("groupType")));
            }
        }
        if (listener != null) {
            listener.onGetAuthenticationStatus(networkId, STATUS_PEER_SHOWS_CODE, SUCCESS);
        }
        return result;
    }

    /**
     * Checks the PIN the user typed (extras "pinCode") for a PIN session (extras "pinToken") and its
     * device (extras "deviceInfo", else the session's device). The device manager accepts only the
     * PIN the list gives that device ("pin"): then the listener hears 0 and the device becomes
     * trusted in the list, in the group named after the requesting app. Any other PIN gets 2038 and
     * the session stays; an unknown session gets 2012.
     */
    public void checkAuthentication(Bundle extras, IAuthenticationInfoListener listener) {
        JSONObject device = requestedDevice(extras);
        int token = extras == null ? 0 : extras.getInt("pinToken");
        PinSession session;
        synchronized (this) {
            session = mPinSessions.get(token);
        }
        if (device == null && session != null) {
            // No "deviceInfo" (the camera picker releases its discovery before the PIN is typed):
            // the session names its device.
            device = NearbyDevices.find(session.mNetworkId);
        }
        String networkId = device == null ? "" : networkId(device);
        int result;
        if (session == null || device == null || !session.mNetworkId.equals(networkId)) {
            result = ERR_NO_SESSION;
        } else if (!isRightPin(device.optString("pin", null), extras.getInt("pinCode"))) {
            result = ERR_PIN_WRONG;
        } else {
            synchronized (this) {
                mPinSessions.remove(token);
            }
            result = SUCCESS;
        }
        if (listener != null) {
            listener.onAuthenticationInfo(networkId, result, 0);
        }
        if (result == SUCCESS) {
            putGroup(device, session);
            // A device trusted anew is stored in the profile service again.
            device.remove("profileDeleted");
            NearbyDevices.set(networkId, "trusted", true);
        }
    }

    /**
     * Makes a trusted device untrusted.
     *
     * @return 0, or -1 when no trusted device has that id
     */
    public int unAuthenticateDevice(String deviceId, String hostPkgName) {
        JSONObject device = NearbyDevices.find(deviceId);
        if (device == null || !device.optBoolean("trusted")) {
            return ERR_FAILED;
        }
        return NearbyDevices.set(deviceId, "trusted", false) ? SUCCESS : ERR_FAILED;
    }

    private static boolean isRightPin(String pin, int pinCode) {
        if (pin == null || pin.trim().isEmpty()) {
            return false;
        }
        try {
            // The app sends the typed digits as an int, so leading zeros are compared as it sends them.
            return Integer.parseInt(pin.trim()) == pinCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void putGroup(JSONObject device, PinSession session) {
        try {
            JSONObject group = new JSONObject();
            group.put("groupId", session.mGroupName);
            group.put("groupName", session.mGroupName);
            group.put("groupOwner", GROUP_OWNER);
            group.put("groupVisibility", session.mGroupVisibility);
            device.put("groups", new JSONArray().put(group));
        } catch (JSONException e) {
            // a JSONObject takes these values
        }
    }

    private static JSONObject requestedDevice(Bundle extras) {
        if (extras == null) {
            return null;
        }
        DeviceInfo info = extras.getParcelable("deviceInfo");
        if (info == null) {
            return null;
        }
        JSONObject device = NearbyDevices.find(info.getNetworkId());
        return device != null ? device : NearbyDevices.find(info.getDevIdHash());
    }

    private static String networkId(JSONObject device) {
        return device.optString("networkId", device.optString("deviceId"));
    }

    private static Map<String, DeviceBasicInfo> trustedOnline() {
        Map<String, DeviceBasicInfo> devices = new LinkedHashMap<>();
        for (JSONObject device : NearbyDevices.all()) {
            if (device.optBoolean("trusted") && device.optBoolean("online")) {
                devices.put(networkId(device), new DeviceBasicInfo(networkId(device), device.optString("deviceName"),
                    basicType(device.optString("deviceType"))));
            }
        }
        return devices;
    }

    /**
     * The kind of a trusted device from its type code (model.DeviceType).
     */
    private static DeviceBasicInfo.DeviceType basicType(String code) {
        switch (code.toUpperCase(Locale.ENGLISH)) {
            case "00E":
                return DeviceBasicInfo.DeviceType.PHONE;
            case "011":
                return DeviceBasicInfo.DeviceType.PAD;
            case "09C":
            case "02E":
                return DeviceBasicInfo.DeviceType.TELEVISION;
            case "06D":
                return DeviceBasicInfo.DeviceType.WATCH;
            case "083":
                return DeviceBasicInfo.DeviceType.CAR;
            default:
                return DeviceBasicInfo.DeviceType.UNKNOWN;
        }
    }

    /**
     * The type of a discovered device from its type code, or null when no DeviceType has that
     * code.
     */
    private static DeviceType2 discoveredType(String code) {
        try {
            return DeviceType2.fromCode(Integer.parseInt(code, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void listen(boolean isOn) {
        if (isOn && !mIsListening) {
            NearbyDevices.addListener(mListChanged);
        } else if (!isOn && mIsListening) {
            NearbyDevices.removeListener(mListChanged);
        }
        mIsListening = isOn;
    }

    private void onListChanged() {
        Map<String, DeviceBasicInfo> now = trustedOnline();
        List<Runnable> calls = new ArrayList<>();
        List<Subscription> subscriptions;
        synchronized (this) {
            for (Map.Entry<IDeviceStateCallback, Map<String, DeviceBasicInfo>> entry : mStateCallbacks.entrySet()) {
                IDeviceStateCallback callback = entry.getKey();
                for (Map.Entry<String, DeviceBasicInfo> before : entry.getValue().entrySet()) {
                    if (!now.containsKey(before.getKey())) {
                        calls.add(() -> callback.onDeviceOffline(before.getValue()));
                    }
                }
                for (Map.Entry<String, DeviceBasicInfo> after : now.entrySet()) {
                    if (!entry.getValue().containsKey(after.getKey())) {
                        calls.add(() -> callback.onDeviceOnline(after.getValue()));
                    }
                }
                entry.setValue(now);
            }
            subscriptions = new ArrayList<>(mSubscriptions.values());
        }
        calls.forEach(Runnable::run);
        subscriptions.forEach(Subscription::report);
    }

    /**
     * One PIN session: the device asked and the group its trust goes to.
     */
    private static final class PinSession {
        private final String mNetworkId;

        private final String mGroupName;

        private final int mGroupVisibility;

        PinSession(String networkId, String groupName, int groupVisibility) {
            mNetworkId = networkId;
            mGroupName = groupName;
            mGroupVisibility = groupVisibility;
        }
    }

    /**
     * One discovery subscription and the devices it has reported.
     */
    private static final class Subscription {
        private final SubscribeInfo mInfo;

        private final IDiscoveryCallback mCallback;

        private List<String> mReported = Collections.emptyList();

        Subscription(SubscribeInfo info, IDiscoveryCallback callback) {
            mInfo = info;
            mCallback = callback;
        }

        /**
         * Reports each online untrusted device not reported since it last became so.
         */
        void report() {
            ConnectAddr.ConnectType medium = mInfo.getExchangeMedium() == SubscribeInfo.ExchangeMedium.BLE
                ? ConnectAddr.ConnectType.BLE : ConnectAddr.ConnectType.COAP;
            List<String> found = new ArrayList<>();
            List<DeviceInfo> fresh = new ArrayList<>();
            for (JSONObject device : NearbyDevices.all()) {
                DeviceType2 type = discoveredType(device.optString("deviceType"));
                if (device.optBoolean("trusted") || !device.optBoolean("online") || type == null) {
                    continue;
                }
                String networkId = networkId(device);
                found.add(networkId);
                if (!mReported.contains(networkId)) {
                    fresh.add(new DeviceInfo(networkId, device.optString("deviceId"), device.optString("deviceName"),
                        type, Collections.singletonList(new ConnectAddr(medium))));
                }
            }
            mReported = found;
            fresh.forEach(mCallback::onDeviceFound);
        }
    }
}

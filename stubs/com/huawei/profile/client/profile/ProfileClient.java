/*
 * Stand-in for the device-profile service client SDK's ProfileClient (com.huawei.profile.client.profile), which
 * the phone provides: the devices the profile service stores and their services. The store holds the trusted
 * devices of the shared nearby-devices list (nearby.NearbyDevices) that were not deleted from it: a device's
 * id is its udid (or deviceId), its profile is its name and the fields of its "profile" object, and its
 * services are that object's "services" ({"serviceId": {"characteristic": value}}). Deleting a device marks
 * it "profileDeleted" in the list. Trust domains are not modelled: every stored device is in each. The
 * members keep the SDK's one-letter names the app calls.
 */
package com.huawei.profile.client.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.profile.client.connect.ServiceConnectCallback;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A client of the profile service.
 */
public class ProfileClient {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ServiceConnectCallback mCallback;

    private boolean mIsConnected;

    /**
     * A client, not yet connected.
     */
    public ProfileClient(Context context) {
    }

    /**
     * Whether the client is connected (isConnected).
     */
    public synchronized boolean o() {
        return mIsConnected;
    }

    /**
     * Connects to the service; as with a bound service, the connection comes later on the main thread,
     * where the callback hears b() (connect).
     *
     * @return true
     */
    public boolean e(ServiceConnectCallback callback) {
        synchronized (this) {
            mCallback = callback;
        }
        mMainHandler.post(() -> {
            synchronized (this) {
                if (mIsConnected) {
                    return;
                }
                mIsConnected = true;
            }
            if (callback != null) {
                callback.b();
            }
        });
        return true;
    }

    /**
     * Connects again with the callback given before (reconnect).
     *
     * @return true
     */
    public boolean d() {
        return e(mCallback);
    }

    /**
     * Disconnects from the service (disconnect). Like an unbind, the callback hears nothing.
     *
     * @return true
     */
    public synchronized boolean h() {
        mIsConnected = false;
        return true;
    }

    /**
     * Deletes a device from the store (deleteDevice).
     *
     * @return false when not connected or the device is not stored
     */
    public boolean f(String deviceId) {
        return delete(deviceId);
    }

    /**
     * Deletes a device from the store even where a plain delete is refused (forceDeleteDevice);
     * here both delete the same way.
     *
     * @return false when not connected or the device is not stored
     */
    public boolean g(String deviceId) {
        return delete(deviceId);
    }

    /**
     * The stored devices (getDevices); empty when not connected.
     */
    public List<DeviceProfile> j(boolean isSync, List<String> domains) {
        List<DeviceProfile> profiles = new ArrayList<>();
        for (JSONObject device : stored()) {
            profiles.add(toProfile(device));
        }
        return profiles;
    }

    /**
     * The stored devices of a type code (getDevicesByType); empty when not connected.
     */
    public List<DeviceProfile> l(String deviceType) {
        List<DeviceProfile> profiles = new ArrayList<>();
        for (JSONObject device : stored()) {
            if (device.optString("deviceType").equalsIgnoreCase(deviceType)) {
                profiles.add(toProfile(device));
            }
        }
        return profiles;
    }

    /**
     * The stored devices with those ids and their services, limited by the options'
     * "filterServiceIds" and "filterCharacteristicIds" when given; empty when not connected.
     */
    public List<DeviceProfileEx> k(List<String> deviceIds, boolean isSync, List<String> domains, Bundle options) {
        List<String> serviceIds = options == null ? null : options.getStringArrayList("filterServiceIds");
        List<String> characteristicIds = options == null ? null : options.getStringArrayList("filterCharacteristicIds");
        List<DeviceProfileEx> profiles = new ArrayList<>();
        List<JSONObject> stored = stored();
        for (String deviceId : deviceIds) {
            JSONObject device = NearbyDevices.find(deviceId);
            if (device != null && stored.contains(device)) {
                profiles.add(new DeviceProfileEx(idOf(device), device.optString("deviceType"),
                    services(device, serviceIds, characteristicIds)));
            }
        }
        return profiles;
    }

    /**
     * This phone's own profile with the given services (getHostDevice). The phone itself is not in
     * the nearby-devices list, so there is none.
     *
     * @return null
     */
    public DeviceProfileEx m(List<String> serviceIds, List<String> characteristicIds) {
        return null;
    }

    private boolean delete(String deviceId) {
        JSONObject device = NearbyDevices.find(deviceId);
        if (device == null || !stored().contains(device)) {
            return false;
        }
        return NearbyDevices.set(deviceId, "profileDeleted", true);
    }

    private List<JSONObject> stored() {
        List<JSONObject> devices = new ArrayList<>();
        if (!o()) {
            return devices;
        }
        for (JSONObject device : NearbyDevices.all()) {
            if (device.optBoolean("trusted") && !device.optBoolean("profileDeleted")) {
                devices.add(device);
            }
        }
        return devices;
    }

    private static String idOf(JSONObject device) {
        return device.optString("udid", device.optString("deviceId"));
    }

    private static DeviceProfile toProfile(JSONObject device) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("deviceName", device.optString("deviceName"));
        JSONObject fields = device.optJSONObject("profile");
        if (fields != null) {
            profile.putAll(toMap(fields));
            profile.remove("services");
        }
        return new DeviceProfile(idOf(device), device.optString("deviceType"), profile);
    }

    private static List<ServiceProfileEx> services(JSONObject device, List<String> serviceIds,
        List<String> characteristicIds) {
        List<ServiceProfileEx> services = new ArrayList<>();
        JSONObject profile = device.optJSONObject("profile");
        JSONObject all = profile == null ? null : profile.optJSONObject("services");
        if (all == null) {
            return services;
        }
        for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            String serviceId = ids.next();
            JSONObject characteristics = all.optJSONObject(serviceId);
            if (characteristics == null || (serviceIds != null && !serviceIds.contains(serviceId))) {
                continue;
            }
            Map<String, Object> values = toMap(characteristics);
            if (characteristicIds != null) {
                values.keySet().retainAll(characteristicIds);
            }
            services.add(new ServiceProfileEx(serviceId, new ServiceCharacteristicProfile(values)));
        }
        return services;
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

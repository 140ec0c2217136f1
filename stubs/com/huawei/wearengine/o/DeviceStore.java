/*
 * Stand-in for the wear SDK's store of bonded devices: the watches and bands (types 06D, 06E,
 * 085) of the shared nearby-devices list.
 */
package com.huawei.wearengine.o;

import nearby.NearbyDevices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the wear devices bonded with this phone.
 */
public final class DeviceStore {
    /** The device types the wear service keeps: watch, band and other wearable. */
    static final List<String> WEAR_TYPES = Arrays.asList("06D", "06E", "085");

    private static final DeviceStore INSTANCE = new DeviceStore();

    private DeviceStore() {
    }

    /**
     * The store of this phone.
     */
    public static DeviceStore getInstance() {
        return INSTANCE;
    }

    /**
     * The bonded wear devices, connected or not.
     */
    public List<WearDevice> getDeviceList() {
        List<WearDevice> devices = new ArrayList<>();
        for (JSONObject entry : NearbyDevices.all()) {
            if (WEAR_TYPES.contains(entry.optString("deviceType"))) {
                devices.add(new WearDevice(entry));
            }
        }
        return devices;
    }
}

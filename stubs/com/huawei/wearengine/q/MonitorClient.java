/*
 * Stand-in for the wear SDK's monitor client. It watches a device of the shared nearby-devices
 * list and tells the listener when the device's "connected" state there changes.
 */
package com.huawei.wearengine.q;

import base.async.lib.tasks.Task;
import base.async.lib.tasks.Tasks;

import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.o.WearDevice;

import nearby.NearbyDevices;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers monitor listeners on wear devices.
 */
public class MonitorClient {
    /** Error code when the device is not near. */
    private static final int ERROR_DEVICE_NOT_FOUND = 12;

    private static final int CONNECTED = 2;

    private static final int DISCONNECTED = 3;

    private final Map<MonitorListener, Runnable> mWatchers = new ConcurrentHashMap<>();

    /**
     * Starts telling the listener of changes of the item on the device.
     */
    public Task<Void> register(WearDevice device, MonitorItem item, MonitorListener listener) {
        return Tasks.call(() -> {
            String uuid = device == null ? null : device.getUuid();
            JSONObject entry = NearbyDevices.find(uuid);
            if (entry == null || listener == null) {
                throw new WearEngineException(ERROR_DEVICE_NOT_FOUND);
            }
            boolean[] last = {entry.optBoolean("connected")};
            Runnable watcher = () -> {
                JSONObject now = NearbyDevices.find(uuid);
                boolean connected = now != null && now.optBoolean("connected");
                if (connected != last[0]) {
                    last[0] = connected;
                    listener.onChanged(0, item, new MonitorData(connected ? CONNECTED : DISCONNECTED));
                }
            };
            Runnable old = mWatchers.put(listener, watcher);
            if (old != null) {
                NearbyDevices.removeListener(old);
            }
            NearbyDevices.addListener(watcher);
            return null;
        });
    }

    /**
     * Stops telling the listener.
     */
    public Task<Void> unregister(MonitorListener listener) {
        return Tasks.call(() -> {
            Runnable watcher = listener == null ? null : mWatchers.remove(listener);
            if (watcher != null) {
                NearbyDevices.removeListener(watcher);
            }
            return null;
        });
    }
}

/*
 * Stand-in for the soft-bus device-manager client SDK (the code imports it under three names:
 * lib.device.manager.client, devicemanager.client.discovery.api and softbus.sdk.device.manager; the
 * imports point here), which the phone provides as a bound service. Its nodes are the trusted online
 * devices of the shared nearby-devices list (nearby.NearbyDevices), in the project's models
 * app.device.data.DeviceRecord and DeviceSnapshot; the state callbacks hear them come and go there.
 */
package lib.device.manager.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.device.data.DeviceRecord;
import app.device.data.DeviceSnapshot;
import app.device.data.PropertyEntry;

import nearby.NearbyDevices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection to the soft-bus device manager. Like a bound service, it reports the connection on the
 * main thread after {@link #connectService()} returns.
 */
public class DeviceManager2 {
    private final DeviceListener mListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Map<DeviceStateCallback, Map<String, DeviceRecord>> mStateCallbacks = new LinkedHashMap<>();

    private final Runnable mListChanged = this::onListChanged;

    private boolean mIsConnected;

    private int mDiscoveryMode;

    private long mDiscoveryTimeout;

    /**
     * A connection that reports its state to the listener.
     */
    public DeviceManager2(Context context, DeviceListener listener) {
        mListener = listener;
    }

    /**
     * Connects to the service; the listener hears onServiceConnected on the main thread.
     */
    public void connectService() {
        mMainHandler.post(() -> {
            synchronized (this) {
                if (mIsConnected) {
                    return;
                }
                mIsConnected = true;
                NearbyDevices.addListener(mListChanged);
            }
            if (mListener != null) {
                mListener.onServiceConnected();
            }
        });
    }

    /**
     * Disconnects from the service and drops the state callbacks. Like an unbind, the listener hears
     * nothing.
     */
    public synchronized void disconnectService() {
        mIsConnected = false;
        mStateCallbacks.clear();
        NearbyDevices.removeListener(mListChanged);
    }

    /**
     * Sets the soft bus's discovery mode for the given time (ms).
     */
    public synchronized void setDiscoveryMode(int mode, long timeout) {
        mDiscoveryMode = mode;
        mDiscoveryTimeout = timeout;
    }

    /**
     * The devices online on the soft bus: the trusted online devices of the list. Null while not
     * connected.
     */
    public DeviceSnapshot getAllNodeBasicInfo() {
        synchronized (this) {
            if (!mIsConnected) {
                return null;
            }
        }
        return new DeviceSnapshot(new ArrayList<>(nodes().values()));
    }

    /**
     * The udid of the device with that network id (its deviceId when the list gives no udid), or an
     * empty string when no such device is near.
     */
    public String getUdidByNetworkId(String networkId) {
        for (JSONObject device : NearbyDevices.all()) {
            if (device.optString("networkId").equals(networkId)) {
                return device.optString("udid", device.optString("deviceId"));
            }
        }
        return "";
    }

    /**
     * The same as {@link #getUdidByNetworkId(String)}.
     */
    public String getUdid(String networkId) {
        return getUdidByNetworkId(networkId);
    }

    /**
     * Registers a callback for devices coming online and going offline on the soft bus.
     */
    public synchronized void addDeviceStateCallback(DeviceStateCallback callback) {
        if (callback != null) {
            mStateCallbacks.put(callback, nodes());
        }
    }

    /**
     * Removes a registered state callback.
     */
    public synchronized void removeDeviceStateCallback(DeviceStateCallback callback) {
        mStateCallbacks.remove(callback);
    }

    private static Map<String, DeviceRecord> nodes() {
        Map<String, DeviceRecord> nodes = new LinkedHashMap<>();
        for (JSONObject device : NearbyDevices.all()) {
            if (device.optBoolean("trusted") && device.optBoolean("online")) {
                String networkId = device.optString("networkId");
                nodes.put(networkId, new DeviceRecord(networkId, device.optString("deviceName")));
            }
        }
        return nodes;
    }

    private void onListChanged() {
        Map<String, DeviceRecord> now = nodes();
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<DeviceStateCallback, Map<String, DeviceRecord>> entry : mStateCallbacks.entrySet()) {
                DeviceStateCallback callback = entry.getKey();
                for (Map.Entry<String, DeviceRecord> before : entry.getValue().entrySet()) {
                    if (!now.containsKey(before.getKey())) {
                        calls.add(() -> callback.onDeviceOffline(before.getValue()));
                    }
                }
                for (Map.Entry<String, DeviceRecord> after : now.entrySet()) {
                    if (!entry.getValue().containsKey(after.getKey())) {
                        calls.add(() -> callback.onDeviceOnline(after.getValue()));
                    }
                }
                entry.setValue(now);
            }
        }
        calls.forEach(Runnable::run);
    }

    /**
     * Hears the connection to the service.
     */
    public interface DeviceListener {
        /**
         * The service is connected.
         */
        void onServiceConnected();

        /**
         * The service went away.
         */
        void onServiceDisconnected();
    }

    /**
     * Hears devices come online and go offline on the soft bus.
     */
    public interface DeviceStateCallback {
        /**
         * A device came online.
         */
        void onDeviceOnline(DeviceRecord deviceRecord);

        /**
         * A device went offline.
         */
        void onDeviceOffline(DeviceRecord deviceRecord);

        /**
         * A property of a device changed (not reported by this stand-in: the list has no properties
         * that change).
         */
        void onDevicePropertyChanged(String deviceId, PropertyEntry propertyEntry);
    }
}

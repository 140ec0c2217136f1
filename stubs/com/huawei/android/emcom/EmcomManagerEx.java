/*
 * Stand-in for the phone framework's EmcomManagerEx (com.huawei.android.emcom), the client of the
 * connection-state service that keeps which device is connected for what and tells subscribers; part
 * of the device's system image and not served by any registry. The devices are those of the shared
 * nearby-devices list (nearby.NearbyDevices): disconnecting a device clears its "connected" flag there.
 */
package com.huawei.android.emcom;

import android.emcom.IConnectCallback;
import android.emcom.IStateNotifyCallback;
import android.os.RemoteException;

import nearby.NearbyDevices;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection-state API: only the members the app calls. Results are 0 on success, -1 otherwise.
 */
public class EmcomManagerEx {
    private static final int RESULT_OK = 0;

    private static final int RESULT_FAILED = -1;

    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    /** Owners of connections, by connection type and device id. */
    private final Map<String, IConnectCallback> mManagers = new ConcurrentHashMap<>();

    /** Last state told for each connection: key as above, value {connectType, stateInfo}. */
    private final Map<String, String[]> mStates = new LinkedHashMap<>();

    private IStateNotifyCallback mSubscriber;

    private EmcomManagerEx() {
    }

    /**
     * Returns the client.
     */
    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the owner of the connection of the given type to the device; it is asked to end the
     * connection when the device is disconnected.
     */
    public int registerDeviceStateManagerCb(String deviceId, String connectType, IConnectCallback callback) {
        if (deviceId == null || connectType == null || callback == null) {
            return RESULT_FAILED;
        }
        mManagers.put(key(deviceId, connectType), callback);
        return RESULT_OK;
    }

    /**
     * Removes the owner of the connection of the given type to the device.
     */
    public int unRegisterDeviceStateManagerCb(String deviceId, String connectType) {
        if (deviceId == null || connectType == null) {
            return RESULT_FAILED;
        }
        return mManagers.remove(key(deviceId, connectType)) != null ? RESULT_OK : RESULT_FAILED;
    }

    /**
     * Records the state (a JSON text) of the connection of the given type to the device and tells the
     * subscriber, in the order the states are recorded.
     */
    public void notifyDeviceConnectState(String deviceId, String connectType, String stateInfo) {
        synchronized (mStates) {
            mStates.put(key(deviceId, connectType), new String[] {connectType, stateInfo});
            if (mSubscriber != null) {
                List<String> types = new ArrayList<>();
                List<String> states = new ArrayList<>();
                types.add(connectType);
                states.add(stateInfo);
                mSubscriber.notifyDeviceState(types, states, false);
            }
        }
    }

    /**
     * Registers the subscriber of connection states, replacing any before, and tells it every state
     * recorded so far (isFirst true).
     */
    public int registerDeviceStateSubscriberCb(IStateNotifyCallback callback) {
        if (callback == null) {
            return RESULT_FAILED;
        }
        List<String> types = new ArrayList<>();
        List<String> states = new ArrayList<>();
        synchronized (mStates) {
            mSubscriber = callback;
            for (String[] state : mStates.values()) {
                types.add(state[0]);
                states.add(state[1]);
            }
            // under the lock, so that no later state reaches the subscriber before this snapshot
            callback.notifyDeviceState(types, states, true);
        }
        return RESULT_OK;
    }

    /**
     * Removes the subscriber of connection states.
     */
    public int unRegisterDeviceStateSubscriberCb() {
        synchronized (mStates) {
            mSubscriber = null;
        }
        return RESULT_OK;
    }

    /**
     * Disconnects the device's connection of the given type: a connected device of the nearby list is
     * marked not connected there, and the connection's registered owner is asked to end it.
     *
     * @return 0 when there was something to disconnect, -1 when the device is neither connected nor
     *     has an owner of that connection
     */
    public int disconnectCurrentDevice(String deviceId, String connectType) {
        JSONObject device = NearbyDevices.find(deviceId);
        boolean wasConnected = device != null && device.optBoolean("connected");
        if (wasConnected) {
            NearbyDevices.set(deviceId, "connected", false);
        }
        IConnectCallback owner = deviceId == null || connectType == null
            ? null : mManagers.get(key(deviceId, connectType));
        if (owner != null) {
            try {
                owner.disconnectDevice(deviceId, connectType);
            } catch (RemoteException e) {
                owner = null;
            }
        }
        return wasConnected || owner != null ? RESULT_OK : RESULT_FAILED;
    }

    private static String key(String deviceId, String connectType) {
        return connectType + "/" + deviceId;
    }
}

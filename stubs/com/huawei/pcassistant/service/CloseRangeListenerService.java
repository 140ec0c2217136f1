/*
 * Stand-in for the PC assistant app's close-range listener service (component
 * com.huawei.pcassistant/com.huawei.pcassistant.service.CloseRangeListenerService, binder
 * app.onehop.ipc.OnehopServiceInterface) that continuity/ability/OnehopServiceClient binds for the PC,
 * pad and smart-book collaboration abilities. It collaborates only with the devices of the shared
 * nearby-devices list, and, as the owner of those connections, reports them to the connection-state
 * service (EmcomManagerEx).
 */
package com.huawei.pcassistant.service;

import android.app.Service;
import android.content.Intent;
import android.emcom.IConnectCallback;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.onehop.ipc.OnehopServiceCallback;
import app.onehop.ipc.OnehopServiceInterface;

import com.huawei.android.emcom.EmcomManagerEx;

import nearby.NearbyDevices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collaboration service. The app's commands arrive as {@code setParameter(serviceType, command, json)}:
 * service type 2 PC, 3 pad, 4 smart book; command 1 start and 2 stop with the device's JSON (its
 * "deviceId"), 3 the sound channel ("VIRTUAL" or "LOCAL"). A start for an online device of the list sets
 * it "connected" there, reports processState 1 then 2 to the connection-state service under the
 * service type's connection type and sends event 1 (connected) with the device's JSON to the
 * subscribers of that type; a stop (or a disconnect through the connection-state service) clears it,
 * reports 3 then 0 and sends event 2 (disconnected). Answers 0, or -1 for a device not in the list or
 * not online, a stop of a device not collaborating, or a sound channel with no collaboration running.
 * {@code subscribe(package, name, bits, callback)} grants the asked bits of the types served (1 &lt;&lt;
 * type); {@code getParameter(package, name, bits)} withdraws them again and answers the bits withdrawn.
 */
public class CloseRangeListenerService extends Service {
    private static final String TAG = "CloseRangeStandIn";

    private static final String DESCRIPTOR = "com.huawei.pcassistant.IOnehopServiceInterface";

    private static final String CALLBACK_DESCRIPTOR = "com.huawei.pcassistant.IOnehopServiceCallback";

    private static final int TRANSACTION_SUBSCRIBE = 2;

    private static final int TRANSACTION_GET_PARAMETER = 3;

    private static final int TRANSACTION_SET_PARAMETER = 5;

    private static final int TRANSACTION_SERVICE_EVENT = 1;

    private static final int COMMAND_START = 1;

    private static final int COMMAND_STOP = 2;

    private static final int COMMAND_SOUND_CHANNEL = 3;

    private static final int EVENT_CONNECTED = 1;

    private static final int EVENT_DISCONNECTED = 2;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAILED = -1;

    /** The connection type the connection-state service knows each served service type by. */
    private static final Map<Integer, String> CONNECT_TYPES =
            Map.of(2, "PhonePcCollaboration", 3, "PhonePadCollaboration", 4, "SmartBookCollaboration");

    /** Subscribers by package and name. */
    private final Map<String, Subscriber> mSubscribers = new ConcurrentHashMap<>();

    /** Running collaborations by device id. */
    private final Map<String, Collaboration> mRunning = new ConcurrentHashMap<>();

    private final OnehopServiceInterface.Stub mBinder = new OnehopServiceInterface.Stub() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_SUBSCRIBE && code != TRANSACTION_GET_PARAMETER
                    && code != TRANSACTION_SET_PARAMETER) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_SET_PARAMETER) {
                int result = setParameter(data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            String packageName = data.readString();
            String name = data.readString();
            long bits = data.readLong();
            long result = code == TRANSACTION_SUBSCRIBE
                    ? subscribe(packageName, name, bits, new CallbackProxy(data.readStrongBinder()))
                    : getParameter(packageName, name, bits);
            reply.writeNoException();
            reply.writeLong(result);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int setParameter(int serviceType, int command, String value) {
            return command(serviceType, command, value);
        }

        @Override
        public long getParameter(String packageName, String name, long bits) {
            return unsubscribe(packageName + "/" + name, bits);
        }

        @Override
        public long subscribe(String packageName, String name, long bits, OnehopServiceCallback callback) {
            long granted = bits & servedBits();
            mSubscribers.put(packageName + "/" + name, new Subscriber(granted, callback));
            Log.i(TAG, "subscribe " + packageName + " bits " + granted);
            return granted;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static long servedBits() {
        long bits = 0;
        for (int type : CONNECT_TYPES.keySet()) {
            bits |= 1L << type;
        }
        return bits;
    }

    private long unsubscribe(String key, long bits) {
        Subscriber subscriber = mSubscribers.get(key);
        if (subscriber == null) {
            return 0;
        }
        long held = subscriber.mBits;
        subscriber.mBits = held & ~bits;
        if (subscriber.mBits == 0) {
            mSubscribers.remove(key);
        }
        return held & bits;
    }

    private synchronized int command(int serviceType, int command, String value) {
        String connectType = CONNECT_TYPES.get(serviceType);
        if (connectType == null) {
            Log.w(TAG, "service type " + serviceType + " not served");
            return RESULT_FAILED;
        }
        if (command == COMMAND_SOUND_CHANNEL) {
            boolean isRunning = mRunning.values().stream().anyMatch(running -> running.mServiceType == serviceType);
            Log.i(TAG, "sound channel " + value + (isRunning ? "" : ": no collaboration"));
            return isRunning ? RESULT_OK : RESULT_FAILED;
        }
        String deviceId = deviceIdOf(value);
        if (command == COMMAND_START) {
            return start(serviceType, deviceId, value);
        }
        if (command == COMMAND_STOP) {
            Collaboration running = mRunning.get(deviceId);
            return running != null && running.mServiceType == serviceType ? stop(deviceId) : RESULT_FAILED;
        }
        return RESULT_FAILED;
    }

    private int start(int serviceType, String deviceId, String deviceJson) {
        JSONObject entry = NearbyDevices.find(deviceId);
        if (entry == null || !entry.optBoolean("online", true)) {
            Log.w(TAG, "start: no such device online");
            return RESULT_FAILED;
        }
        mRunning.put(deviceId, new Collaboration(serviceType, deviceJson));
        connect(deviceId, entry, CONNECT_TYPES.get(serviceType), new IConnectCallback.Stub() {
            @Override
            public void disconnectDevice(String id, String type) {
                synchronized (CloseRangeListenerService.this) {
                    if (mRunning.containsKey(id)) {
                        stop(id);
                    }
                }
            }
        });
        sendEvent(serviceType, EVENT_CONNECTED, deviceJson);
        return RESULT_OK;
    }

    private int stop(String deviceId) {
        Collaboration running = mRunning.remove(deviceId);
        disconnect(deviceId, CONNECT_TYPES.get(running.mServiceType));
        sendEvent(running.mServiceType, EVENT_DISCONNECTED, running.mDeviceJson);
        return RESULT_OK;
    }

    private static String deviceIdOf(String deviceJson) {
        try {
            return new JSONObject(deviceJson).optString("deviceId");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Connects the device (its id and its entry of the list) under the connection type, as the
     * connection's owner: the connection-state service can end it through the callback, and hears
     * processState 1, then 2 once the device is marked connected in the list.
     */
    public static void connect(String deviceId, JSONObject entry, String connectType, IConnectCallback onDisconnect) {
        EmcomManagerEx.getInstance().registerDeviceStateManagerCb(deviceId, connectType, onDisconnect);
        reportState(entry, connectType, 1);
        NearbyDevices.set(deviceId, "connected", true);
        reportState(entry, connectType, 2);
    }

    /**
     * Ends that connection: the connection-state service hears processState 3, then 0 once the device
     * is marked not connected in the list.
     */
    public static void disconnect(String deviceId, String connectType) {
        JSONObject entry = NearbyDevices.find(deviceId);
        EmcomManagerEx.getInstance().unRegisterDeviceStateManagerCb(deviceId, connectType);
        reportState(entry, connectType, 3);
        NearbyDevices.set(deviceId, "connected", false);
        reportState(entry, connectType, 0);
    }

    /**
     * Tells the connection-state service the state of a connection of the given type to the device
     * (an entry of the list), as the connection's owner.
     */
    private static void reportState(JSONObject entry, String connectType, int processState) {
        if (entry == null) {
            return;
        }
        String deviceId = entry.optString("deviceId");
        JSONObject profile = entry.optJSONObject("profile");
        try {
            JSONObject state = new JSONObject().put("deviceId", deviceId)
                    .put("deviceType", entry.optString("deviceType")).put("devName", entry.optString("deviceName"))
                    .put("brMac", profile == null ? "" : profile.optString("brMac"))
                    .put("processState", processState).put("eventTime", System.currentTimeMillis());
            EmcomManagerEx.getInstance().notifyDeviceConnectState(deviceId, connectType, state.toString());
        } catch (JSONException e) {
            Log.w(TAG, "state json failed");
        }
    }

    private void sendEvent(int serviceType, int event, String deviceJson) {
        for (Map.Entry<String, Subscriber> subscriber : mSubscribers.entrySet()) {
            if ((subscriber.getValue().mBits & (1L << serviceType)) == 0) {
                continue;
            }
            try {
                subscriber.getValue().mCallback.onServiceEvent(serviceType, event, deviceJson);
            } catch (RemoteException e) {
                mSubscribers.remove(subscriber.getKey());
            }
        }
    }

    /** A subscription: the service types' bits granted and the callback. */
    private static final class Subscriber {
        private final OnehopServiceCallback mCallback;

        private volatile long mBits;

        Subscriber(long bits, OnehopServiceCallback callback) {
            mBits = bits;
            mCallback = callback;
        }
    }

    /** A running collaboration: its service type and the device's JSON the app sent. */
    private static final class Collaboration {
        private final int mServiceType;

        private final String mDeviceJson;

        Collaboration(int serviceType, String deviceJson) {
            mServiceType = serviceType;
            mDeviceJson = deviceJson;
        }
    }

    /** The subscriber's callback as this service reaches it: transaction 1, two ints and a string. */
    private static final class CallbackProxy implements OnehopServiceCallback {
        private final IBinder mRemote;

        CallbackProxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public void onServiceEvent(int type, int event, String message) throws RemoteException {
            if (mRemote == null) {
                return;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                data.writeInt(type);
                data.writeInt(event);
                data.writeString(message);
                mRemote.transact(TRANSACTION_SERVICE_EVENT, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}

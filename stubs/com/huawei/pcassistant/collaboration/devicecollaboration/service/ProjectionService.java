/*
 * Stand-in for the PC assistant app's projection service (component
 * com.huawei.pcassistant/com.huawei.pcassistant.collaboration.devicecollaboration.service.ProjectionService,
 * binder app.onehop.ipc.ProjectionService) that continuity/ability/OnehopProjectionClient binds for
 * DvKitProjectionAbility. It projects only to the devices of the shared nearby-devices list, and, as the
 * owner of those connections, reports them to the connection-state service (EmcomManagerEx).
 */
package com.huawei.pcassistant.collaboration.devicecollaboration.service;

import android.app.Service;
import android.content.Intent;
import android.emcom.IConnectCallback;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.pcassistant.service.CloseRangeListenerService;

import nearby.NearbyDevices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Projection service. {@code startProjection(device, scene)} (transaction 1) with the app's mirror
 * descriptor (its "DeviceId") projects to an online device of the list: it is set "connected" there
 * and processState 1 then 2 is reported under "OnehopProjection". Transaction 2, which the app's
 * interface names {@code queryProjection} and OnehopProjectionClient.stopProjection calls to stop,
 * ends that projection (3 then 0, not connected); so does a disconnect through the connection-state
 * service. {@code setProjectionMode(channel)} (transaction 5) is accepted while a projection runs.
 * Answers 0, or -1 for a device not in the list or not online, or with no such projection.
 */
public class ProjectionService extends Service {
    private static final String TAG = "ProjectionStandIn";

    private static final String DESCRIPTOR = "com.huawei.pcassistant.IProjectionService";

    /** The connection type the connection-state service knows a projection of this app by. */
    private static final String CONNECT_TYPE = "OnehopProjection";

    private static final int TRANSACTION_START = 1;

    private static final int TRANSACTION_STOP = 2;

    private static final int TRANSACTION_MODE = 5;

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAILED = -1;

    /** Ids of the devices projected to. */
    private final Set<String> mRunning = ConcurrentHashMap.newKeySet();

    private final app.onehop.ipc.ProjectionService.Stub mBinder = new app.onehop.ipc.ProjectionService.Stub() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_START && code != TRANSACTION_STOP && code != TRANSACTION_MODE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result;
            if (code == TRANSACTION_START) {
                result = startProjection(data.readString(), data.readString());
            } else if (code == TRANSACTION_STOP) {
                result = queryProjection(data.readString());
            } else {
                result = setProjectionMode(data.readInt());
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int startProjection(String device, String scene) {
            return start(deviceIdOf(device));
        }

        @Override
        public int queryProjection(String device) {
            String deviceId = deviceIdOf(device);
            return mRunning.contains(deviceId) ? stop(deviceId) : RESULT_FAILED;
        }

        @Override
        public int setProjectionMode(int channel) {
            Log.i(TAG, "projection mode " + channel + (mRunning.isEmpty() ? ": no projection" : ""));
            return mRunning.isEmpty() ? RESULT_FAILED : RESULT_OK;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private synchronized int start(String deviceId) {
        JSONObject entry = NearbyDevices.find(deviceId);
        if (entry == null || !entry.optBoolean("online", true)) {
            Log.w(TAG, "start: no such device online");
            return RESULT_FAILED;
        }
        mRunning.add(deviceId);
        CloseRangeListenerService.connect(deviceId, entry, CONNECT_TYPE, new IConnectCallback.Stub() {
            @Override
            public void disconnectDevice(String id, String type) {
                if (mRunning.contains(id)) {
                    stop(id);
                }
            }
        });
        return RESULT_OK;
    }

    private synchronized int stop(String deviceId) {
        if (!mRunning.remove(deviceId)) {
            return RESULT_FAILED;
        }
        CloseRangeListenerService.disconnect(deviceId, CONNECT_TYPE);
        return RESULT_OK;
    }

    private static String deviceIdOf(String device) {
        try {
            return new JSONObject(device).optString("DeviceId");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}

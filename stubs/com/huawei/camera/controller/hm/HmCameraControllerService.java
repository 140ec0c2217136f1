/*
 * Stand-in for the camera app's camera-controller service (component
 * com.huawei.camera/com.huawei.camera.controller.hm.HmCameraControllerService). It records the
 * camera the app selects (startService with ACTION_SET_SELECTED_CAMERA) and answers which one is
 * selected. Selecting a remote camera connects that device of the shared nearby-devices list;
 * selecting another camera disconnects it. The registered callbacks hear each change.
 */
package com.huawei.camera.controller.hm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import camera.remote.controller.service.aidl.ICameraCallback;
import camera.remote.controller.service.aidl.ICameraControllerService;

import nearby.NearbyDevices;

/**
 * The camera controller: the selected camera and the callbacks that hear its state.
 */
public class HmCameraControllerService extends Service {
    /** The action of a selection. */
    public static final String ACTION_SET_SELECTED_CAMERA = "ACTION_SET_SELECTED_CAMERA";

    private static final String TAG = "HmCameraControllerStandIn";

    private static final String EXTRA_DEVICE_ID = "dmsdpDeviceId";

    private static final String EXTRA_CAMERA_TYPE = "dmsdpCameraType";

    /** The app's CameraState codes. */
    private static final int STATE_CONNECTED = 2;

    private static final int STATE_CONNECT_ERROR = 3;

    private static final int STATE_DISCONNECTED = 4;

    /** Shared by the started and the bound instance, as one service of the camera app. */
    private static final RemoteCallbackList<ICameraCallback> CALLBACKS = new RemoteCallbackList<>();

    private static String sDeviceId;

    private static String sCameraType;

    private final ICameraControllerService.Stub mBinder = new ICameraControllerService.Stub() {
        @Override
        public String getCameraType() {
            synchronized (CALLBACKS) {
                return sCameraType;
            }
        }

        @Override
        public String getDeviceId() {
            synchronized (CALLBACKS) {
                return sDeviceId;
            }
        }

        @Override
        public void registerCallback(ICameraCallback callback) {
            if (callback != null) {
                CALLBACKS.register(callback);
            }
        }

        @Override
        public void unregisterCallback(ICameraCallback callback) {
            if (callback != null) {
                CALLBACKS.unregister(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SET_SELECTED_CAMERA.equals(intent.getAction())) {
            select(intent.getStringExtra(EXTRA_DEVICE_ID), intent.getStringExtra(EXTRA_CAMERA_TYPE));
        }
        return START_NOT_STICKY;
    }

    private static void select(String deviceId, String cameraType) {
        String previous;
        synchronized (CALLBACKS) {
            previous = sDeviceId;
            sDeviceId = null;
            sCameraType = cameraType;
        }
        Log.i(TAG, "select camera " + cameraType + (deviceId == null ? " of this phone" : " of a remote device"));
        if (previous != null && !previous.equals(deviceId)) {
            NearbyDevices.set(previous, "connected", false);
            notifyState(previous, STATE_DISCONNECTED, cameraType);
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        if (!NearbyDevices.set(deviceId, "connected", true)) {
            notifyState(deviceId, STATE_CONNECT_ERROR, cameraType);
            return;
        }
        synchronized (CALLBACKS) {
            sDeviceId = deviceId;
        }
        notifyState(deviceId, STATE_CONNECTED, cameraType);
    }

    private static void notifyState(String deviceId, int state, String cameraType) {
        synchronized (CALLBACKS) {
            int count = CALLBACKS.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        CALLBACKS.getBroadcastItem(i).onSimpleConnectStateChange(deviceId, state, cameraType, "");
                    } catch (RemoteException e) {
                        Log.w(TAG, "callback died");
                    }
                }
            } finally {
                CALLBACKS.finishBroadcast();
            }
        }
    }
}

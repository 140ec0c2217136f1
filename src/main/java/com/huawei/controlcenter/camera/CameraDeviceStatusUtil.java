package com.huawei.controlcenter.camera;

import android.content.Context;
import android.util.Log;

import camera.remote.controller.service.aidl.ICameraCallback;

import com.huawei.controlcenter.util.HwLog;

/**
 * camera device status util.
 */
public class CameraDeviceStatusUtil {
    /**
     * Static facade over the CameraConnectServiceMar singleton; each method fetches it on first
     * use with the context it is given.
     */
    private static final String TAG = "CameraDeviceStatusUtil";

    /**
     * Cached singleton; getInstance returns the same object, so only the context of the first call
     * ever reaches it.
     */
    private static CameraConnectServiceMar sConnector;

    /**
     * bind service.
     */
    public static void bindService(Context context) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "bindService:  sConnector is null ");
        }
        // Binds on every call, including when already bound.
        sConnector.bindCameraService();
    }

    /**
     * get the current connected camera type.
     *
     * @return the type of current connected device.
     */
    public static String getCurrentConnectedCameraType(Context context) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "getCurrentConnectedCameraType:  sConnector is null ");
        }
        // Null when the service is not connected or the call fails.
        return sConnector.getCurrentConnectedCameraType();
    }

    /**
     * get the current connected camera device id.
     *
     * @return the id of current connected device.
     */
    public static String getCurrentConnectedDeviceId(Context context) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "getCurrentConnectedDeviceId:  sConnector is null ");
        }
        // Null when the service is not connected or the call fails.
        return sConnector.getCurrentConnectedDeviceId();
    }

    /**
     * if service is connected.
     *
     * @return true or false.
     */
    public static boolean isServiceConnected(Context context) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "unbindService:  sConnector is null ");
        }
        return sConnector.isServiceConnected();
    }

    /**
     * register a camera callback.
     * @param callback camera register callback.
     */
    public static void registerCameraCallback(Context context, ICameraCallback callback) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "getCameraRegister:  sConnector is null ");
        }
        HwLog.info(TAG, "register camera callback :" + callback);
        // When not connected this stores the callback and starts a bind; registration happens on
        // connect.
        sConnector.registerCameraCallback(callback);
    }

    /**
     * unregister a camera callback
     * @param callback camera register callback.
     */
    public static void unRegisterCameraCallback(Context context, ICameraCallback callback) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "getCameraUnRegister:  sConnector is null ");
        }
        HwLog.info(TAG, "unregister camera callback :" + callback);
        // Does nothing when not connected.
        sConnector.unRegisterCameraCallback(callback);
    }

    /**
     * unbind service.
     */
    public static void unbindService(Context context) {
        if (sConnector == null) {
            sConnector = CameraConnectServiceMar.getInstance(context);
            Log.i(TAG, "unbindService:  sConnector is null ");
        }
        // Unbinds and clears the proxy; a callback still waiting for registration stays stored.
        sConnector.unbindRemoteRegisterService();
    }
}

/*
 * Keeps one process-wide connection to a camera controller service in another package, caches its
 * proxy, and forwards camera type queries, device id queries and callback registration to it.
 * Connecting is asynchronous: bindCameraService starts it, and onServiceConnected sets the proxy.
 * A callback registered before that is held, a bind is started, and the callback is registered
 * once the proxy arrives. Disconnection, a dead binding and a null binding all go through
 * unbindRemoteRegisterService, which releases the binding and clears the proxy, so reconnecting
 * needs another bindCameraService call.
 */
package com.huawei.controlcenter.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import camera.remote.controller.service.aidl.ICameraCallback;
import camera.remote.controller.service.aidl.ICameraControllerService;

import com.huawei.controlcenter.util.HwLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * camera service mar.
 */
public class CameraConnectServiceMar implements ServiceConnection {
    private static final String TAG = "CameraConnectServiceMar";

    /**
     * Remote proxy, set in onServiceConnected and cleared in unbindRemoteRegisterService; while it
     * is null, the getters return null and callback calls do not reach the service.
     */
    private ICameraControllerService mControllerService;

    private final Object mServiceInstanceLock = new Object();
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);

    /**
     * Callback waiting for the connection; only one is kept, so a second call before connecting
     * replaces the first. It is cleared after being registered.
     */
    private ICameraCallback mCallback = null;

    private final Context mContext;
    private static CameraConnectServiceMar sInstance;

    private CameraConnectServiceMar(Context context) {
        // A null context leaves mContext null; otherwise the application context is kept rather
        // than the caller's.
        if (context == null) {
            mContext = null;
        } else {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Synchronized so only one instance is created; the context of the first call is used and
     * later contexts are ignored.
     */
    public static synchronized CameraConnectServiceMar getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraConnectServiceMar(context);
        }
        return sInstance;
    }

    /**
     * bind camera service.
     */
    public void bindCameraService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.camera",
                "com.huawei.camera.controller.hm.HmCameraControllerService"));
        try {
            // BIND_AUTO_CREATE starts the service if needed; the result only says the bind was
            // accepted, and the proxy comes later through onServiceConnected.
            boolean bindRet = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            HwLog.info(TAG, "bindFeatureAbilityService " + bindRet);
        } catch (SecurityException e) {
            HwLog.error(TAG, "bindCameraService: "
                    + " SecurityException is " + e);
        }
    }

    public String getCurrentConnectedCameraType() {
        String connectedCameraType = null;
        if (mControllerService != null) {
            try {
                // A RemoteException is logged and leaves the result null, the same as when not
                // connected.
                connectedCameraType = mControllerService.getCameraType();
            } catch (RemoteException e) {
                HwLog.error(TAG, "getCurrentConnectedCameraType find a "
                        + "remote exception!" + e.getMessage());
            }
        }
        return connectedCameraType;
    }

    public String getCurrentConnectedDeviceId() {
        String currentConnectedDeviceId = null;
        if (mControllerService != null) {
            try {
                currentConnectedDeviceId = mControllerService.getDeviceId();
            } catch (RemoteException e) {
                HwLog.error(TAG, "getCurrentConnectedDeviceId find a "
                        + "remote exception!" + e.getMessage());
            }
        }
        return currentConnectedDeviceId;
    }

    public boolean isServiceConnected() {
        synchronized (mServiceInstanceLock) {
            return (mControllerService != null) && mIsConnected.get();
        }
    }

    @Override
    public void onBindingDied(ComponentName component) {
        HwLog.info(TAG, "onBindingDied: component = " + component);
        unbindRemoteRegisterService();
    }

    @Override
    public void onNullBinding(ComponentName component) {
        HwLog.info(TAG, "onNullBinding: component = " + component);
        unbindRemoteRegisterService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        HwLog.info(TAG, "onServiceConnected: component = " + name);
        // A null binder changes no state, so any pending callback stays queued.
        if (service == null) {
            HwLog.info(TAG, "in onServiceConnected IBinder is null");
            return;
        }
        synchronized (mServiceInstanceLock) {
            mControllerService = ICameraControllerService.Stub.asInterface(service);
            mIsConnected.set(true);
        }
        // Replays the callback queued before connecting, then clears it so it is not registered
        // twice.
        if (mCallback != null) {
            registerCameraCallback(mCallback);
            mCallback = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        HwLog.debug(TAG, "controllerConn onServiceDisconnected");
        unbindRemoteRegisterService();
    }

    public void registerCameraCallback(ICameraCallback callback) {
        if (mControllerService == null) {
            HwLog.warn(TAG, "register: service is not connected! try bindCameraService");
            // Queues the callback and starts a bind; onServiceConnected registers it.
            mCallback = callback;
            bindCameraService();
            return;
        }
        try {
            HwLog.info(TAG, "do registerCallback:");
            mControllerService.registerCallback(callback);
        } catch (RemoteException e) {
            HwLog.error(TAG, "register find a remote exception!" + e.getMessage());
        }
    }

    public void unRegisterCameraCallback(ICameraCallback callback) {
        if (mControllerService == null) { // is not connected!
            HwLog.error(TAG, "unRegisterCameraCallback: service is not connected!");
            return;
        }

        try {
            mControllerService.unregisterCallback(callback);
        } catch (RemoteException e) { // deal with remote exception
            HwLog.error(TAG, "register find a remote exception!" + e.getMessage());
        }
    }

    /**
     * Disconnect with remote register service.
     */
    public void unbindRemoteRegisterService() {
        HwLog.info(TAG, "unbindRemoteCardService.");
        try {
            // unbindService throws IllegalArgumentException when nothing is bound; it is caught so
            // the state below is still cleared.
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unbindService find a IllegalArgumentException."
                    + e.getMessage());
        }
        synchronized (mServiceInstanceLock) {
            mIsConnected.set(false);
            mControllerService = null;
        }
    }
}

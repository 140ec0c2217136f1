package com.huawei.controlcenter.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CameraService mgr for camera connect register.
 */
public class CameraConnectorMgr implements ServiceConnection {
    /**
     * Singleton connection to this app's camera register service, used to show or dismiss the
     * device list dialog.
     */
    private static final String TAG = "CameraConnectorMgr";

    private ICameraRegisterService mRemoteRegisterService;

    private final Object mServiceInstanceLock = new Object();
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);

    private final Context mContext;
    private static CameraConnectorMgr sInstance;

    /**
     * Keeps the application context so the singleton does not hold an activity. A null context
     * stays null, so the first getInstance call needs a non-null one.
     */
    private CameraConnectorMgr(Context context) {
        if (context == null) {
            mContext = null;
        } else {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * <li> gets the singleton instance of the object
     *
     * @return CameraConnectorMgr Instance of this class
     */
    public static synchronized CameraConnectorMgr getInstance(Context context) {
        // The context of the first call is kept; later arguments are ignored.
        if (sInstance == null) {
            sInstance = new CameraConnectorMgr(context);
        }
        return sInstance;
    }

    /**
     * bind the camera register service
     */
    public void bindCameraService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.controlcenter",
                "com.huawei.controlcenter.camera.service.CameraRegisterService"));
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. SecurityException is
            // caught when the bind is not allowed.
            boolean bindRet = mContext.bindService(intent, CameraConnectorMgr.this, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindCameraService " + bindRet);
        } catch (SecurityException e) {
            Log.e(TAG, "bindCameraService  exception is " + e.toString());
        }
    }

    /**
     * dismiss dialog
     */
    public void dismissDialog() {
        // Without a connection the dismiss request is dropped, not queued.
        if (mRemoteRegisterService == null) { // is not connected!
            Log.e(TAG, "dismissDialog: service is not connected!");
            return;
        }

        try {
            mRemoteRegisterService.dismissDeviceList();
        } catch (RemoteException e) { // deal with remote exception
            Log.w(TAG, "dismissDialog find a remote exception!" + e.getMessage());
        }
    }

    /**
     * Is the connection service.
     *
     * @return true,false
     */
    public boolean isServiceConnected() {
        // Reads both fields under the lock used by onServiceConnected and
        // unbindRemoteRegisterService.
        synchronized (mServiceInstanceLock) {
            return (mRemoteRegisterService != null) && mIsConnected.get();
        }
    }

    //#begin of listener
    @Override
    public void onBindingDied(ComponentName component) {
        Log.i(TAG, "onBindingDied: component = " + component);
        // A dead binding clears the proxy and releases the binding; a new bindCameraService call
        // is needed to reconnect.
        unbindRemoteRegisterService();
    }

    @Override
    public void onNullBinding(ComponentName component) {
        Log.i(TAG, "onNullBinding: component = " + component);
        // The service returned no binder, so the proxy is cleared and the binding released.
        unbindRemoteRegisterService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected: component = " + name);
        if (service == null) {
            Log.i(TAG, "in onServiceConnected IBinder is null");
            return;
        }
        // A second connect while a proxy is held is ignored, so callback registration and a
        // pending show or dismiss run once per connection.
        synchronized (mServiceInstanceLock) {
            if (mRemoteRegisterService != null) {
                return;
            }

            mRemoteRegisterService = ICameraRegisterService.Stub.asInterface(service);
            // Set before the calls below, which all use mRemoteRegisterService.
            mIsConnected.set(true);
            // The dialog callback is registered again on each new connection.
            registerDialogStatusCallback(KitCameraConnectUtil.getCameraCallback());

            // when isNeedShow is true, call the showDeviceList.
            if (KitCameraConnectUtil.isNeedShow()) {
                Log.i(TAG, " onServiceConnected : show showDeviceList");
                // Show and dismiss requests made before the connection are replayed here; show
                // wins when both are pending.
                showDeviceList(KitCameraConnectUtil.isCallBySuperTerminal(), KitCameraConnectUtil.getCameraStatus());
                // Both flags are cleared so a replayed show is not followed by a stale dismiss on
                // the next connect.
                KitCameraConnectUtil.setIsNeedShow(false);
                KitCameraConnectUtil.setIsNeedDismiss(false);

                // otherwise when isNeedDismiss is true, call the dismissDialog.
            } else if (KitCameraConnectUtil.isNeedDismiss()) {
                Log.i(TAG, "onServiceConnected : dismissDialog");
                dismissDialog();
                KitCameraConnectUtil.setIsNeedDismiss(false);
                KitCameraConnectUtil.setIsNeedShow(false);
            } else {
                Log.i(TAG, "onServiceConnected : isNeedDismiss is false or isNeedShow is false .");
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected: component = " + name);
        // Clears the proxy and releases the binding; the next bindCameraService sets it again.
        unbindRemoteRegisterService();
    }
    //#end of listener

    /**
     * register the dialog status callback
     *
     * @param callback remote callback
     */
    public void registerDialogStatusCallback(ICameraDialogCallback callback) {
        // Without a connection the callback is dropped, not queued; onServiceConnected registers
        // its own callback.
        if (mRemoteRegisterService == null) { // is not connected!
            Log.e(TAG, "registerDialogStatusCallback: service is not connected!");
            return;
        }

        try {
            mRemoteRegisterService.registerDialogStatusCallback(callback);
        } catch (RemoteException e) { // deal with remote exception
            Log.w(TAG, "registerDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }

    /**
     * show device list
     *
     * @param isExternalCall which call the show device list
     * @return The result of showing device list.
     */
    public boolean showDeviceList(boolean isExternalCall, String cameraStatus) {
        Log.i(TAG, "showDeviceList: " + " show device list isExternalCall = " + isExternalCall);
        if (mRemoteRegisterService == null) { // is not connected!
            Log.e(TAG, "showDeviceList: service is not connected!");
            return false;
        }

        try {
            // Returns the remote result; false when not connected or when the call fails.
            return mRemoteRegisterService.showDeviceList(isExternalCall, cameraStatus);
        } catch (RemoteException e) { // deal with remote exception
            Log.w(TAG, "showDeviceList find a remote exception!" + e.getMessage());
        }

        return false;
    }

    /**
     * Disconnect with remote card service.
     */
    public void unbindRemoteRegisterService() {
        Log.i(TAG, "unbindRemoteCardService.");
        // Clears the proxy under the lock, then releases the binding if one is held.
        synchronized (mServiceInstanceLock) {
            mIsConnected.set(false);
            mRemoteRegisterService = null;
        }
        if (mContext != null) {
            try {
                mContext.unbindService(CameraConnectorMgr.this);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbindRemoteRegisterService: service is not bound");
            }
        }
    }

    /**
     * unregister the dialog status callback
     *
     * @param callback remote callback
     */
    public void unregisterDialogStatusCallback(ICameraDialogCallback callback) {
        // Without a connection nothing is unregistered.
        if (mRemoteRegisterService == null) {
            // is not connected!
            Log.e(TAG, "unregisterDialogStatusCallback: service is not connected!");
            return;
        }
        try {
            mRemoteRegisterService.unregisterDialogStatusCallback(callback);
        } catch (RemoteException e) {
            // deal with remote exception
            Log.w(TAG, "unregisterDialogStatusCallback find a remote exception!" + e.getMessage());
        }
    }

}

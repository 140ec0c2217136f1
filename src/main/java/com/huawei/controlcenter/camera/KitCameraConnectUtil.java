/*
 * Gives callers a set of static calls for the camera device list that work through one shared
 * CameraConnectorMgr, which is created lazily from the first non-null context. Each public entry
 * returns early on a null context. When the connector reports a connection it forwards the call
 * directly; otherwise a show or dismiss request is recorded in the pending flags before the
 * connector is asked to bind. Callback registration instead stores the callback and only binds.
 * The flags, the last camera status and the callback are exposed through getters and setters.
 */
package com.huawei.controlcenter.camera;

import android.content.Context;
import android.util.Log;

public class KitCameraConnectUtil {
    private static final String TAG = "KitCameraConnectUtil";
    /**
     * Set only by showDeviceList; showCameraDeviceList leaves it at its previous value.
     */
    private static String sCameraStatus = null;
    /**
     * Every method except unregisterDialogStatusCallback creates it on demand; that method returns
     * without creating it.
     */
    private static CameraConnectorMgr sConnector = null;
    /**
     * Holds the last callback passed to registerDialogStatusCallback, even a null one, whether or
     * not it reached the service.
     */
    private static ICameraDialogCallback sICameraDialogCallback = null;
    private static boolean sIsCallBySuperTerminal = false;
    /**
     * The pending flags are set in pairs so that at most one request is pending after sendRequest
     * or dismissDeviceList has run.
     */
    private static boolean sIsNeedDismiss = false;
    private static boolean sIsNeedShow = false;

    private KitCameraConnectUtil() {
    }

    public static void bindService(Context context) {
        if (context == null) {
            Log.e(TAG, "bindService: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.e(TAG, "bindService: sConnector  is  null");
        }
        sConnector.bindCameraService();
    }

    public static void dismissDeviceDialog(Context context) {
        if (context == null) {
            Log.e(TAG, "dismissDeviceDialog: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "dismissDeviceDialog: CameraConnectorMgr is null ");
        }
        // When connected, the dismiss goes straight to the connector and neither pending flag
        // changes.
        if (sConnector.isServiceConnected()) {
            sConnector.dismissDialog();
            Log.i(TAG, "dismissDialog: dismissDialog ");
            return;
        }
        Log.i(TAG, "dismissDeviceDialog: CameraConnectorMgr not bound.");
        // Not connected: a dismiss cancels any pending show. For example, a show followed by a
        // dismiss before connecting leaves Show false and Dismiss true.
        sIsNeedShow = false;
        sIsNeedDismiss = true;
        sConnector.bindCameraService();
    }

    public static ICameraDialogCallback getCameraCallback() {
        return sICameraDialogCallback;
    }

    public static String getCameraStatus() {
        return sCameraStatus;
    }

    public static boolean isCallBySuperTerminal() {
        return sIsCallBySuperTerminal;
    }

    public static boolean isNeedDismiss() {
        return sIsNeedDismiss;
    }

    public static boolean isNeedShow() {
        return sIsNeedShow;
    }

    public static void registerDialogStatusCallback(Context context, ICameraDialogCallback callback) {
        if (context == null) {
            Log.e(TAG, "registerDialogStatusCallback: context is null");
            return;
        }
        // A null callback is only logged; it is still stored and forwarded below.
        if (callback == null) {
            Log.e(TAG, "registerDialogStatusCallback: callback is null");
        }
        // Stored before the connection check, so getCameraCallback returns it even when
        // registration has to wait for a bind.
        sICameraDialogCallback = callback;
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "registerDialogStatusCallback: CameraConnectorMgr is null ");
        }
        if (sConnector.isServiceConnected()) {
            sConnector.registerDialogStatusCallback(callback);
            Log.i(TAG, "registerDialogStatusCallback: registerDialogStatusCallback ");
            return;
        }
        Log.i(TAG, "registerDialogStatusCallback:  not bound ");
        // Unlike show and dismiss, no pending flag is set here; the callback is only kept in
        // sICameraDialogCallback.
        sConnector.bindCameraService();
    }

    /**
     * Shared path for both show entry points: the device list is shown at once when connected,
     * otherwise a pending show is recorded and a bind is requested.
     */
    private static void sendRequest(Context context, boolean isCallBySuperTerminal, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "sendRequest: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
        }
        if (sConnector.isServiceConnected()) {
            sConnector.showDeviceList(isCallBySuperTerminal, cameraStatus);
            return;
        }
        Log.i(TAG, "sendRequest: CameraConnectorMgr not bound.");
        // A show replaces any pending dismiss, so whichever request came last is the one left
        // pending.
        sIsNeedShow = true;
        sIsNeedDismiss = false;
        sConnector.bindCameraService();
    }

    public static void setIsCallBySuperTerminal(boolean isCallBySuperTerminal) {
        sIsCallBySuperTerminal = isCallBySuperTerminal;
    }

    public static void setIsNeedDismiss(boolean isNeedDismiss) {
        sIsNeedDismiss = isNeedDismiss;
    }

    public static void setIsNeedShow(boolean isNeedShow) {
        sIsNeedShow = isNeedShow;
    }

    public static void showCameraDeviceList(Context context, boolean isCallBySuperTerminal) {
        if (context == null) {
            Log.e(TAG, "showCameraDeviceList: context is null");
            return;
        }
        // The super-terminal flag is recorded before the request and the camera status is sent as
        // null.
        sIsCallBySuperTerminal = isCallBySuperTerminal;
        sendRequest(context, isCallBySuperTerminal, null);
    }

    public static void showDeviceList(Context context, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "showDeviceList: context is null");
            return;
        }
        Log.i(TAG, "showDeviceList CameraStatus = " + cameraStatus);
        sCameraStatus = cameraStatus;
        // This entry always clears the super-terminal flag and saves the status, so later reads of
        // getCameraStatus see the value just sent.
        setIsCallBySuperTerminal(false);
        sendRequest(context, false, cameraStatus);
    }

    public static void unbindService(Context context) {
        if (context == null) {
            Log.e(TAG, "unbindService: context is null");
            return;
        }
        // Creates the connector if needed even though the call only unbinds.
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
        }
        sConnector.unbindRemoteRegisterService();
    }

    public static void unregisterDialogStatusCallback(Context context, ICameraDialogCallback callback) {
        if (context == null) {
            Log.e(TAG, "unregisterDialogStatusCallback: context is null");
            return;
        }
        // Without an existing connector there is nothing to unregister from, so the call ends here
        // instead of creating one.
        CameraConnectorMgr cameraConnectorMgr = sConnector;
        if (cameraConnectorMgr == null) {
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
            return;
        }
        cameraConnectorMgr.unregisterDialogStatusCallback(callback);
        Log.i(TAG, "unregisterDialogStatusCallback: unregisterDialogStatusCallback ");
    }
}

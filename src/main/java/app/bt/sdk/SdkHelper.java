/*
 * Binds to an accessory control service and forwards peripheral commands to it, keeping all state
 * in static fields guarded by LOCK. init must succeed first: it checks the Bluetooth and
 * user-unlock state, stores the context and listener, and starts the bind. The ServiceConnection
 * then validates the binder, stores the AccessoryDevice proxy and reports 0 or 1 through
 * onConnectionResult. After that, sendPeripheralCtrlCmd can reach the service. destroy undoes the
 * bind, and disconnects or binder death are reported to the same listener.
 */
package app.bt.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.util.Log;

import app.connect.accessory.AccessoryDevice;

public class SdkHelper {
    private static final String INTERFACE_NAME = "common_interface";

    /**
     * True from the moment bindService accepts the binding until destroy unbinds it; a service
     * disconnect leaves it set.
     */
    private static boolean sBound = false;
    private static Context mContext = null;
    private static ConnectionListener mListener = null;
    /**
     * Holds a proxy only after a connection has passed validation. It is cleared on disconnect, so
     * commands then fail with -1.
     */
    private static AccessoryDevice sAccessoryDevice = null;
    private static final String TAG = "SdkHelper";
    private static final Object LOCK = new Object();
    /**
     * The listener callbacks below run with LOCK held, so a slow listener delays init, destroy and
     * command sending on other threads.
     */
    private static ServiceConnection sConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder service) {
            synchronized (SdkHelper.LOCK) {
                // An invalid binder reports result 1 and returns before the proxy is stored or a
                // death recipient is linked, so sAccessoryDevice keeps its earlier value.
                if (!SdkHelper.isBinderValid(service)) {
                    Log.e(SdkHelper.TAG, "onServiceConnected iBinder is invalid");
                    if (SdkHelper.mListener != null) {
                        SdkHelper.mListener.onConnectionResult(1);
                    }
                    return;
                }
                Log.i(SdkHelper.TAG, "ServiceConnection connected");
                SdkHelper.sAccessoryDevice = AccessoryDevice.Stub.asInterface(service);
                if (SdkHelper.sAccessoryDevice == null) {
                    Log.e(SdkHelper.TAG, "sAccessoryDevice is null");
                    if (SdkHelper.mListener != null) {
                        SdkHelper.mListener.onConnectionResult(1);
                    }
                } else if (SdkHelper.mListener != null) {
                    SdkHelper.mListener.onConnectionResult(0);
                }
            }
            // Runs outside LOCK and only for a validated binder; a new DeathHandler is linked on
            // each connection.
            try {
                service.linkToDeath(new DeathHandler(), 0);
            } catch (RemoteException e) {
                Log.e(SdkHelper.TAG, "linkToDeath fail:" + e.getLocalizedMessage());
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (SdkHelper.LOCK) {
                Log.i(SdkHelper.TAG, "ServiceConnection disconnect");
                // sBound stays true here, so destroy still unbinds and a later onServiceConnected
                // can restore the proxy.
                SdkHelper.sAccessoryDevice = null;
                if (SdkHelper.mListener != null) {
                    SdkHelper.mListener.onDisconnected();
                }
            }
        }
    };

    public static void destroy() {
        // mContext is set only once init passes its checks, so before that destroy does nothing.
        // After a failed bind, sBound is false and nothing is unbound.
        if (mContext == null) {
            Log.e(TAG, "has not init");
            return;
        }
        synchronized (LOCK) {
            Log.i(TAG, "destroy");
            if (sBound) {
                mContext.unbindService(sConnection);
                sBound = false;
            }
        }
    }

    /**
     * Returns true only when every precondition holds and bindService accepted the binding; the
     * connection result arrives later through the listener.
     */
    public static boolean init(Context context, ConnectionListener connectionListener) {
        if (context == null || connectionListener == null) {
            Log.e(TAG, "init failed: invalid parameter");
            return false;
        } else if (!isBluetoothEnabled()) {
            Log.e(TAG, "bluetooth is not enable.");
            return false;
        } else if (!isBootCompleted(context)) {
            Log.e(TAG, "not boot completed");
            return false;
        } else {
            // Stored before the bind, so a failed bind still leaves mContext set; later commands
            // then fail on the sBound check rather than the init check.
            mContext = context;
            Log.i(TAG, "boot completed init with listener");
            synchronized (LOCK) {
                mListener = connectionListener;
                // The action, the caller's package name as MIME type and the explicit component
                // together select the target service.
                Intent intent = new Intent(INTERFACE_NAME);
                intent.setType(context.getPackageName());
                intent.setComponent(new ComponentName("com.huawei.iconnect", "com.huawei.iconnect.ConnectService"));
                // The result is kept so that destroy unbinds only an accepted binding.
                sBound = context.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
                if (!sBound) {
                    Log.e(TAG, "init with listener can not bindService");
                    return false;
                }
                return true;
            }
        }
    }

    private static int sendCtrlCmdInternal(String deviceMac, String headsetMac, int cmdType) {
        // Returns the service's own result, or -1 when no validated proxy is held or the remote
        // call throws. The caller holds LOCK for the whole remote call.
        try {
            if (sAccessoryDevice == null) {
                Log.e(TAG, "innerSendPeripheralCtrlCmd interface is null");
                return -1;
            }
            return sAccessoryDevice.sendCtrlCmd(deviceMac, headsetMac, cmdType);
        } catch (RemoteException e) {
            Log.e(TAG, "sendPeripheralCtrlCmd fail:" + e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * Asks the service to confirm itself by sending the operation check_validate and reading the
     * boolean result key. A null proxy, a null reply, a missing key or a RemoteException all count
     * as invalid.
     */
    private static boolean isBinderValid(IBinder binder) {
        try {
            AccessoryDevice accessoryDevice = AccessoryDevice.Stub.asInterface(binder);
            if (accessoryDevice == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putString("operation", "check_validate");
            Bundle response = accessoryDevice.request("", bundle);
            if (response == null) {
                Log.e(TAG, "binder is invalid");
                return false;
            }
            return response.getBoolean("result", false);
        } catch (RemoteException e) {
            Log.e(TAG, "isBinderValidate exception:" + e.getLocalizedMessage());
            return false;
        }
    }

    private static boolean isBluetoothEnabled() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Log.e(TAG, "adapter null");
            return false;
        }
        int state = defaultAdapter.getState();
        Log.i(TAG, "adapter status " + state);
        // Only STATE_ON counts, so the turning-on and turning-off states count as disabled.
        return state == BluetoothAdapter.STATE_ON;
    }

    private static boolean isBootCompleted(Context context) {
        // The test is whether the current user is unlocked, which UserManager reports once that
        // user's credential-protected storage is available.
        UserManager userManager = (UserManager) context.getSystemService("user");
        if (userManager == null) {
            Log.e(TAG, "isBootCompleted fail userManager is null");
            return false;
        }
        return userManager.isUserUnlocked();
    }

    public static int sendPeripheralCtrlCmd(String deviceMac, String headsetMac, int cmdType) {
        // Returns -1 until init has got past its checks; after that, the sBound test under LOCK
        // decides whether the call goes out.
        if (mContext == null) {
            Log.e(TAG, "send peripheral cmd fail:need call init first.");
            return -1;
        }
        Log.i(TAG, "sendPeripheralCtrlCmd:" + mContext.getPackageName() + ", type=" + cmdType);
        synchronized (LOCK) {
            if (sBound) {
                return sendCtrlCmdInternal(deviceMac, headsetMac, cmdType);
            }
            Log.e(TAG, "sendPeripheralCtrlCmd fail: unbind service");
            return -1;
        }
    }

    /**
     * Only notifies the listener; it neither clears sAccessoryDevice nor changes sBound.
     */
    private static class DeathHandler implements IBinder.DeathRecipient {
        public DeathHandler() {
        }

        public void binderDied() {
            synchronized (SdkHelper.LOCK) {
                Log.i(SdkHelper.TAG, "binderDied");
                if (SdkHelper.mListener != null) {
                    SdkHelper.mListener.onBinderDied();
                }
            }
        }
    }
}

/*
 * Keeps the connect callbacks that calling packages register under integer tokens, and delivers
 * connect and disconnect events to them on a shared background looper. All registration state sits
 * in one RemoteCallbackMap, and most methods simply forward to it by token. The callback method
 * checks the device, looks up the token's callback, and posts notifyCallback to the handler
 * thread, so the caller returns without waiting for the remote call. When a delivery throws, the
 * device is marked FAILURE through FaDeviceStateManager. One process-wide instance is reached
 * through getInstance.
 */
package com.huawei.controlcenter.fatransfer.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.controlcenter.featureability.sdk.IConnectCallback;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * RemoteRegisterBusiness
 *
 */
public class RemoteRegisterBusiness {
    private static final String TAG = "RemoteRegisterBusiness";

    /**
     * Holds every registration that the token-based lookups, register, unregister and release
     * below act on.
     */
    private final RemoteCallbackMap<IConnectCallback> mCallBacks = new RemoteCallbackMap<>();

    /**
     * Thread whose looper runs every posted delivery. getLooper creates it lazily, init creates it
     * eagerly, and release quits it.
     */
    private HandlerThread mHandlerThread;

    /**
     * Holder idiom: the JVM builds INSTANCE once, the first time getInstance touches this class,
     * and class initialization makes that construction thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        private static final RemoteRegisterBusiness INSTANCE = new RemoteRegisterBusiness();
    }

    private RemoteRegisterBusiness() {
    }

    /**
     * getInstance
     *
     * @return RemoteRegisterBusiness
     */
    public static RemoteRegisterBusiness getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * addDeviceId
     *
     * @param token token
     * @param deviceId deviceId
     */
    public void addDeviceId(int token, String deviceId) {
        mCallBacks.addDeviceId(token, deviceId);
    }

    /**
     * callback
     *
     * @param token token
     * @param device device
     * @param isConnect isConnect
     * @return boolean
     */
    public boolean callback(int token, Device device, boolean isConnect) {
        // A null device or an invalid network id is rejected before any lookup, and the false
        // result tells the caller that nothing was queued.
        if (device == null || !ParamVerifyUtil.isDeviceIdValid(device.getNetworkId())) {
            return false;
        }
        Optional<IConnectCallback> callback = mCallBacks.getRegisteredCallback(token);
        if (!callback.isPresent()) {
            HwLog.error(TAG, "connect, callback not found, token:", token);
            return false;
        }
        // True means only that the event was queued, not that the remote side received it. Each
        // call makes a new Handler, but all of them share one looper, so events for all tokens run
        // one at a time in the order they were posted.
        new Handler(getLooper()).post(() -> this.notifyCallback(token, device, isConnect, callback));
        return true;
    }

    /**
     * delDeviceId
     *
     * @param token token
     * @param deviceId deviceId
     */
    public void delDeviceId(int token, String deviceId) {
        mCallBacks.delDeviceId(token, deviceId);
    }

    public Optional<IBinder> getActivityToken(int token) {
        return mCallBacks.getActivityToken(token);
    }

    /**
     * getLooper
     *
     * @return Looper
     */
    public synchronized Looper getLooper() {
        // A HandlerThread's getLooper returns null once the thread has ended, so this also
        // replaces a thread that has died. The method is synchronized so that two concurrent
        // callers cannot both start a thread.
        if (mHandlerThread == null || mHandlerThread.getLooper() == null) {
            mHandlerThread = new HandlerThread("controlcenter_fa_thread");
            mHandlerThread.start();
        }
        return mHandlerThread.getLooper();
    }

    /**
     * getPackageName
     *
     * @param token token
     * @return String
     */
    public String getPackageName(int token) {
        return mCallBacks.getPackageName(token);
    }

    /**
     * getTransferScene
     *
     * @param token token
     * @return int
     */
    public int getTransferScene(int token) {
        return mCallBacks.getTransferScene(token);
    }

    /**
     * Starts the delivery thread up front; without this call, getLooper creates it on the first
     * callback.
     */
    public void init() {
        mHandlerThread = new HandlerThread("controlcenter_fa_thread");
        mHandlerThread.start();
    }

    /**
     * isRegistered
     *
     * @param token token
     * @return boolean
     */
    public boolean isRegistered(int token) {
        return mCallBacks.isRegistered(token);
    }

    /**
     * register
     *
     * @param callerPackage callerPackage
     * @param activityToken activityToken
     * @param extraParams extraParams
     * @param callback callback
     * @return int
     */
    public int register(String callerPackage,
                        IBinder activityToken, ExtraParams extraParams, IConnectCallback callback) {
        return mCallBacks.register(callerPackage, activityToken, extraParams, callback);
    }

    public void release() {
        // Registrations are cleared first and then the looper is quit; Looper.quit discards
        // messages still queued, so deliveries not yet run are dropped.
        mCallBacks.release();
        mHandlerThread.quit();
    }

    /**
     * setTransferScene
     *
     * @param token token
     * @param transferScene transferScene
     */
    public void setTransferScene(int token, int transferScene) {
        mCallBacks.setTransferScene(token, transferScene);
    }

    /**
     * unregister
     *
     * @param token token
     * @return boolean
     */
    public boolean unregister(int token) {
        return mCallBacks.unregister(token);
    }

    /**
     * Runs on the handler thread. Connect passes the network id, type and name; disconnect passes
     * only the network id. Both RemoteException and any other Throwable are logged and lead to the
     * same FAILURE update.
     */
    private void notifyCallback(
        int token,
        Device device,
        boolean isConnect,
        Optional<IConnectCallback> callback) {
        HwLog.info(TAG, "callback started, token:", token, ",name:", device.getDeviceName());
        boolean success = true;
        try {
            if (isConnect) {
                callback.get().connect(
                    device.getNetworkId(),
                    device.getDeviceType(),
                    device.getDeviceName());
            } else {
                callback.get().disconnect(device.getNetworkId());
            }
        } catch (RemoteException e) {
            HwLog.warn(TAG, "callback remoteException:", e.getMessage());
            success = false;
        } catch (Throwable e) {
            HwLog.warn(TAG, "callback exception:", e.getMessage(), ", callback is null:", (callback.get() == null));
            success = false;
        }
        HwLog.info(TAG, "callback ended, token:", token);
        if (!success) {
            // The package name is read from the map when the delivery runs, not when it was
            // posted.
            FaDeviceStateManager.getInstance().updateStatus(getPackageName(token), token, device.getNetworkId(),
                DeviceConnectState.FAILURE);
        }
    }
}

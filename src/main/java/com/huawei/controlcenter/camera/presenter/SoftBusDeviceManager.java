/*
 * Wraps a DeviceManager2 client that is created and connected lazily, with one deferred action run
 * once the service connects. updateDeviceOnlineCallback registers a state callback that forwards
 * each online device to the supplied callback, and it schedules the callback's removal on the main
 * looper after a fixed wait. pauseDiscovery sets a discovery mode either at once or after
 * connection. Offline and property events are ignored.
 */
package com.huawei.controlcenter.camera.presenter;

import android.os.Handler;
import android.os.Looper;

import lib.device.manager.client.DeviceManager2;
import app.device.data.DeviceRecord;
import app.device.data.PropertyEntry;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.util.HwLog;

/**
 * The SoftBusDeviceManager manages the soft bus module.
 */

public class SoftBusDeviceManager {
    private static final String TAG = "SoftBusDeviceManager";
    /**
     * Milliseconds for postDelayed, so the state callback is removed 30 seconds after each
     * updateDeviceOnlineCallback call.
     */
    private static final int WAIT_DEVICE_ONLINE_TIME_OUT = 30 * 1000; // 30s
    /**
     * Bound to the main looper, so the timed removal runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceManager2 mDeviceManager = null;
    private DeviceOnlineCallback mDeviceOnlineCallback = null;
    private DeviceManager2.DeviceListener mListener = new DeviceManager2.DeviceListener() {
        @Override
        public void onServiceConnected() {
            // Runs the single action stored by doAfterServiceConnected, if any, and the action
            // stays stored after it runs.
            if (mServiceConnectedRunnable != null) {
                mServiceConnectedRunnable.run();
            }
        }

        @Override
        public void onServiceDisconnected() {
            HwLog.info(TAG, "onServiceDisconnected");
        }
    };

    private DeviceManager2.DeviceStateCallback mSoftBusCallback = new DeviceManager2.DeviceStateCallback() {
        @Override
        public void onDeviceOnline(DeviceRecord deviceRecord) {
            HwLog.info(TAG, "node basic info online:" + deviceRecord);
            // The state callback is registered only from updateDeviceOnlineCallback, which sets
            // this field first.
            mDeviceOnlineCallback.onDeviceOnline(deviceRecord);
        }

        @Override
        public void onDeviceOffline(DeviceRecord deviceRecord) {
        }

        @Override
        public void onDevicePropertyChanged(String deviceId, PropertyEntry dmDeviceProperty) {
        }
    };

    private void addListenerWhenConnected() {
        HwLog.info(TAG, "onServiceConnected, addDeviceChangeListener");
        mDeviceManager.addDeviceStateCallback(mSoftBusCallback);
    }

    private void addDeviceChangeListener() {
        if (mDeviceManager == null) {
            doAfterServiceConnected(() -> addListenerWhenConnected());
            return;
        }
        HwLog.info(TAG, "addDeviceChangeListener");
        mDeviceManager.addDeviceStateCallback(mSoftBusCallback);
    }

    private void speedUpDiscovery() {
        HwLog.info(TAG, "speed up mode DeviceManager.setDnPolicy(4, 10000)");
        // Makes the same setDiscoveryMode(4, 10000L) call as pauseDiscovery's connected path.
        mDeviceManager.setDiscoveryMode(4, 10000L);
    }

    private Runnable mServiceConnectedRunnable = null;

    private void doAfterServiceConnected(Runnable runnable) {
        mServiceConnectedRunnable = runnable;
        // Assigned before the service connects, so a later call sees it non-null and uses the
        // client directly without waiting.
        mDeviceManager = new DeviceManager2(HiPlayApplication.getContext(), mListener);
        mDeviceManager.connectService();
    }

    private void removeDeviceListener() {
        // With no client yet, nothing has been registered to remove.
        if (mDeviceManager == null) {
            return;
        }
        mDeviceManager.removeDeviceStateCallback(mSoftBusCallback);
        HwLog.info(TAG, "removeDeviceChangeListener:", mSoftBusCallback);
    }

    /**
     * pause soft bus discovery.
     */
    public void pauseDiscovery() {
        // The first call creates the client and defers the mode change until connection; later
        // calls set the same arguments at once.
        if (mDeviceManager == null) {
            doAfterServiceConnected(() -> speedUpDiscovery());
            return;
        }
        HwLog.info(TAG, "go speed up mode 4 time out 10000");
        mDeviceManager.setDiscoveryMode(4, 10000L);
    }

    /**
     * release soft bus callback.
     */
    public void release() {
        // Does nothing before a client exists.
        if (mSoftBusCallback != null && mDeviceManager != null) {
            mDeviceManager.removeDeviceStateCallback(mSoftBusCallback);
        }
    }

    /**
     * Updates the device online callback.
     *
     * @param deviceOnlineCallback the new device online callback.
     */
    public void updateDeviceOnlineCallback(DeviceOnlineCallback deviceOnlineCallback) {
        mDeviceOnlineCallback = deviceOnlineCallback;
        // Registration comes before the timer is posted. Each call posts its own removal, so a
        // repeated call does not extend an earlier timeout.
        addDeviceChangeListener();

        // stop listening for online devices after the timeout
        mHandler.postDelayed(() -> removeDeviceListener(), WAIT_DEVICE_ONLINE_TIME_OUT);
    }

    /**
     * The interface of device online callback.
     */
    public interface DeviceOnlineCallback {
        /**
         * Callback that the device is online.
         *
         * @param deviceRecord the online device.
         */
        void onDeviceOnline(DeviceRecord deviceRecord);
    }
}

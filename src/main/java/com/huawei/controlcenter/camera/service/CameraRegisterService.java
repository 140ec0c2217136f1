/*
 * Exposes the camera device-list dialog to bound clients through an ICameraRegisterService binder
 * and manages the helpers it relies on. Clients reach the dialog through the stub: show calls run
 * doShowDeviceList on the calling thread, and dismiss calls are posted to the UI handler, with
 * both guarded by LOCK so they do not overlap. The static isBlock flag and the static dialog
 * callback are shared with other classes through setBlock and getDialogStateChangeListener.
 * onCreate starts device management, decision binding, discovery and account listening on a worker
 * thread, and onDestroy releases them the same way.
 */
package com.huawei.controlcenter.camera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.decision.DecisionManager;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.camera.CameraDeviceStatusUtil;
import com.huawei.controlcenter.camera.ICameraDialogCallback;
import com.huawei.controlcenter.camera.ICameraRegisterService;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.presenter.FloatCameraViewManager;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * Description: External call service
 *
 */
public class CameraRegisterService extends Service {

    private static final String DM_USE_TAG = CameraRegisterService.class.getSimpleName();

    private static final String TAG = DM_USE_TAG;

    private static final Object LOCK = new Object();

    /**
     * Volatile because setBlock may write it from any thread; doShowDeviceList reads it under
     * LOCK.
     */
    private static volatile boolean isBlock = false;

    /**
     * Set to true just before a show and reset only when a showing dialog is dismissed, so it is
     * always true when reported.
     */
    private static boolean isOpenOrClose = false;
    /**
     * callback when camera's dialog is show or dismiss
     */
    private static ICameraDialogCallback sDialogStateChangeListener;

    /**
     * Binder object returned from onBind; its methods run on binder threads, not the main thread.
     */
    private final ICameraRegisterService.Stub mRemoteRegisterService = new ICameraRegisterService.Stub() {
        @Override
        public void dismissDeviceList() {
            // Dismissal touches dialogs, so it is moved onto the UI handler instead of running on
            // the binder thread.
            ThreadPoolManager.getInstance().getUiHandler().post(() -> dismissDeviceDialogOnUi());
        }

        private void dismissDeviceDialogOnUi() {
            dismissDeviceDialog();
        }

        @Override
        public void registerDialogStatusCallback(ICameraDialogCallback callback) {
            // Overwrites any earlier client, so only the last registered callback is kept.
            sDialogStateChangeListener = callback;
        }

        @Override
        public boolean showDeviceList(boolean isExternalCall, String cameraStatus) {
            // The flag is recorded before the lock is taken, so it is set even when the list is
            // blocked or already showing.
            KitCameraConnectUtil.setIsCallBySuperTerminal(isExternalCall);
            return doShowDeviceList(isExternalCall, cameraStatus);
        }

        @Override
        public void unregisterDialogStatusCallback(ICameraDialogCallback callback) {
            // Clears the stored listener whichever callback is passed in.
            sDialogStateChangeListener = null;
        }
    };

    /**
     * Closes, under LOCK, each dialog that is currently up: the device list, account login,
     * Wi-Fi/Bluetooth prompt and no-device dialog.
     */
    private void dismissDeviceDialog() {
        synchronized (LOCK) {
            if (FloatCameraViewManager.isShowing()) {
                FloatCameraViewManager.dismissInUiThread();
                isOpenOrClose = false;
            }
            if (FloatCameraViewManager.isShowLoginHwId()) {
                FloatCameraViewManager.dismissHwAccountLoginDialog();
            }

            if (FloatCameraViewManager.isShowWifiBluetooth()) {
                FloatCameraViewManager.dismissWifiBluetoothDialog();
            }

            if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                FloatCameraViewManager.dismissNoDeviceDialog();
            }
        }
    }

    /**
     * Returns false only when blocked; an already visible list returns true without opening a
     * second dialog or sending a report.
     */
    private boolean doShowDeviceList(boolean isExternalCall, String cameraStatus) {
        synchronized (LOCK) {
            if (isBlock) {
                HwLog.info(TAG, "device list can not be shown, it is blocked");
                return false;
            }
            if (FloatCameraViewManager.isShowing()) {
                HwLog.info(TAG, "isShowing");
                return true;
            }
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "startTime start time" + startTime);
            isOpenOrClose = true;
            HwLog.info(TAG, "doShowDeviceList isExternalCall = ", isExternalCall + "CameraStatus = " + cameraStatus);
            FloatCameraViewManager.showCameraDialog(isExternalCall, cameraStatus);
            long endTime = System.currentTimeMillis();
            HwLog.info(TAG, "endTime end time" + endTime);
            // Reports the time spent inside showCameraDialog, e.g. start 1000 and end 1040 give 40
            // ms.
            ReporterUtil.cameraSelectDeviceList(isOpenOrClose, isExternalCall, cameraStatus, endTime - startTime);
            return true;
        }
    }

    /**
     * get DialogStateChangeListener
     *
     * @return the DialogStateChangeListener
     */
    public static ICameraDialogCallback getDialogStateChangeListener() {
        return sDialogStateChangeListener;
    }

    /**
     * use this method to block the dialog to be show
     *
     * @param isBlock true:it can't be shown;false:it can be shown.
     */
    public static void setBlock(boolean isBlock) {
        CameraRegisterService.isBlock = isBlock;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwLog.info(TAG, "onBind start, callingUid: ", Binder.getCallingUid());
        // start another service
        CameraDeviceStatusUtil.bindService(HiPlayApplication.getContext());
        return mRemoteRegisterService;
    }

    @Override
    public void onCreate() {
        HwLog.info(TAG, "onCreate");
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceManagerProxy.getInstance().initDeviceManager(DM_USE_TAG, null);
            // Binding happens on the worker thread, so its result is only known here and is just
            // logged.
            boolean bindResult = DecisionManager.getInstance().bindService();
            DeviceManagerHelper.initDeviceDiscover();
            HwAccountBusiness.registerHwIdLoginReceiver();
            HwLog.info(TAG, "sendRequest bindService " + bindResult);
        });
        FloatCameraViewManager.registerFoldDisplayMode();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        // Runs on the main thread before the background release so the package entry is removed at
        // once.
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceManagerProxy.getInstance().release(DM_USE_TAG);
            DeviceManagerHelper.releaseDeviceDiscover();
            HwAccountBusiness.unRegisterHwIdLoginReceiver();
            DecisionManager.getInstance().unbindService();
        });
        FloatCameraViewManager.unregisterFoldDisplayMode();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwLog.info(TAG, "onStartCommand: startId = " + startId + "flags = " + flags);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HwLog.info(TAG, "onUnbind start, callingUid: ", Binder.getCallingUid());
        CameraDeviceStatusUtil.unbindService(HiPlayApplication.getContext());
        return super.onUnbind(intent);
    }
}

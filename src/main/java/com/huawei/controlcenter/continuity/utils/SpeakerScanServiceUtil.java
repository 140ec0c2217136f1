/*
 * Runs scan, delete and stop requests against a remote speaker scan service reached through an
 * AIDL proxy held in static state. When the proxy is missing, scan or delete records the wanted
 * operation in sStatus (and, for delete, the id in sDeviceId), binds with the given context and
 * returns. Once onServiceConnected sets the proxy, a pool task replays that operation through
 * doWhenServiceConnected. Binding, unbinding and all four connection callbacks hold the class
 * lock, while the public scan, delete and stop calls read the proxy without it.
 * unBindSpeakerScanService resets the status and proxy so the next request binds again.
 */
package com.huawei.controlcenter.continuity.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import speaker.scan.remote.service.aidl.ISpeakerScanService;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.DeviceInfo;
import com.huawei.controlcenter.util.HwLog;

/**
 * SpeakerScanServiceUtil is a tools depends on SpeakerScanService to scan and operate smart speaker
 * Use {@link #doScanDevice(Context, boolean)} to call scanDevice()
 * Use  {@link #unBindSpeakerScanService()} to call unbindService()
 *
 */
public final class SpeakerScanServiceUtil {
    private static final String TAG = SpeakerScanServiceUtil.class.getSimpleName();

    /**
     * Proxy to the remote scan service. It is null until onServiceConnected and is reset to null
     * on disconnect, binding death, null binding or unbind. While it is null, scan and delete bind
     * first, and stop does nothing.
     */
    private static ISpeakerScanService sSpeakerScanService = null;

    /**
     * Context saved by the last bind. It is used again to replay a pending scan or delete and to
     * unbind, and it is cleared only after a successful unbind.
     */
    private static Context sContext = null;

    /**
     * Operation waiting for a connection. It goes back to DEFAULT once the remote call returns, or
     * on unbind, so a later connection then replays nothing.
     */
    private static ScanStatus sStatus = ScanStatus.DEFAULT;

    /**
     * Device id kept for a delete that has to wait for the connection.
     */
    private static String sDeviceId = null;

    /**
     * Background-scan flag saved at bind time and read by the replay task when the service
     * connects; deleteDevice binds with false and so overwrites it.
     */
    private static boolean sIsBackScan = false;

    private SpeakerScanServiceUtil() {
    }

    /**
     * Which operation doWhenServiceConnected replays; DEFAULT means none.
     */
    enum ScanStatus {
        DEFAULT, SCANNING, DELETING;
    }

    /**
     * Scan device by sSpeakerScanService's scanDevice method
     * Use {@link #stopScanSpeaker()} to stopScan
     * @param context context
     * @param isBackScan Control whether to scan the background
     */
    public static void doScanDevice(Context context, boolean isBackScan) {
        // Status is set before the null check, so if a bind is needed the connection callback
        // knows to scan. If the remote call throws, the status stays SCANNING and a later
        // connection scans again.
        sStatus = ScanStatus.SCANNING;
        if (sSpeakerScanService == null) {
            HwLog.warn(TAG, "sSpeakerScanService is null. do bindSpeakerScanService first ");
            bindSpeakerScanService(context, isBackScan);
            return;
        }

        try {
            HwLog.info(TAG, "sSpeakerScanService do scanDevice begin.");
            sSpeakerScanService.scanDevice(isBackScan);
            sStatus = ScanStatus.DEFAULT;
            HwLog.info(TAG, "sSpeakerScanService do scanDevice end.");
        } catch (RemoteException e) {
            HwLog.warn(TAG, "Catch a RemoteException,sSpeakerScanService do scanDevice failed.",
                    e.getMessage());
        } catch (Exception e) {
            HwLog.error(TAG, "Catch a Exception,sSpeakerScanService do scanDevice failed.");
        }
    }

    /**
     * Runs the operation that was pending while the service was being bound
     */
    private static void doWhenServiceConnected(boolean isBackScan) {
        // Covers a connection dropped between onServiceConnected and this pool task running.
        if (sSpeakerScanService == null) {
            HwLog.error(TAG, "sSpeakerScanService is null.");
            return;
        }
        switch (sStatus) {
            case SCANNING:
                // With the proxy now set, doScanDevice calls the service directly. For DELETING
                // the flag is not used and sDeviceId supplies the target.
                doScanDevice(sContext, isBackScan);
                break;
            case DELETING:
                deleteDevice(sDeviceId, sContext);
                break;
            default:
                break;
        }
    }

    /**
     * Delete this Speaker device
     * @param deviceId The id of the device to be deleted
     * @param context  context
     */
    public static void deleteDevice(String deviceId, Context context) {
        // Same pending-operation pattern as doScanDevice. The id is saved only when a bind is
        // needed, because the connected path passes it straight to the service.
        sStatus = ScanStatus.DELETING;
        if (sSpeakerScanService == null) {
            HwLog.warn(TAG, "sSpeakerScanService is null. do bindSpeakerScanService first ");
            sDeviceId = deviceId;
            bindSpeakerScanService(context, false);
            return;
        }
        try {
            HwLog.info(TAG, "sSpeakerScanService do deleteDevice begin.deviceId:",
                    DeviceInfo.maskId(deviceId));
            sSpeakerScanService.deleteDevice(deviceId);
            sStatus = ScanStatus.DEFAULT;
            HwLog.info(TAG, "sSpeakerScanService do deleteDevice end.");
        } catch (RemoteException e) {
            HwLog.warn(TAG, "Catch a RemoteException,sSpeakerScanService do deleteDevice failed.");
        } catch (Exception e) {
            HwLog.error(TAG, "Catch a Exception,sSpeakerScanService do scanDevice failed.");
        }
    }

    /**
     * stop scan
     */
    public static void stopScanSpeaker() {
        // Unlike scan and delete, stop never binds; with no proxy it only logs.
        if (sSpeakerScanService == null) {
            HwLog.warn(TAG, "stopScanSpeaker, sSpeakerScanService is null. ");
            return;
        }
        try {
            HwLog.info(TAG, "stopScanSpeaker, do stopScanSpeaker begin.");
            sSpeakerScanService.stopScan();
            HwLog.info(TAG, "stopScanSpeaker,  do stopScanSpeaker end.");
        } catch (RemoteException e) {
            HwLog.warn(TAG, "stopScanSpeaker, Catch a RemoteException", e.getMessage());
        } catch (Exception e) {
            HwLog.error(TAG, "stopScanSpeaker, Catch a Exception");
        }
    }

    /**
     * binding the SpeakerScanService
     * @param context   context
     * @param isBackScan Control whether to scan the background
     */
    private static synchronized void bindSpeakerScanService(Context context, boolean isBackScan) {
        HwLog.info(TAG, "bind SpeakerScanService begin.");
        // A null context starts no bind, and the status set by the caller is left as it is.
        if (context == null) {
            HwLog.error(TAG, "sContext is null, pls init sContext first.");
            return;
        }
        if (sSpeakerScanService != null) {
            HwLog.info(TAG, "bind SpeakerScanService already, no need bind again.");
            return;
        }
        sIsBackScan = isBackScan;
        sContext = context;
        Intent intent = new Intent();
        intent.setClassName("com.huawei.hilink.framework",
                "com.huawei.hilink.framework.controlcenter.data.scandevice.SpeakerScanService");
        intent.setAction("com.huawei.hilink.framework.action.SCAN_SPEAKER");
        // BIND_AUTO_CREATE starts the fixed target service if needed. The outcome arrives in
        // sConn's callbacks, not here.
        sContext.bindService(intent, sConn, Context.BIND_AUTO_CREATE);
        HwLog.info(TAG, "bind SpeakerScanService end.");
    }

    /**
     * unbind SpeakerScanService
     */
    public static synchronized void unBindSpeakerScanService() {
        if (sContext == null || sConn == null) {
            HwLog.error(TAG, "sContext or sConn is empty. do unBindSpeakerScanService failed.");
            return;
        }

        HwLog.info(TAG, "unbind SpeakerScanService start.");
        try {
            sStatus = ScanStatus.DEFAULT;
            // On success the proxy field and the context are cleared, so a later request binds
            // again.
            sContext.unbindService(sConn);
            sSpeakerScanService = null;
            sContext = null;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "failed unbind decision", e.getMessage());
            sSpeakerScanService = null;
        }
        HwLog.info(TAG, "unbind SpeakerScanService end.");
    }

    /**
     * Connection callbacks. Each takes the class lock so proxy updates do not interleave with
     * bindSpeakerScanService or unBindSpeakerScanService.
     */
    private static ServiceConnection sConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (SpeakerScanServiceUtil.class) {
                HwLog.info(TAG, "service connected ");
                sSpeakerScanService = ISpeakerScanService.Stub.asInterface(service);
                // The replay runs on the thread pool, off the callback thread. It reads
                // sIsBackScan when the task runs, not when it is queued.
                ThreadPoolManager.getInstance().executeRunnable(() -> {
                    doWhenServiceConnected(sIsBackScan);
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (SpeakerScanServiceUtil.class) {
                HwLog.info(TAG, "service disconnected");
                sSpeakerScanService = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (SpeakerScanServiceUtil.class) {
                HwLog.info(TAG, "service onBindingDied");
                sSpeakerScanService = null;
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            synchronized (SpeakerScanServiceUtil.class) {
                HwLog.info(TAG, "service onNullBinding");
                sSpeakerScanService = null;
            }
        }
    };
}

/*
 * Sends connect and disconnect commands for a device to the print service over a binder bound by
 * package and action. When the service is connected, a request is sent at once. Otherwise
 * startContinuity or stopContinuity saves it in mPendingInfo, starts a bind and returns true.
 * Before a start, an already connected Printer device is either disconnected, when preemption is
 * allowed, or the new request is refused. The service reference, the bind flag and the pending
 * request share the static LOCK. Binder death or disconnection clears both the reference and the
 * pending request and releases the binding.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.zalnevia.ipc.HyperDeviceService;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.continuity.state.DeviceStateList;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Ability that drives the print service over a bound binder. A start or stop that arrives before
 * the service connects is cached in mPendingInfo and replayed after onServiceConnected.
 */
public class PrinterAbility implements ContinuityAbility {
    /**
     * Bundle keys. Both commands fill all five from the Device's getters.
     */
    public static final String CONTROL_CENTER_BUNDLE_DEVICE_ID = "device_id";

    public static final String CONTROL_CENTER_BUNDLE_DEVICE_NAME = "device_name";

    public static final String CONTROL_CENTER_BUNDLE_NETWORK_ID = "network_id";

    public static final String CONTROL_CENTER_BUNDLE_UDID = "udid";

    public static final String CONTROL_CENTER_BUNDLE_MAC = "mac";

    /**
     * Command codes for sendCommand: 0 disconnects a device and 1 connects one.
     */
    public static final int CONTROL_CENTER_DISCONNECT_DEVICE = 0;

    public static final int CONTROL_CENTER_CONNECT_DEVICE = 1;

    public static final String HY_PACKAGE_NAME = "com.huawei.printservice";

    public static final String HY_SERVICE_NAME = "com.huawei.zalnevia.zalnevia_device_manager_service";

    public static final String TAG = "PrinterAbility";

    private static final Object LOCK = new Object();

    private final DeviceStateList mDeviceStateList;

    private final AbilityEventListener mAbilityEventListener;

    private final PendingInfo mPendingInfo = new PendingInfo();

    /**
     * Set by initialize. It is used to bind and also to unbind from the death and disconnect
     * callbacks, where a null context only logs.
     */
    private Context mContext;

    private HyperDeviceService mPrinterService;

    /**
     * Tracks an outstanding bind separately from mPrinterService. It is set by a successful bind
     * and in onServiceConnected, and cleared only in unbindService, so bindService never binds
     * twice while waiting.
     */
    private boolean isBound;

    private final IBinder.DeathRecipient mDeathRecipient = this::handleBinderDied;

    /**
     * The pending request is dropped too, so it is not replayed on a later connection. The binding
     * is released so the next request binds again.
     */
    private void handleBinderDied() {
        HwLog.error(TAG, "binder of PrinterAbility service has died");
        clearPrinterService();
        clearPendingPrinter();
        synchronized (LOCK) {
            unbindService(mContext);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            HwLog.info(TAG, "onServiceConnected: component = " + componentName, "service :", service);
            // Returns before isBound is set, so the pending request stays stored until a later
            // connection or callback clears it.
            if (service == null) {
                HwLog.info(TAG, "in onServiceConnected IBinder is null");
                return;
            }

            synchronized (LOCK) {
                isBound = true;
                mPrinterService = HyperDeviceService.Stub.asInterface(service);
                if (mPrinterService == null) {
                    HwLog.error(TAG, "received binder object is null");
                    return;
                }

                // If linking fails, the reference is dropped but the replay below is still
                // scheduled. doStartContinuity or doStopContinuity then returns false, and
                // CONNECT_FAILED or INTERRUPT_FAILED is reported.
                try {
                    mPrinterService.asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException exception) {
                    HwLog.error(TAG, "failed to link deathRecipient, RemoteException occurs");
                    mPrinterService = null;
                }

                // The replay goes through mAbilityEventListener.execute. Whatever mPendingInfo
                // holds when that task runs is sent, and it is cleared afterwards.
                mAbilityEventListener.execute(this::processPendingPrinterOnBind);
            }
        }

        private void processPendingPrinterOnBind() {
            processPendingPrinter();
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            HwLog.error(TAG, "service:" + component + " died");
            // The pending request is dropped before unbinding, so a later bind does not replay it.
            clearPendingPrinter();
            synchronized (LOCK) {
                mPrinterService = null;
                unbindService(mContext);
            }
        }
    };

    PrinterAbility(AbilityEventListener eventListener, DeviceStateList deviceStateList) {
        this.mAbilityEventListener = eventListener;
        this.mDeviceStateList = deviceStateList;
    }

    /**
     * Returns true both for a new accepted bind and when a bind is already outstanding; a second
     * request while waiting only overwrites the pending request. A null context gives false, and
     * the caller then clears the pending request.
     */
    private boolean bindService(Context context) {
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return false;
        }

        synchronized (LOCK) {
            if (!isBound) {
                isBound = doBindService(context);
            }
            return isBound;
        }
    }

    private void clearPendingPrinter() {
        synchronized (LOCK) {
            mPendingInfo.setPendingDevice(null, null);
        }
    }

    private void clearPrinterService() {
        synchronized (LOCK) {
            if (mPrinterService != null) {
                mPrinterService = null;
            }
        }
    }

    /**
     * Returns true once sendCommand returns without throwing; the command's own result is not
     * consulted, and any exception, including RemoteException, gives false.
     */
    private boolean doStartContinuity(Device pendingDevice) {
        if (mPrinterService == null) {
            HwLog.error(TAG, "interface is null");
            return false;
        }

        if (pendingDevice == null) {
            HwLog.error(TAG, "device is null");
            return false;
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(CONTROL_CENTER_BUNDLE_DEVICE_ID, pendingDevice.getDeviceId());
            bundle.putString(CONTROL_CENTER_BUNDLE_DEVICE_NAME, pendingDevice.getDeviceName());
            bundle.putString(CONTROL_CENTER_BUNDLE_NETWORK_ID, pendingDevice.getNetworkId());
            bundle.putString(CONTROL_CENTER_BUNDLE_UDID, pendingDevice.getUdid());
            bundle.putString(CONTROL_CENTER_BUNDLE_MAC, pendingDevice.getBrMac());

            HwLog.info(TAG, "doStartContinuity device : ", pendingDevice);
            mPrinterService.sendCommand(CONTROL_CENTER_CONNECT_DEVICE, bundle);
            return true;
        } catch (Exception exception) {
            HwLog.error(TAG, "failed to Start continuity, Exception occurs");
            return false;
        }
    }

    /**
     * A null device makes getMaskedId throw inside the try; that exception is caught and false is
     * returned. The command is sent under LOCK.
     */
    private boolean doStopContinuity(Device pendingDevice) {
        synchronized (LOCK) {
            if (mPrinterService == null) {
                HwLog.error(TAG, "interface is null");
                return false;
            }

            try {
                HwLog.info(TAG, "doStopContinuity " + pendingDevice.getMaskedId()
                    + "|" + System.currentTimeMillis());
                Bundle bundle = new Bundle();
                bundle.putString(CONTROL_CENTER_BUNDLE_DEVICE_ID, pendingDevice.getDeviceId());
                bundle.putString(CONTROL_CENTER_BUNDLE_DEVICE_NAME, pendingDevice.getDeviceName());
                bundle.putString(CONTROL_CENTER_BUNDLE_NETWORK_ID, pendingDevice.getNetworkId());
                bundle.putString(CONTROL_CENTER_BUNDLE_UDID, pendingDevice.getUdid());
                bundle.putString(CONTROL_CENTER_BUNDLE_MAC, pendingDevice.getBrMac());
                mPrinterService.sendCommand(CONTROL_CENTER_DISCONNECT_DEVICE, bundle);
                return true;
            } catch (Exception exception) {
                HwLog.error(TAG, "failed to stop continuity,Exception occurs");
                return false;
            }
        }
    }

    /**
     * The service is found by package plus action. True only means the bind was accepted; the
     * binder arrives later in onServiceConnected.
     */
    boolean doBindService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(HY_PACKAGE_NAME);
        intent.setAction(HY_SERVICE_NAME);
        try {
            boolean ret = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            HwLog.info(TAG, "bind Printer Service return:" + ret);
            return ret;
        } catch (SecurityException exception) {
            HwLog.error(TAG, "SecurityException occurs when binding service");
        }
        return false;
    }

    @Override
    public void deInitialize(Context context) {
        // The whole sequence holds LOCK, so onServiceConnected cannot install a new reference
        // between unlinking, clearing and unbinding.
        synchronized (LOCK) {
            // unlink while the service reference is still available
            unlinkDeathRecipient();
            clearPrinterService();
            unbindService(context);
        }
    }

    @Override
    public void initialize(Context context) {
        // Only stores the context. Binding waits for the first start or stop request, so
        // isInitialized is false until that connection arrives.
        this.mContext = context;
    }

    /**
     * Returns true to let the start go ahead. It proceeds when there is no state list or no
     * connected Printer device. With a connected Printer device that allows preemption, that
     * device is disconnected through EmcomManagerEx first. Otherwise a toast is shown, DEFAULT is
     * reported for the requested device, and false is returned.
     */
    private boolean isNeedResolvePrinterConflict(Device device) {
        if (this.mDeviceStateList == null) {
            HwLog.info(TAG, "isNeedResolvePrinterConflict : mDeviceStateList is null");
            return true;
        }
        Optional<DeviceStateList.DeviceStateInfo> belreRiaState =
            this.mDeviceStateList.getConnectedDeviceStateInfo("Printer");
        if (belreRiaState.isPresent()) {
            HwLog.info(TAG, "isNeedResolvePrinterConflict Printer:", belreRiaState.get());
            boolean isPreemption = belreRiaState.get().isPreemption();
            HwLog.info(TAG, "isNeedResolvePrinterConflict",
                isPreemption);
            if (isPreemption) {
                EmcomManagerEx.getInstance().disconnectCurrentDevice(belreRiaState.get().getDeviceId(), "Printer");
                return true;
            }
            ContinuityManager.showToast(8501);
            this.notifyStatusChanged(device.getDeviceId(), ContinuityState.DEFAULT);
            return false;
        }
        HwLog.info(TAG, "not need disconnect Printer");
        return true;
    }

    private void notifyStatusChanged(String deviceId, ContinuityState state) {
        // The event carries this ability's name; INTERRUPT_FAILED additionally shows a toast.
        mAbilityEventListener.onStatusChanged(new AbilityEvent(this.getName(),
            DeviceIdentifier.ofDeviceId(deviceId), state));

        if (state == ContinuityState.INTERRUPT_FAILED) {
            ContinuityManager.showToast(7101);
        }
    }

    @Override
    public boolean isInitialized() {
        synchronized (LOCK) {
            return mPrinterService != null;
        }
    }

    /**
     * getPendingState is read anew for each branch. A failed start is reported as CONNECT_FAILED
     * and a failed stop as INTERRUPT_FAILED. The request is cleared at the end whatever the
     * outcome.
     */
    private void processPendingPrinter() {
        if (mPendingInfo.getPendingState() == PendingInfo.PENDING_STATE_START) {
            HwLog.info(TAG, "do start pending device " + mPendingInfo.getDevice().getMaskedId());
            if (!doStartContinuity(mPendingInfo.getDevice())) {
                notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.CONNECT_FAILED);
            }
        } else if (mPendingInfo.getPendingState() == PendingInfo.PENDING_STATE_STOP) {
            HwLog.info(TAG, "do stop pending device " + mPendingInfo.getDevice().getMaskedId());
            if (!doStopContinuity(mPendingInfo.getDevice())) {
                notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.INTERRUPT_FAILED);
            }
        } else {
            HwLog.warn(TAG, "No pending device");
        }

        mPendingInfo.setPendingDevice(null, null);
    }

    @Override
    public String getName() {
        return "PrinterAbility";
    }

    @Override
    public boolean startContinuity(Device device, String scene) {
        HwLog.debug(TAG, "startContinuity device: ", device);
        // The scene must be non-empty because PendingInfo infers a start only from a non-empty
        // scene; an empty one would be replayed as a stop.
        if (device == null || TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "input device or scene is null");
            return false;
        }
        if (!this.isNeedResolvePrinterConflict(device)) {
            // Refused: the toast is shown and DEFAULT reported; false would mark CONNECT_FAILED.
            return true;
        }
        if (isInitialized()) {
            return doStartContinuity(device);
        } else {
            // Saved before binding because the connection callback reads it. If a bind is already
            // outstanding, this overwrites any earlier pending request. On bind failure it is
            // cleared and false is returned.
            mPendingInfo.setPendingDevice(device, scene);
            if (bindService(mContext)) {
                HwLog.info(TAG, "add start pending device: " + device.getMaskedId());
                return true;
            } else {
                mPendingInfo.setPendingDevice(null, null);
                return false;
            }
        }
    }

    @Override
    public boolean stopContinuity(Device device) {
        HwLog.debug("stopContinuity device: " + device);
        if (device == null) {
            HwLog.error(TAG, "input stop device is null");
            return false;
        }
        if (isInitialized()) {
            return doStopContinuity(device);
        } else {
            // A null scene makes PendingInfo report this request as a stop when it is replayed.
            mPendingInfo.setPendingDevice(device, null);
            if (!bindService(mContext)) {
                mPendingInfo.setPendingDevice(null, null);
                return false;
            }
            HwLog.info(TAG, "add stop pending device:" + device.getMaskedId());
        }
        return true;
    }

    private void unbindService(Context context) {
        if (context == null) {
            HwLog.error(TAG, "failed to unbind belreRia service, because input context is null");
            return;
        }

        synchronized (LOCK) {
            // Unbinds only while a bind is outstanding. isBound is reset even when the platform
            // rejects the unbind, so the next request binds afresh.
            if (isBound) {
                try {
                    context.unbindService(mServiceConnection);
                } catch (IllegalArgumentException exception) {
                    HwLog.error(TAG, "failed to unbind belreRia service");
                }
                isBound = false;
            }
        }
    }

    private void unlinkDeathRecipient() {
        synchronized (LOCK) {
            if (mPrinterService != null) {
                try {
                    // NoSuchElementException is what unlinkToDeath throws when this recipient is
                    // not registered on the binder; it is logged and ignored.
                    mPrinterService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException exception) {
                    HwLog.error(TAG, "failed to unlink deathRecipient, it has not been registered");
                }
            }
        }
    }
}

/*
 * Drives call transfer through a remote service reached by an explicit bind. startContinuity and
 * stopContinuity call the remote interface directly when it is held. Otherwise they store the
 * request in mPendingInfo, request a bind and return true. onServiceConnected wraps the binder,
 * links a death recipient and hands processPendingDevice to the event listener, which replays the
 * stored start or stop and reports a failed replay as a status event. Disconnect, binder death and
 * deInitialize drop the interface and unbind, so the next request binds again. The bind flag and
 * the interface are read and written under the static LOCK, one monitor shared by every instance
 * of this class.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.belreria.ipc.BelreRiaStateListener;
import app.belreria.ipc.BelreRiaTransferManager;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.DeviceIdentifier;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Continuity ability backed by a bound BelreRia transfer service. A start or stop requested before
 * the service connects is stored in mPendingInfo and replayed once the connection arrives.
 */
public class BelreRiaAbility implements ContinuityAbility {
    /**
     * Static string tag of this class
     */
    public static final String TAG = "BelreRia";

    /**
     * The action and the explicit package and class are set together on one Intent by
     * doBindService, so the bind targets that component directly.
     */
    private static final String INTENT_ACTION = "com.huawei.hiplay.CallTransferService";

    private static final String SERVICE_PACKAGE_NAME = "com.huawei.hwvoipservice";

    private static final String SERVICE_CLASS_NAME =
        "com.huawei.hicaas.belreria.nativeadapter.continuity.hiplay.CallTransferService";

    /**
     * The single success code for both startTransfer and stopTransfer; any other int counts as
     * failure.
     */
    private static final int RETURN_INT_SUCCESS = 0;

    /**
     * Static, so every BelreRiaAbility instance contends on the same monitor; the methods that
     * take it re-enter it freely because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();

    /**
     * On binder death the interface and pending request are dropped and the service is unbound,
     * so the next start or stop binds again.
     */
    private final IBinder.DeathRecipient mDeathRecipient = this::handleBinderDeath;

    /**
     * The request stored while a bind is in flight; it is cleared after replay, on disconnect, on
     * binder death, or when the bind request is refused.
     */
    private final PendingInfo mPendingInfo = new PendingInfo();

    private Context mContext;

    private BelreRiaTransferManager mBelreRiaTransferManager;

    /**
     * Set true as soon as the system accepts the bind request, before onServiceConnected runs, and
     * cleared only by unbindService.
     */
    private boolean mIsBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HwLog.info(TAG, "Connected to service:" + name);
            synchronized (LOCK) {
                mIsBound = true;
                mBelreRiaTransferManager = BelreRiaTransferManager.Stub.asInterface(service);
                // Stub.asInterface gives null for a null binder; returning here leaves mIsBound
                // true with no interface, so isInitialized stays false and nothing is replayed.
                if (mBelreRiaTransferManager == null) {
                    HwLog.error(TAG, "received binder object is null");
                    return;
                }
                try {
                    mBelreRiaTransferManager.asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    HwLog.error(TAG, "failed to link deathRecipient, RemoteException occurs");
                    mBelreRiaTransferManager = null;
                }
                // If linkToDeath failed above, the interface is null at this point, so a replayed
                // start ends in CONNECT_FAILED and a replayed stop in INTERRUPT_FAILED instead of
                // being silently kept.
                mAbilityEventListener.execute(this::resumePendingDevice);
            }
        }

        private void resumePendingDevice() {
            processPendingDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HwLog.error(TAG, "service:" + name + " died");
            // The pending request is dropped rather than failed, so no status event reports it;
            // unbinding clears mIsBound so the next start or stop binds again.
            clearPendingDevice();
            synchronized (LOCK) {
                mBelreRiaTransferManager = null;
                unbindService(mContext);
            }
        }
    };

    private final BelreRiaEventAdapter mBelreRiaAbilityEventAdapter;

    private final AbilityEventListener mAbilityEventListener;

    BelreRiaAbility(AbilityEventListener abilityEventListener) {
        mBelreRiaAbilityEventAdapter = new BelreRiaEventAdapter(abilityEventListener, TAG);
        mAbilityEventListener = abilityEventListener;
    }

    /**
     * Same cleanup as a disconnect, but it also nulls the interface, so isInitialized turns false
     * and the next request goes through the bind path.
     */
    private void handleBinderDeath() {
        HwLog.error(TAG, "binder of belreRia service has died");
        clearBelreRiaTransferManager();
        clearPendingDevice();
        synchronized (LOCK) {
            unbindService(mContext);
        }
    }

    private boolean bindService(Context context, BelreRiaStateListener belreRiaEventListener) {
        if (context == null) {
            HwLog.error(TAG, "input context is null");
            return false;
        }
        if (belreRiaEventListener == null) {
            HwLog.error(TAG, "input listener is null");
            return false;
        }
        synchronized (LOCK) {
            // Already bound, possibly still waiting for onServiceConnected: returns true without a
            // second bind request.
            if (mIsBound) {
                return true;
            }
            mIsBound = doBindService(context, SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
            return mIsBound;
        }
    }

    private void clearBelreRiaTransferManager() {
        synchronized (LOCK) {
            if (mBelreRiaTransferManager != null) {
                mBelreRiaTransferManager = null;
            }
        }
    }

    private void clearPendingDevice() {
        synchronized (LOCK) {
            mPendingInfo.setPendingDevice(null, null);
        }
    }

    /**
     * Holds LOCK across the remote call. Only a return of 0 counts as success; any other value or
     * a RemoteException gives false. The scene is not sent, only the device JSON under
     * "belreRiaDeviceInfo".
     */
    private boolean doStartContinuity(Device device, String scene) {
        synchronized (LOCK) {
            if (mBelreRiaTransferManager == null) {
                HwLog.error(TAG, "interface is null");
                return false;
            }
            try {
                Map<String, Object> params = new HashMap<>(1);
                params.put("belreRiaDeviceInfo", device.getJsonStr());
                HwLog.info(TAG, "doStartContinuity " + device.getMaskedId() + "|" + System.currentTimeMillis());
                if (mBelreRiaTransferManager.startTransfer(params) == RETURN_INT_SUCCESS) {
                    return true;
                }
                HwLog.error(TAG, "failed to start continuity, return fail");
                return false;
            } catch (RemoteException e) {
                HwLog.error(TAG, "failed to start continuity, RemoteException occurs");
                return false;
            }
        }
    }

    /**
     * The device is used only for logging; stopTransfer receives an empty map. A non-zero return
     * gives false without an error log of its own.
     */
    private boolean doStopContinuity(Device device) {
        synchronized (LOCK) {
            if (mBelreRiaTransferManager == null) {
                HwLog.error(TAG, "interface is null");
                return false;
            }
            try {
                HwLog.info(TAG, "doStopContinuity " + device.getMaskedId() + "|" + System.currentTimeMillis());
                if (mBelreRiaTransferManager.stopTransfer(Collections.EMPTY_MAP) == RETURN_INT_SUCCESS) {
                    return true;
                }
                return false;
            } catch (RemoteException e) {
                HwLog.error(TAG, "failed to stop continuity, RemoteException occurs");
                return false;
            }
        }
    }

    /**
     * Wraps the device id in an AbilityEvent named after this ability; only INTERRUPT_FAILED also
     * shows the toast with id 7101.
     */
    private void notifyStatusChanged(String deviceId, ContinuityState continuityState) {
        mAbilityEventListener.onStatusChanged(
            new AbilityEvent(getName(), DeviceIdentifier.ofDeviceId(deviceId), continuityState));
        if (continuityState == ContinuityState.INTERRUPT_FAILED) {
            ContinuityManager.showToast(7101);
        }
    }

    /**
     * State 1 replays a start with the stored device and scene, and state 2 replays a stop.
     * Because the original caller already got true, a failed replay is reported only as
     * CONNECT_FAILED or INTERRUPT_FAILED. The request is cleared in every branch, so it runs at
     * most once.
     */
    private void processPendingDevice() {
        synchronized (LOCK) {
            if (mPendingInfo.getPendingState() == 1) {
                HwLog.info(TAG, "do start pending device " + mPendingInfo.getDevice().getMaskedId());
                if (!doStartContinuity(mPendingInfo.getDevice(), mPendingInfo.getScene())) {
                    notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.CONNECT_FAILED);
                }
            } else if (mPendingInfo.getPendingState() == 2) {
                HwLog.info(TAG, "do stop pending device " + mPendingInfo.getDevice().getMaskedId());
                if (!doStopContinuity(mPendingInfo.getDevice())) {
                    notifyStatusChanged(mPendingInfo.getDevice().getDeviceId(), ContinuityState.INTERRUPT_FAILED);
                }
            } else {
                HwLog.warn(TAG, "No pending device");
            }
            mPendingInfo.setPendingDevice(null, null);
        }
    }

    /**
     * mIsBound is cleared even when unbindService throws IllegalArgumentException, so the flag
     * never blocks the next bind.
     */
    private void unbindService(Context context) {
        if (context == null) {
            HwLog.error(TAG, "failed to unbind belreRia service, because input context is null");
            return;
        }
        synchronized (LOCK) {
            if (!mIsBound) {
                return;
            }
            try {
                context.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "failed to unbind belreRia service");
            }
            mIsBound = false;
        }
    }

    /**
     * unlinkToDeath throws NoSuchElementException when the recipient is not linked to that binder;
     * that case is only logged.
     */
    private void unlinkDeathRecipient() {
        synchronized (LOCK) {
            if (mBelreRiaTransferManager != null) {
                try {
                    mBelreRiaTransferManager.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException e) {
                    HwLog.error(TAG, "failed to unlink deathRecipient, it has not been registered");
                }
            }
        }
    }

    @Override
    public void deInitialize(Context context) {
        synchronized (LOCK) {
            unlinkDeathRecipient();
            clearBelreRiaTransferManager();
            unbindService(context);
        }
    }

    /**
     * A SecurityException from the system is reported as false, the same as a refused bind.
     */
    boolean doBindService(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.setAction(INTENT_ACTION);
        try {
            boolean ret = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            HwLog.info(TAG, "bind belreria Service return:" + ret);
            return ret;
        } catch (SecurityException e) {
            HwLog.error(TAG, "SecurityException occurs when binding service");
            return false;
        }
    }

    @Override
    public void initialize(Context context) {
        // Only stores the context; nothing is bound until the first start or stop, and a null
        // context makes that bind, and so the request, fail.
        mContext = context;
    }

    @Override
    public boolean isInitialized() {
        synchronized (LOCK) {
            // True only from a connect whose death link succeeded until the next disconnect,
            // binder death or deInitialize.
            return mBelreRiaTransferManager != null;
        }
    }

    @Override
    public boolean startContinuity(Device device, String scene) {
        // scene must be non-empty here even though doStartContinuity never sends it.
        if (device == null || TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "input device or scene is null");
            return false;
        }
        if (isInitialized()) {
            return doStartContinuity(device, scene);
        }

        // Stored before binding so that onServiceConnected finds it, and cleared below if the bind
        // is refused. A true return means queued: a later failure arrives as a CONNECT_FAILED
        // status event.
        mPendingInfo.setPendingDevice(device, scene);
        if (bindService(mContext, mBelreRiaAbilityEventAdapter)) {
            HwLog.info(TAG, "add start pending device:" + device.getMaskedId());
            return true;
        }

        mPendingInfo.setPendingDevice(null, null);
        return false;
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (device == null) {
            HwLog.error(TAG, "input stop device is null");
            return false;
        }
        if (isInitialized()) {
            return doStopContinuity(device);
        }

        // Stored with a null scene; a true return means queued, and a failed replay arrives as
        // INTERRUPT_FAILED together with the toast.
        mPendingInfo.setPendingDevice(device, null);
        if (bindService(mContext, mBelreRiaAbilityEventAdapter)) {
            HwLog.info(TAG, "add stop pending device:" + device.getMaskedId());
            return true;
        }

        mPendingInfo.setPendingDevice(null, null);
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Passed to bindService, which only checks that it is non-null; its call-state callback has an
     * empty body.
     */
    static class BelreRiaEventAdapter extends BelreRiaStateListener.Stub {
        private final AbilityEventListener listener;

        BelreRiaEventAdapter(AbilityEventListener abilityEventListener, String belreRia) {
            listener = abilityEventListener;
        }

        @Override
        public void onCallStateChanged(int state, Map params) throws RemoteException {
        }
    }
}

/*
 * Keeps one binder connection to a remote projection service and forwards projection requests
 * through it. initialize starts the service explicitly, then binds with the same intent. The
 * OnehopPendingEvent passed in is kept only if the bind is accepted, and it runs once in
 * onServiceConnected after the death recipient is linked. The service reference and the pending
 * event are guarded by the static LOCK. A null reference means not initialized: it is cleared on
 * binder death, on disconnection and in deInitialize, and the public calls then return false until
 * a new connection arrives.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.onehop.ipc.ProjectionService;

import com.huawei.controlcenter.util.HwLog;

import java.util.NoSuchElementException;

public class OnehopProjectionClient {
    private static final String HIPLAY_MODULE_NAME = "Hiplay_Module";

    private static final String HIPLAY_PACKAGE_NAME = "com.huawei.controlcenter";

    /**
     * Static, so every instance of this class serializes on the same lock, not only calls within
     * one object.
     */
    private static final Object LOCK = new Object();

    private static final String SERVICE_CLASS_NAME = "com.huawei.pcassistant.collaboration.devicecollaboration"
        + ".service.ProjectionService";

    private static final String SERVICE_PACKAGE_NAME = "com.huawei.pcassistant";

    private static final String TAG = "OnehopProjectionClient";

    /**
     * The remote calls return an int status. Only 0 counts as success; any other value is logged
     * and mapped to false.
     */
    private static final int RET_SUCCEED = 0;

    /**
     * One bound method reference is kept so that linkToDeath and unlinkToDeath receive the same
     * object; unlinking only matches that registration.
     */
    private final IBinder.DeathRecipient mDeathRecipient = this::handleBinderDied;

    private OnehopPendingEvent mPendingEvent;

    private ProjectionService mProjectionService;

    /**
     * Called on a binder thread when the remote process dies. Only the reference is cleared; the
     * binding itself stays registered with the system.
     */
    private void handleBinderDied() {
        HwLog.error(TAG, "binder of onehop projection died");
        clearProjectionService();
    }

    private final android.content.ServiceConnection mServiceConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            HwLog.info(TAG, "Connected to service:" + component);

            synchronized (LOCK) {
                // asInterface returns null for a null binder, which is checked next.
                mProjectionService = ProjectionService.Stub.asInterface(binder);
                if (mProjectionService == null) {
                    HwLog.error(TAG, "received binder object is null");
                    return;
                }

                // If linking fails, the reference is dropped, so isInitialized stays false and the
                // pending event below is not run.
                try {
                    mProjectionService.asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    HwLog.warn(TAG, "linkToDeath RemoteException occurs");
                    mProjectionService = null;
                } catch (Exception e) {
                    HwLog.warn(TAG, "linkToDeath Exception occurs");
                    mProjectionService = null;
                }

                // Runs while LOCK is held. Java monitors are reentrant, so the event may call back
                // into this client, for example startProjection, on the same thread.
                if (mProjectionService != null && mPendingEvent != null) {
                    mPendingEvent.processPendingDevice();
                    // Cleared so that a later reconnection does not replay the same event.
                    mPendingEvent = null;
                    HwLog.info(TAG, "process pending projection");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            HwLog.error(TAG, "service:" + component + " disconnected");
            synchronized (LOCK) {
                // onServiceDisconnected does not release the binding, so the platform may later
                // deliver onServiceConnected again; by then the pending event is already consumed.
                mProjectionService = null;
            }
        }
    };

    /**
     * Adds the module extras to the caller's intent before binding. Returns false for null
     * arguments or a SecurityException. On a failed bind, any older pending event is left
     * untouched.
     */
    private boolean bindService(Context context, Intent intent, OnehopPendingEvent event) {
        if (context == null || intent == null) {
            HwLog.warn(TAG, "bindService input is invalid");
            return false;
        }

        boolean ret = false;

        synchronized (LOCK) {
            try {
                intent.putExtra("calling_module", HIPLAY_PACKAGE_NAME);
                intent.putExtra("called_module", HIPLAY_MODULE_NAME);
                // With BIND_AUTO_CREATE the service is created if needed. True only means the
                // request was accepted; the binder arrives later in onServiceConnected.
                ret = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                HwLog.warn(TAG, "bindService occurs SecurityException");
            }

            if (ret) {
                mPendingEvent = event;
            }

            HwLog.info(TAG, "bind projection service return:" + ret);
        }

        return ret;
    }

    private void clearProjectionService() {
        synchronized (LOCK) {
            mProjectionService = null;
        }
    }

    /**
     * The platform throws IllegalArgumentException when the connection is not registered, for
     * example after a failed bind or a repeated deInitialize. That case is logged and ignored.
     */
    private void unbindService(Context context) {
        if (context == null) {
            HwLog.info(TAG, "unbindService context is null");
            return;
        }

        synchronized (LOCK) {
            try {
                context.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "failed to unbind projection service");
            }
        }
    }

    /**
     * Needs the live binder to unregister, so it must run before the reference is cleared.
     * NoSuchElementException is what unlinkToDeath throws when the recipient is not linked.
     */
    private void unlinkDeathRecipient() {
        synchronized (LOCK) {
            if (mProjectionService != null) {
                try {
                    mProjectionService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException e) {
                    HwLog.error(TAG, "failed unlinkDeathRecipient NoSuchElementException");
                } catch (Exception e) {
                    HwLog.error(TAG, "failed unlinkDeathRecipient Exception");
                }
            }
        }
    }

    /**
     * When no service reference is held, only the binding is released.
     */
    public void deInitialize(Context context) {
        // A bind can be outstanding before the connection arrives: isInitialized is then false but
        // a binding exists, so it is still released.
        if (!isInitialized()) {
            HwLog.info(TAG, "projection service is not Initialized, skip");
            unbindService(context);
            return;
        }

        // Order matters: unlinking needs the reference, so it is cleared only afterwards, and the
        // binding is released last.
        unlinkDeathRecipient();
        clearProjectionService();
        unbindService(context);
    }

    /**
     * Returns true at once when already connected, and the new event is then ignored. Otherwise
     * true only means a bind was requested; work that needs the service should go through event. A
     * second call before the connection arrives binds again and replaces the stored event.
     */
    public boolean initialize(Context context, OnehopPendingEvent event) {
        if (isInitialized()) {
            HwLog.info(TAG, "projection service isInitialized, skip");
            return true;
        }

        if (context == null || event == null) {
            HwLog.warn(TAG, "initialize input is invalid");
            return false;
        }

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        intent.setComponent(componentName);

        try {
            // Started explicitly before binding. A SecurityException or IllegalStateException from
            // the platform returns false without binding.
            context.startService(intent);
        } catch (SecurityException e) {
            HwLog.error(TAG, "SecurityException occurred when starting projection service");
            return false;
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "IllegalStateException occurred when starting projection service");
            return false;
        }

        return bindService(context, intent, event);
    }

    public boolean isInitialized() {
        synchronized (LOCK) {
            return mProjectionService != null;
        }
    }

    /**
     * The remote call runs while LOCK is held, so the reference cannot be cleared mid-call and
     * other calls on this class wait for it. Returns false when not connected, on any exception,
     * or on a nonzero code.
     */
    public boolean startProjection(String deviceId, String currentScene) {
        synchronized (LOCK) {
            if (mProjectionService == null) {
                return false;
            }

            try {
                HwLog.info(TAG, "doStartContinuity time:" + System.currentTimeMillis());
                int ret = mProjectionService.startProjection(deviceId, currentScene);
                if (ret == RET_SUCCEED) {
                    return true;
                }

                HwLog.warn(TAG, "failed startProjection ret:" + ret);
            } catch (RemoteException e) {
                HwLog.error(TAG, "failed startProjection RemoteException occurs");
            } catch (Exception e) {
                HwLog.error(TAG, "failed startProjection Exception occurs");
            }
        }
        return false;
    }

    /**
     * Follows the same pattern as startProjection, but the remote call made is queryProjection
     * with the device id; only a 0 result gives true.
     */
    public boolean stopProjection(String deviceId) {
        synchronized (LOCK) {
            if (mProjectionService == null) {
                return false;
            }

            try {
                HwLog.info(TAG, "doStopContinuity time:" + System.currentTimeMillis());
                int ret = mProjectionService.queryProjection(deviceId);
                if (ret == RET_SUCCEED) {
                    return true;
                }

                HwLog.warn(TAG, "failed stopProjection ret:" + ret);
            } catch (RemoteException e) {
                HwLog.error(TAG, "failed stopProjection RemoteException occurs");
            } catch (Exception e) {
                HwLog.error(TAG, "failed stopProjection Exception occurs");
            }
        }
        return false;
    }

    /**
     * channel is passed unchanged to setProjectionMode and is logged with the result. True only
     * for 0; a RemoteException's message is logged.
     */
    public boolean switchSoundChannel(int channel) {
        synchronized (LOCK) {
            if (mProjectionService == null) {
                return false;
            }

            int ret;

            try {
                ret = mProjectionService.setProjectionMode(channel);
                HwLog.info(TAG, "switchSoundChannel", channel, ret);
            } catch (RemoteException e) {
                HwLog.error(TAG, "failed switchSoundChannel RemoteException occurs", e.getMessage());
                return false;
            } catch (Exception e) {
                HwLog.error(TAG, "failed switchSoundChannel Exception occurs");
                return false;
            }

            return ret == RET_SUCCEED;
        }
    }
}

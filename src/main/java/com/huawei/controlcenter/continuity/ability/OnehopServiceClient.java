/*
 * Binds to a close-range listener service in another package, subscribes an event dispatcher to
 * it, and sends start, stop and sound-switch commands. Register handlers with addEventAdapter
 * before init, because the subscription mask is read only when the connection arrives. init starts
 * the service and then binds; onServiceConnected links a death recipient, subscribes, and runs any
 * pending event. Binder death clears the interface and drops the pending event. deinit
 * unsubscribes, unlinks, clears and unbinds, in that order. The static LOCK guards the interface,
 * the bound flag and the pending event across every instance and every thread.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.onehop.ipc.OnehopServiceCallback;
import app.onehop.ipc.OnehopServiceInterface;

import com.huawei.controlcenter.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

class OnehopServiceClient {
    private static final String TAG = "OnehopServiceClient";

    /**
     * Static, so all instances share one monitor; it is re-entered by nested helpers such as
     * clearService, which Java's re-entrant locks allow.
     */
    private static final Object LOCK = new Object();

    /**
     * True from a successful bindService request until unbind or binder death, so it can be true
     * while mService is still null.
     */
    private boolean mIsBound;

    /**
     * Event held while a bind is in flight; it is either processed on connection or cleared on
     * binder death.
     */
    private OnehopPendingEvent mPendingEvent;

    /**
     * Passed to subscribe as the remote callback object; it also carries the handler map and the
     * OR of the registered service bits.
     */
    private final EventDispatcher mEventDispatcher = new EventDispatcher();

    /**
     * Null until connected, and again after binder death, a failed death link or deinit;
     * isServiceConnected reports only this.
     */
    private OnehopServiceInterface mService;

    /**
     * Unsubscribing and unlinking need mService, so they run before clearService; unbinding comes
     * last so mIsBound is reset only after the interface is gone.
     */
    void deinit(Context context) {
        synchronized (LOCK) {
            unregisterCallback("com.huawei.controlcenter", "continuityManager");
            unlinkDeathRecipient();
            clearService();
            unbindService(context);
        }
        HwLog.info(TAG, "onehop service deinitialized");
    }

    /**
     * init
     *
     * @param context      context
     * @param pendingEvent pending event
     * @return true if init success
     */
    boolean init(Context context, OnehopPendingEvent pendingEvent) {
        // An already connected client returns true before the arguments are checked.
        if (isServiceConnected()) {
            HwLog.warn(TAG, "onehop service already initialized");
            return true;
        }
        if (context == null || pendingEvent == null) {
            HwLog.error(TAG, "input context or pendingEvent is null");
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.pcassistant",
            "com.huawei.pcassistant.service.CloseRangeListenerService"));
        try {
            // A failure to start is only logged; binding is still attempted below.
            context.startService(intent);
        } catch (SecurityException ex) {
            HwLog.error(TAG, "SecurityException occurred when starting onehop service");
        } catch (IllegalStateException ex) {
            HwLog.error(TAG, "IllegalStateException occurred when starting onehop service");
        }
        // The result says whether a bind was requested or is already pending, not that the service
        // is connected.
        return bindOrWait(context, intent, pendingEvent);
    }

    boolean isServiceConnected() {
        synchronized (LOCK) {
            return mService != null;
        }
    }

    void addEventAdapter(OnehopServiceType serviceType, EventHandler eventHandler) {
        // The handler is keyed by the type value that onServiceEvent receives, and the type's bit
        // is ORed into the mask; for example, PROJECTION (2) and PC_COORDINATION (4) give 6.
        // Adding a type again replaces its handler and leaves the mask unchanged.
        mEventDispatcher.handlers.put(serviceType.value, eventHandler);
        mEventDispatcher.serviceBits |= serviceType.bit;
    }

    boolean startDevice(OnehopServiceType serviceType, String parameters) {
        HwLog.info(TAG, "doStartContinuity, type:" + serviceType + " time:" + System.currentTimeMillis());
        // Command codes passed to setParameter: 1 here, 2 in stopDevice and 3 in
        // switchSoundChannel.
        return sendCommand(serviceType.getValue(), 1, parameters);
    }

    boolean stopDevice(OnehopServiceType serviceType, String parameters) {
        HwLog.info(TAG, "doStopContinuity, type:" + serviceType + " time:" + System.currentTimeMillis());

        // Runs before the stop command and regardless of whether the service is connected.
        enableNetworkReconnection();

        return sendCommand(serviceType.getValue(), 2, parameters);
    }

    boolean switchSoundChannel(OnehopServiceType serviceType, String parameters) {
        HwLog.info(TAG, "sendSwitchCommand", serviceType, parameters,
            " time:" + System.currentTimeMillis());
        return sendCommand(serviceType.getValue(), 3, parameters);
    }

    private boolean unregisterCallback(String packageName, String serviceName) {
        // The mask is read outside the lock; success needs every bit of it back from getParameter.
        long unregisterBits = mEventDispatcher.serviceBits;
        synchronized (LOCK) {
            if (mService == null) {
                HwLog.error(TAG, "failed to unregister callback, interface is null");
                return false;
            }
            HwLog.info(TAG, "unregistering callback, serviceBit:" + unregisterBits);
            try {
                long retValue = mService.getParameter(packageName, serviceName, unregisterBits);
                if (checkBitsGranted(unregisterBits, retValue)) {
                    HwLog.info(TAG, "callback unregistered successfully");
                    return true;
                } else {
                    HwLog.error(TAG, "failed to unregister callback");
                    return false;
                }
            } catch (RemoteException ex) {
                HwLog.error(TAG, "failed to unregister callback, RemoteException occurs");
                return false;
            } catch (Exception ex) {
                HwLog.error(TAG, "failed to unregister callback, catch exception");
                return false;
            }
        }
    }

    private boolean bindOrWait(Context context, Intent intent, OnehopPendingEvent pendingEvent) {
        synchronized (LOCK) {
            // Already bound. Once connected, the pending event is not stored or processed; while
            // the bind is still pending, the newest event replaces the stored one.
            if (mIsBound) {
                if (mService == null) {
                    mPendingEvent = pendingEvent;
                }
                return true;
            }
            // If the request fails, mIsBound stays false, so a later init tries to bind again.
            boolean isBinding = bindService(context, intent);
            if (isBinding) {
                // Marked bound at once, so a deinit before the connection still unbinds. The event
                // is kept until onServiceConnected processes it or binder death drops it.
                mIsBound = true;
                mPendingEvent = pendingEvent;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Called from sections that already hold LOCK; re-entering it is harmless.
     */
    private void clearService() {
        synchronized (LOCK) {
            if (mService != null) {
                mService = null;
            }
        }
    }

    private boolean bindService(Context context, Intent intent) {
        boolean ret = false;
        try {
            // These extras go onto the same intent used for startService above, so they only
            // travel with the bind.
            intent.putExtra("calling_module", "com.huawei.controlcenter");
            intent.putExtra("called_module", "Hiplay_Module");
            ret = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            HwLog.error(TAG, "SecurityException occurs when binding service");
        }
        HwLog.info(TAG, "bind onehop Service return:" + ret);
        return ret;
    }

    /**
     * True only when every requested bit is set in the returned value; extra returned bits are
     * ignored. For a request of 6, a return of 7 gives 7 & 6 = 6 (true), and a return of 4 gives 4
     * (false). A request of 0 always passes.
     */
    private boolean checkBitsGranted(long requestBits, long retValue) {
        HwLog.info(TAG, "requestBits:" + requestBits + " returnedBits:" + retValue);
        return (retValue & requestBits) == requestBits;
    }

    /**
     * Runs on a binder thread. It marks the client unbound without calling unbindService, and lets
     * the pending event clear its device before the event is dropped, so a later init binds
     * afresh.
     */
    private void onBinderDied() {
        HwLog.error(TAG, "binder of onehop service has died");
        synchronized (LOCK) {
            clearService();
            mIsBound = false;
            if (mPendingEvent != null) {
                mPendingEvent.clearPendingDevice();
                mPendingEvent = null;
            }
        }
    }

    private boolean registerCallback(String packageName, String serviceName) {
        long serviceBits = mEventDispatcher.serviceBits;
        synchronized (LOCK) {
            if (mService == null) {
                HwLog.error(TAG, "failed to register callback, interface is null");
                return false;
            }
            try {
                HwLog.info(TAG, "registering callback, mServiceTypeBits:" + serviceBits);
                // The dispatcher is registered for the whole current mask; a partial grant counts
                // as failure.
                long retValue = mService.subscribe(packageName, serviceName, serviceBits, mEventDispatcher);
                if (checkBitsGranted(serviceBits, retValue)) {
                    HwLog.info(TAG, "callback registered successfully");
                    return true;
                } else {
                    HwLog.error(TAG, "failed to register callback");
                    return false;
                }
            } catch (RemoteException ex) {
                HwLog.error(TAG, "failed to register callback, RemoteException occurs");
                return false;
            } catch (Exception ex) {
                HwLog.error(TAG, "failed to register callback, catch exception");
                return false;
            }
        }
    }

    /**
     * Only a zero return from setParameter counts as success; any other value or any exception
     * yields false.
     */
    private boolean sendCommand(int serviceType, int command, String parameters) {
        synchronized (LOCK) {
            if (mService == null) {
                HwLog.error(TAG, "interface is null");
                return false;
            }
            try {
                int retValue = mService.setParameter(serviceType, command, parameters);
                if (retValue == 0) {
                    HwLog.debug(TAG, "success to send command:" + command);
                    return true;
                } else {
                    HwLog.error(TAG, "failed to send command:" + command + ", return value:" + retValue);
                }
            } catch (RemoteException ex) {
                HwLog.error(TAG, "failed to send command:" + command + ", RemoteException occurs");
            } catch (Exception ex) {
                HwLog.error(TAG, "failed to send command, catch exception");
            }
            return false;
        }
    }

    /**
     * Reaches the platform PC manager by reflection; each listed failure is logged and swallowed,
     * so stopping a device never fails because of this step.
     */
    private void enableNetworkReconnection() {
        try {
            Class<?> clsHwPCUtils = Class.forName("android.util.HwPCUtils");
            Method method = clsHwPCUtils.getMethod("getHwPCManager");
            Object hwPMSInstance = method.invoke(null);
            if (hwPMSInstance == null) {
                HwLog.error(TAG, "getHwPCManager returns null");
                return;
            }
            Class<?> clsHwPC = Class.forName("android.pc.IHwPCManager");
            Method setNetworkReconnectionState =
                clsHwPC.getMethod("setNetworkReconnectionState", Boolean.TYPE);
            setNetworkReconnectionState.invoke(hwPMSInstance, true);
            HwLog.info(TAG, "setNetworkReconnectionState true invoked");
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            HwLog.error(TAG, "failed to setNetworkReconnectionState, exception type:"
                + ex.getClass().getSimpleName());
        }
    }

    private void unbindService(Context context) {
        // A null context returns before touching mIsBound, so the client still counts as bound.
        if (context == null) {
            HwLog.error(TAG, "failed to unbind service, because input context is null");
            return;
        }
        synchronized (LOCK) {
            if (mIsBound) {
                try {
                    context.unbindService(mServiceConnection);
                } catch (IllegalArgumentException ex) {
                    HwLog.error(TAG, "failed to unbind onehop service");
                }
                mIsBound = false;
            }
        }
    }

    private void unlinkDeathRecipient() {
        synchronized (LOCK) {
            if (mService != null) {
                try {
                    mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                } catch (NoSuchElementException ex) {
                    HwLog.error(TAG, "failed to unlink deathRecipient, it has not been registered");
                } catch (Exception ex) {
                    HwLog.error(TAG, "failed to unlink deathRecipient, catch exception");
                }
            }
        }
    }

    /**
     * Connection callbacks arrive through the Context, so state is changed under LOCK to stay
     * consistent with init, deinit and binder death.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HwLog.info(TAG, "Connected to service:" + name);
            synchronized (LOCK) {
                // Set again, because a connection can arrive after binder death has cleared the
                // flag.
                mIsBound = true;
                mService = OnehopServiceInterface.Stub.asInterface(service);
                if (mService == null) {
                    HwLog.error(TAG, "received binder object is null");
                    return;
                }
                try {
                    mService.asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException ex) {
                    HwLog.error(TAG, "failed to link deathRecipient, RemoteException occurs");
                    // With mService null, the subscription below fails and the pending event stays
                    // stored.
                    mService = null;
                } catch (Exception ex) {
                    HwLog.error(TAG, "failed to link deathRecipient, catch exception");
                    mService = null;
                }
                // The registration result is ignored; the pending event runs whenever the
                // interface is set, even if subscribing failed.
                registerCallback("com.huawei.controlcenter", "continuityManager");
                if (mService != null && mPendingEvent != null) {
                    mPendingEvent.processPendingDevice();
                    mPendingEvent = null;
                    HwLog.info(TAG, "process pending device");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mService stays set here, and cleanup on loss relies on the death
            // recipient.
            HwLog.error(TAG, "service:" + name + " disconnected");
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = this::onBinderDied;

    /**
     * value is the type id sent in commands and used as the handler key; bit is that type's flag
     * in the subscription mask, and UNKNOWN's 0 adds nothing.
     */
    enum OnehopServiceType {
        UNKNOWN(0, 0),
        /**
         * 投影服务
         */
        PROJECTION(1, 2),
        /**
         * PC协同服务
         */
        PC_COORDINATION(2, 4),
        /**
         * 平板协同服务
         */
        PAD_COORDINATION(3, 8),
        SMART_BOOK_COORDINATION(4, 16);

        private final int value;

        private final int bit;

        OnehopServiceType(int value, int bit) {
            this.value = value;
            this.bit = bit;
        }

        int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; an id with no match, such as 9, yields UNKNOWN.
         */
        static OnehopServiceType fromValue(int value) {
            for (OnehopServiceType type : OnehopServiceType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    interface EventHandler {
        /**
         * 处理服务事件
         *
         * @param event      获取的服务事件
         * @param parameters 事件消息
         * @throws RemoteException RemoteException
         */
        void handleEvent(int event, String parameters) throws RemoteException;
    }

    /**
     * Remote callbacks arrive here on binder threads and are routed by type id to the handler
     * registered through addEventAdapter.
     */
    private static class EventDispatcher extends OnehopServiceCallback.Stub {
        private static final String TAG = "OnehopEventDispatcher";

        private long serviceBits;

        private Map<Integer, EventHandler> handlers = new HashMap<>(8);

        @Override
        public void onServiceEvent(int type, int event, String message) throws RemoteException {
            HwLog.info(TAG, "received onehop event, service type:" + OnehopServiceType.fromValue(type)
                + " event:" + event);
            // A null message is dropped before any handler lookup.
            if (message == null) {
                HwLog.error(TAG, "received message is null");
                return;
            }
            dispatchToHandler(type, event, message);
        }

        private void dispatchToHandler(int type, int event, String message) throws RemoteException {
            EventHandler eventHandler = handlers.get(type);
            if (eventHandler != null) {
                // A RemoteException thrown by the handler propagates back to the binder call.
                eventHandler.handleEvent(event, message);
            } else {
                HwLog.warn(TAG, "not matched event handler");
            }
        }
    }
}

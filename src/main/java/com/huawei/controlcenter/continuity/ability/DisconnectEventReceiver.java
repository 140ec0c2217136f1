/*
 * Listens for broadcasts that count as losing the link and forwards any of them to a single
 * DisconnectListener: Wi-Fi becoming disabled, Bluetooth turning off, a trust circle logout or a
 * user switch. register adds three receiver registrations on this same object and then registers
 * each SwitchObserver; unregister removes the receiver and unregisters the observers. An atomic
 * flag makes both calls act only on a change of state, so repeating either call does nothing.
 */
package com.huawei.controlcenter.continuity.ability;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;

import com.huawei.controlcenter.continuity.settings.SwitchObserver;
import com.huawei.controlcenter.util.HwLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * receives the broadcasts that count as a disconnect event
 *
 */
class DisconnectEventReceiver extends BroadcastReceiver {
    /**
     * Flipped by compareAndSet, so only the first register after an unregister does any work, and
     * the same holds the other way round.
     */
    private final AtomicBoolean mRegistered = new AtomicBoolean();

    /**
     * Copy-on-write set, so observers can be added while register or unregister iterates. An
     * observer added after register is not registered until the next register call.
     */
    private final Set<SwitchObserver> mSwitchObservers = new CopyOnWriteArraySet<>();

    /**
     * Single listener; setDisconnectListener replaces it, and null silences notifications.
     */
    private DisconnectListener mDisconnectListener;

    private static final String TAG = "DmsdpDisconnectEventReceiver";

    /**
     * disconnect event listener
     */
    interface DisconnectListener {
        /**
         * disconnect event callback
         */
        void onDisconnect();
    }

    private boolean isBluetoothOff(Intent intent) {
        return isBluetoothStateChangedAction(intent.getAction()) &&
            isBluetoothStateOff(intent);
    }

    private boolean isBluetoothStateOff(Intent intent) {
        // Defaults to 0 when the extra is absent or unreadable. That value differs from STATE_OFF,
        // so such an intent never counts as Bluetooth off.
        int blueToothStat = 0;
        try {
            // Reading an extra can unparcel the bundle and throw; in that case the default is
            // kept.
            blueToothStat = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "get ble stat failed");
        }
        HwLog.info(TAG, "received bluetooth state:" + blueToothStat);
        return blueToothStat == BluetoothAdapter.STATE_OFF;
    }

    private boolean isBluetoothStateChangedAction(String action) {
        return BluetoothAdapter.ACTION_STATE_CHANGED.equals(action);
    }

    private boolean isTrustCircleLogoutAction(String action) {
        return "com.huawei.trustcircle.intent.action.TCIS_LOGOUT".equals(action);
    }

    private boolean isUserSwitchedAction(String action) {
        return "android.intent.action.USER_SWITCHED".equals(action);
    }

    private boolean isWifiDisabledBroadcast(Intent intent) {
        return isWifiStateChangedAction(intent.getAction()) &&
            isWifiDisabled(intent);
    }

    private boolean isWifiDisabled(Intent intent) {
        // Same rule as for Bluetooth: a missing or unreadable extra leaves WIFI_STATE_UNKNOWN, so
        // only an explicit disabled state triggers a disconnect.
        int wifiStat = WifiManager.WIFI_STATE_UNKNOWN;
        try {
            wifiStat = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        } catch (BadParcelableException e) {
            HwLog.error(TAG, "get wifi stat failed");
        }
        HwLog.info(TAG, "received wifi state:" + wifiStat);
        return wifiStat == WifiManager.WIFI_STATE_DISABLED;
    }

    private boolean isWifiStateChangedAction(String action) {
        return WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action);
    }

    private void registerTrustCircleReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.trustcircle.intent.action.TCIS_LOGOUT");

            // Registered with a sender permission, so the logout broadcast is delivered only from
            // senders that hold it.
            context.registerReceiver(
                this,
                filter,
                "com.huawei.permission.TRUST_CIRCLE_BROADCAST_SEND",
                null);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "failed to register trust circle receiver");
        }
    }

    private void registerUserSwitchReceiver(Context context) {
        if (context == null) {
            HwLog.info(TAG, "registerUserSwitchStateChangeBroadcast context is null");
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_SWITCHED");

            context.registerReceiver(this, filter);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "failed to register user switch state change receiver");
        }
    }

    private void registerWifiBluetoothReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            context.registerReceiver(this, filter);
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "failed to register wifi and bluetooth receiver");
        }
    }

    /**
     * add switch observer
     *
     * @param switchObserver the object of switch observer
     */
    void addSwitchObserver(SwitchObserver switchObserver) {
        if (switchObserver == null) {
            HwLog.error(TAG, "input switchObserver is null");
            return;
        }
        mSwitchObservers.add(switchObserver);
    }

    /**
     * notify disconnect event
     */
    void notifyDisconnect() {
        // With no listener set, the event is dropped.
        if (mDisconnectListener != null) {
            HwLog.info(TAG, "notify disconnect event");
            mDisconnectListener.onDisconnect();
        }
    }

    /**
     * register disconnect event broadcast
     * wifi and bluetooth,trust circle,user,switch changed
     *
     * @param context context
     */
    void register(Context context) {
        if (context == null) {
            HwLog.error(TAG, "can not register receiver, context is null");
            return;
        }
        // Each helper catches its own exception, so a failure in one does not stop the others, and
        // the flag still ends up true.
        if (mRegistered.compareAndSet(false, true)) {
            registerWifiBluetoothReceiver(context);
            registerTrustCircleReceiver(context);
            registerUserSwitchReceiver(context);

            for (SwitchObserver observer : mSwitchObservers) {
                observer.register(context);
            }

            HwLog.info(TAG, "receiver registered");
        }
    }

    void setDisconnectListener(DisconnectListener disconnectListener) {
        this.mDisconnectListener = disconnectListener;
    }

    /**
     * handle disconnect event
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            HwLog.error(TAG, "received intent is null");
            return;
        }
        String action = intent.getAction();
        HwLog.info(TAG, "received intent action:" + action);
        // Wi-Fi and Bluetooth need both the action and the state extra to match, while the logout
        // and user switch actions are enough on their own. Any match triggers one notification.
        if (isWifiDisabledBroadcast(intent)
            || isBluetoothOff(intent)
            || isTrustCircleLogoutAction(action)
            || isUserSwitchedAction(action)
        ) {
            HwLog.info(TAG, "disconnect event received");
            notifyDisconnect();
        }
    }

    /**
     * unregister disconnect event broadcast
     *
     * @param context context
     */
    void unregister(Context context) {
        if (context == null) {
            HwLog.error(TAG, "can not unregister receiver, context is null");
            return;
        }
        if (mRegistered.compareAndSet(true, false)) {
            try {
                // One call drops all three filter registrations, since they share this receiver
                // object. If it throws, the observer loop is skipped and the flag stays false.
                context.unregisterReceiver(this);
                for (SwitchObserver observer : mSwitchObservers) {
                    observer.unregister();
                }
                HwLog.info(TAG, "receiver unregistered");
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "receiver not registered");
            }
        }
    }
}

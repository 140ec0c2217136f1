/*
 * Forwards Bluetooth and Wi-Fi state changes to registered callbacks as BLUETOOTH or WIFI messages
 * that carry the broadcast intent. One message object per type is built in the constructor. Each
 * broadcast stores its intent in the matching object, and then notifyCallbacks hands that object
 * to every callback on the thread pool. The base class registers the receiver for both actions
 * when the first callback is added and unregisters it after the last one is removed.
 */
package com.huawei.controlcenter.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.huawei.controlcenter.broadcast.model.MsgType;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;

public class WifiBtBroadcastManager extends BroadcastReceiverManager {
    private static final String TAG = "WifiBtBroadcast";

    /**
     * Reused for every Wi-Fi broadcast; setIntent replaces the intent it carries each time.
     */
    private NotifiedMsg mWifiMsg;
    /**
     * Reused for every Bluetooth broadcast in the same way as mWifiMsg.
     */
    private NotifiedMsg mBtMsg;

    /**
     * singleton holder
     */
    private static class WifiBtHolder {
        private static final WifiBtBroadcastManager instance = new WifiBtBroadcastManager();
    }

    /**
     * get instance of WifiBtBroadcastManager
     *
     * @return WifiBtBroadcastManager
     */
    public static WifiBtBroadcastManager getInstance() {
        return WifiBtHolder.instance;
    }

    /**
     * private constructor for single instance
     */
    private WifiBtBroadcastManager() {
        mCallbacks = new HashMap<>();
        mReceiver = new WifiBtReceiver();
        mWifiMsg = new NotifiedMsg(MsgType.WIFI);
        mBtMsg = new NotifiedMsg(MsgType.BLUETOOTH);
    }

    /**
     * callback notify when wifi bt broadcast notify,setting up
     */
    private class WifiBtReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "WifiBtReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "WifiBtReceiver action:", action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The intent is stored before dispatch so callbacks receive this broadcast's
                // intent rather than the previous one.
                mBtMsg.setIntent(intent);
                notifyCallbacks(mBtMsg);
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                mWifiMsg.setIntent(intent);
                notifyCallbacks(mWifiMsg);
            } else {
                // Only the two actions above are in the filter, so anything else is logged and not
                // dispatched.
                HwLog.error(TAG, "WifiBtReceiver action:", action);
            }
        }
    }

    /**
     * register system receiver for wifi bt state change
     *
     * @return true:register success
     *         false:register failed
     */
    @Override
    boolean registerBroadcastReceiver() {
        boolean isSuccess = true;
        Context context = AppContextUtil.getContext();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Registered without a permission or scheduler, so onReceive runs on the main thread
            // for both actions.
            context.registerReceiver(mReceiver, filter);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "register wifi and bt receiver failed");
        }
        HwLog.info(TAG, "registerBroadcastReceiver isSuccess:", isSuccess);
        return isSuccess;
    }
}

/*
 * Turns system-dialog-close broadcasts, which the platform sends on events such as a home key
 * press, into HOME_KEY messages for registered callbacks. The base class registers the receiver
 * when the first callback is added and unregisters it after the last one is removed. Each matching
 * broadcast passes one reused message object to notifyCallbacks and then logs the reason extra.
 */
package com.huawei.controlcenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;

import com.huawei.controlcenter.broadcast.model.MsgType;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;

public class HomeKeyBroadcastManager extends BroadcastReceiverManager {
    private static final String TAG = "HomeKeyBroadcast";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    /**
     * Built once and reused for every broadcast, because it carries only the message type and no
     * per-broadcast data.
     */
    private NotifiedMsg mMsg;

    /**
     * singleton holder
     */
    private static class HomeKeyHolder {
        private static final HomeKeyBroadcastManager instance = new HomeKeyBroadcastManager();
    }

    /**
     * get instance of HomeKeyBroadcastManager
     *
     * @return HomeKeyBroadcastManager
     */
    public static HomeKeyBroadcastManager getInstance() {
        return HomeKeyBroadcastManager.HomeKeyHolder.instance;
    }

    /**
     * private constructor for single instance
     */
    private HomeKeyBroadcastManager() {
        mCallbacks = new HashMap<>();
        mReceiver = new HomeKeyReceiver();
        mMsg = new NotifiedMsg(MsgType.HOME_KEY);
    }

    /**
     * callback notify when home key pressed
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "HomeKeyReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "HomeKeyReceiver action:", action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Callbacks are dispatched before the reason is read, so a failure while reading
                // the extras cannot stop the notification.
                notifyCallbacks(mMsg);
                // Reading an extra unparcels the intent's bundle, which can throw
                // BadParcelableException for malformed data; the failure only affects this log
                // line.
                try {
                    HwLog.info(TAG, "HomeKeyReceiver reason: "
                            + intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY));
                } catch (BadParcelableException exception) {
                    HwLog.error(TAG, "get reason failed");
                }
            } else {
                HwLog.error(TAG, "HomeKeyReceiver action invalid,action:", action);
            }
        }
    }

    /**
     * register system receiver for home key pressed
     *
     * @return true:register success
     *         false:register failed
     */
    @Override
    boolean registerBroadcastReceiver() {
        boolean isSuccess = true;
        Context context = AppContextUtil.getContext();
        try {
            // Registered without a permission or scheduler, so any sender of this action reaches
            // the receiver, and onReceive runs on the main thread.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(mReceiver, filter);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "reg home key receiver failed");
        }
        HwLog.info(TAG, "registerBroadcastReceiver isSuccess:", isSuccess);
        return isSuccess;
    }
}

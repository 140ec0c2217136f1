/*
 * Maps two status bar broadcasts to messages for registered callbacks. Opening the control panel
 * yields CONTROL_PANEL, and a status bar visibility change yields NOTIFICATION_PANEL. The
 * singleton's constructor sets up the inherited map and receiver, and the base class registers the
 * receiver when the first callback arrives and unregisters it after the last one leaves. Each
 * broadcast creates a new message that notifyCallbacks sends to every callback on the thread pool.
 */
package com.huawei.controlcenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.controlcenter.broadcast.constant.BroadcastConstant;
import com.huawei.controlcenter.broadcast.model.MsgType;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;

public class StatusBarBroadcastManager extends BroadcastReceiverManager {
    private static final String TAG = "StatusBarBroadcastManager";
    private static final String OPENED_CONTROL_PANEL = "com.android.systemui.OPEN_CONTROL_PANEL";
    private static final String STATUS_BAR_VISIBLE_CHANGE =
            "com.android.systemui.statusbar.visible.change";

    private StatusBarBroadcastManager() {
        mCallbacks = new HashMap<>();
        mReceiver = new StatusBarReceiver();
    }

    /**
     * callback notify when control panel opened or status bar visibility changed
     */
    private class StatusBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is dropped before getAction, so no callback runs for it.
            if (intent == null) {
                HwLog.error(TAG, "StatusBarReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "StatusBarReceiver action:", action);
            if (OPENED_CONTROL_PANEL.equals(action)) {
                // A new message is built for each broadcast because the two actions need different
                // types; neither message carries the intent, so callbacks learn only which event
                // happened.
                NotifiedMsg msg = new NotifiedMsg(MsgType.CONTROL_PANEL);
                notifyCallbacks(msg);
            } else if (STATUS_BAR_VISIBLE_CHANGE.equals(action)) {
                NotifiedMsg msg = new NotifiedMsg(MsgType.NOTIFICATION_PANEL);
                notifyCallbacks(msg);
            } else {
                // Both filtered actions are handled above, so this branch only logs.
                HwLog.error(TAG, "StatusBarReceiver action invalid,action:", action);
            }
        }
    }

    /**
     * register system receiver for status bar changes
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
            filter.addAction(OPENED_CONTROL_PANEL);
            filter.addAction(STATUS_BAR_VISIBLE_CHANGE);
            // Only senders holding the SystemUI permission can deliver these broadcasts.
            context.registerReceiver(mReceiver, filter, BroadcastConstant.SYSTEM_UI_PERMISSION, null);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "register keyguard receiver failed");
        }
        HwLog.info(TAG, "registerBroadcastReceiver isSuccess:", isSuccess);
        return isSuccess;
    }

    /**
     * The instance is created on the first getInstance call; class initialization runs once, so
     * only one receiver and callback map ever exist for this source.
     */
    private static class StatusBarHolder {
        private static final StatusBarBroadcastManager instance = new StatusBarBroadcastManager();
    }

    /**
     * get instance of StatusBarBroadcastManager
     *
     * @return singleton of StatusBarBroadcastManager
     */
    public static StatusBarBroadcastManager getInstance() {
        return StatusBarHolder.instance;
    }
}

/*
 * Reports keyguard-related screen events to registered callbacks as KEYGUARD messages. Screen-off
 * and user-present broadcasts both map to the same message, so callbacks learn that the lock state
 * may have changed but not which event arrived. The base class registers the receiver on the first
 * added callback and removes it with the last. One message object is built in the constructor and
 * reused for every broadcast.
 */
package com.huawei.controlcenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.controlcenter.broadcast.model.MsgType;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;

public class KeyguardBroadcastManager extends BroadcastReceiverManager {
    private static final String TAG = "KeyguardBroadcast";

    /**
     * Holds no intent, so reusing it across broadcasts carries no data from one event into the
     * next.
     */
    private NotifiedMsg mMsg;

    /**
     * singleton holder
     */
    private static class KeyguardHolder {
        /**
         * Class initialization runs once on the first getInstance call, which yields a single
         * instance even under concurrent first calls.
         */
        private static final KeyguardBroadcastManager instance = new KeyguardBroadcastManager();
    }

    /**
     * get instance of KeyguardBroadcastManager
     *
     * @return singleton of KeyguardBroadcastManager
     */
    public static KeyguardBroadcastManager getInstance() {
        return KeyguardHolder.instance;
    }

    /**
     * private constructor for single instance
     */
    private KeyguardBroadcastManager() {
        mCallbacks = new HashMap<>();
        mReceiver = new KeyguardReceiver();
        mMsg = new NotifiedMsg(MsgType.KEYGUARD);
    }

    /**
     * callback notify when keyguard status change notify,setting up
     */
    private class KeyguardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "KeyguardReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "KeyguardReceiver action:", action);
            // Screen off is when the keyguard can engage, and user present follows an unlock; any
            // other action is only logged.
            if (Intent.ACTION_SCREEN_OFF.equals(action)
                    || Intent.ACTION_USER_PRESENT.equals(action)) {
                notifyCallbacks(mMsg);
            } else {
                HwLog.error(TAG, "KeyguardReceiver action invalid,action:", action);
            }
        }
    }

    /**
     * register system receiver for keyguard status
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
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // No permission or scheduler is given, so onReceive runs on the main thread.
            context.registerReceiver(mReceiver, filter);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "register keyguard receiver failed");
        }
        HwLog.info(TAG, "registerBroadcastReceiver isSuccess:", isSuccess);
        return isSuccess;
    }
}

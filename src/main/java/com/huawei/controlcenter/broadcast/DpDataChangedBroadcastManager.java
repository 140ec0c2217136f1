/*
 * Delivers profile data change broadcasts to registered callbacks as DP_DATA_CHANGED messages. The
 * singleton's constructor fills the inherited callback map and receiver. The base class registers
 * the receiver with a permission-restricted filter when the first callback is added. On each
 * matching broadcast a fresh message carrying the received intent goes through notifyCallbacks to
 * every callback.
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

public class DpDataChangedBroadcastManager extends BroadcastReceiverManager {
    private static final String TAG = "WifiBtBroadcast";
    private static final String WITHOUT_ACCOUNT_ACTION =
            "com.huawei.profile.service.withoutAccount.ProfileDataChange";
    /**
     * Permission a sender must hold; registerReceiver gets it so that broadcasts from senders
     * without it are not delivered to this receiver.
     */
    private static final String DATA_CHANGE_PERMISSION = "com.huawei.profile.DATA_CHANGE";

    private DpDataChangedBroadcastManager() {
        mCallbacks = new HashMap<>();
        mReceiver = new DataChangedReceiver();
    }

    /**
     * callback notify when profile data change broadcast notify
     */
    private class DataChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "DataChangedReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "DataChangedReceiver action:", action);
            // A new message per broadcast means a later broadcast cannot replace the intent seen
            // by callbacks still running on the pool from an earlier one.
            NotifiedMsg msg = new NotifiedMsg(MsgType.DP_DATA_CHANGED);
            if (WITHOUT_ACCOUNT_ACTION.equals(action)) {
                msg.setIntent(intent);
                notifyCallbacks(msg);
            } else {
                HwLog.error(TAG, "DataChangedReceiver action:", action);
            }
        }
    }

    /**
     * register receiver for profile data change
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
            filter.addAction(WITHOUT_ACCOUNT_ACTION);
            // Passing a null scheduler makes onReceive run on the process's main thread.
            context.registerReceiver(mReceiver, filter, DATA_CHANGE_PERMISSION, null);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "register wifi and bt receiver failed");
        }
        HwLog.info(TAG, "registerBroadcastReceiver isSuccess:", isSuccess);
        return isSuccess;
    }

    /**
     * The instance is created on the first getInstance call, and class initialization runs once,
     * so concurrent first callers still get a single instance.
     */
    private static class DpDataChangedHolder {
        private static final DpDataChangedBroadcastManager instance =
                new DpDataChangedBroadcastManager();
    }

    /**
     * Obtain singleton of DpDataChangedBroadcastManager
     *
     * @return singleton of DpDataChangedBroadcastManager
     */
    public static DpDataChangedBroadcastManager getInstance() {
        return DpDataChangedHolder.instance;
    }
}

/*
 * Keeps a keyed set of callbacks for one system broadcast source and ties the receiver's
 * registration to that set. A subclass fills mCallbacks and mReceiver in its constructor and
 * supplies registerBroadcastReceiver. addCallback registers the receiver when the first callback
 * arrives, and removeCallback unregisters it when the last one leaves. The subclass's receiver
 * hands each message to notifyCallbacks. All three paths touch the map under mLock, and each
 * callback runs on the shared thread pool, not on the thread that delivered the broadcast.
 */
package com.huawei.controlcenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.broadcast.callback.BroadcastCallback;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;

public abstract class BroadcastReceiverManager {
    private static final String TAG = "BroadcastReceiverManager";

    /**
     * Guards mCallbacks across add, remove and notify, so the emptiness check and the register or
     * unregister step that follows it happen as one unit.
     */
    private final Object mLock = new Object();

    protected Map<String, BroadcastCallback> mCallbacks;

    protected BroadcastReceiver mReceiver;

    /**
     * Called by addCallback under mLock only when the map goes from empty to non-empty; the
     * subclass decides which actions and which permission the filter uses.
     */
    abstract boolean registerBroadcastReceiver();

    /**
     * broadcast receiver unregister
     *
     * @return true:unregister success
     *         false:unregister failed
     */
    private boolean unregisterBroadcastReceiver() {
        boolean isSuccess = true;
        Context context = AppContextUtil.getContext();
        try {
            // The platform throws IllegalArgumentException for a receiver that is not currently
            // registered, and that case becomes a false result here.
            context.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException exception) {
            isSuccess = false;
            HwLog.warn(TAG, "unregister keyguard receiver failed");
        }
        HwLog.info(TAG, "unregister isSuccess:", isSuccess);
        return isSuccess;
    }

    /**
     * call this method for broadcast callback register
     *
     * @param key key for the register
     * @param callback BroadcastCallback
     */
    public void addCallback(String key, BroadcastCallback callback) {
        HwLog.info(TAG, "addCallback, key:", key, ",callback:", callback);
        if (TextUtils.isEmpty(key) || callback == null) {
            HwLog.error(TAG, "key is empty or callback is null");
            return;
        }
        synchronized (mLock) {
            // Registration happens before the put and only on the empty-to-one transition; adding
            // under an existing key replaces the stored callback and registers nothing.
            if (mCallbacks.size() == 0) {
                registerBroadcastReceiver();
            }
            mCallbacks.put(key, callback);
        }
    }

    void notifyCallbacks(final NotifiedMsg msg) {
        if (msg == null) {
            HwLog.error(TAG, "message is null");
            return;
        }
        synchronized (mLock) {
            if (mCallbacks.isEmpty()) {
                HwLog.error(TAG, "mCallbacks is empty");
                return;
            }
            for (final BroadcastCallback callback : mCallbacks.values()) {
                // Each callback gets its own pool task, so a slow callback neither holds mLock nor
                // delays the others; all tasks share the same msg object.
                ThreadPoolManager.getInstance().executeRunnable(() -> callback.notify(msg));
            }
        }
    }

    /**
     * call this method for broadcast callback unregister
     *
     * @param key key for the register
     */
    public void removeCallback(String key) {
        HwLog.info(TAG, "unregister, key:", key);
        if (TextUtils.isEmpty(key)) {
            HwLog.error(TAG, "key is empty or callback is null");
            return;
        }
        synchronized (mLock) {
            mCallbacks.remove(key);
            // Removing an absent key still reaches this check, so with an already empty map each
            // such call tries to unregister again and logs a false result.
            if (mCallbacks.size() == 0) {
                unregisterBroadcastReceiver();
            }
        }
    }
}

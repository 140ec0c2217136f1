/*
 * Wraps Android's RemoteCallbackList so that each String cookie can hold at most one registered
 * callback at a time. A private cookie set, guarded by its own lock, mirrors the successful
 * registrations: register adds entries, while unregister, binder death and kill remove them.
 */
package com.huawei.controlcenter.audio.callback;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import com.huawei.controlcenter.util.HwLog;

import java.util.HashSet;
import java.util.Set;

public class RemoteCallbacks<E extends IInterface> extends RemoteCallbackList<IInterface> {
    private static final String TAG = "RemoteCallbacks";
    private final Set<Object> mCookies = new HashSet<>();

    public void kill() {
        super.kill();
        synchronized (this.mCookies) {
            this.mCookies.clear();
        }
    }

    public void onCallbackDied(IInterface callback, Object cookie) {
        synchronized (this.mCookies) {
            this.mCookies.remove(cookie);
        }
    }

    /**
     * Rejects a cookie already in the set before touching the parent list. The cookie joins the
     * set only when the parent reports success, so a failed register leaves no trace.
     */
    public boolean register(IInterface callback, String cookie) {
        synchronized (this.mCookies) {
            if (this.mCookies.contains(cookie)) {
                HwLog.info(TAG, "registered before, cookie:", cookie);
                return false;
            }
            boolean result = super.register(callback, cookie);
            HwLog.info(TAG, "register, callback:", callback, ",cookie:", cookie, ",result:", Boolean.valueOf(result));
            if (result) {
                this.mCookies.add(cookie);
            }
            return result;
        }
    }

    /**
     * Drops the given cookie only when the parent list actually held the callback; a false result
     * leaves the set untouched.
     */
    public boolean unregister(IInterface callback, String cookie) {
        boolean result = super.unregister(callback);
        HwLog.info(TAG, "unregister, callback:", callback, ",cookie:", cookie, ",result:", Boolean.valueOf(result));
        if (result) {
            synchronized (this.mCookies) {
                this.mCookies.remove(cookie);
            }
        }
        return result;
    }
}

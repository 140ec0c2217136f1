/*
 * Runs at most one delayed Runnable per integer key on the given looper, keeping the command in a
 * map and posting an empty message with the same what value.
 */
package app.kit.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MessageScheduler extends Handler {
    private ConcurrentMap<Integer, Runnable> pending = new ConcurrentHashMap<>();

    public MessageScheduler(Looper looper) {
        super(looper);
    }

    public void schedule(int what, long millis, Runnable command) {
        // Scheduling an existing key cancels it first, so the newest command replaces the old one
        // and its delay restarts.
        cancel(what);
        pending.put(what, command);
        sendEmptyMessageDelayed(what, millis);
    }

    public boolean cancel(int what) {
        // Returns true only while a command is still pending, which callers use to tell that the
        // timeout has not fired yet.
        if (pending.remove(what) != null) {
            removeMessages(what);
            return true;
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message whose command was cancelled finds no entry and does nothing.
        if (pending.containsKey(msg.what)) {
            Runnable runnable = pending.remove(msg.what);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}

/*
 * Holds process-wide static contexts supplied by the host, plus a shared background looper. The
 * setters overlap: setHiPlayContext writes all three contexts, null included, setPluginContext
 * writes the plugin and HiPlay contexts, and setSystemUiContext writes only the system UI one.
 * Each getter returns null until a setter covering it has run.
 */
package com.huawei.controlcenter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.android.app.ActivityManagerEx;

public class AppContextUtil {
    private static final String TAG = AppContextUtil.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static Context sSystemUiContext;

    @SuppressLint("StaticFieldLeak")
    private static Context sHiPlayContext;

    @SuppressLint("StaticFieldLeak")
    private static Context sPluginContext;

    private static HandlerThread sHandlerThread = new HandlerThread("controlcenter_handler_thread");

    private static boolean sIsThreadStart = false;

    private AppContextUtil() {
    }

    public static Context getContext() {
        return sSystemUiContext;
    }

    public static Context getHiPlayContext() {
        return sHiPlayContext;
    }

    /**
     * Starts the handler thread only on the first call, because a HandlerThread can be started
     * once. Later calls return the same looper, and HandlerThread.getLooper waits until the thread
     * has prepared it.
     */
    public static Looper getLooper() {
        if (!sIsThreadStart) {
            sHandlerThread.start();
            sIsThreadStart = true;
        }
        return sHandlerThread.getLooper();
    }

    public static Context getPluginContext() {
        return sPluginContext;
    }

    public static boolean isUserOwner() {
        try {
            int currentUserId = ActivityManagerEx.getCurrentUser();
            // The owner is taken to be user id 0. A SecurityException from the query gives false
            // instead of propagating.
            boolean isOwner = currentUserId == 0;
            HwLog.info(TAG, "isUserOwner currentUserId:", currentUserId, "isUserOwner:", isOwner);
            return isOwner;
        } catch (SecurityException e) {
            HwLog.error(TAG, "get current user exception");
            return false;
        }
    }

    public static void setHiPlayContext(Context context) {
        // Unlike the other setters, this one has no null check and overwrites all three contexts,
        // so a null argument clears every getter.
        sHiPlayContext = context;
        sSystemUiContext = context;
        sPluginContext = context;
    }

    public static void setPluginContext(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "setSystemUiContext context null");
            return;
        }

        sPluginContext = context;
        sHiPlayContext = context;
    }

    public static void setSystemUiContext(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "setSystemUiContext context null");
            return;
        }

        sSystemUiContext = context;
    }
}

package com.huawei.controlcenter.broadcast.util;

import android.content.Context;
import android.content.Intent;

import com.huawei.controlcenter.broadcast.constant.BroadcastConstant;
import com.huawei.controlcenter.util.HwLog;

import java.util.concurrent.ConcurrentHashMap;

public final class BroadcastUtil {
    private static final String TAG = BroadcastUtil.class.getSimpleName();

    /**
     * Last send time per action, in epoch milliseconds, read and written by sendNoRepeatBroadcast.
     */
    private static ConcurrentHashMap<String, Long> sBroadcastSendTimeMap = new ConcurrentHashMap<>();

    private BroadcastUtil() {
    }

    /**
     * <li> clear send broadcast time.
     *
     * @param action broadcast action name.
     */
    public static void clearSendBroadcastTime(String action) {
        // Forgets the last send time so the next sendNoRepeatBroadcast for this action goes out
        // without waiting.
        sBroadcastSendTimeMap.remove(action);
    }

    /**
     * <li> Send the out system broadcast.
     *
     * @param context Application context.
     * @param action  The broadcast action string.
     */
    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, BroadcastConstant.CONTROL_CENTER_PERMISSION);
    }

    /**
     * <li> Set a time period sending the broadcast.
     *
     * @param context    Application context.
     * @param action     The broadcast action string.
     * @param timePeriod Broadcast sending time interval.
     */
    public static void sendNoRepeatBroadcast(Context context, String action, long timePeriod) {
        // An unseen action defaults to 0, so its first send passes unless timePeriod exceeds the
        // current epoch time.
        Long sendTime = sBroadcastSendTimeMap.getOrDefault(action, 0L);
        // Strictly greater: with a 1000 ms period, a send 1000 ms after the last one is skipped
        // and one at 1001 ms goes out.
        if (System.currentTimeMillis() - sendTime > timePeriod) {
            // The time is recorded before sending, so a send dropped for a null context still
            // counts toward the period.
            sBroadcastSendTimeMap.put(action, System.currentTimeMillis());
            sendBroadcast(context, action);
        } else {
            HwLog.info(TAG, "no need send broadcast. sendTime:", sendTime);
        }
    }

    /**
     * <li> Send the out system broadcast.
     *
     * @param context    Application context.
     * @param action     The broadcast action string.
     * @param permission Broadcast sending permission.
     */
    public static void sendBroadcast(Context context, String action, String permission) {
        // A null context only logs and returns; nothing is sent.
        if (context == null) {
            HwLog.error(TAG, "sendBroadcast failed. action:", action);
            return;
        }
        Intent intent = new Intent(action);
        HwLog.info(TAG, "sendSuperTerminalBroadcast action:", action);
        // Only receivers holding the given permission get this intent.
        context.sendBroadcast(intent, permission);
    }
}

/*
 * Tracks open HiTrace traces in a static map, at most one per scene-and-name key, each stored with
 * its start time; every access is serialised on LOCK. beginTrace ends any trace already open under
 * the key before it stores a new one. endTrace ends the trace and removes it from the map.
 * clearTimeOutTrace ends and drops every entry open for at least TIMEOUT milliseconds. Callers
 * should pair begin and end with the same scene and name; an unmatched begin stays in the map
 * until a timeout sweep removes it.
 */
package com.huawei.controlcenter.util;

import android.util.Pair;

import com.huawei.android.app.HiTrace;
import com.huawei.android.app.HiTraceId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HiTrace工具类
 *
 */
public class HiTraceUtil {
    public static final String SCENE_SUPER_TERMINAL = "SuperTerminal";

    /**
     * 超时时间60s
     */
    public static final long TIMEOUT = 60000;

    private static final String TAG = HiTraceUtil.class.getSimpleName();

    private static final Object LOCK = new Object();

    /**
     * Maps getKey output to the open trace ID and its start time in milliseconds; it is only read
     * or changed while LOCK is held.
     */
    private static final Map<String, Pair<HiTraceId, Long>> TRACES = new HashMap<>();

    private HiTraceUtil() {
    }

    /**
     * 开始跟踪
     *
     * @param scene 跟踪场景
     * @param traceName 跟踪子场景
     */
    public static void beginTrace(String scene, String traceName) {
        String traceKey = getKey(scene, traceName);
        synchronized (LOCK) {
            Pair<HiTraceId, Long> pair = TRACES.get(traceKey);
            if (pair != null) {
                HwLog.warn(TAG, "beginTrace, traceId exist.");
                HiTrace.end(pair.first);
            }
            // A new trace is always started and stored, replacing any earlier entry under the same
            // key, which was ended just above.
            HiTraceId traceId = HiTrace.begin(traceName, 0);
            TRACES.put(traceKey, new Pair<HiTraceId, Long>(traceId, System.currentTimeMillis()));
        }
    }

    /**
     * 清除超时跟踪
     */
    public static void clearTimeOutTrace() {
        // The current time is read once before locking, so every entry in a sweep is measured
        // against the same instant.
        long currentTime = System.currentTimeMillis();
        synchronized (LOCK) {
            // The explicit iterator lets entries be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Map.Entry<String, Pair<HiTraceId, Long>>> it = TRACES.entrySet().iterator();
                 it.hasNext();) {
                Map.Entry<String, Pair<HiTraceId, Long>> entry = it.next();
                Pair<HiTraceId, Long> pair = entry.getValue();
                // An entry begun at time t is ended by a sweep at t + 60000 or later, and kept by
                // a sweep at t + 59999.
                if (currentTime - pair.second >= TIMEOUT) {
                    HiTrace.end(pair.first);
                    it.remove();
                }
            }
        }
    }

    /**
     * 结束跟踪
     *
     * @param scene 跟踪场景
     * @param traceName 跟踪子场景
     */
    public static void endTrace(String scene, String traceName) {
        String traceKey = getKey(scene, traceName);
        synchronized (LOCK) {
            Pair<HiTraceId, Long> pair = TRACES.get(traceKey);
            if (pair != null) {
                HiTrace.end(pair.first);
                TRACES.remove(traceKey);
            } else {
                // Ending a key with no open trace only logs a warning and leaves the map
                // unchanged.
                HwLog.warn(TAG, "endTrace, traceId not found.");
            }
        }
    }

    private static String getKey(String scene, String traceName) {
        // Joins the two parts with "&", so scene "SuperTerminal" and name "connect" give the key
        // "SuperTerminal&connect".
        return scene + "&" + traceName;
    }
}

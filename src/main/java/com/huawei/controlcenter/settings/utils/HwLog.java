/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and puts the
 * caller's tag plus ":=>" in front of the text. The static initializer reads two public boolean
 * fields of Log by reflection to decide whether debug and verbose output is enabled; error, warn
 * and info always print. The varargs overloads join their parameters in a per-thread reused
 * StringBuilder, while the two- and three-argument string overloads concatenate directly.
 */
package com.huawei.controlcenter.settings.utils;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Hw Log
 */
public class HwLog {
    private static final String HW_INFO = "HWINFO";
    private static final String HW_MODULE_LOG = "HWModuleLog";
    private static final String LOG_CONNECT_ARROW = ":=>";
    private static final String NULL_VALUE_REPLACE = "NULL";
    private static final String TAG = "HwCtrlCtr";
    private static final int LOG_DEFAULT_LENGTH = 256;
    /**
     * One builder per thread, so concurrent log calls never share or interleave buffer contents.
     */
    private static final ThreadLocal<StringBuilder> BUFFER = ThreadLocal.withInitial(()
            -> new StringBuilder(LOG_DEFAULT_LENGTH));
    /**
     * Both flags stay false if reflection fails, which leaves debug and verbose silent.
     */
    private static boolean isHwModuleDebugOpen;
    private static boolean isHwDetailLog;

    static {
        initLog();
    }

    private HwLog() {
    }

    /**
     * Each parameter is preceded by a space, so info("ST:X", "id", 5) logs "ST:X:=> id 5"; with no
     * parameters the body is "NULL".
     */
    private static String buildLogContents(Object... params) {
        if (params == null || params.length == 0) {
            return NULL_VALUE_REPLACE;
        }
        StringBuilder buffer = getClearedBuffer();
        for (Object param : params) {
            buffer.append(" ").append(param);
        }
        return buffer.toString();
    }

    public static void debug(String log, Object... params) {
        if (isHwDetailLog) {
            Log.d(TAG, log + LOG_CONNECT_ARROW + buildLogContents(params));
        }
    }

    public static void error(String log, Object... params) {
        Log.e(TAG, log + LOG_CONNECT_ARROW + buildLogContents(params));
    }

    private static StringBuilder getClearedBuffer() {
        StringBuilder buffer = BUFFER.get();
        // Resetting the length drops the previous message's text from the reused builder.
        buffer.setLength(0);
        return buffer;
    }

    public static void info(String log, Object... params) {
        Log.i(TAG, log + LOG_CONNECT_ARROW + buildLogContents(params));
    }

    private static void initLog() {
        try {
            Field hwModuleLog = Log.class.getField(HW_MODULE_LOG);
            Field hwInfoLog = Log.class.getField(HW_INFO);
            boolean isHwLog = hwInfoLog.getBoolean(null);
            // isHwModuleDebugOpen must be assigned before isLogEnabled() runs on the next line,
            // because that method reads it.
            isHwModuleDebugOpen = hwModuleLog.getBoolean(null);
            isHwDetailLog = isHwLog || isLogEnabled();
            debug(TAG, "sIsHwDetailLog:" + isHwDetailLog + " HwModuleDebug:" + isHwModuleDebugOpen);
        } catch (IllegalArgumentException e) {
            error(TAG, "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            error(TAG, "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            error(TAG, "error:getLogField--NoSuchFieldException" + e.getMessage());
        }
    }

    private static boolean isLogEnabled() {
        // Needs both the module debug flag and the platform allowing INFO for this tag.
        return isHwModuleDebugOpen && Log.isLoggable(TAG, Log.INFO);
    }

    public static void verbose(String log, Object... params) {
        if (isHwDetailLog) {
            Log.v(TAG, log + LOG_CONNECT_ARROW + buildLogContents(params));
        }
    }

    public static void warn(String log, Object... params) {
        Log.w(TAG, log + LOG_CONNECT_ARROW + buildLogContents(params));
    }

    public static void error(String tag, String log) {
        Log.e(TAG, tag + LOG_CONNECT_ARROW + log);
    }

    public static void info(String tag, String log) {
        Log.i(TAG, tag + LOG_CONNECT_ARROW + log);
    }

    public static void warn(String tag, String log) {
        Log.w(TAG, tag + LOG_CONNECT_ARROW + log);
    }

    public static void error(String tag, String log, Throwable tr) {
        Log.e(TAG, tag + LOG_CONNECT_ARROW + log, tr);
    }
}

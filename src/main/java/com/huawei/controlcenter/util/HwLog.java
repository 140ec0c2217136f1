package com.huawei.controlcenter.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Every line goes out under the fixed tag HwCtrlCtr, and the caller's tag or message becomes the
 * prefix before ":=>".
 */
public class HwLog {
    private static final ThreadLocal<StringBuilder> BUFFER =
            ThreadLocal.withInitial(() -> new StringBuilder(HwLog.LOG_DEFAULT_LENGTH));

    private static final String TAG = "HwCtrlCtr";

    private static final String HW_MODULE_LOG = "HWModuleLog";

    private static final String HW_INFO = "HWINFO";

    private static final String NULL_VALUE_REPLACE = "NULL";

    private static final int LOG_DEFAULT_LENGTH = 256;

    private static final String LOG_CONNECT_ARROW = ":=>";

    /**
     * The static block below must stay after these two declarations. Otherwise their "= false"
     * initializers would run later and reset what initLog set.
     */
    private static boolean sIsHwModuleDebugOpen = false;

    private static boolean sIsHwDetailLog = false;

    private HwLog() {}

    static {
        initLog();
    }

    private static void initLog() {
        // If either field is missing or unreadable, both flags stay false and debug and verbose
        // print nothing.
        try {
            Field logFieldDebug = Log.class.getField(HW_MODULE_LOG);
            Field logFieldInfo = Log.class.getField(HW_INFO);
            boolean isHwLogEnable = logFieldInfo.getBoolean(null);
            // This must be assigned before the next line, because isLogEnabled reads it.
            sIsHwModuleDebugOpen = logFieldDebug.getBoolean(null);
            sIsHwDetailLog = isHwLogEnable || isLogEnabled();
            debug(TAG, "sIsHwDetailLog:" + sIsHwDetailLog + " HwModuleDebug:" + sIsHwModuleDebugOpen);
        } catch (IllegalArgumentException e) {
            error(TAG, "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            error(TAG, "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            error(TAG, "error:getLogField--NoSuchFieldException" + e.getMessage());
        }
    }

    private static boolean isLogEnabled() {
        return sIsHwModuleDebugOpen && Log.isLoggable(TAG, Log.INFO);
    }

    private static StringBuilder getClearedBuffer() {
        StringBuilder buffer = BUFFER.get();
        buffer.setLength(0);
        return buffer;
    }

    /**
     * Null or empty args give "NULL". Otherwise each element gets a leading space and nulls print
     * as "null". Example: info("Foo", 1, null) logs "Foo:=> 1 null".
     */
    private static String buildLogContents(Object... contents) {
        if (contents == null || contents.length == 0) {
            return NULL_VALUE_REPLACE;
        }

        // The builder is per thread and reused across calls, so two threads never share one.
        StringBuilder builder = getClearedBuffer();
        for (Object obj : contents) {
            builder.append(" ").append(obj);
        }
        return builder.toString();
    }


    /**
     * error level log
     *
     * @param message error message.
     * @param args    args message.
     */
    public static void error(String message, Object... args) {
        Log.e(TAG, message + LOG_CONNECT_ARROW + buildLogContents(args));
    }

    /**
     * info level log
     *
     * @param message log message.
     * @param args    args message.
     */
    public static void info(String message, Object... args) {
        Log.i(TAG, message + LOG_CONNECT_ARROW + buildLogContents(args));
    }

    /**
     * warning level log
     *
     * @param message log message.
     * @param args    args message.
     */
    public static void warn(String message, Object... args) {
        Log.w(TAG, message + LOG_CONNECT_ARROW + buildLogContents(args));
    }


    /**
     * error level log
     *
     * @param tag error tag.
     * @param message error message.
     */
    public static void error(String tag, String message) {
        Log.e(TAG, tag + LOG_CONNECT_ARROW + message);
    }

    /**
     * info level log
     *
     * @param tag log tag.
     * @param message log message.
     */
    public static void info(String tag, String message) {
        Log.i(TAG, tag + LOG_CONNECT_ARROW + message);
    }

    /**
     * warning level log
     *
     * @param tag log tag.
     * @param message log message.
     */
    public static void warn(String tag, String message) {
        Log.w(TAG, tag + LOG_CONNECT_ARROW + message);
    }

    /**
     * error level log
     *
     * @param tag error tag.
     * @param message error message.
     * @param throwable exception is thrown.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + LOG_CONNECT_ARROW + message, throwable);
    }

    /**
     * debug level log
     *
     * @param tag log tag.
     * @param args log message.
     */
    public static void debug(String tag, Object... args) {
        // This flag is fixed once at class load, so later changes to the log properties do not
        // affect it.
        if (sIsHwDetailLog) {
            Log.d(TAG, tag + LOG_CONNECT_ARROW + buildLogContents(args));
        }
    }

    /**
     * verbose level log
     *
     * @param tag log tag.
     * @param args log message.
     */
    public static void verbose(String tag, Object... args) {
        if (sIsHwDetailLog) {
            Log.v(TAG, tag + LOG_CONNECT_ARROW + buildLogContents(args));
        }
    }

}

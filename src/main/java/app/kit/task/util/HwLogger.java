/*
 * Wraps Log with switches: debug and info output are gated by flags that loadSwitches computes,
 * while warnings and errors are always written. Each message is built by concatenating the varargs
 * in order.
 */
package app.kit.task.util;

import android.util.Log;

public class HwLogger {
    /**
     * Both flags start false, so until loadSwitches succeeds only warn and error output reaches
     * the log.
     */
    private static boolean debugEnabled;
    private static boolean infoEnabled;

    public static void loadSwitches() {
        try {
            // The switches are read by reflection as static boolean fields of Log; if any read
            // fails, the catch runs before either flag is assigned, leaving both unchanged.
            boolean logEnabled = Log.class.getDeclaredField("HWLog").getBoolean(Log.class);
            boolean infoEnabled = Log.class.getDeclaredField("HWINFO").getBoolean(Log.class);
            boolean moduleLogEnabled = Log.class.getDeclaredField("HWModuleLog").getBoolean(Log.class);
            // Example: HWLog false, HWModuleLog true and the tag HwLog loggable at DEBUG give
            // debugEnabled true.
            debugEnabled = logEnabled || (moduleLogEnabled && Log.isLoggable("HwLog", Log.DEBUG));
            HwLogger.infoEnabled = infoEnabled || (moduleLogEnabled && Log.isLoggable("HwLog", Log.INFO));
            // This line itself is written only if infoEnabled has just been set.
            HwLogger.logInfo("HwLog", "HWLog:", logEnabled, ", HWModuleLog:", moduleLogEnabled, ", HWINFO:", infoEnabled, ", debugLogSwitchOn:", debugEnabled, ", infoLogSwitchOn:", HwLogger.infoEnabled);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            HwLogger.logWarn("HwLog", "Something wrong when getting log configurations");
        }
    }

    public static void logDebug(String tag, Object... msg) {
        if (debugEnabled) {
            Log.d(tag, joinArgs(msg));
        }
    }

    public static void logInfo(String tag, Object... msg) {
        if (infoEnabled) {
            Log.i(tag, joinArgs(msg));
        }
    }

    public static void logWarn(String tag, Object... msg) {
        Log.w(tag, joinArgs(msg));
    }

    public static void logError(String tag, Object... msg) {
        Log.e(tag, joinArgs(msg));
    }

    private static StringBuffer newBuffer() {
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        return sb;
    }

    private static String joinArgs(Object... args) {
        // With no arguments, the message is the literal text NULL.
        if (args == null || args.length == 0) {
            return "NULL";
        }
        StringBuffer sb = newBuffer();
        for (Object arg : args) {
            // Each argument is appended through its string value, so a null argument appears as
            // null.
            sb.append(arg);
        }
        return sb.toString();
    }
}

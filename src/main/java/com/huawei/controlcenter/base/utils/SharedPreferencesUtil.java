/*
 * Stores and reads typed key-value pairs in one private SharedPreferences file, opening that file
 * again on every call. The generic getters and setters wrap the platform calls. The typed setters
 * write with apply directly, while clearAll and removeKey go through EditorApplier, which looks up
 * apply by reflection and falls back to a synchronous commit. Two tip decisions are built on these
 * calls. One is a show counter for the inter-account bind tip, which shows while the count is
 * below a limit and can be pushed straight to that limit. The other is a one-way marker that hides
 * the near-device tip once it is set.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

public class SharedPreferencesUtil {

    private static final String TAG = SharedPreferencesUtil.class.getSimpleName();

    /**
     * Name of the one preferences file that every method here reads and writes; changing it leaves
     * values already stored under the old name unreachable.
     */
    private static final String FILE_NAME = "Hipaly_data";

    /**
     * Key of a stored int counting how often the bind tip was shown, or set to the limit to stop
     * it.
     */
    private static final String INTER_ACCOUNT_BIND_TIP_SHOW_TIMES = "ctrl_inter_account_bind_tip";

    /**
     * Key of a stored int: absent or 0 lets the near-device tip show, and any positive value hides
     * it.
     */
    private static final String USER_NEED_ENABLE_NEAR_DEVICE_TIP = "ctrl_need_enable_near_device_tip";

    /**
     * With this value of 6, stored counts 0 through 5 still show the bind tip and 6 or more hide
     * it.
     */
    private static final int BIND_TIP_LIMIT_TIMES = 6;

    /**
     * Removes every key in the file, including both tip markers, so both tips become showable
     * again; a null context is only logged.
     */
    public static void clearAll(Context context) {
        if (context == null) {
            HwLog.error(TAG, "clear context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * Unlike clearAll and removeKey, this method and the plain getters and setters do not check
     * context, so a null context throws NullPointerException.
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * The getters return defaultValue when the key is absent, and throw ClassCastException when
     * the key holds a value of another type.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 获取跨账号绑定弹框提示的次数
     *
     * @param context 上下文
     * @return int
     */
    private static int getInterAccountBindTipShowNum(Context context) {
        // A null context counts as zero shows, so isShowInterAccountBindTip then returns true.
        if (context == null) {
            HwLog.error(TAG, "getInterAccountBindTipShowNum#context is null!");
            return 0;
        }
        int num = getInt(context, INTER_ACCOUNT_BIND_TIP_SHOW_TIMES, 0);
        HwLog.debug(TAG, "getSuperTerminalCloseStatus : ", num);
        return num;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * 是否展示跨账号绑定弹框提示
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isShowInterAccountBindTip(Context context) {
        // Example: a stored count of 5 gives 5 < 6, so the tip shows; after one more show the
        // count is 6 and the tip is hidden.
        int num = getInterAccountBindTipShowNum(context);
        HwLog.debug(TAG, "interAccountBindTipShowNum:" + num);
        return num < BIND_TIP_LIMIT_TIMES;
    }

    /**
     * 是否展示提示用户未开启跨设备的通知
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isShowUserNeedEnableNearDeviceTip(Context context) {
        if (context == null) {
            HwLog.error(TAG, "isShowUserNeedEnableNearDeviceTip#context is null!");
            // Without a context the tip defaults to showing.
            return true;
        }
        int num = getInt(context, USER_NEED_ENABLE_NEAR_DEVICE_TIP, 0);
        HwLog.debug(TAG, "getSuperTerminalCloseStatus : ", num);
        // A missing key reads as 0 and shows the tip; setUserNeedEnableNearDeviceTip writes 1, and
        // removeKey or clearAll make the tip showable again.
        return num <= 0;
    }

    public static void removeKey(Context context, String key) {
        // A null context or a key that StringUtils.isEmpty rejects is logged, and nothing is
        // removed.
        if (context == null || StringUtils.isEmpty(key)) {
            HwLog.error(TAG, "remove context or key is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorApplier.applyOrCommit(editor);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once, writes to disk in the background and reports
        // no result.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void setFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putFloat(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 跨账号绑定提示展示次数+1
     *
     * @param context 上下文
     * @param isOutReach 是否超过限制
     */
    public static void setInterAccountBindTipShowNum(Context context, boolean isOutReach) {
        if (context == null) {
            HwLog.error(TAG, "setInterAccountBindTipShowNum#context is null!");
            return;
        }
        // This is a read followed by a write, not a single atomic step.
        int newShowNum = getInterAccountBindTipShowNum(context) + 1;
        // When isOutReach is true the count jumps straight to the limit so the tip stops at once;
        // otherwise it goes up by one, for example from 2 to 3.
        setInt(context, INTER_ACCOUNT_BIND_TIP_SHOW_TIMES, isOutReach ? BIND_TIP_LIMIT_TIMES : newShowNum);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    public static void setUserNeedEnableNearDeviceTip(Context context) {
        if (context == null) {
            HwLog.error(TAG, "setUserNeedEnableNearDeviceTip#context is null!");
            return;
        }
        // Writes 1, which isShowUserNeedEnableNearDeviceTip reads as already shown; calling it
        // again leaves the value at 1.
        setInt(context, USER_NEED_ENABLE_NEAR_DEVICE_TIP, 1);
    }

    /**
     * Saves the edits made by clearAll and removeKey.
     */
    private static class EditorApplier {
        /**
         * When apply is found it is invoked and the method returns. If the lookup finds nothing,
         * or the invocation throws one of the caught reflection exceptions, the method falls
         * through to commit, which writes synchronously on the calling thread.
         */
        private static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                // Each getApplyMethod call does a fresh reflective lookup, so the call on the next
                // line repeats it.
                if (getApplyMethod().isPresent()) {
                    getApplyMethod().get().invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                HwLog.error(TAG, "apply is IllegalArgumentException| IllegalAccessException "
                        + "| InvocationTargetException ");
            }
            editor.commit();
        }

        /**
         * Looks up the public no-argument apply on the Editor interface and returns empty when the
         * runtime has none.
         */
        private static Optional<Method> getApplyMethod() {
            try {
                Method method = SharedPreferences.Editor.class.getMethod("apply");
                return Optional.of(method);
            } catch (NoSuchMethodException e) {
                HwLog.error(TAG, "findApplyMethod is NoSuchMethodException ");
            }
            return Optional.empty();
        }
    }
}

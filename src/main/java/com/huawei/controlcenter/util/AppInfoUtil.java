/*
 * Looks up package details through PackageManager (icon, label and whether the package is
 * installed) and also checks the OS brand and the current process name. Empty input and
 * NameNotFoundException are logged and turned into a neutral result (null icon, empty label,
 * false) instead of being thrown. Icons are memoized in a static map keyed by package name, so
 * only the first lookup per package reaches PackageManager.
 */
package com.huawei.controlcenter.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;

import java.util.HashMap;
import java.util.Map;

/**
 * application info util
 *
 */
public final class AppInfoUtil {
    private static final String TAG = AppInfoUtil.class.getSimpleName();

    /**
     * Only non-null icons are stored, and nothing in this class removes entries, so a cached icon
     * is returned for the life of the process.
     */
    private static Map<String, Drawable> sPkgToIconMap = new HashMap<>();

    private static final String SYSTEM_UI_APP_NAME = "com.android.systemui";

    private AppInfoUtil() {
    }

    /**
     * get app icon
     *
     * @param packageName app package name
     * @return app icon if success to get package info else null
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "getAppIcon error.context or packageName is null.packageName:",
                    packageName);
            return null;
        }

        // A cache hit returns the stored icon without consulting PackageManager, even if the
        // package has since changed.
        if (sPkgToIconMap.containsKey(packageName)) {
            return sPkgToIconMap.get(packageName);
        }

        PackageManager pm = context.getPackageManager();
        try {
            Drawable appIcon = pm.getApplicationIcon(packageName);
            // A null icon is returned but not cached, so the next call asks PackageManager again.
            if (appIcon != null) {
                sPkgToIconMap.put(packageName, appIcon);
            }
            return appIcon;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.warn(TAG, "getAppIcon error.packageName:", packageName);
        }

        return null;
    }

    /**
     * get user visible associated label of the application with the given package
     * name
     *
     * @param context
     * @param packageName
     * @return label
     */
    public static String getAppName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG,
                    "getAppName error.context or packageName is null.packageName:",
                    packageName);
            return "";
        }

        // Stays "" when the label comes back null. Callers therefore get "" for empty input, an
        // unknown package or a missing label alike, never null.
        String appLabel = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            CharSequence label = pm.getApplicationLabel(appInfo);
            if (label != null) {
                appLabel = label.toString();
            }

            return appLabel;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.warn(TAG, "getAppName error. packageName:", packageName);
        }
        return "";
    }

    /**
     * check the specfied package is exist.
     *
     * @param context
     * @param packageName
     * @return true if exist, else false
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean isExist = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            HwLog.error(TAG, "context is null");
            return isExist;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 requests no extra package details; only whether NameNotFoundException is
            // thrown matters here.
            pm.getPackageInfo(packageName, 0);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "NameNotFoundException");
        }
        return isExist;
    }

    public static boolean isHarmonyOs() {
        // Below this EMUI SDK level the brand is not queried at all.
        if (25 > BuildEx.VERSION.EMUI_SDK_INT) {
            return false;
        }

        try {
            final String harmonyOsBrand = "harmony";
            return TextUtils.equals(harmonyOsBrand, com.huawei.system.BuildEx.getOsBrand());
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "isHarmonyOs get exception");
        }

        return false;
    }

    public static boolean isSystemUiProcess() {
        // Compares case-insensitively because the process name and the package name are the same
        // string for the system UI's main process.
        return SYSTEM_UI_APP_NAME.equalsIgnoreCase(Application.getProcessName());
    }
}

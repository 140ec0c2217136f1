/*
 * Static helpers that fill an AppRegInfo with display data from the PackageManager.
 * setActivityIcon takes the icon of the top activity of a visible task that belongs to the
 * record's package, and setAppInfo takes the installed application's label and icon. Both read the
 * package name already stored in the AppRegInfo and write their results back into that same
 * object, so the package name must be set before either is called. Invalid input or a failed
 * lookup is logged and leaves those fields unchanged.
 */
package com.huawei.controlcenter.devicelist.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.controlcenter.devicelist.model.AppRegInfo;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Objects;

public class AppPackageUtil {
    private static final String TAG = AppPackageUtil.class.getSimpleName();

    private AppPackageUtil() {

    }


    /**
     * 从可见任务中找到该应用的顶层Activity并设置其图标
     *
     */
    public static void setActivityIcon(Context appContext, AppRegInfo info) {
        if (appContext == null || info == null || TextUtils.isEmpty(info.getPackageName())) {
            HwLog.error(TAG, "setActivityIcon, invalid param.");
            return;
        }

        List<ActivityManager.RunningTaskInfo> visibleTasks = ActivityManagerEx.getVisibleTasks();
        for (ActivityManager.RunningTaskInfo task : visibleTasks) {
            ComponentName topActivity = task.topActivity;
            if (topActivity == null) {
                HwLog.warn(TAG, "setActivityIcon, topActivity is null");
                continue;
            }

            HwLog.info(TAG, "topActivity, pkgName:", topActivity.getPackageName(),
                ",className:", topActivity.getShortClassName());

            // Matching is by package name only, so any activity class of the app qualifies. The
            // loop does not stop at the first match: each matching task overwrites the icon, and
            // the last one wins.
            if (Objects.equals(info.getPackageName(), topActivity.getPackageName())) {
                PackageManager pm = appContext.getPackageManager();
                try {
                    Drawable icon = pm.getActivityIcon(topActivity);
                    info.setActivityIcon(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    HwLog.error(TAG, "setActivityIcon error.", e.getMessage());
                }
            }
        }
    }

    /**
     * 设置应用名称和应用图标
     *
     */
    public static void setAppInfo(Context appContext, AppRegInfo info) {
        if (appContext == null || info == null || TextUtils.isEmpty(info.getPackageName())) {
            HwLog.error(TAG, "setAppInfo, invalid param.");
            return;
        }

        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            HwLog.error(TAG, "setAppInfo, getPackageManager is null.");
            return;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(info.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a masked form of the package name goes to the log.
            HwLog.error(TAG, "setAppInfo, getPackageInfo error,packageName:",
                ParamVerifyUtil.mask(info.getPackageName()));
        }

        // After a NameNotFoundException packageInfo is still null, so an uninstalled package
        // returns here with its name and icon unchanged.
        if (packageInfo == null) {
            return;
        }
        Drawable appIcon = pm.getApplicationIcon(packageInfo.applicationInfo);
        CharSequence appName = packageInfo.applicationInfo.loadLabel(pm);
        // A null label is stored as an empty string, so this method never sets the name to null.
        info.setApkName(appName == null ? "" : appName.toString());
        info.setAppIcon(appIcon);
    }
}

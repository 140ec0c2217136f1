/*
 * Answers two questions about a package. The first is whether it is currently visible on screen,
 * based on the extended activity manager's visible-package list. The second is whether an
 * installed app has the HM bit set in its extended application flags. Both methods return false
 * when the input is empty or the lookup fails with the exceptions they catch. Package names are
 * logged only in masked form.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.List;

/**
 * Package Manager
 *
 */
public class PackageManagerUtil {
    /**
     * This mask has only bit 20 set. isHmApp tests it against the extended hw flags.
     */
    private static final int PARSE_IS_HM_APK = 0x00100000;

    private static final String TAG = "PackageManagerUtil";

    private PackageManagerUtil() {}

    /**
     * 获取前台应用包名
     *
     * @param packageName 要判断的包名
     * @return 是否在前台
     */
    public static boolean isForeground(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            HwLog.info(TAG, "isForeground, packageName is empty");
            return false;
        }
        // The list may hold several packages, and a match anywhere in it returns true.
        List<String> packageList = ActivityManagerEx.getVisiblePackages();
        if (packageList == null || packageList.isEmpty()) {
            HwLog.info(TAG, "isForeground, getVisiblePackages is empty");
            return false;
        }
        HwLog.info(TAG, "isForeground, getVisiblePackages size:", packageList.size());
        for (String name : packageList) {
            // Each visible package is logged in masked form before the comparison, so the logs
            // show the list up to the matching entry.
            HwLog.info(TAG, "isForeground, getVisiblePackages:", ParamVerifyUtil.mask(name));
            if (packageName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check application is HM package
     *
     * @param packageName package name of the application
     * @return whether is form HM pkg
     */
    public static boolean isHmApp(String packageName) {
        boolean isHm = false;
        try {
            // The module's own context is used to reach PackageManager. Flags 0 is enough because
            // only the extended flags are read.
            Context context = AppContextUtil.getHiPlayContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // Wrapping the ApplicationInfo exposes the hw flags. Where this extension is
            // unavailable, NoExtAPIException is thrown, and the app is reported as not HM.
            ApplicationInfoEx applicationInfoEx = new ApplicationInfoEx(applicationInfo);
            if ((applicationInfoEx.getHwFlags() & PARSE_IS_HM_APK) != 0) {
                isHm = true;
            }
        } catch (PackageManager.NameNotFoundException | NoExtAPIException exception) {
            HwLog.error(TAG, "get applicationInfo failed.");
        }
        HwLog.info(TAG, "isHmApp: ", isHm, ", packageName:", ParamVerifyUtil.mask(packageName));
        return isHm;
    }
}

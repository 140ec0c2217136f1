package com.huawei.controlcenter.common.auth;

import android.content.pm.PackageManager;

import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

public class KitPermissionUtil {
    private static final String TAG = "KitPermissionUtil ";

    private KitPermissionUtil() {
    }

    /**
     * get package name by uid
     *
     * @param uid the app uid
     * @return package name
     */
    public static String getPkgName(int uid) {
        // Returns "" only without a PackageManager; getNameForUid itself returns null for an
        // unknown uid.
        PackageManager pm = AppContextUtil.getHiPlayContext().getPackageManager();
        if (pm == null) {
            HwLog.warn(TAG, "get PackageManager is null");
            return "";
        }
        return pm.getNameForUid(uid);
    }

    /**
     * get package names by uid
     *
     * @param uid the app uid
     * @return package names
     */
    public static String[] getPkgsName(int uid) {
        // The empty array covers only a missing PackageManager; getPackagesForUid returns null for
        // an unknown uid.
        PackageManager pm = AppContextUtil.getHiPlayContext().getPackageManager();
        if (pm == null) {
            HwLog.warn(TAG, "get PackageManager is null");
            return new String[0];
        }
        return pm.getPackagesForUid(uid);
    }
}

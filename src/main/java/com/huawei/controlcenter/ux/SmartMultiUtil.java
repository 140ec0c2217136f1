/*
 * Reports whether an activity runs in one of the vendor multi-window modes by reading its window
 * mode through ActivityManagerEx. A null activity is logged and reported as false.
 */
package com.huawei.controlcenter.ux;

import android.app.Activity;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.controlcenter.util.HwLog;

public class SmartMultiUtil {

    private static final String TAG = "SmartMultiUtil";

    private SmartMultiUtil() {
    }

    public static boolean isHwMultiWindowingMode(Activity activity) {
        if (activity == null) {
            HwLog.warn(TAG, "activity is invalid");
            return false;
        }
        boolean isHwMultiWindowingMode = false;
        int activityMode = ActivityManagerEx.getActivityWindowMode(activity);
        HwLog.debug(TAG, "activityWindowMode == " + activityMode);
        // Huawei window modes 100 to 102 count as multi-window
        switch (activityMode) {
            case 100:
            case 101:
            case 102:
                isHwMultiWindowingMode = true;
                break;
            // Every other mode value yields false.
            default:
                break;
        }
        return isHwMultiWindowingMode;
    }
}

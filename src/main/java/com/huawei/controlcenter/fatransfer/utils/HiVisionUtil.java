/*
 * Launches an external QR-code scanning screen through a VIEW intent on a custom-scheme deep link.
 * If no app handles it, the failure is logged and otherwise ignored.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.controlcenter.util.HwLog;

/**
 * 启动hiVision
 *
 */
public final class HiVisionUtil {
    private static final String TAG = "HiVisionUtil";

    private static final String PACKAGE_NAME = "packageName";
    private static final String URI_HIVISION = "com.huawei.hivision://xiaoyi.skill/qr_code";
    private static final String ACTION_START_HIVISION = "android.intent.action.VIEW";

    private HiVisionUtil() {}

    /**
     * 启动hiVision
     *
     * @param context Context
     */
    public static void startHiVision(Context context) {
        HwLog.info(TAG, "start HiVision to scan qr");
        // No package is set on this intent, unlike the app-market call. The system therefore
        // resolves whichever app handles this URI.
        Intent intent = new Intent();
        // NEW_TASK allows the start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_START_HIVISION);
        intent.setData(Uri.parse(URI_HIVISION));
        // The receiver gets a packageName key with an empty value, rather than no key at all.
        intent.putExtra(PACKAGE_NAME, "");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            HwLog.error(TAG, "startHiVision ActivityNo");
        }
    }
}

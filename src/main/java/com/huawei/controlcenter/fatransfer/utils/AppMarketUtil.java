/*
 * Opens the app market's detail page for one package by sending it an explicit intent. If the
 * market app is not installed, the ActivityNotFoundException is only logged, and the caller gets
 * no signal.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.controlcenter.util.HwLog;

/**
 * Util of app market
 *
 */
public class AppMarketUtil {
    private static final String TAG = "AppMarketUtil";

    private static final String APP_MARKET_PACKAGE_NAME = "com.huawei.appmarket";
    private static final String APP_PACKAGE_NAME = "APP_PACKAGENAME";
    private static final String ACTION = "com.huawei.appmarket.intent.action.AppDetail";

    private AppMarketUtil() {}

    /**
     * call application detail of app market
     *
     * @param context context of app
     * @param packageName package name of the application
     */
    public static void callAppDetail(Context context, String packageName) {
        Intent intent = new Intent(ACTION);
        intent.setAction(ACTION);
        // The package name travels in the extra that the market reads. setPackage limits
        // resolution to the market app, so no other app that declares the same action can answer.
        intent.putExtra(APP_PACKAGE_NAME, packageName);
        intent.setPackage(APP_MARKET_PACKAGE_NAME);
        // NEW_TASK is needed because context may be a non-Activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            HwLog.error(TAG, "callAppDetail activity not found");
        }
    }
}

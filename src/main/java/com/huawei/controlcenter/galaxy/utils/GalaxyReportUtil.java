/*
 * Reports the opening of the settings page by sending an empty JSON payload through the shared
 * reporter.
 */
package com.huawei.controlcenter.galaxy.utils;

import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import org.json.JSONObject;

/**
 * 星系埋点utils.
 */
public final class GalaxyReportUtil {
    private static final String TAG = GalaxyReportUtil.class.getSimpleName();

    private GalaxyReportUtil(){}

    /**
     * reportOpenSettingPage.
     */
    public static void reportOpenSettingPage() {
        JSONObject jsonObject = new JSONObject();
        // Log and report use the same number; change both together.
        HwLog.debug(TAG,991985048,"reportOpenSettingPage");
        ReporterUtil.sendReporter(991985048,jsonObject);
    }
}

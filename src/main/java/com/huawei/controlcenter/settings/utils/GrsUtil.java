/*
 * Resolves a root service address through the GRS client with a fixed app name and country "CN",
 * and returns an empty string on every failure path, so callers need only an isEmpty check.
 */
package com.huawei.controlcenter.settings.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

public final class GrsUtil {
    private static final String TAG = "ST:GrsUtil";

    private GrsUtil() {
    }

    /**
     * 同步访问grs服务
     *
     * @param context 上下文
     * @return 目录服务地址
     */
    public static String synGetGrsUrl(Context context) {
        if (context == null) {
            HwLog.error(TAG, "synGetGrsUrl context == null");
            return "";
        }
        HwLog.debug(TAG, "do synGetGrsUrl");
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName("HwControlCenter");
        grsBaseInfo.setSerCountry("CN");
        GrsClient grsClient = null;
        // Any exception from client construction is logged and leaves grsClient null, which the
        // next check turns into an empty result.
        try {
            grsClient = new GrsClient(context, grsBaseInfo);
        } catch (Exception e) {
            HwLog.error(TAG, "GrsClient init error");
        }
        if (grsClient == null) {
            HwLog.error(TAG, "grsClient is null");
            return "";
        }
        // Looks up the "ROOT" key of the "com.huawei.controlcenter" service; a null or empty
        // answer is handled like a failure.
        String url = grsClient.synGetGrsUrl("com.huawei.controlcenter", "ROOT");
        if (TextUtils.isEmpty(url)) {
            HwLog.error(TAG, "grsClient synGetGrsUrl failure!");
            return "";
        }
        return url;
    }
}

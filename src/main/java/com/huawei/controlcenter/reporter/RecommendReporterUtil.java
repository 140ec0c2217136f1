package com.huawei.controlcenter.reporter;

import com.huawei.controlcenter.util.HwLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommend reporter utils class.
 */

public final class RecommendReporterUtil {
    // The reason to clear the notification by manually.
    public static final int CLEAR_MANUAL = 1;
    // The reason to clear the notification by operate jump.
    public static final int CLEAR_JUMP = 2;
    // The reason to clear the notification due to the scene changed.
    public static final int CLEAR_SCENE_CHANGED = 3;
    // The reason to clear the notification due to the wifi or bt closed.
    public static final int CLEAR_WIFI_OR_BT_CLOSED = 4;
    // The reason to clear the notification due to start continuity.
    public static final int CLEAR_START_CONTINUITY = 5;
    // The reason to clear the notification due to FA unregister.
    public static final int CLEAR_FA_UNREGISTER = 6;

    private static final String TAG = "RecommendReporterUtil";

    private RecommendReporterUtil() {

    }

    /**
     * Report the notification dismiss event.
     */
    public static void reportNotificationDismiss(
            String scene, String pkg, String devType, int time, int clearType) {
        // scene is put as given, and org.json removes a key whose value is null. So a null scene
        // leaves "sce" out, while a null pkg or devType is sent as "".
        JSONObject json = new JSONObject();
        try {
            json.put(Constants.KEY_SCENE, scene);
            json.put(Constants.KEY_PKG, pkg == null ? "" : pkg);
            json.put(Constants.KEY_DEV_TYPE, devType == null ? "" : devType);
            json.put(Constants.KEY_TIME, time);
            // Any int is accepted here; nothing checks it against the CLEAR_* values.
            json.put(Constants.KEY_CLEAR_TYPE, clearType);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reporter");
            return;
        }

        BaseUtil.reporter(EventId.CLEAR_NOTIFICATION, json);
    }
}

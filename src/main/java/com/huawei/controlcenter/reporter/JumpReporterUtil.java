/*
 * Reports navigation events. toDeviceList and toGalaxy send the same {from, pkg} payload under
 * different event ids with the default FROM_SUPER_DEVICE source. toGalaxyFromSysUi sends an empty
 * payload with the FROM_SYSTEM_UI source.
 */
package com.huawei.controlcenter.reporter;

import com.huawei.controlcenter.util.HwLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jump reporter utils class.
 */

public final class JumpReporterUtil {
    private static final String TAG = "JumpReporterUtil";

    private JumpReporterUtil() {

    }

    public static void toDeviceList(int from, String pkg) {
        JSONObject json = new JSONObject();
        try {
            json.put(Constants.KEY_FROM, from);
            // A null pkg is sent as the empty string, so the "pkg" key is always present.
            json.put(Constants.KEY_PKG, pkg == null ? "" : pkg);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reporter");
            // Nothing is reported when building the payload fails.
            return;
        }

        BaseUtil.reporter(EventId.TO_DEVICE_LIST, json);
    }

    public static void toGalaxy(int from, String pkg) {
        JSONObject json = new JSONObject();
        try {
            json.put(Constants.KEY_FROM, from);
            json.put(Constants.KEY_PKG, pkg == null ? "" : pkg);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reporter");
            return;
        }

        BaseUtil.reporter(EventId.TO_GALAXY, json);
    }

    /**
     * Report the operate that jump to galaxy from the system UI.
     */
    public static void toGalaxyFromSysUi() {
        // FROM_SYSTEM_UI makes BaseUtil use AppContextUtil.getContext() instead of the HiPlay
        // context.
        BaseUtil.reporter(EventId.TO_GALAXY_FROM_SYS_UI,
                BaseUtil.ReportSource.FROM_SYSTEM_UI,
                new JSONObject());
    }
}

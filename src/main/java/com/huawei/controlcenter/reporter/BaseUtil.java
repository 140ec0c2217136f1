/*
 * Reports events through HiViewEx. Each caller builds a JSONObject and calls reporter, which picks
 * a Context by ReportSource. The event is dropped when that context is null or
 * BuildEx.VERSION.EMUI_SDK_INT is below 25. Otherwise the event id and JSON, with app info taken
 * from the context, go to HiViewEx.report.
 */
package com.huawei.controlcenter.reporter;

import android.content.Context;

import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import org.json.JSONObject;

/**
 * Reporter base utils class.
 */

public final class BaseUtil {
    private static final String TAG = "BaseUtil";

    private BaseUtil() {
    }

    /**
     * FROM_SYSTEM_UI gets the app context, and every other source falls to default and gets the
     * HiPlay context.
     */
    private static Context getReportContext(ReportSource source) {
        switch (source) {
            case FROM_SYSTEM_UI:
                return AppContextUtil.getContext();
            default:
                return AppContextUtil.getHiPlayContext();
        }
    }

    /**
     * An event reported without a source is treated as FROM_SUPER_DEVICE.
     */
    protected static void reporter(int eventId, JSONObject json) {
        reporter(eventId, ReportSource.FROM_SUPER_DEVICE, json);
    }

    protected static void reporter(int eventId, ReportSource source, JSONObject json) {
        Context ctx = getReportContext(source);
        if (ctx == null) {
            HwLog.warn(TAG, "context is null " + eventId);
            return;
        }

        // This check runs only after a context was found, so a null context logs the warning, not
        // this error.
        if (BuildEx.VERSION.EMUI_SDK_INT < 25) {
            HwLog.error(TAG, "version too low, not support. version:" + BuildEx.VERSION.EMUI_SDK_INT);
            return;
        }

        HiViewEx.report(HiViewEx
                .byJson(eventId, json)
                .putAppInfo(ctx));
    }

    public enum ReportSource {
        FROM_SYSTEM_UI,
        FROM_SUPER_DEVICE;
    }


}

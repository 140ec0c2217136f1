/*
 * Reports the deletion of a device relation. deleteRelation copies five fields of an OperateObj
 * into a JSONObject and passes it to BaseUtil.reporter under ID_DELETE_RELATION, which uses the
 * default FROM_SUPER_DEVICE source.
 */
package com.huawei.controlcenter.reporter;

import android.text.TextUtils;

import com.huawei.controlcenter.reporter.model.OperateObj;
import com.huawei.controlcenter.util.HwLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device list reporter utils class.
 */

public final class DeviceListReporterUtil {
    private static final String TAG = "DeviceListReporterUtil";

    private static final int ID_DELETE_RELATION = 991985044;

    private DeviceListReporterUtil() {

    }

    public static void deleteRelation(OperateObj operateObj) {
        // A null object or a null or empty device type sends nothing; any other value is reported
        // as given.
        if ((operateObj == null) || TextUtils.isEmpty(operateObj.getDeviceType())) {
            HwLog.error(TAG, "operateObj is null");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // The payload keys are "from", "dTyp", "result", "tme" and "trustTyp".
            json.put(Constants.KEY_FROM, operateObj.getFrom());
            json.put(Constants.KEY_DEV_TYPE, operateObj.getDeviceType());
            json.put(Constants.KEY_RESULT, operateObj.getResult());
            json.put(Constants.KEY_TIME, operateObj.getTime());
            json.put(Constants.KEY_TRUST_TYPE, operateObj.getTrustType());
        } catch (JSONException e) {
            // On a JSON error the event is dropped rather than sent partly filled.
            HwLog.error(TAG, "JSONException in reporter");
            return;
        }

        BaseUtil.reporter(ID_DELETE_RELATION, json);
    }
}

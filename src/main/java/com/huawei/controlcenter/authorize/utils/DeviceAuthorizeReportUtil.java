/*
 * Builds small JSON event payloads for the device authorization flow and passes each one to
 * ReporterUtil.sendReporter under a numeric event ID, which the method also passes to its debug
 * log line. Every public method follows the same steps: fill a fresh JSONObject, log the fields,
 * then send. The send sits outside the try block, so a JSONException during put still sends
 * whatever fields were added before the failure. The nested enums turn UI choices into the integer
 * codes placed in the payload. The outer class reads their private mValue fields directly, which
 * Java allows inside one top-level class.
 */
package com.huawei.controlcenter.authorize.utils;

import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceAuthorizeReportUtil {
    private static final String TAG = DeviceAuthorizeReportUtil.class.getSimpleName();

    private DeviceAuthorizeReportUtil() {
    }

    /**
     * operate and result are dereferenced without a check. A null argument throws
     * NullPointerException, which the JSONException catch does not handle, so nothing is reported.
     */
    public static void reportCheckPinCodeResult(String deviceType, int errorCode,
            PinCodeCheckOperate operate, PinCodeCheckResult result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dTyp", deviceType);
            jsonObject.put("errCode", errorCode);
            jsonObject.put("opTyp", operate.mValue);
            jsonObject.put("result", result.mValue);
            HwLog.debug(TAG, 991985046,
                    "reportCheckPinCodeResult deviceType:", deviceType,
                    "errCode:", errorCode, "opTyp:", operate, "result:", result);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportCheckPinCodeResult");
        }
        ReporterUtil.sendReporter(991985046, jsonObject);
    }

    /**
     * authType is written unchanged under "auth"; no range is checked here.
     */
    public static void reportDeviceAuthType(String deviceType, int authType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dTyp", deviceType);
            jsonObject.put("auth", authType);
            HwLog.debug(TAG, 991985047,
                    "reportDeviceAuthType deviceType:", deviceType, "authType:", authType);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportDeviceAuthType");
        }
        ReporterUtil.sendReporter(991985047, jsonObject);
    }

    /**
     * Both counts are sent as given, with no validation; zero or negative values pass through.
     */
    public static void reportDismissDeviceList(int cancelType, int deviceNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cancelTyp", cancelType);
            jsonObject.put("dnum", deviceNum);
            HwLog.debug(TAG, 991985039,
                    "reportDismissDeviceList cancelTyp:", cancelType, "dnum:", deviceNum);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportDismissDeviceList");
        }
        ReporterUtil.sendReporter(991985039, jsonObject);
    }

    /**
     * from must be non-null, because its mValue is read inside a try that only catches
     * JSONException.
     */
    public static void reportOpenDeviceList(PageFrom from) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", from.mValue);
            HwLog.debug(TAG, 991985038, "reportOpenDeviceList from:", from);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportOpenDeviceList");
        }
        ReporterUtil.sendReporter(991985038, jsonObject);
    }

    public static void reportShowPinDialogResult(String deviceType, int errorCode, boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dTyp", deviceType);
            jsonObject.put("errCode", errorCode);
            // The boolean is flattened to an int, so isSuccess=false is reported as "result":0.
            jsonObject.put("result", isSuccess ? 1 : 0);
            HwLog.debug(TAG, 991985045,
                    "reportShowPinDialogResult deviceType:", deviceType, "errCode:", errorCode, "isSuccess:",
                    isSuccess);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportShowPinDialogResult");
        }
        ReporterUtil.sendReporter(991985045, jsonObject);
    }

    /**
     * from must be non-null. isSuccess is encoded as 1 or 0, as in reportShowPinDialogResult, and
     * tme is put as a long without conversion.
     */
    public static void reportUnAuthorizeDevice(PageFrom from, String deviceType, boolean isSuccess, long tme,
            int trustType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", from.mValue);
            jsonObject.put("dTyp", deviceType);
            jsonObject.put("result", isSuccess ? 1 : 0);
            jsonObject.put("tme", tme);
            jsonObject.put("trustTyp", trustType);
            HwLog.debug(TAG, 991985044,
                    "reportDeviceAuthType from:", from, "dTyp:", deviceType, "isSuccess:",
                    isSuccess, "tme:", tme, "trustTyp:", trustType);
        } catch (JSONException exception) {
            HwLog.error(TAG, "JSONException in reportDeviceAuthType");
        }
        ReporterUtil.sendReporter(991985044, jsonObject);
    }

    /**
     * The number in parentheses, not the ordinal, reaches the "opTyp" field, so changing a number
     * changes reported data while reordering constants does not.
     */
    public enum PinCodeCheckOperate {
        CANCEL(0), CONFIRM(1), INTERRUPT(2);

        private final int mValue;

        PinCodeCheckOperate(int value) {
            mValue = value;
        }
    }

    /**
     * CANCEL here is reported as 2 under "result", distinct from PinCodeCheckOperate.CANCEL, which
     * is reported as 0 under "opTyp".
     */
    public enum PinCodeCheckResult {
        FAILED(0), SUCCESS(1), CANCEL(2);

        private final int mValue;

        PinCodeCheckResult(int value) {
            mValue = value;
        }
    }

    /**
     * Values start at 1, so SETTING is reported as 1 even though its ordinal is 0.
     */
    public enum PageFrom {
        SETTING(1), GALAXY(2);

        private final int mValue;

        PageFrom(int value) {
            mValue = value;
        }
    }
}

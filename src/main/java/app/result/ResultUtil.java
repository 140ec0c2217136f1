/*
 * Reads typed values out of a String-to-Object parameter map, turning missing or wrongly typed
 * entries into empty defaults. Device lists arrive as a JSON string under the "devices" key.
 * parseDeviceList parses that string as an object whose own "devices" array is converted element
 * by element through Device.parseDevice.
 */
package app.result;

import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultUtil {
    /**
     * A missing or non-String action gives an empty string.
     */
    public static String getAction(Map<String, Object> params) {
        Object action = params.get("action");
        return action instanceof String ? (String) action : "";
    }

    public static List<Device> getDevices(Map<String, Object> params) {
        // Only a String value is parsed; any other type stored under devices gives an empty list.
        Object devices = params.get("devices");
        if (devices instanceof String) {
            return parseDeviceList((String) devices);
        }
        return new ArrayList();
    }

    public static List<Device> parseDeviceList(String json) {
        // Null or empty input gives an empty list without logging.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList();
        }
        try {
            return parseDevices(new JSONObject(json));
        } catch (JSONException e) {
            HwLog.error("ResultUtil", "parse device list failed");
            return new ArrayList();
        }
    }

    private static List<Device> parseDevices(JSONObject json) throws JSONException {
        JSONArray jsonDevices = json.getJSONArray("devices");
        int number = jsonDevices.length();
        List<Device> deviceList = new ArrayList();
        for (int i = 0; i < number; i++) {
            Device device = Device.parseDevice(jsonDevices.getJSONObject(i));
            // Elements that Device.parseDevice rejects with null are skipped, so the list can be
            // shorter than the array.
            if (device != null) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    public static String getScene(Map<String, Object> params) {
        Object scene = params.get("scene");
        if (scene instanceof String) {
            HwLog.debug("ResultUtil", "getScene " + scene);
            return (String) scene;
        }
        return "";
    }

    public static String getStringParam(Map<String, Object> params, String key) {
        // A null or empty map logs an error and returns an empty string. A missing or non-String
        // value also gives an empty string, but without logging.
        if (params == null || params.isEmpty()) {
            HwLog.error("ResultUtil", "getParamsStringValue startCameraContinuity params is null");
            return "";
        }
        Object value = params.get(key);
        return value instanceof String ? (String) value : "";
    }

    public static Boolean getBooleanParam(Map<String, Object> params, String key) {
        if (params == null || params.isEmpty()) {
            HwLog.error("ResultUtil", "getParamsBooleanValue startCameraContinuity params is null");
            return Boolean.valueOf(false);
        }
        Object value = params.get(key);
        // Only a real Boolean counts, so the string "true" yields false.
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(false);
    }
}

/*
 * Wraps Android logging under a shared tag prefix, turns null arguments into WearEngineException,
 * and reads one string, int or boolean from JSON text. Each JSON reader parses the text afresh on
 * every call and logs a warning naming dataName on failure. On failure it returns an empty string,
 * the caller's default or false instead.
 */
package com.huawei.wearengine.m;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.wearengine.WearEngineException;

import org.json.JSONException;
import org.json.JSONObject;

public class WearEngineUtil {

    /**
     * The tag is the function name after WearEngine_, so logInfo("Init", m) logs under
     * WearEngine_Init; the value returned by Log is passed back.
     */
    public static int logInfo(String funcName, String msg) {
        return Log.i("WearEngine_" + funcName, msg);
    }

    public static int logError(String funcName, String msg) {
        return Log.e("WearEngine_" + funcName, msg);
    }

    public static int logWarning(String funcName, String msg) {
        return Log.w("WearEngine_" + funcName, msg);
    }

    /**
     * Returns the reference unchanged when it is non-null; on null it logs the message under
     * WearEngine_Preconditions and throws WearEngineException with code 5.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            logError("Preconditions", String.valueOf(errorMessage));
            throw new WearEngineException(5);
        }
        return reference;
    }

    public static String getStringFromJson(String jsonString, String dataName, String dataKey) {
        String dataValue = "";
        if (!TextUtils.isEmpty(jsonString)) {
            // Malformed JSON and a value that getString rejects both land in the catch, which
            // leaves the empty-string result.
            try {
                JSONObject object = new JSONObject(jsonString);
                if (object.has(dataKey)) {
                    dataValue = object.getString(dataKey);
                } else {
                    logWarning("ClientJsonUtil", dataName + " input json not has key");
                }
            } catch (JSONException e) {
                logWarning("ClientJsonUtil", dataName + " catch JSONException");
            }

        } else {
            logWarning("ClientJsonUtil", dataName + " jsonString is empty");
        }

        return dataValue;
    }

    public static int getIntFromJson(String jsonString, String dataName, String dataKey, int defaultValue) {
        // This is read only on success; each failure path returns defaultValue instead, so {"n":3}
        // gives 3 for key n and gives defaultValue for key m.
        int dataValue = 0;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                if (object.has(dataKey)) {
                    dataValue = object.getInt(dataKey);
                } else {
                    logWarning("ClientJsonUtil", dataName + " input json not has key");
                    return defaultValue;
                }
            } catch (JSONException e) {
                logWarning("ClientJsonUtil", dataName + " catch JSONException");
                return defaultValue;
            }

        } else {
            logWarning("ClientJsonUtil", dataName + " jsonString is empty");
            return defaultValue;
        }

        return dataValue;
    }

    /**
     * Empty input, bad JSON, a missing key or a non-boolean value all give false, so a false
     * result cannot be told apart from a failure.
     */
    public static boolean getBooleanFromJson(String jsonString, String dataName, String dataKey) {
        boolean dataValue = false;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                if (object.has(dataKey)) {
                    dataValue = object.getBoolean(dataKey);
                } else {
                    logWarning("ClientJsonUtil", dataName + " input json not has key");
                    return dataValue;
                }
            } catch (JSONException e) {
                logWarning("ClientJsonUtil", dataName + " catch JSONException");
                return dataValue;
            }

        } else {
            logWarning("ClientJsonUtil", dataName + " jsonString is empty");
            return dataValue;
        }

        return dataValue;
    }

}

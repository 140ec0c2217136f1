/*
 * Builds one version entry from a JSON object of the list and requires three non-empty string
 * fields.
 */
package app.kit.update;

import android.text.TextUtils;

import app.kit.task.util.NumberParser;

import org.json.JSONException;
import org.json.JSONObject;

public class KitVersion {

    private KitVersion(String sdkVer, String serviceVer, int updateFlag) {
    }

    public static KitVersion fromJson(JSONObject entry) throws JSONException {
        // A null entry, or any field that is missing or empty, gives null rather than an
        // exception, since optString yields empty text for absent keys.
        if (entry == null) {
            return null;
        }
        String sdkVerString = entry.optString("sdk_ver");
        String serviceVerString = entry.optString("service_ver");
        String forcedUpdateString = entry.optString("forced_update_flag");
        if (TextUtils.isEmpty(sdkVerString) || TextUtils.isEmpty(serviceVerString) || TextUtils.isEmpty(forcedUpdateString)) {
            return null;
        }
        // A flag that is present but not an integer becomes 1; for example "yes" gives 1 and "0"
        // gives 0.
        int forcedUpdateFlag = NumberParser.parseIntOr(forcedUpdateString, 1);
        return new KitVersion(sdkVerString, serviceVerString, forcedUpdateFlag);
    }
}

/*
 * Stand-in for the wear data store that lists the wearables bonded with this phone: the watches
 * and bands (types 06D, 06E, 085) of the shared nearby-devices list.
 */
package base.api.wear.data.store;

import android.content.Context;
import android.util.Log;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Reads the bonded wearables.
 */
public final class WearDataStore {
    private static final String TAG = "WearDataStoreStandIn";

    private static final List<String> WEAR_TYPES = Arrays.asList("06D", "06E", "085");

    /** Product type reported when the device's profile gives no "productType" (a wearable one). */
    private static final int DEFAULT_PRODUCT_TYPE = 13;

    private static final int STATE_CONNECTED = 2;

    private static final int STATE_DISCONNECTED = 3;

    private WearDataStore() {
    }

    /**
     * Receives the result of a query: code 0 and a JSON array string of devices
     * ({"mUuid", "mDeviceName", "mDeviceConnectState", "mProductType"}), or a non-zero code.
     */
    public interface Callback {
        /**
         * The query's result.
         */
        void onResult(int code, Object object);
    }

    /**
     * Lists the bonded wearables to the callback.
     */
    public static void getDeviceList(Context context, Callback callback) {
        JSONArray devices = new JSONArray();
        for (JSONObject entry : NearbyDevices.all()) {
            if (!WEAR_TYPES.contains(entry.optString("deviceType"))) {
                continue;
            }
            JSONObject profile = entry.optJSONObject("profile");
            try {
                devices.put(new JSONObject()
                        .put("mUuid", entry.optString("deviceId"))
                        .put("mDeviceName", entry.optString("deviceName"))
                        .put("mDeviceConnectState",
                                entry.optBoolean("connected") ? STATE_CONNECTED : STATE_DISCONNECTED)
                        .put("mProductType", profile == null ? DEFAULT_PRODUCT_TYPE
                                : profile.optInt("productType", DEFAULT_PRODUCT_TYPE)));
            } catch (JSONException e) {
                Log.w(TAG, "device json failed");
            }
        }
        callback.onResult(0, devices.toString());
    }
}

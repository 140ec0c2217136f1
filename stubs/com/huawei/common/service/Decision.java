/*
 * Stand-in for the phone's decision engine service (package com.huawei.recsys, action
 * com.huawei.recsys.decision.action.BIND_DECISION_SERVICE) that app.decision.SubscribeUtil and
 * DecisionManager bind. It reports the devices of the shared nearby-devices list only.
 */
package com.huawei.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.remote.api.DecisionApi;
import app.remote.api.ExecuteCallback;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decision service: a monitor subscription ("huawei.intent.hiplay.complexMonitor" or
 * "singleMonitor" with a scene) gets the online devices of the list as an
 * "huawei.intent.category.hiplay.UPDATE_DEVICE_LIST" result at once and again whenever the list
 * changes, until the matching cancel. "huawei.intent.Device.SiftAndSort" answers which of the
 * given network ids are near, online and trusted, in the asked account group and of a type the
 * filter's devType lists (any type when it lists none). Other requests are only logged.
 */
public class Decision extends Service {
    private static final String TAG = "DecisionStandIn";

    private static final String CATEGORY_PREFIX = "huawei.intent.hiplay.";

    private static final String UPDATE_DEVICE_LIST = "huawei.intent.category.hiplay.UPDATE_DEVICE_LIST";

    private static final String DEFAULT_SCENE = "CATEGORY_DEFAULT";

    /** Subscribed callbacks and their scene; null scene for the complex (all scenes) monitor. */
    private final Map<ExecuteCallback, String> mSubscribers = new ConcurrentHashMap<>();

    private final Runnable mListListener = this::notifySubscribers;

    private final DecisionApi.Stub mBinder = new DecisionApi.Stub() {
        @Override
        public void execute(Map params, ExecuteCallback callback) throws RemoteException {
            handle(params, callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NearbyDevices.addListener(mListListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        NearbyDevices.removeListener(mListListener);
        mSubscribers.clear();
        super.onDestroy();
    }

    private void handle(Map params, ExecuteCallback callback) throws RemoteException {
        Object value = params == null ? null : params.get("category");
        String category = value instanceof String ? (String) value : "";
        Log.i(TAG, "execute " + category);
        switch (category) {
            case CATEGORY_PREFIX + "complexMonitor":
                subscribe(callback, "");
                break;
            case CATEGORY_PREFIX + "singleMonitor":
                Object scene = params.get("scene");
                subscribe(callback, scene instanceof String ? (String) scene : "");
                break;
            case CATEGORY_PREFIX + "cancelComplexMonitor":
                cancel(true);
                break;
            case CATEGORY_PREFIX + "cancelSingleMonitor":
                cancel(false);
                break;
            case "huawei.intent.Device.SiftAndSort":
                if (callback != null) {
                    callback.onResult(siftAndSort(params));
                }
                break;
            default:
                break;
        }
    }

    private void subscribe(ExecuteCallback callback, String scene) throws RemoteException {
        if (callback == null) {
            return;
        }
        mSubscribers.put(callback, scene);
        callback.onResult(deviceListUpdate(scene));
    }

    private void cancel(boolean isComplex) {
        Iterator<Map.Entry<ExecuteCallback, String>> it = mSubscribers.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().isEmpty() == isComplex) {
                it.remove();
            }
        }
    }

    private void notifySubscribers() {
        for (Map.Entry<ExecuteCallback, String> entry : mSubscribers.entrySet()) {
            try {
                entry.getKey().onResult(deviceListUpdate(entry.getValue()));
            } catch (RemoteException e) {
                mSubscribers.remove(entry.getKey());
            }
        }
    }

    /**
     * The device-list update for a scene: every online device of the list, or for a single
     * scene those whose targetScenes hold it.
     */
    private static Map<String, Object> deviceListUpdate(String scene) {
        JSONArray devices = new JSONArray();
        for (JSONObject entry : NearbyDevices.all()) {
            if (!entry.optBoolean("online", true)) {
                continue;
            }
            JSONArray scenes = entry.optJSONArray("targetScenes");
            if (!scene.isEmpty() && !contains(scenes, scene)) {
                continue;
            }
            devices.put(toDecisionDevice(entry, scenes));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("action", UPDATE_DEVICE_LIST);
        result.put("scene", scene.isEmpty() ? DEFAULT_SCENE : scene);
        try {
            result.put("devices", new JSONObject().put("devices", devices).toString());
        } catch (JSONException e) {
            result.put("devices", "");
        }
        return result;
    }

    private static JSONObject toDecisionDevice(JSONObject entry, JSONArray scenes) {
        JSONObject device = new JSONObject();
        try {
            JSONObject profile = entry.optJSONObject("profile");
            JSONObject profileMap = profile == null ? new JSONObject() : new JSONObject(profile.toString());
            if (!profileMap.has("devName")) {
                profileMap.put("devName", entry.optString("deviceName"));
            }
            device.put("deviceId", entry.optString("deviceId"));
            device.put("deviceType", entry.optString("deviceType"));
            device.put("networkId", entry.optString("networkId"));
            device.put("devName", entry.optString("deviceName"));
            device.put("deviceProfileMap", profileMap);
            device.put("ruleList", entry.optJSONArray("ruleList"));
            device.put("extras", new JSONObject().put("targetScenes", scenes == null ? new JSONArray() : scenes));
        } catch (JSONException e) {
            Log.w(TAG, "device json failed");
        }
        return device;
    }

    /**
     * Keeps the asked network ids whose device is near, online and trusted; the same-account
     * query (trust group type 1 in the filter) keeps those whose profile says isSameHwAccount,
     * the other query the rest.
     */
    private static Map<String, Object> siftAndSort(Map params) {
        Object ids = params.get("devices");
        Object filter = params.get("siftFilter");
        boolean isSameAccountQuery = filter instanceof String && hasSameAccountGroup((String) filter);
        JSONArray types = filter instanceof String ? devTypes((String) filter) : null;
        JSONArray devices = new JSONArray();
        List<Object> asked = ids instanceof List ? (List<Object>) ids : new ArrayList<>();
        for (Object id : asked) {
            JSONObject entry = NearbyDevices.find(String.valueOf(id));
            if (entry == null || !entry.optBoolean("online", true) || !entry.optBoolean("trusted")) {
                continue;
            }
            JSONObject profile = entry.optJSONObject("profile");
            boolean isSameAccount = profile != null && profile.optBoolean("isSameHwAccount");
            if (isSameAccount != isSameAccountQuery
                    || (types != null && types.length() > 0 && !contains(types, entry.optString("deviceType")))) {
                continue;
            }
            try {
                devices.put(new JSONObject().put("deviceId", entry.optString("deviceId"))
                        .put("networkId", entry.optString("networkId"))
                        .put("deviceName", entry.optString("deviceName"))
                        .put("deviceType", entry.optString("deviceType")));
            } catch (JSONException e) {
                Log.w(TAG, "sift json failed");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("resultCode", 0);
        result.put("devices", devices.toString());
        result.put("filteredDevices", new JSONArray().toString());
        return result;
    }

    private static boolean hasSameAccountGroup(String siftFilter) {
        try {
            JSONArray filters = new JSONObject(siftFilter).getJSONArray("filters");
            for (int i = 0; i < filters.length(); i++) {
                JSONObject common = filters.getJSONObject(i).optJSONObject("commonFilter");
                JSONArray groups = common == null ? null : common.optJSONArray("trustGroupInfo");
                for (int j = 0; groups != null && j < groups.length(); j++) {
                    if (groups.getJSONObject(j).optInt("groupType") == 1) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "sift filter unreadable");
        }
        return false;
    }

    /** The devType list of the sift filter's first commonFilter, or null. */
    private static JSONArray devTypes(String siftFilter) {
        try {
            JSONObject common = new JSONObject(siftFilter).getJSONArray("filters").getJSONObject(0)
                    .optJSONObject("commonFilter");
            return common == null ? null : common.optJSONArray("devType");
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean contains(JSONArray array, String value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps one process-wide connection to a remote decision service and sends it request maps built
 * here. A caller builds a map with one of the build methods and passes it to bindAndExecute. If no
 * binder is held yet, the map and callback are parked in fields and a bind is started. The
 * connection callback then sends them once the binder arrives, and a failed bind is retried every
 * two seconds on the main looper. The binder, the parked request and the bound flag are shared
 * state guarded by one lock, and unbindService releases the binding and drops the binder.
 */
package app.decision;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.ArrayMap;

import app.remote.api.DecisionApi;
import app.remote.api.ExecuteCallback;

import com.huawei.controlcenter.constant.DecisionConstants;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionManager {

    private static final String TAG = "DecisionMgr";
    /**
     * Guards decisionApi and the parked extras/callback pair; every connection callback,
     * bindAndExecute and unbindService take it before touching them.
     */
    private static final Object lock = new Object();
    private Context context;
    /**
     * Null means no usable binder. It is set in onServiceConnected and cleared on disconnect,
     * binding death, null binding and unbindService.
     */
    private volatile DecisionApi decisionApi;
    /**
     * True only after bindService returned true. unbindService skips unbinding when it is false,
     * because Context.unbindService throws IllegalArgumentException for a connection that was
     * never bound.
     */
    private volatile boolean isBound;
    private Handler handler;
    /**
     * Request parked by bindAndExecute while no binder is held, then consumed and cleared in
     * onServiceConnected. A second call made before the connection arrives replaces the first, so
     * only the last request is sent.
     */
    private Map<String, Object> extras;
    private ExecuteCallback callback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName num, IBinder service) {
            HwLog.info(TAG, "connected");
            // Sending and clearing happen under the lock, so the parked request cannot be swapped
            // in between. If nothing was parked, extras is null and executeEvent only logs and
            // returns.
            synchronized (lock) {
                decisionApi = DecisionApi.Stub.asInterface(service);
                executeEvent(extras, callback);
                extras = null;
                callback = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HwLog.info(TAG, "connected");
            synchronized (lock) {
                // Only the binder is dropped; isBound stays true so unbindService still releases
                // the binding.
                decisionApi = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            HwLog.info(TAG, "onBindingDied");
            synchronized (lock) {
                decisionApi = null;
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            HwLog.info(TAG, "onNullBinding");
            synchronized (lock) {
                decisionApi = null;
            }
        }
    };

    private DecisionManager() {
        context = AppContextUtil.getHiPlayContext();
    }

    /**
     * The instance is created when Holder is first loaded, on the first getInstance call, and
     * class initialisation makes that creation thread-safe.
     */
    private static class Holder {
        final static DecisionManager instance = new DecisionManager();
    }

    public static DecisionManager getInstance() {
        return DecisionManager.Holder.instance;
    }

    /**
     * Produces {"filters":[{"commonFilter":{"trustGroupInfo":[...]}}]} with the group list chosen
     * by hasEnhancedMode. It returns an empty string if JSON building throws.
     */
    private String buildDefaultSiftFilter(boolean hasEnhancedMode) {
        try {
            JSONObject trustedGroup =
                new JSONObject().put("trustGroupInfo",
                    getFilterGroups(hasEnhancedMode).orElse(null));
            JSONObject commonFilter =
                new JSONObject().put("commonFilter", trustedGroup);
            JSONArray filtersArray = new JSONArray().put(commonFilter);
            JSONObject result =
                new JSONObject().put("filters", filtersArray);
            return result.toString();
        } catch (JSONException e) {
            HwLog.warn(TAG, "buildDefaultSiftFilter exception:", e.getMessage());
        }
        return "";
    }

    private String buildSiftFilter(boolean hasEnhancedMode, Optional<JSONObject> renderTypeItem) {
        // Without a render item that carries a commonFilter object, the default filter is used
        // instead.
        if (renderTypeItem.isPresent() && renderTypeItem.get().has("commonFilter")) {
            try {
                JSONObject result = new JSONObject();
                JSONObject tempCommonFilter = renderTypeItem.get()
                    .getJSONObject("commonFilter");
                // Rebuilds commonFilter key by key in the order of FILTER_ORDER. Keys of the
                // incoming filter that are not listed there are dropped.
                for (String key : DecisionConstants.FILTER_ORDER) {
                    // trustGroupInfo is always replaced by the computed group list, whatever value
                    // the incoming filter held.
                    if ("trustGroupInfo".equals(key)) {
                        result.put("trustGroupInfo",
                            getFilterGroups(hasEnhancedMode).orElse(null));
                        continue;
                    }
                    // curComType gets the fixed default 196612 only when it is missing. When
                    // present it falls through and is copied like any other key.
                    if ("curComType".equals(key)) {
                        if (!tempCommonFilter.has(key)) {
                            result.put(key, 196612);
                            continue;
                        }
                    }

                    if (tempCommonFilter.has(key)) {
                        Object value = tempCommonFilter.get(key);
                        if (value != null) {
                            result.put(key, value);
                        }
                    }
                }

                // Writes the rebuilt filter back into the caller's JSON object, so the render item
                // passed in is changed. Its other keys are kept, and it becomes the single element
                // of the filters array.
                renderTypeItem.get().put("commonFilter", result);
                JSONArray filtersArray = new JSONArray().put(renderTypeItem.get());
                result = new JSONObject().put("filters", filtersArray);
                return result.toString();
            } catch (JSONException e) {
                HwLog.warn(TAG, "buildSiftFilter exception:", e.getMessage());
            }
            // Reached only when JSON building throws; the request then carries an empty
            // siftFilter.
            return "";
        } else {
            return buildDefaultSiftFilter(hasEnhancedMode);
        }
    }

    /**
     * True picks the three-entry same-account list and false the one-entry list. If that list
     * could not be built, null is put, and org.json's put with a null value leaves trustGroupInfo
     * out.
     */
    private Optional<JSONArray> getFilterGroups(boolean hasEnhancedMode) {
        return hasEnhancedMode ? Optional.ofNullable(getSameAccountFilter().orElse(null)) :
            Optional.ofNullable(getDiffAccountFilter().orElse(null));
    }

    private Optional<JSONArray> getDiffAccountFilter() {
        try {
            JSONObject groupMsg = new JSONObject();
            JSONArray groupArray = new JSONArray();
            groupMsg.put("groupType", 256);
            groupMsg.put("visibility", 7);
            return Optional.ofNullable(groupArray.put(groupMsg));
        } catch (JSONException e) {
            HwLog.warn(TAG, "getDiffAccountFilter exception");
        }
        return Optional.empty();
    }

    private Optional<JSONArray> getSameAccountFilter() {
        try {
            // The same visibility value is used for all three group entries.
            final int visibility = -1;
            JSONObject groupMsg = new JSONObject();
            JSONArray groupArray = new JSONArray();
            groupMsg.put("groupType", 1);
            groupMsg.put("visibility", visibility);
            groupArray.put(groupMsg);
            groupMsg = new JSONObject();
            groupMsg.put("groupType", 256);
            groupMsg.put("visibility", visibility);
            groupArray.put(groupMsg);
            groupMsg = new JSONObject();
            groupMsg.put("groupType", 512);
            groupMsg.put("visibility", visibility);
            return Optional.ofNullable(groupArray.put(groupMsg));
        } catch (JSONException e) {
            HwLog.warn(TAG, "getSameAccountFilter exception");
        }
        return Optional.empty();
    }

    /**
     * Both callers hold lock. Nothing is sent when no binder is held or nothing was parked. A
     * RemoteException is only logged, so that request is lost and no retry follows.
     */
    private void executeEvent(Map<String, Object> extras, ExecuteCallback callback) {
        HwLog.info(TAG, "executeEvent started");
        if (decisionApi == null) {
            HwLog.error(TAG, "executeEvent, mDecisionApi is null");
            return;
        }

        if (extras == null) {
            HwLog.error(TAG, "executeEvent, extras is null");
            return;
        }

        try {
            decisionApi.execute(extras, callback);
        } catch (RemoteException e) {
            HwLog.warn(TAG, "executeEvent failed!", e.getMessage());
        }
    }

    /**
     * Binds with an explicit component, and BIND_AUTO_CREATE starts the service if needed. The
     * result is false when the system refuses the bind or throws SecurityException. This method
     * does not take lock itself.
     */
    public boolean bindService() {
        HwLog.info(TAG, "bindService started");
        Intent intent = new Intent();
        intent.setPackage("com.huawei.recsys");
        intent.setAction("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
        intent.setComponent(new ComponentName("com.huawei.recsys",
            "com.huawei.common.service.Decision"));
        boolean isSuccess = false;
        try {
            isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (isSuccess) {
                isBound = true;
            }
        } catch (SecurityException e) {
            HwLog.error(TAG, "bind decision failed");
        }
        return isSuccess;
    }

    public void bindAndExecute(Map<String, Object> extras, ExecuteCallback callback) {
        if (context == null) {
            HwLog.warn(TAG, "mContext is null");
            return;
        }

        synchronized (lock) {
            // No binder yet: park the request and start a bind; onServiceConnected sends it later.
            if (decisionApi == null) {
                this.extras = extras;
                this.callback = callback;
                boolean bindRes = bindService();
                // A failed bind retries the same arguments after 2000 ms on the main looper.
                // retryExecute re-enters bindAndExecute, so the retry repeats every two seconds
                // until a bind succeeds or a binder is present.
                if (!bindRes) {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.postDelayed(() -> {
                            retryExecute(extras, callback);
                    }, 2000L);
                }
                HwLog.debug(TAG, "bind result: ", bindRes);
            } else {
                HwLog.info(TAG, "decision already bind, mCallback is null:", callback == null);
                // Already connected, so the request goes out at once while the lock is held.
                executeEvent(extras, callback);
            }
        }
    }

    private void retryExecute(Map extras, ExecuteCallback callback) {
        bindAndExecute(extras, callback);
    }

    /**
     * Register request whose token and siftFilter are passed through unchanged.
     * buildUnregisterParams uses the same id with the token.
     */
    public ArrayMap<String, Object> buildRegisterParams(IBinder token, String siftFilter, String packageName) {
        ArrayMap<String, Object> registerParams = new ArrayMap<>();
        registerParams.put("id", "hiplay");
        registerParams.put("category", "huawei.intent.hiplay.registerFaInfo");
        registerParams.put("token", token);
        registerParams.put("packageName", packageName);
        registerParams.put("siftFilter", siftFilter);
        return registerParams;
    }

    public ArrayMap<String, Object> buildUnregisterParams(IBinder token) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("id", "hiplay");
        params.put("category", "huawei.intent.hiplay.unregisterFaInfo");
        params.put("token", token);
        return params;
    }

    /**
     * A null action or deviceId becomes an empty string, so the map never holds null for these
     * keys.
     */
    public ArrayMap<String, Object> buildNotifyUserActionParams(String action, String deviceId) {
        ArrayMap<String, Object> commonParams = new ArrayMap<>();
        commonParams.put("id", "DeviceManager");
        commonParams.put("category", "huawei.intent.Device.notifyUserAction");
        commonParams.put("action", action == null ? "" : action);
        commonParams.put("deviceId", deviceId == null ? "" : deviceId);
        return commonParams;
    }

    /**
     * Sort request for devices named by network id. Building its siftFilter rewrites the
     * commonFilter inside renderTypeItem when one is present.
     */
    public ArrayMap<String, Object> buildSiftAndSortParams(List<String> devices, boolean hasEnhancedMode,
        Optional<JSONObject> renderTypeItem) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("id", "DeviceManager");
        params.put("category", "huawei.intent.Device.SiftAndSort");
        params.put("devices", devices);
        params.put("deviceIdType", "networkId");
        params.put("sortType", 2);
        params.put("siftFilter", buildSiftFilter(hasEnhancedMode, renderTypeItem));
        return params;
    }

    public void unbindService() {
        HwLog.info(TAG, "unbindService started");
        if (context == null) {
            HwLog.warn(TAG, "mContext null");
            return;
        }
        synchronized (lock) {
            // Skipping here avoids the exception unbindService throws for a connection that is not
            // bound.
            if (!isBound) {
               HwLog.info(TAG, "decision not bind");
               return;
            }
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "failed unbind decision");
            }
            // The flag and binder are reset even if the unbind threw, so a later bindAndExecute
            // starts a fresh bind.
            isBound = false;
            decisionApi = null;
        }
    }

}

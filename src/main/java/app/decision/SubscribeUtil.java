/*
 * Holds one subscription to the remote decision service. The request map and callback given at
 * construction are sent each time a binder arrives, and a cancel request derived from the map's
 * category is sent before unbinding. bindDecisionService starts the bind and, while binding fails,
 * retries every five seconds on the supplied looper. An unexpected disconnect schedules a rebind
 * after 500 ms, unless unbindDecisionService set the shared unbinding flag. The static build
 * methods produce request maps that notifyUserAction can send once without a callback.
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
import android.text.TextUtils;
import android.util.ArrayMap;

import app.remote.api.DecisionApi;
import app.remote.api.ExecuteCallback;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;

public class SubscribeUtil {
    private static final String TAG = "SubscribeUtil";

    /**
     * Static, so all instances share one lock even though each holds its own binder.
     */
    private static final Object lock = new Object();
    private Context context;
    private ExecuteCallback callback;
    /**
     * Own copy of the caller's map, so later changes to the caller's map do not alter the
     * subscription.
     */
    private final Map<String, Object> params = new ArrayMap<>();
    private volatile DecisionApi decisionApi;
    private Handler handler;
    private Looper looper;
    /**
     * A single Runnable instance, so unbindDecisionService can remove the same object from both
     * handlers.
     */
    private final Runnable bindRunnable = this::bindDecisionService;
    /**
     * Static and shared by all instances. unbindDecisionService sets it so the resulting
     * disconnect triggers no rebind, and bindDecisionService resets it.
     */
    private static boolean isUnbinding = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName num, IBinder service) {
            HwLog.info(TAG, "Decision connected ");
            synchronized (lock) {
                decisionApi = DecisionApi.Stub.asInterface(service);
                // The subscribe call runs on a pool thread, not in the connection callback.
                // subscribeOnConnected rechecks the binder under lock because it may be cleared
                // before the task runs.
                ThreadPoolManager.getInstance().executeRunnable(() -> {
                    onConnectedTask();
                });
            }
        }

        private void onConnectedTask() {
            subscribeOnConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                decisionApi = null;
            }
            // After a requested unbind no rebind is scheduled. Otherwise bindRunnable runs after
            // 500 ms on the background handler and binds again only if no binder is held by then.
            if (isUnbinding) {
                HwLog.debug(TAG, "onServiceDisconnected force stop.");
                return;
            }
            HwLog.info(TAG, "Decision disconnect, try subscribe later.");
            ThreadPoolManager.getBackgroundHandler().postDelayed(bindRunnable, 500);
        }
    };

    public SubscribeUtil(Context context, Looper looper, Map<String, Object> params, ExecuteCallback.Listener callback) {
        // With a null context the object stays unconfigured: context remains null, and both bind
        // and unbind return early.
        if (context == null) {
            HwLog.warn(TAG, "params null");
            return;
        }
        this.context = context.getApplicationContext();
        this.looper = looper;
        this.params.putAll(params);
        this.callback = callback;
    }

    /**
     * Retry path. It does nothing once the binder is gone, because a new connection subscribes
     * again. A RemoteException schedules another attempt, so retries repeat every five seconds
     * while calls keep failing.
     */
    private void executeSubscribe() {
        synchronized (lock) {
            if (decisionApi == null) {
                HwLog.info(TAG, "subscribe decision retry skip");
                return;
            }

            try {
                decisionApi.execute(this.params, this.callback);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "subscribe failed!");
                scheduleRetry();
            }
        }
    }

    private void scheduleRetry() {
        // Created lazily on the constructor's looper, and also used for bind retries.
        if (handler == null) {
            handler = new Handler(looper);
        }
        handler.postDelayed(() -> {
            executeSubscribe();
        }, 5000L);
    }

    private void subscribeOnConnected() {
        synchronized (lock) {
            if (decisionApi == null) {
                HwLog.error(TAG, "on service connected null");
                return;
            }

            try {
                HwLog.debug(TAG, "executeEvent mCallback:" + this.callback);
                // Same request and callback on every connection, so a rebind after a disconnect
                // renews the subscription.
                decisionApi.execute(this.params, this.callback);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "on service connected subscribe decision recommend failed!");
                scheduleRetry();
            }
        }
    }

    /**
     * build complex monitor params.
     *
     * @return ArrayMap<String, Object>
     */
    public static ArrayMap<String, Object> buildComplexMonitorParams() {
        ArrayMap<String, Object> monitorParams = new ArrayMap<>();
        monitorParams.put("id", "hiplay");
        monitorParams.put("category",
            "huawei.intent.hiplay.complexMonitor");
        return monitorParams;
    }

    /**
     * Null action or scene becomes "". With extras null, or without clickSource, clickSource is
     * "deviceList"; extras {"clickSource":"x"} gives "x". packageName is copied only when extras
     * holds one.
     */
    public static ArrayMap<String, Object> buildNotifyUserActionParams(String actionName, String curType,
        Device device, Map<String, Object> extras) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("id", "hiplay");
        params.put("category", "huawei.intent.hiplay.notifyUserAction");
        params.put("action", actionName == null ? "" : actionName);
        params.put("scene", curType == null ? "" : curType);
        // The device goes in as its JSON string, or as "" when the device is null or its string is
        // empty.
        boolean isValidDevice = device != null && !TextUtils.isEmpty(device.getJsonStr());
        params.put("device", isValidDevice ? device.getJsonStr() : "");

        if (extras != null) {
            Object clickSource = extras.get("clickSource");
            if (clickSource != null) {
                params.put("clickSource", clickSource);
            } else {
                params.put("clickSource", "deviceList");
            }

            Object packageName = extras.get("packageName");
            if (packageName != null) {
                params.put("packageName", packageName);
            }
        } else {
            params.put("clickSource", "deviceList");
        }
        return params;
    }

    public static ArrayMap<String, Object> buildNonSelectParams() {
        ArrayMap<String, Object> monitorParams = new ArrayMap<>();
        monitorParams.put("id", "hiplay");
        monitorParams.put("category",
            "huawei.intent.hiplay.notifyUserAction");
        monitorParams.put("action",
            "non-select");
        return monitorParams;
    }

    public static ArrayMap<String, Object> buildSingleMonitorParams(String singleScene) {
        ArrayMap<String, Object> monitorParams = new ArrayMap<>();
        monitorParams.put("id", "hiplay");
        monitorParams.put("category", "huawei.intent.hiplay.singleMonitor");
        monitorParams.put("scene", singleScene);
        return monitorParams;
    }

    /**
     * Maps the subscription's category to its matching cancel category; for example, the
     * singleMonitor category yields cancelSingleMonitor.
     */
    private ArrayMap<String, Object> buildCancelParams() {
        Object category = params.get("category");
        String categoryName = category instanceof String ? (String) category : "";
        String cancelType;
        if ("huawei.intent.hiplay.recommend".equals(categoryName)) {
            cancelType = "huawei.intent.hiplay.cancelRecommend";
        } else if ("huawei.intent.hiplay.singleMonitor".equals(categoryName)) {
            cancelType = "huawei.intent.hiplay.cancelSingleMonitor";
        } else {
            cancelType = "huawei.intent.hiplay.cancelComplexMonitor";
        }
        ArrayMap<String, Object> unparams = new ArrayMap<>();
        unparams.put("category", cancelType);
        unparams.put("id", "hiplay");
        return unparams;
    }

    /**
     * One-shot send with no callback. It is dropped with a log line when no binder is held, and a
     * RemoteException is not retried.
     */
    public void notifyUserAction(Map<String, Object> params) {
        HwLog.debug(TAG, "notify user action");
        synchronized (lock) {
            if (decisionApi == null) {
                HwLog.warn(TAG, "notify user action decision api is null");
                return;
            }

            try {
                decisionApi.execute(params, null);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "notify user action failed!");
            }
        }
    }

    public void bindDecisionService() {
        if (context == null) {
            HwLog.warn(TAG, "check params null");
            return;
        }
        synchronized (lock) {
            // A bind starts only when no binder is held, so repeated calls while connected do
            // nothing.
            if (decisionApi == null) {
                Intent intent = new Intent();
                intent.setPackage("com.huawei.recsys");
                intent.setAction("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
                intent.setComponent(new ComponentName("com.huawei.recsys",
                    "com.huawei.common.service.Decision"));
                boolean isSuccess = false;
                try {
                    // Cleared before binding so that a later unexpected disconnect schedules a
                    // rebind again.
                    isUnbinding = false;
                    isSuccess = context.bindService(intent, connection,
                        Context.BIND_AUTO_CREATE);
                } catch (SecurityException e) {
                    HwLog.warn(TAG, "bind decision failed");
                }
                // A refused or failed bind is retried through bindRunnable after 5000 ms,
                // repeating while binding keeps failing.
                if (!isSuccess) {
                    if (handler == null) {
                        handler = new Handler(looper);
                    }
                    handler.postDelayed(bindRunnable, 5000L);
                }
                HwLog.info(TAG, "bind result: ", isSuccess);
            } else {
                HwLog.info(TAG, "decision already bind");
            }
        }
    }

    /**
     * Pending rebinds are dropped first. If connected, the cancel is sent while the binder is
     * still usable; then the flag is set and the service unbound. A failed cancel does not stop
     * the unbind.
     */
    public void unbindDecisionService() {
        if (context == null) {
            HwLog.warn(TAG, "mContext null");
            return;
        }
        synchronized (lock) {
            HwLog.info(TAG, "start unbind");
            try {
                // Removes pending rebinds from both handlers. A rebind after a disconnect waits on
                // the background handler, and one after a failed bind waits on the looper handler.
                ThreadPoolManager.getBackgroundHandler().removeCallbacks(bindRunnable);
                if (handler != null) {
                    handler.removeCallbacks(bindRunnable);
                }
                if (decisionApi == null) {
                    HwLog.info(TAG, "decision not bind");
                } else {
                    decisionApi.execute(buildCancelParams(), null);
                }
            } catch (RemoteException e) {
                HwLog.warn(TAG, "unsubscribe failed!");
            }

            try {
                // Set before unbinding so that any disconnect callback that follows skips the
                // rebind.
                isUnbinding = true;
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "failed unbind decision");
            }
            // Cleared even if the unbind threw, so later sends see no binder.
            decisionApi = null;
        }
    }

}

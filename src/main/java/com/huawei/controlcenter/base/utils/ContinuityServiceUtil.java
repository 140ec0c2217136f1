/*
 * Gives the app static access to a bound continuity service, reached through a binder pool that is
 * bound with a fixed shared ServiceConnection. The connection callback stores the service proxy
 * under a write lock. Each later call takes the read lock and checks for null, then makes the
 * remote call, usually on a pool thread. While no service is bound, enable requests and callback
 * registrations wait in two maps and are replayed once the connection comes up. Start and stop
 * requests retry on a short delay instead. Delayed stops are tracked by module name with their
 * deadline and run from one shared runnable.
 */
package com.huawei.controlcenter.base.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.ResultCallBack;
import com.huawei.controlcenter.plugincard.presenter.DevPluginManager;
import com.huawei.controlcenter.recommend.presenter.FloatWindowViewManager;
import com.huawei.controlcenter.recommend.utils.RecommendNotificationUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.hms.utils.HMSPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * ContinuityServiceUtil
 */
public final class ContinuityServiceUtil {
    private static final String TAG = "ContinuityServiceUtil";

    /**
     * The same 200 ms is used as the delay before a rebind and as the gap between start or stop
     * continuity retries.
     */
    private static final long DELAY_BIND_TIME = 200L;

    /**
     * Key written into the caller's payload map to count retries. continuityResultCallback removes
     * it again, so a reused payload starts counting from zero.
     */
    private static final String DELAY_RETRY_FLAG = "retryFlag";

    /**
     * Caps retries at five: counts 0 to 4 each reschedule, and a count of 5 reports failure.
     */
    private static final int DELAY_RETRY_TIMES = 5;

    /**
     * Callbacks keyed by their unique key that could not be registered because the service was
     * null or threw. initServiceWhenConnected registers them on the next connection, and release
     * notifies any still held.
     */
    private static final Map<String, IContinuityServiceCallback> CALLBACK_HASH_MAP = new ConcurrentHashMap<>(16);

    /**
     * Pending enables mapped module to scene, replayed as enable(scene, module) on connect; a
     * later start for the same module overwrites the scene.
     */
    private static final Map<String, String> USING_MODULE_INFO = new ConcurrentHashMap<>(16);

    /**
     * Set only after a connection has replayed all pending work; pluginInit and popUpInit return
     * early while it is true, so repeated init calls do not bind again.
     */
    private static boolean isContinuityStarted = false;

    /**
     * Context of the last pluginInit call, reused when a rebind or release needs a context;
     * popUpInit never sets it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext = null;

    // View Type: 1-Plugin Card, 2-Float Window
    private static int sViewType = 1;

    /**
     * Remote proxy, null until connected and after a disconnect or release; read under the read
     * lock, assigned under the write lock.
     */
    private static IContinuityService sService;

    /**
     * Module name mapped to a two-element list of delay in ms followed by the time stopDelay was
     * called, in epoch ms.
     */
    private static final Map<String, List<Long>> MODULE_NAMES = new ConcurrentHashMap<>();

    /**
     * Each stopDelay posts this same runnable, so one run checks every pending module and stops
     * only those whose own delay has passed.
     */
    private static final Runnable STOP_RUNNABLE = () -> {
        if (MODULE_NAMES.isEmpty()) {
            return;
        }
        MODULE_NAMES.forEach((moduleName, times) -> {
            // Entries are always built by stopDelay with exactly two values; anything else is
            // skipped and left in the map.
            if (times.size() != 2) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Example: stopDelay("a", 3000) at time 10000 stores [3000, 10000]; a run at 13005
            // gives 3005 ≥ 3000, so "a" is stopped and removed, while a run at 12000 gives 2000
            // and leaves it.
            long actualTime = currentTime - times.get(1);
            if (actualTime >= times.get(0)) {
                // stop only queues the disable on a pool thread, and removing during forEach is
                // permitted on a ConcurrentHashMap.
                stop(moduleName);
                MODULE_NAMES.remove(moduleName);
            }
        });
    };

    /**
     * Reader calls may overlap each other, but assignment or clearing of sService waits until no
     * remote call is in flight, so the proxy cannot become null mid-call.
     */
    private static final ReadWriteLock sReadWriteLock = new ReentrantReadWriteLock();

    private static final ServiceConnection SERVICE_CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            HwLog.info(TAG, "service connected ");
            // The bound binder is a pool; the continuity service itself is fetched from it by code
            // 0.
            IBinderPool binderPool = IBinderPool.Stub.asInterface(service);
            if (binderPool != null) {
                try {
                    // The write lock is taken inside the try so the finally always releases it,
                    // even when queryBinder throws.
                    sReadWriteLock.writeLock().lock();
                    IBinder binder = binderPool.queryBinder(0);
                    HwLog.info(TAG, "service connected,queryBinder:", binder);
                    if (binder != null) {
                        sService = IContinuityService.Stub.asInterface(binder);
                    } else {
                        HwLog.info(TAG, "service connected,queryBinder is null");
                    }
                } catch (RemoteException | SecurityException e) {
                    HwLog.info(TAG, "service connected,queryBinder exception", e.getMessage());
                } finally {
                    sReadWriteLock.writeLock().unlock();
                }
            } else {
                HwLog.error(TAG, "service connected, binderPool is null");
            }
            // Runs whether or not the query succeeded; initServiceWhenConnected rebinds if
            // sService is still null, otherwise it replays pending work.
            ThreadPoolManager.getInstance().executeRunnable(ContinuityServiceUtil::initServiceWhenConnected);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            HwLog.info(TAG, "service disconnected");
            // Clearing the flag lets the next pluginInit or popUpInit bind again.
            sReadWriteLock.writeLock().lock();
            isContinuityStarted = false;
            sService = null;
            sReadWriteLock.writeLock().unlock();
        }
    };

    /**
     * ContinuityServiceUtil Constructor
     */
    private ContinuityServiceUtil() {
    }

    /**
     * Called only after a full successful replay, so entries that fail to replay are kept for the
     * next connection.
     */
    private static void clearPendingInfo() {
        CALLBACK_HASH_MAP.clear();
        USING_MODULE_INFO.clear();
    }

    /**
     * Posts to the UI handler so the result callback runs on the main thread. Removing the retry
     * key afterwards resets the counter for a reused payload; a null payload is tolerated.
     */
    private static void continuityResultCallback(Map<String, Object> initialPayload, ResultCallBack callBack, boolean isSucc) {
        ThreadPoolManager.getInstance().getUiHandler().post(() -> {
            if (callBack != null) {
                callBack.onResult(isSucc);
            } else {
                HwLog.error(TAG, "continuityResultCallback, callback is null.");
            }
            if (initialPayload != null) {
                initialPayload.remove(DELAY_RETRY_FLAG);
            }
        });
    }

    /**
     * Marks the service as not started so the delayed pluginInit is not skipped, then retries the
     * bind 200 ms later with the application context.
     */
    private static void delayInit() {
        isContinuityStarted = false;
        DevPluginManager.getInstance().postInThread(() -> {
            ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
        }, DELAY_BIND_TIME);
    }

    /**
     * device discover operation
     *
     * @param opt code
     */
    public static void deviceDiscoverOperation(int opt) {
        // opt is passed through unchanged; calls made with no service are logged and dropped, not
        // queued.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "deviceDiscoverOperation:", opt);
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "deviceDiscoverOperation sService is null");
                    return;
                }
                sService.deviceDiscoverOpt(opt);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "deviceDiscoverOperation RemoteException");
            } catch (Exception e) {
                HwLog.warn(TAG, "deviceDiscoverOperation exception");
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * dismiss all dialogs
     */
    public static void dismissAllView() {
        HwLog.info(TAG, "dismissAllView viewType:",sViewType);
        try {
            // Type 1 closes the plugin panel. Type 2 closes the float window and reports the hide
            // only if a window was actually dismissed.
            if (sViewType == 1) {
                DevPluginManager.dismissPanel();
            }
            if (sViewType == 2) {
                boolean isSuccess = FloatWindowViewManager.dismiss();
                if (isSuccess) {
                    ReporterUtil.reportHidePop("huawei.intent.category.hiplay.HIDE_POPUP");
                }
            }
        } catch (SecurityException e) {
            HwLog.warn(TAG, "SecurityException");
        }
    }

    /**
     * Runs on a pool thread after every connection. If the pool gave no service, it rebinds: with
     * sContext null serviceInit goes to popUpInit, otherwise to pluginInit.
     */
    private static void initServiceWhenConnected() {
        HwLog.info(TAG, "initServiceWhenConnected");
        try {
            sReadWriteLock.readLock().lock();
            if (sService == null) {
                HwLog.error(TAG, "connected but sService is null");
                isContinuityStarted = false;
                serviceInit(sContext);
                return;
            }
            HwLog.info(TAG, "on connected with ", USING_MODULE_INFO.size(), CALLBACK_HASH_MAP.size());
            // Replays every enable and callback registration queued while disconnected, in the
            // order the maps iterate.
            Set<Map.Entry<String, String>> entries = USING_MODULE_INFO.entrySet();
            for (Map.Entry<String, String> info : entries) {
                sService.enable(info.getValue(), info.getKey());
            }
            Set<Map.Entry<String, IContinuityServiceCallback>> callbackSet = CALLBACK_HASH_MAP.entrySet();
            for (Map.Entry<String, IContinuityServiceCallback> callback : callbackSet) {
                sService.registerCallback(callback.getKey(), callback.getValue());
            }
            // Set only after every replay call returned without a RemoteException.
            isContinuityStarted = true;
        } catch (RemoteException e) {
            HwLog.warn(TAG, "on connect enable exception");
            // A failed replay rebinds after a delay and returns before clearPendingInfo, so all
            // queued entries survive to be replayed again.
            delayInit();
            return;
        } finally {
            sReadWriteLock.readLock().unlock();
        }
        // Runs after the finally has released the read lock.
        clearPendingInfo();
    }

    /**
     * is continuity Processing
     *
     * @return is continuity Processing
     */
    public static boolean isContinuityProcessing() {
        // Returns false when no service is bound or the remote call throws, so callers cannot tell
        // those cases from a real false.
        boolean isContinuityProcessing = false;
        try {
            sReadWriteLock.readLock().lock();
            if (sService == null) {
                HwLog.warn(TAG, "check continuity processing sService is null");
                return isContinuityProcessing;
            }
            isContinuityProcessing = sService.isProcessing();
        } catch (RemoteException e) {
            HwLog.warn(TAG, "is processing exception");
        } finally {
            sReadWriteLock.readLock().unlock();
        }
        return isContinuityProcessing;
    }

    /**
     * is pending task
     *
     * @return is pending task
     */
    public static boolean isExistActivePendingTask() {
        // Same fallback as isContinuityProcessing: no service or a remote error both yield false.
        boolean isExistActivePendingTask = false;
        try {
            sReadWriteLock.readLock().lock();
            if (sService == null) {
                HwLog.warn(TAG, "isExistActivePendingTask sService is null");
                return isExistActivePendingTask;
            }
            isExistActivePendingTask = sService.isExistActivePendingTask();
        } catch (RemoteException e) {
            HwLog.warn(TAG, "preset devices exception");
        } finally {
            sReadWriteLock.readLock().unlock();
        }
        return isExistActivePendingTask;
    }

    /**
     * notify user action
     *
     * @param action entrance
     * @param scene scene
     * @param device device
     */
    public static void notifyHiAiUserAction(String action, String scene, final Device device) {
        // Hands off to the four-argument overload with no parameter map; that overload validates
        // and then submits a second pool task for the remote call.
        ThreadPoolManager.getInstance()
                .executeRunnable(() -> ContinuityServiceUtil.notifyHiAiUserAction(action, scene, device, null));
    }

    /**
     * notify user no action
     */
    public static void notifyHiAiUserNoAction() {
        // Dropped silently when no service is bound; nothing is queued for later.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "notify user no action");
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "notify user no action sService is null");
                    return;
                }
                sService.notifyUserNoAction();
            } catch (RemoteException e) {
                HwLog.warn(TAG, "notify user no action exception");
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * init continuity services
     *
     * @param context context
     */
    public static void pluginInit(Context context) {
        // Skips binding while a connection is established; after a disconnect, delayInit or
        // release clear the flag and this binds again.
        if (isContinuityStarted) {
            HwLog.info(TAG, "init all ready started");
            return;
        }
        Context initContext = context;
        // Falls back to the context saved by an earlier call; with neither available it logs and
        // returns without binding.
        if (initContext == null) {
            initContext = sContext;
        }
        if (initContext == null) {
            HwLog.error(TAG, "init failed, initContext null.");
            return;
        }
        HwLog.info(TAG, "pluginInit");
        Intent service = new Intent();
        // Binds by explicit package and class name and tags the bind with a module extra, so the
        // service can tell this client apart.
        service.setClassName("com.huawei.controlcenter",
                "com.huawei.controlcenter.continuity.service.ContinuityService");
        service.putExtra("bindModule", "systemUi");
        // A false return means the bind was not started; delayInit then schedules another
        // pluginInit after 200 ms.
        boolean connectRes = initContext.bindService(service, SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
        if (!connectRes) {
            HwLog.error(TAG, "pluginInit failed");
            delayInit();
        }
        // Saved even when binding failed, so later rebinds and release use this context.
        sContext = initContext;
    }

    /**
     * Init Continuity Service
     */
    public static void popUpInit() {
        HwLog.info(TAG, "init");
        if (isContinuityStarted) {
            HwLog.info(TAG, "init all ready started");
            return;
        }
        // Binds by class within the application's own context, sharing SERVICE_CONNECTION with
        // pluginInit; the bind result is not checked.
        Context context = HiPlayApplication.getContext();
        Intent continuityServiceIntent = new Intent(context, ContinuityService.class);
        context.bindService(continuityServiceIntent, SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
    }

    /**
     * preset devices to service
     *
     * @param deviceList preset devices
     */
    public static void presetDevices(final List<Device> deviceList) {
        // The list is handed to the service as given; the request is dropped when no service is
        // bound.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "preset devices");
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "preset devices sService is null");
                    return;
                }
                sService.presetDevices(deviceList);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "preset devices exception");
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * Refresh the list of devices found.
     */
    public static void refreshDevices() {
        // Fire-and-forget: with no service bound, the refresh is logged and skipped.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "refreshDevices error. sService is null");
                    return;
                }
                sService.refreshDevices();
            } catch (RemoteException e) {
                HwLog.warn(TAG, "refreshDeviceList catch RemoteException", e.getMessage());
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * register a callback
     *
     * @param uniqueKey unique key
     * @param callback callback
     */
    public static void registerCallback(final String uniqueKey, final IContinuityServiceCallback callback) {
        // Whenever the service is missing or the remote call throws, the callback is kept under
        // its key so the next connection registers it; a second call with the same key replaces
        // the stored callback.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "register callback sService is null");
                    CALLBACK_HASH_MAP.put(uniqueKey, callback);
                    return;
                }
                HwLog.info(TAG, "registerCallback sCallbacks size:",
                        CALLBACK_HASH_MAP.size() + " key:" + uniqueKey + " callback:" + callback);
                sService.registerCallback(uniqueKey, callback);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "register callback exception");
                CALLBACK_HASH_MAP.put(uniqueKey, callback);
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * Unbind and release the continuity service.
     */
    public static void release() {
        // With no saved context nothing is unbound or cleared; this happens if binding went only
        // through popUpInit.
        if (sContext == null) {
            HwLog.error(TAG, "release failed, mContext is null");
            return;
        }
        HwLog.info(TAG, "release and stop service");
        try {
            // Discovery operation 3 is queued on a pool thread, so it may run after the unbind
            // below and then find sService already null.
            deviceDiscoverOperation(3);
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that case is logged and release continues.
            sContext.unbindService(SERVICE_CONNECTION);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unbind exception");
        }
        try {
            // Pushes an empty device list to each callback still queued. A RemoteException from
            // one callback ends the loop, so the remaining ones are skipped.
            for (Map.Entry<String, IContinuityServiceCallback> entry : CALLBACK_HASH_MAP.entrySet()) {
                entry.getValue().onDeviceListChange("CATEGORY_DEFAULT", new ArrayList<>());
            }
        } catch (RemoteException e) {
            HwLog.debug(TAG, "onServiceDisconnected RemoteException.");
        }
        // Clearing under the write lock waits for in-flight remote calls to finish before the
        // proxy is dropped.
        sReadWriteLock.writeLock().lock();
        isContinuityStarted = false;
        sService = null;
        CALLBACK_HASH_MAP.clear();
        sReadWriteLock.writeLock().unlock();
    }

    /**
     * start continuity retry logic
     *
     * @param device Device
     * @param scene scene
     * @param category start category
     * @param initialPayload initialPayload
     * @param callBack callBack
     */
    private static void retryStartContinuity(Device device, String scene, int category,
                                             Map<String, Object> initialPayload, ResultCallBack callBack) {
        // Starts at the maximum so that a retry key holding a non-Integer value counts as
        // exhausted and fails at once.
        int retryFlagValue = DELAY_RETRY_TIMES;
        // A missing key reads as 0: the first retry stores 1, and the fifth stores 5 and reposts;
        // the call that then reads 5 reports failure.
        Object retryFlagTmp = initialPayload.getOrDefault(DELAY_RETRY_FLAG, 0);
        if (retryFlagTmp instanceof Integer) {
            retryFlagValue = (int) retryFlagTmp;
        }
        if (retryFlagValue < DELAY_RETRY_TIMES) {
            HwLog.info(TAG, "retryStartContinuity, retry times:", retryFlagValue);
            initialPayload.put(DELAY_RETRY_FLAG, retryFlagValue + 1);
            // Reposts the same payload map so the stored count carries into the next
            // startContinuity attempt, which again checks for a bound service.
            ThreadPoolManager.getBackgroundHandler().postDelayed(() ->
                    startContinuity(device, scene, category, initialPayload, callBack), DELAY_BIND_TIME);
        } else {
            HwLog.error(TAG, "retryStartContinuity, retry max times");
            // After five retries (about 1 s at 200 ms each) the caller gets false on the UI thread
            // and the retry key is removed.
            continuityResultCallback(initialPayload, callBack, false);
        }
    }

    /**
     * stop continuity retry logic
     *
     * @param device Device
     * @param initialPayload initialPayload
     * @param callBack callBack
     */
    private static void retryStopContinuity(Device device, Map<String, Object> initialPayload,
                                            ResultCallBack callBack) {
        // Mirrors retryStartContinuity: non-Integer values count as exhausted, and a missing key
        // starts at 0.
        int retryFlagValue = DELAY_RETRY_TIMES;
        Object retryFlagTmp = initialPayload.getOrDefault(DELAY_RETRY_FLAG, 0);
        if (retryFlagTmp instanceof Integer) {
            retryFlagValue = (int) retryFlagTmp;
        }
        if (retryFlagValue < DELAY_RETRY_TIMES) {
            HwLog.info(TAG, "retryStopContinuity, retry times:", retryFlagValue);
            initialPayload.put(DELAY_RETRY_FLAG, retryFlagValue + 1);
            // Each retry reruns stopContinuity with the same map, which carries the incremented
            // count.
            ThreadPoolManager.getBackgroundHandler().postDelayed(() ->
                    stopContinuity(device, initialPayload, callBack), DELAY_BIND_TIME);
        } else {
            HwLog.error(TAG, "retryStopContinuity, retry max times");
            continuityResultCallback(initialPayload, callBack, false);
        }
    }

    /**
     * Explicitly generate a ContinuityService.
     *
     * @param context context
     */
    public static void serviceInit(Context context) {
        // A null context selects the application-context bind in popUpInit; otherwise pluginInit
        // binds with the given context and saves it.
        if (context == null) {
            popUpInit();
        } else {
            pluginInit(context);
        }
    }

    /**
     * Set ViewType 1-Plugin Card and 2-Float Window
     *
     * @param viewType viewType
     */
    public static void setViewType(int viewType) {
        sViewType = viewType;
    }

    /**
     * Enabled scene recognition
     *
     * @param scene scene code
     * @param module module name
     */
    public static void start(String scene, String module) {
        // Empty or null arguments are rejected before anything is queued, so neither map ever
        // holds an empty module name.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(module)) {
            HwLog.error(TAG, "start input para is null");
            return;
        }
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            // Cancels any pending stopDelay for this module, so a start made before the deadline
            // keeps it enabled.
            MODULE_NAMES.remove(module);
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "start but sService is null, pending", scene, module);
                    // Queued for replay as enable(scene, module) on the next connection.
                    USING_MODULE_INFO.put(module, scene);
                    return;
                }
                HwLog.info(TAG, "start", scene, module);
                sService.enable(scene, module);
            } catch (RemoteException e) {
                HwLog.error(TAG, "start occur RemoteException, rebind service");
                // On a remote failure the request is kept and a rebind is scheduled, so the enable
                // is replayed once the new connection is up.
                USING_MODULE_INFO.put(module, scene);
                delayInit();
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * start continuity
     *
     * @param device Device
     * @param scene scene
     * @param category start category
     * @param resultCallBack result result data
     */
    public static void startContinuity(Device device, String scene, int category, ResultCallBack resultCallBack) {
        // Always supplies a fresh map, which the retry logic then uses to count attempts.
        startContinuity(device, scene, category, new HashMap<>(), resultCallBack);
    }

    /**
     * start hms login
     */
    public static void startHmsLogin() {
        try {
            HwLog.info(TAG, "startHmsLogin");
            // Starts a view intent for a fixed URI, limited to the package that HMSPackageManager
            // reports. The new-task flag is needed because the application context is not an
            // Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hwid://com.huawei.hwid"));
            HMSPackageManager hmsPm = HMSPackageManager.getInstance(AppContextUtil.getContext());
            intent.setPackage(hmsPm.getHMSPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextUtil.getContext().startActivity(intent);
        } catch (SecurityException | ActivityNotFoundException e) {
            HwLog.warn(TAG, "jump hms login failed");
        }
    }

    /**
     * Disabled scene recognition
     *
     * @param module module name
     */
    public static void stop(String module) {
        // Rejects empty names before queueing; unlike start, a null service here only discards the
        // pending enable and does not rebind.
        if (TextUtils.isEmpty(module)) {
            HwLog.error(TAG, "stop moduleName is null");
            return;
        }
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.error(TAG, "stop service is null");
                    // Removing the queued enable stops the next connection from re-enabling a
                    // module that was already stopped.
                    USING_MODULE_INFO.remove(module);
                    return;
                }
                HwLog.info(TAG, "stop", module);
                sService.disable(module);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "disable exception");
                // On failure the pending enable is dropped as well, though the remote side may
                // still hold the module enabled.
                USING_MODULE_INFO.remove(module);
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * stop continuity
     *
     * @param device Device
     * @param resultCallBack result result data
     */
    public static void stopContinuity(final Device device, ResultCallBack resultCallBack) {
        // Supplies a fresh map that the stop retry logic uses for its attempt count.
        stopContinuity(device, new HashMap<>(), resultCallBack);
    }

    /**
     * Delays disabling a specified scenario identifier.
     *
     * @param module The name of the calling module.
     * @param delayMills Delay time.
     */
    public static void stopDelay(String module, long delayMills) {
        HwLog.info(TAG, "do stopDelay.moduleName:", module, "delay:", delayMills);

        // While a delayed stop is pending for this module, further calls are ignored, so the first
        // deadline holds; a start in the meantime clears the entry.
        if (MODULE_NAMES.containsKey(module)) {
            HwLog.error(TAG, "Already contains key, no need stopDelay again.");
            return;
        }
        // Stores the delay first and the call time second, the order STOP_RUNNABLE reads them in.
        MODULE_NAMES.put(module, Arrays.asList(delayMills, System.currentTimeMillis()));
        // Each call posts the shared runnable again; an earlier post finds this entry's time not
        // yet elapsed and leaves it.
        ThreadPoolManager.getBackgroundHandler().postDelayed(STOP_RUNNABLE, delayMills);
    }

    /**
     * unregister callback for device changes
     *
     * @param uniqueKey uniqueKey
     */
    public static void unregisterCallback(final String uniqueKey) {
        // When no service is bound or the call throws, only the locally queued callback is
        // dropped, so it is not registered on the next connection.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "unregister callback sService is null");
                    CALLBACK_HASH_MAP.remove(uniqueKey);
                    return;
                }
                HwLog.info(TAG, "unregisterCallback key:" + uniqueKey);
                sService.unregisterCallback(uniqueKey);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "unregister callback exception");
                CALLBACK_HASH_MAP.remove(uniqueKey);
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });

    }

    /**
     * notify user action
     *
     * @param action entrance
     * @param scene scene
     * @param device device
     * @param paraData paraData
     */
    public static void notifyHiAiUserAction(String action, String scene, final Device device, final Map<String, Object> paraData) {
        // Validates on the calling thread and returns early on an empty action, an empty scene, or
        // a device that is null or has an empty JSON string.
        HwLog.info(TAG, "notify user action " + action);
        if (TextUtils.isEmpty(action)) {
            HwLog.warn(TAG, "action is empty");
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            HwLog.warn(TAG, "scene is empty");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getJsonStr())) {
            HwLog.warn(TAG, "invalid device data");
            return;
        }
        // The remote call runs on a pool thread; with no service bound the action is dropped, not
        // retried.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "notify user action sService is null");
                    return;
                }
                sService.notifyUserAction(action, scene, device, paraData);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "notify user action exception");
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * start continuity
     *
     * @param deviceToConnect Device
     * @param scene scene
     * @param category start category
     * @param initialPayload initialPayload
     * @param callBack callBack
     */
    public static void startContinuity(final Device deviceToConnect, String scene, int category,
                                       Map<String, Object> initialPayload, ResultCallBack callBack) {
        // The whole attempt runs on a pool thread, and deviceToConnect must be non-null because
        // its masked id is logged first.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "doStartContinuity start", deviceToConnect.getMaskedId(), "|scene:", scene,
                    "|", System.currentTimeMillis(), "resultCallBack:", callBack);
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "start continuity sService is null");
                    // A null payload is replaced only for the retry path, so the retry count can
                    // be kept in a map.
                    Map<String, Object> payload = initialPayload;
                    if (initialPayload == null) {
                        payload = new HashMap<>();
                    }
                    retryStartContinuity(deviceToConnect, scene, category, payload, callBack);
                    return;
                }
                // Clears recommendation notification 5 before starting, only when a service is
                // bound.
                RecommendNotificationUtil.cancelRecommend(5);
                sService.startContinuity(deviceToConnect, scene, category, initialPayload);
                // Success is reported as soon as the remote call returns without throwing; a
                // RemoteException reports false without any retry.
                continuityResultCallback(initialPayload, callBack, true);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "start continuity exception");
                continuityResultCallback(initialPayload, callBack, false);
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * stop continuity
     *
     * @param device Device
     * @param initialPayload initialPayload
     * @param callBack callBack
     */
    public static void stopContinuity(final Device device, final Map<String, Object> initialPayload,
                                      final ResultCallBack callBack) {
        // Same flow as startContinuity: a missing service retries through retryStopContinuity, and
        // device must be non-null for the log line.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "doStopContinuity start " + device.getMaskedId() + "|" + System.currentTimeMillis());
            try {
                sReadWriteLock.readLock().lock();
                if (sService == null) {
                    HwLog.warn(TAG, "stop continuity sService is null");
                    Map<String, Object> payload = initialPayload;
                    if (initialPayload == null) {
                        payload = new HashMap<>();
                    }
                    retryStopContinuity(device, payload, callBack);
                    return;
                }
                // A returning remote call counts as success, reported on the UI thread along with
                // removal of the retry key.
                sService.stopContinuity(device,initialPayload);
                continuityResultCallback(initialPayload, callBack, true);
            } catch (RemoteException e) {
                HwLog.warn(TAG, "stop continuity exception");
                continuityResultCallback(initialPayload, callBack, false);
            } finally {
                sReadWriteLock.readLock().unlock();
            }
        });
    }
}

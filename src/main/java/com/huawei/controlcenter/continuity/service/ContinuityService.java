/*
 * Runs a bound Android service that gathers nearby-device lists from three inputs: a decision
 * subscription, a report callback and a wear-device receiver. It filters and orders those lists
 * and pushes them to registered remote callbacks, and it forwards start and stop continuity
 * requests to ContinuityManager. onBind returns a binder pool, and queryBinder then hands out the
 * DmsdpContinuityBinder, the disconnect binder or the main ContinuityBinder by service code.
 * Enabling starts ContinuityManager and binds the decision service, and disabling undoes this only
 * once no module string remains in mBinderModules. Most shared state is guarded by the static
 * LOCK, and panel callbacks get no device list until the first decision result sets
 * mIsDecisionDevicesNotified.
 */
package com.huawei.controlcenter.continuity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.accessibility.AccessibilityManager;

import app.decision.callback.aidl.IDecisionCallback;
import app.decision.SubscribeUtil;
import app.result.ResultUtil;

import com.huawei.controlcenter.audio.AudioDevicesManager;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IContinuityService;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.IContinuityTaskListener;
import com.huawei.controlcenter.continuity.IDeviceChangedCallback;
import com.huawei.controlcenter.continuity.IDmsdpContinuityService;
import com.huawei.controlcenter.continuity.WearDeviceReceiverManager;
import com.huawei.controlcenter.continuity.common.RunningContinuityTask;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.continuity.utils.DeviceDiscoveryModeHelper;
import com.huawei.controlcenter.continuity.utils.MediaDeviceConnObserverHelper;
import com.huawei.controlcenter.continuity.utils.SpeakerScanServiceUtil;
import com.huawei.controlcenter.detect.DetectTaskManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Implements IContinuityTaskListener so that ContinuityManager can push task changes once doEnable
 * registers this instance under TAG; doDisable removes that registration.
 */
public class ContinuityService extends Service implements IContinuityTaskListener {
    /**
     * log tag
     */
    private static final String TAG = "ContinuityService";

    /**
     * Index in the show list at which type 082 report devices are inserted when there are more
     * decision devices than this; with this many or fewer they are appended instead.
     */
    private static final int MAX_DEVICE_BEFORE_HEADSET = 3;
    /**
     * Joins TAG and a client key into module strings such as "ContinuityService:key", and joins
     * package name and versionName in getVersion.
     */
    private static final String SPLIT_CHAR = ":";
    /**
     * Static monitor for the enable state, the decision subscriber, the device lists and
     * sDeviceChangedCallbacks. It is static so the static dmsdpListenerNotify can use it.
     * doDisable takes LOCK first and then the mBinderModules monitor.
     */
    private static final Object LOCK = new Object();
    /**
     * Device types accepted by isSupport on a phone; isDeviceTypeSupport picks this list or the
     * pad list by CommonUtil.isPadMode.
     */
    private static final List<String> PHONE_DS_SUPPORT_DEVICE_TYPES = Arrays.asList("00A", "00B", "00C", "011", "09C",
            "082", "A0F", "00E", "A02", "083", "A09");
    private static final List<String> PAD_DS_SUPPORT_DEVICE_TYPES = Arrays.asList("00A", "00B", "00C", "011", "09C",
            "082", "A0F", "00E", "A02", "083", "A09");

    /**
     * Static so that dmsdpListenerNotify can reach it without an instance. It is created only in
     * getDmsdpBinder, so it stays null until service code 1 is first queried, and every use checks
     * for null under LOCK.
     */
    private static DeviceChangedCallbackList sDeviceChangedCallbacks;

    /**
     * Returned from every onBind; clients then obtain a concrete binder through queryBinder.
     */
    private final BinderPoolBinder mBinderPool = new BinderPoolBinder();
    private final ContinuityBinder mBinder = new ContinuityBinder();
    /**
     * Looper thread for the decision subscriber, started in onCreate and quit in onDestroy, so
     * subscribeDecision only works between those two calls.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("controlcenter_continuity_service_thread");
    /**
     * Callbacks keyed by package string that receive show lists, task changes and process-done
     * events; keys starting with "DsFullCb_" go to mDsFullCallbacks instead.
     */
    private final Map<String, IContinuityServiceCallback> mCallbackMap = new ConcurrentHashMap<>();
    /**
     * Callbacks whose key starts with "DsFullCb_". They receive only the unfiltered decision list,
     * once at registration and then on each decision result, and never task events.
     */
    private final Map<String, IContinuityServiceCallback> mDsFullCallbacks = new ConcurrentHashMap<>();
    /**
     * Decision devices that passed isSupport, kept in decision order; they form the head of the
     * show list.
     */
    private final List<Device> mDecisionDevices = new ArrayList<>();
    /**
     * Last list from onReportDeviceListChange. Only its 082, 06D and 06E entries reach the show
     * list.
     */
    private final List<Device> mReportDevices = new ArrayList<>();
    /**
     * Last wear query result, appended at the tail of the show list after the report devices of
     * types 06D and 06E.
     */
    private final List<Device> mWearDevices = new ArrayList<>();
    /**
     * Unfiltered decision result. It is kept so that accessibility changes can refilter without
     * waiting for a new decision, and so the Dmsdp binder and notification-sourced starts can look
     * devices up by id.
     */
    private final List<Device> mDecisionAllDevices = new ArrayList<>();
    /**
     * Module strings of clients currently using the service; doDisable does nothing while any
     * remain. Guarded by its own monitor, not by LOCK.
     */
    private final Set<String> mBinderModules = new HashSet<>(1);
    private final MediaDeviceConnObserverHelper.DeviceCodeListener mDeviceCodeListener =
            new DeviceCodeChangeListener();
    /**
     * Scene of the latest in-scope decision result, passed to every onDeviceListChange callback.
     */
    private String mCurrentScene = "CATEGORY_DEFAULT";
    private boolean mIsEnabled = false;
    /**
     * Device started from source 1, 3 or 4. Task updates for it are compared with mTargetState,
     * and it is cleared on an unexpected state or on any doEnable call.
     */
    private volatile Device mProcessingDevice = null;
    private volatile ContinuityState mTargetState = ContinuityState.DEFAULT;
    /**
     * Scene of the current decision subscription, compared in doEnable to decide whether to
     * resubscribe; set to null by doDisable.
     */
    private String mScene = null;
    private AccessibilityManager mAccessibilityManager;
    private SubscribeUtil mDecisionSubscriber;
    /**
     * Set after the first in-scope decision result. Until then, pushes of device lists and of type
     * 0 task changes to panel callbacks are held back, and updateDevices gets true as its second
     * argument. Nothing in this class resets it.
     */
    private boolean mIsDecisionDevicesNotified = false;
    private DmsdpContinuityBinder mDmsdpBinder;
    private boolean mIsAccessibilityListened = false;
    /**
     * Created lazily by getDisconnectBinder and reused for every later query with service code 2.
     */
    private DisconnectContinuityService mDisconnectBinder;

    /**
     * Kept in fields so that removeAccessibilityListener can pass the same instances that were
     * added.
     */
    private final AccessibilityManager.AccessibilityStateChangeListener mAccessibilityStateChangeListener =
        enabled -> onAccessibilityStateChanged(enabled);
    private final AccessibilityManager.TouchExplorationStateChangeListener mTouchStateChangeListener =
        enabled -> onTouchExplorationStateChanged(enabled);

    @Override
    public IBinder onBind(Intent intent) {
        HwLog.info(TAG, "onBind");
        return mBinderPool;
    }

    /**
     * Adds both listeners at most once while the flag is set, so repeated decision results
     * containing a type 083 device do not stack duplicate registrations.
     */
    private void addAccessibilityListener() {
        if (mAccessibilityManager == null) {
            HwLog.error(TAG, "get AccessibilityManager return null.");
            return;
        }

        if (mIsAccessibilityListened) {
            HwLog.warn(TAG, "addAccessibilityListener, listened already");
            return;
        }

        HwLog.info(TAG, "addAccessibilityListener");
        mAccessibilityManager.addAccessibilityStateChangeListener(mAccessibilityStateChangeListener);
        mAccessibilityManager.addTouchExplorationStateChangeListener(mTouchStateChangeListener);
        mIsAccessibilityListened = true;
    }

    /**
     * 华为穿戴设备回调
     *
     * @param devices 穿戴设备列表
     */
    private void onWearDevicesQueried(List<Device> devices) {
        // 穿戴设备统一设置为同账号
        devices.forEach(device -> device.setSameHwAccount(true));
        // Replaces rather than merges, because each query result is treated as the full current
        // wear set.
        mWearDevices.clear();
        mWearDevices.addAll(devices);

        HwLog.debug(TAG, "queryWatch report WearDevices = " + mWearDevices);
        // getShowDevices already includes the new wear list at this point, so the refresh reports
        // it.
        ReporterUtil.reportDevicesRefresh(getShowDevices());
        ContinuityManager.getInstance().updateDevices(devices, false);
        // Unlike the report path, this push does not wait for mIsDecisionDevicesNotified, and it
        // runs without taking LOCK.
        onDeviceListChange();
    }

    /**
     * dmsdp监听回调
     *
     * @param deviceId deviceId
     * @param dataType dataType
     * @param data data
     */
    public static void dmsdpListenerNotify(String deviceId, int dataType, byte[] data) {
        // Forwards raw data to every registered Dmsdp client callback. Before service code 1 has
        // been queried the static list is null, so the call does nothing.
        HwLog.debug(TAG, "dmsdpListenerNotify, deviceId:", deviceId, ", dataType:", dataType);
        synchronized (LOCK) {
            if (sDeviceChangedCallbacks != null) {
                sDeviceChangedCallbacks.onDataReceive(deviceId, dataType, data);
            }
        }
    }

    /**
     * Reverses doEnable: it stops the manager, removes the task listener, unbinds the decision
     * service, clears the scene and unbinds speaker scanning. It returns early if the service is
     * not enabled or if any module string remains. For example, with two Dmsdp clients registered,
     * one unregistering still leaves one entry, so nothing stops. Callers therefore remove their
     * own module string before calling.
     */
    private void doDisable() {
        synchronized (LOCK) {
            if (!mIsEnabled) {
                HwLog.info(TAG, "not enable");
                return;
            }

            // 判断是否还有其它模块在使用服务
            synchronized (mBinderModules) {
                if (!mBinderModules.isEmpty()) {
                    HwLog.info(TAG, "other module using service, not disable.");
                    return;
                }
            }

            mIsEnabled = false;
            ContinuityManager.getInstance().stop(getApplicationContext());
            ContinuityManager.getInstance().unregisterContinuityTaskListener(TAG);

            if (mDecisionSubscriber != null) {
                mDecisionSubscriber.unbindDecisionService();
                mDecisionSubscriber = null;
            } else {
                HwLog.error(TAG, "decision subscriber is null");
            }
            // mScene is null whenever the service is disabled.
            mScene = null;
            SpeakerScanServiceUtil.unBindSpeakerScanService();
        }
    }

    /**
     * Per scene, repeated calls change nothing. A new scene while enabled only swaps the decision
     * subscription, and the first call while disabled performs the full start.
     */
    private void doEnable(String scene) {
        synchronized (LOCK) {
            // Tracking of any panel-started device is dropped on every call, including calls that
            // return early below.
            mProcessingDevice = null;
            if (mIsEnabled) {
                // 已启用时场景变化则重新订阅决策
                if (TextUtils.equals(mScene, scene)) {
                    HwLog.info(TAG,
                        "already enable, do not need subscribe decision again.mScene：",
                        mScene, "scene:", scene);
                    return;
                } else {
                    // When already enabled with a different scene, only the scene and the decision
                    // subscription are replaced. The manager start and listener registration are
                    // not repeated.
                    if (mDecisionSubscriber != null) {
                        HwLog.warn(TAG, "change decision subscribe scene " + scene);
                        mDecisionSubscriber.unbindDecisionService();
                    }
                    mScene = scene;
                    subscribeDecision(scene);
                    return;
                }
            }

            mScene = scene;
            mIsEnabled = true;
            ContinuityManager.getInstance().start(getApplicationContext());
            ContinuityManager.getInstance().registerContinuityTaskListener(TAG, this);
            // The listener makes every media device code change rebuild and push the show list
            // through onDeviceListChange.
            MediaDeviceConnObserverHelper.getInstance().addDeviceCodeListener(mDeviceCodeListener);
            subscribeDecision(scene);
        }
    }

    /**
     * 开始任务
     *
     * @param device 设备
     * @param scene 场景
     * @param source 来源
     * @param params 参数
     */
    private void doStartContinuity(Device device, String scene, int source, Map<String, Object> params) {
        // Only sources 1, 3 and 4 set mProcessingDevice and the CONTINUING target, so only they
        // later yield onProcessDone. Other sources, such as 5 from the Dmsdp binder, start without
        // that follow-up.
        synchronized (LOCK) {
            ReporterUtil.addConnectingDevice(device.getDeviceId(), System.currentTimeMillis());
            HwLog.debug(TAG, "start", device.getMaskedId(), "source", source);
            // 这些来源需要跟踪接续结果
            if (source == 1 || source == 3 || source == 4) {
                mProcessingDevice = device;
                mTargetState = ContinuityState.CONTINUING;
            }
            // The device state listener registration is repeated before each start; it is also
            // made in onCreate and in registerCallback.
            ContinuityManager.getInstance().registerDeviceStateListener();
            ContinuityManager.getInstance().startContinuity(device, scene, params);
        }
    }

    /**
     * 停止任务处理
     *
     * @param device 设备
     */
    private void doStopContinuity(Device device) {
        synchronized (LOCK) {
            // Records the interrupt time before asking the manager to stop, holding LOCK like the
            // start path.
            ReporterUtil.addInterruptingDevice(device.getDeviceId(), System.currentTimeMillis());
            ContinuityManager.getInstance().stopContinuity(device);
        }
    }

    @Override
    public void onContinuityTaskChange(List<ContinuityTask> tasks, int type) {
        synchronized (LOCK) {
            HwLog.info(TAG, "task change size" + tasks.size() + " type:" + type);
            // 分布式任务(类型1)不通知附近设备状态
            if (type != 1) {
                tasks.forEach(task -> ContinuityManager.getInstance().notifyNearbyDeviceState(task.getTargetDevice(),
                        task.getStatus(), task.getServiceType()));
            }

            // 决策设备未就绪时不处理类型0的任务变化
            if (!mIsDecisionDevicesNotified && type == 0) {
                HwLog.info(TAG, "onContinuityTaskChange decision not ready, return");
                return;
            }
            // Type 1 changes reach callbacks even before the first decision result; only type 0 is
            // held back.
            onTaskChange(tasks, type);
        }
    }

    private void onAccessibilityStateChanged(boolean enabled) {
        HwLog.info(TAG, "accessibilityStateChange, enabled:", enabled);
        refreshOnAccessibilityStateChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread.start();
        mAccessibilityManager = getBaseContext().getSystemService(AccessibilityManager.class);
        DeviceDiscoveryModeHelper.setServiceContext(this);
        ContinuityManager.getInstance().registerDeviceStateListener();
        ThreadPoolManager.getInstance().executeRunnable(this::initWearDeviceReceiver);
        HwLog.info(TAG, "onCreate version", getVersion());
    }

    @Override
    public void onDestroy() {
        // The handler thread is quit here, after any decision subscriber still bound has been
        // unbound.
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
        synchronized (LOCK) {
            if (mDecisionSubscriber != null) {
                mDecisionSubscriber.unbindDecisionService();
                mDecisionSubscriber = null;
            }
        }
        mHandlerThread.quit();
        // Removes the wear receiver that initWearDeviceReceiver registered during onCreate.
        WearDeviceReceiverManager.getInstance().unregisterWatchReceiver(this);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        HwLog.info(TAG, "onRebind");
    }

    /**
     * 设备列表变更
     *
     * @param devices 设备列表
     */
    @Override
    public void onReportDeviceListChange(List<Device> devices) {
        if (devices == null) {
            HwLog.warn(TAG, "onReportDeviceListChange devices is null");
            return;
        }

        synchronized (LOCK) {
            boolean deviceListSame = isDeviceListSame(mReportDevices, devices, true);
            HwLog.info(TAG, "allConnect size", devices.size() + " T40:" + System.nanoTime());
            if (deviceListSame) {
                HwLog.debug(TAG, "allConnect report devices not change");
                return;
            }
            // 上报设备统一设置为同账号
            devices.forEach(device -> device.setSameHwAccount(true));
            mReportDevices.clear();
            mReportDevices.addAll(devices);
            logReportDevices(devices, "allConnect report");
            // The report refresh happens even before the first decision result; only the callback
            // push waits.
            ReporterUtil.reportDevicesRefresh(getShowDevices());

            // 决策设备未就绪时不刷新
            if (!mIsDecisionDevicesNotified) {
                HwLog.info(TAG, "allConnect report, decision not ready, return");
                return;
            }
            onDeviceListChange();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HwLog.info(TAG, "onUnbind");
        synchronized (mBinderModules) {
            Iterator<String> iterator = mBinderModules.iterator();
            while (iterator.hasNext()) {
                CollaborationUtil.deleteUsingPackage(iterator.next(), false);
            }
            mBinderModules.clear();
        }
        return super.onUnbind(intent);
    }

    /**
     * Synchronized on the service instance rather than LOCK, so it does not contend with the
     * device-list work.
     */
    private synchronized IBinder getDisconnectBinder() {
        if (mDisconnectBinder == null) {
            mDisconnectBinder = new DisconnectContinuityService();
        }
        return mDisconnectBinder;
    }

    /**
     * Creates the binder and the static callback list together, so sDeviceChangedCallbacks becomes
     * non-null exactly when code 1 is first queried. Later calls keep both, which preserves
     * earlier registrations.
     */
    private IBinder getDmsdpBinder() {
        synchronized (LOCK) {
            if (mDmsdpBinder == null) {
                mDmsdpBinder = new DmsdpContinuityBinder();
                sDeviceChangedCallbacks = new DeviceChangedCallbackList();
            }
        }
        return mDmsdpBinder;
    }

    // 返回设备顺序为：1、前三个决策设备；2、耳机；3、后续决策设备；4、穿戴设备
    private List<Device> getShowDevices() {
        // 将耳机与其它设备分离
        List<Device> beforeHeadsets = new ArrayList<>();
        List<Device> wearDevices = new ArrayList<>();
        for (Device device : mReportDevices) {
            if ("082".equals(device.getDeviceType())) {
                beforeHeadsets.add(device);
                continue;
            }
            if ("06D".equals(device.getDeviceType()) || "06E".equals(device.getDeviceType())) {
                wearDevices.add(device);
                continue;
            }

            // Report devices of any other type never reach the show list.
            HwLog.debug(TAG, "device not handle");
        }

        // 合并穿戴设备
        wearDevices.addAll(mWearDevices);

        // A new list, but it holds the same Device objects, so updateDeviceCode later mutates the
        // cached decision devices.
        List<Device> showDevices = new ArrayList<>(mDecisionDevices);

        // 耳机需要显示在前3或尾部
        if (mDecisionDevices.size() <= MAX_DEVICE_BEFORE_HEADSET) {
            showDevices.addAll(beforeHeadsets);
        } else {
            showDevices.addAll(MAX_DEVICE_BEFORE_HEADSET, beforeHeadsets);
        }

        // 穿戴设备插入到决策设备尾部
        showDevices.addAll(wearDevices);
        return showDevices;
    }

    /**
     * Returns "package:versionName" for the onCreate log, or an empty string when there is no
     * application context or the package lookup fails.
     */
    private String getVersion() {
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }
        String pkgName = context.getPackageName();
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 16384);
            version = pkgName + SPLIT_CHAR + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "getPackageInfo failed, no such application");
        }
        return version;
    }

    private void onTouchExplorationStateChanged(boolean enabled) {
        HwLog.info(TAG, "touchStateChange, enabled:", enabled);
        refreshOnAccessibilityStateChanged();
    }

    /**
     * Runs on a thread-pool thread started from onCreate; each query result is delivered to
     * onWearDevicesQueried.
     */
    private void initWearDeviceReceiver() {
        WearDeviceReceiverManager.getInstance().registerWearDeviceReceiver(this, this::onWearDevicesQueried);
    }

    /**
     * Devices are compared only by position and type, plus name and id when checkDeviceName is
     * set. For example, [09C "A"] and [09C "B"] count as the same list when names are skipped.
     * Reordering makes them differ. Two nulls are equal, and a null against a non-null is not.
     */
    private boolean isDeviceListSame(List<Device> oldDevices, List<Device> newDevices, boolean checkDeviceName) {
        if (oldDevices == null || newDevices == null) {
            return oldDevices == newDevices;
        }

        if (oldDevices.size() != newDevices.size()) {
            return false;
        }

        for (int i = 0; i < oldDevices.size(); i++) {
            Device oldDevice = oldDevices.get(i);
            Device newDevice = newDevices.get(i);
            if (oldDevice == null || newDevice == null) {
                if (oldDevice != newDevice) {
                    return false;
                }
                continue;
            }

            if (!Objects.equals(oldDevice.getDeviceType(), newDevice.getDeviceType())) {
                return false;
            }

            // Name and id are compared only when checkDeviceName is set; the decision paths pass
            // false and the report path passes true.
            if (checkDeviceName && !Objects.equals(oldDevice.getDeviceName(), newDevice.getDeviceName())) {
                return false;
            }

            if (checkDeviceName && !Objects.equals(oldDevice.getDeviceId(), newDevice.getDeviceId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The mode check runs on every call, so a pad-mode switch takes effect at the next filtering.
     */
    private boolean isDeviceTypeSupport(String deviceType) {
        if (CommonUtil.isPadMode()) {
            return PAD_DS_SUPPORT_DEVICE_TYPES.contains(deviceType);
        }
        return PHONE_DS_SUPPORT_DEVICE_TYPES.contains(deviceType);
    }

    /**
     * Devices that DeviceUtil.isWifiSpeaker accepts receive the device code without projection
     * when the current code is 1003.
     */
    private boolean isNeedSkipProjectionDeviceCode(Device device) {
        return DeviceUtil.isWifiSpeaker(device);
    }

    /**
     * Types 082 and 00A always take the code. Type 09C takes it when the screen is off, or when
     * the screen is on and a WirelessSoundBox task for the device is CONTINUING. Every other type,
     * and null, does not.
     */
    private boolean isNeedUpdateDeviceCode(Device device) {
        if (device == null) {
            return false;
        }

        if ("082".equals(device.getDeviceType()) || "00A".equals(device.getDeviceType())) {
            return true;
        }

        if ("09C".equals(device.getDeviceType())) {
            if (!device.isScreenOn()) {
                return true;
            }

            // 亮屏音箱仅在接续中时更新
            Optional<RunningContinuityTask> existContinuityTask = ContinuityManager.getInstance()
                    .getMatchedContinuityTask(device, Collections.singletonList("WirelessSoundBox"));

            return existContinuityTask.isPresent()
                    && existContinuityTask.get().getState() == ContinuityState.CONTINUING;
        }

        return false;
    }

    /**
     * Checks run in order and the first decisive one wins. Example: a 09C device on another
     * account with non-empty group types, camera visibility and no VISIBILITY_PUBLIC_OTHER_APP
     * returns true without the ability check. The same device on the same account is decided by
     * DeviceUtil.isHasAbility.
     */
    private boolean isSupport(Device device) {
        if (device == null) {
            return false;
        }

        // 设备类型是否支持，枚举过滤
        if (!isDeviceTypeSupport(device.getDeviceType())) {
            HwLog.warn(TAG, "decision adapter filter. device type do not support.", device);
            return false;
        }

        // 00A类型设备直接支持
        if ("00A".equals(device.getDeviceType())) {
            return true;
        }

        // 无障碍触摸浏览模式下不支持083类型设备
        if ("083".equals(device.getDeviceType())) {
            // Without an AccessibilityManager a type 083 device is not excluded here and falls
            // through to the general checks.
            if (mAccessibilityManager != null) {
                if (mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled()) {
                    HwLog.warn(TAG, "decision adapter filter. "
                            + "device type do not support in accessibility.", device);
                    return false;
                }
            }
        }

        // group类型检查，需要有Group
        if (CollectionUtil.isEmpty(device.getGroupTypes())) {
            HwLog.warn(TAG, "decision adapter filter. GroupType is empty.", device);
            return false;
        }

        // hiPlay临时信任设备返回True
        if (device.isHiPlayAuthTempTrust()) {
            return true;
        }

        // 非同账号设备需要有摄像头能力可见性
        if (!device.isSameHwAccount() && !DeviceUtil.isCameraAbilityVisibility(device)) {
            HwLog.warn(TAG, "decision adapter filter. device do not support.", device);
            return false;
        }

        // 非同账号且非公开可见的设备直接支持
        if (!device.isSameHwAccount() && !device.getGroupTypes().contains(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP)) {
            return true;
        }

        // 设备能力规则检查
        boolean isSupport = DeviceUtil.isHasAbility(device);
        if (!isSupport) {
            HwLog.warn(TAG, "decision adapter filter. ruleList do not support.", device);
        }
        return isSupport;
    }

    /**
     * Keeps decision order and returns a new list; the input list is left unchanged.
     */
    private List<Device> formatDecisionDevices(List<Device> originalList) {
        return originalList.stream().filter(this::isSupport).collect(Collectors.toList());
    }

    private void logReportDevices(List<Device> afterFilterList, String reportTag) {
        if (afterFilterList == null || afterFilterList.isEmpty()) {
            return;
        }

        for (int i = 0; i < afterFilterList.size(); i++) {
            HwLog.info(TAG, reportTag, "[" + i + "]", afterFilterList.get(i).toString());
        }
    }

    /**
     * Matches on Device equality with the tracked device; a null task or a null tracked device
     * never matches.
     */
    private boolean isProcessingTask(ContinuityTask task) {
        return task != null && Objects.equals(task.getTargetDevice(), mProcessingDevice);
    }

    /**
     * Converts the devices into the model Device sent to Dmsdp clients. Only types 00A and A15,
     * and 09C with a non-empty rule list, pass. An empty or null input, or isShowDevice being
     * false, sends an empty list, so clients are still notified. Callers pass mDecisionAllDevices,
     * so isSupport filtering does not apply here.
     */
    private void notifyCallback(List<Device> showDevices) {
        List<com.huawei.controlcenter.continuity.model.Device> dmsdpDeivces = Collections.emptyList();
        if (showDevices != null && !showDevices.isEmpty() && SuperDeviceStateUtil.isShowDevice()) {
            dmsdpDeivces = new ArrayList<>(showDevices.size());
            for (Device device : showDevices) {
                if (device == null) {
                    HwLog.error(TAG, "notifyCallback device is null");
                    continue;
                }

                if ("00A".equals(device.getDeviceType()) || "A15".equals(device.getDeviceType())
                        || ("09C".equals(device.getDeviceType()) && !CollectionUtil.isEmpty(device.getRuleList()))) {
                    com.huawei.controlcenter.continuity.model.Device newDevice =
                            new com.huawei.controlcenter.continuity.model.Device(device.getDeviceId(),
                                    device.getDeviceName(), device.getDeviceType());
                    newDevice.setStereoMode(device.getStereoMode());
                    newDevice.setBrMac(device.getBrMac());
                    newDevice.setDeviceSource(device.getDeviceSource());
                    newDevice.setJson(device.getJsonStr());
                    dmsdpDeivces.add(newDevice);
                }
            }

            HwLog.info(TAG, "notifyCallback, mDecisionDevices size:", showDevices.size(),
                    ",dmsdpDeivces size:", dmsdpDeivces.size());
        }

        // Callers may already hold LOCK; Java monitors are reentrant, so taking it again does not
        // block them.
        synchronized (LOCK) {
            if (sDeviceChangedCallbacks != null) {
                sDeviceChangedCallbacks.notifyCallback(dmsdpDeivces);
            }
        }
    }

    /**
     * Sends the given list unchanged to every full-list callback; a RemoteException from one
     * callback is logged and the loop continues.
     */
    private void notifyFullDsDeviceCallback(List<Device> deviceList) {
        HwLog.info(TAG, "callback list change.mCallbackMap.values:", mDsFullCallbacks.values());
        for (IContinuityServiceCallback callback : mDsFullCallbacks.values()) {
            try {
                callback.onDeviceListChange(mCurrentScene, deviceList);
            } catch (RemoteException remoteException) {
                HwLog.error(TAG, "callback list change exception");
            }
        }
    }

    /**
     * Has three outcomes. When the target is reached, every panel callback gets onProcessDone and
     * tracking stays set. CONNECTING while the target is CONTINUING means waiting. Any other state
     * drops tracking. Example: a source 1 start sets CONTINUING, a CONNECTING update waits, and a
     * CONTINUING update fires onProcessDone.
     */
    private void onProcessingTaskChanged(ContinuityTask task) {
        if (task.getStatus() == mTargetState) {
            for (IContinuityServiceCallback callback : mCallbackMap.values()) {
                HwLog.info(TAG, "callback process done");
                try {
                    callback.onProcessDone(mProcessingDevice, task);
                } catch (RemoteException remoteException) {
                    HwLog.error(TAG, "callback process done exception");
                }
            }
            return;
        }

        if (mTargetState == ContinuityState.CONTINUING && task.getStatus() == ContinuityState.CONNECTING) {
            HwLog.debug(TAG, "connect still processing");
            return;
        }

        HwLog.warn(TAG, "state out of expected.target|current:" + mTargetState + "," + task.getStatus());
        synchronized (LOCK) {
            mProcessingDevice = null;
        }
    }

    /**
     * Builds the show list, stamps device codes onto it and pushes it to every panel callback. The
     * ready flag is not checked here; the report path checks it, while the wear and device-code
     * listener paths call this directly.
     */
    private void onDeviceListChange() {
        HwLog.info(TAG, "callback list change.mCallbackMap.values:", mCallbackMap.values());
        List<Device> showDevices = getShowDevices();
        updateDeviceCode(showDevices);
        for (IContinuityServiceCallback callback : mCallbackMap.values()) {
            try {
                callback.onDeviceListChange(mCurrentScene, showDevices);
            } catch (RemoteException remoteException) {
                HwLog.error(TAG, "callback list change exception");
            }
        }
    }

    /**
     * Every panel callback gets the change before the processing device is examined.
     */
    private void onTaskChange(List<ContinuityTask> tasks, int type) {
        HwLog.debug(TAG, "onTaskChange:" + tasks);
        tasks.forEach(task -> HwLog.debug(TAG, "tasks item:" + task.getTargetDevice()));
        for (IContinuityServiceCallback callback : mCallbackMap.values()) {
            HwLog.debug(TAG, "callback task change");
            try {
                callback.onTaskChange(tasks, type);
            } catch (RemoteException remoteException) {
                HwLog.error(TAG, "callback list change exception");
            }
        }

        // 来自panel触发的任务处理
        if (mProcessingDevice == null) {
            HwLog.debug(TAG, "no process triggered from panel");
            return;
        }

        // 处理正在接续的设备的任务结果
        tasks.stream().filter(this::isProcessingTask).
                findAny().ifPresent(this::onProcessingTaskChanged);
    }

    /**
     * Refilters the cached full decision list, because isSupport's rule for type 083 depends on
     * the current touch-exploration state.
     */
    private void refreshOnAccessibilityStateChanged() {
        synchronized (LOCK) {
            List<Device> decisionDevices = formatDecisionDevices(mDecisionAllDevices);
            updateDeviceIconType(decisionDevices);
            // 设备列表变化时上报刷新
            boolean deviceListChange = !isDeviceListSame(mDecisionDevices, decisionDevices, false);
            mDecisionDevices.clear();
            mDecisionDevices.addAll(decisionDevices);
            if (deviceListChange) {
                ReporterUtil.reportDevicesRefresh(getShowDevices());
            }

            // Passes true only while no decision result has arrived yet, matching
            // handleDecisionResult.
            ContinuityManager.getInstance().updateDevices(decisionDevices,
                (!mIsDecisionDevicesNotified));
            onDeviceListChange();
        }
    }

    /**
     * Does nothing unless the listeners were added, so decision results without a type 083 device
     * can call it on every update.
     */
    private void removeAccessibilityListener() {
        if (mAccessibilityManager == null) {
            HwLog.error(TAG, "get AccessibilityManager return null.");
            return;
        }

        if (!mIsAccessibilityListened) {
            HwLog.warn(TAG, "removeAccessibilityListener, not listened");
            return;
        }

        HwLog.info(TAG, "removeAccessibilityListener");
        mAccessibilityManager.removeAccessibilityStateChangeListener(mAccessibilityStateChangeListener);
        mAccessibilityManager.removeTouchExplorationStateChangeListener(mTouchStateChangeListener);
        mIsAccessibilityListened = false;
    }

    /**
     * An empty or default scene subscribes with the complex parameters, and any other scene with
     * single-scene parameters. The field is overwritten without unbinding, so callers unbind a
     * previous subscriber first, as doEnable does. Results reach a new DecisionResultListener on
     * mHandlerThread's looper.
     */
    private void subscribeDecision(String scene) {
        ArrayMap<String, Object> monitorParams;
        if (TextUtils.isEmpty(scene) || "CATEGORY_DEFAULT".equals(scene)) {
            // 空场景或默认场景订阅复杂场景
            monitorParams = SubscribeUtil.buildComplexMonitorParams();
        } else {
            monitorParams = SubscribeUtil.buildSingleMonitorParams(scene);
        }
        mDecisionSubscriber = new SubscribeUtil(getApplicationContext(), mHandlerThread.getLooper(),
                monitorParams, new DecisionResultListener());
        mDecisionSubscriber.bindDecisionService();
    }

    /**
     * Example: with code 1003 and code without projection 1000, a type 082 device gets 7601. A
     * device accepted by isWifiSpeaker gets 7604, which overwrites any 7601 set just before, even
     * when isNeedUpdateDeviceCode was false for it.
     */
    private void updateDeviceCode(List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            return;
        }

        int deviceCode = MediaDeviceConnObserverHelper.getInstance().getDeviceCode();
        // Stays 0 and goes unused unless the current code is 1003.
        int deviceCodeWithoutProjection = 0;
        if (deviceCode == 1003) {
            // 若为投影，需要获取不含投影的设备码
            deviceCodeWithoutProjection = MediaDeviceConnObserverHelper.getInstance().getDeviceCodeWithoutProjection();
        }

        HwLog.debug(TAG, "updateDeviceCode value", deviceCode, deviceCodeWithoutProjection);

        for (Device device : devices) {
            if (isNeedUpdateDeviceCode(device)) {
                device.setSupportContinuityStatus(getContinuityTypeByDeviceCode(deviceCode));
            }

            // 跳过投影场景
            if (deviceCode == 1003 && isNeedSkipProjectionDeviceCode(device)) {
                device.setSupportContinuityStatus(getContinuityTypeByDeviceCode(deviceCodeWithoutProjection));
            }
        }
    }

    /**
     * 0 and 1002 map to 0, each listed code maps to its own value, and every other code, including
     * negatives, maps to 7608.
     */
    private int getContinuityTypeByDeviceCode(int deviceCode) {
        switch (deviceCode) {
            case 0:
            case 1002:
                return 0;
            case 1000:
                return 7604;
            case 1001:
                return 7605;
            case 1003:
                return 7601;
            case 1004:
                return 7603;
            case 1005:
                return 7606;
            case 1006:
                return 7607;
            case 1007:
                return 7609;
            default:
                return 7608;
        }
    }

    private void updateDeviceIconType(List<Device> decisionDevices) {
        if (decisionDevices == null) {
            return;
        }

        decisionDevices.forEach(decisionDevice -> {
            Optional<RunningContinuityTask> existContinuityTask = ContinuityManager.getInstance()
                    .getMatchedContinuityTask(decisionDevice,
                            Arrays.asList("DistributedCamera", "BluetoothSoundBox"));
            if (existContinuityTask.isPresent()) {
                decisionDevice.updateSingleIconShowByTask(existContinuityTask.get().convertToContinuityTask());
            } else {
                decisionDevice.updateSingleIconShowByTask(new ContinuityTask(decisionDevice, ContinuityState.DEFAULT));
            }
        });
    }

    /**
     * The new value is ignored; onDeviceListChange reads the current code again through
     * updateDeviceCode. This push takes no LOCK and does not wait for the first decision result.
     */
    private class DeviceCodeChangeListener implements MediaDeviceConnObserverHelper.DeviceCodeListener {
        @Override
        public void update(int value) {
            ContinuityService.this.onDeviceListChange();
        }
    }

    /**
     * DeviceChangedCallbackList
     */
    public class DeviceChangedCallbackList {
        /**
         * Guarded by its own monitor; all outgoing calls to clients are made while holding it.
         */
        private final ArrayMap<String, CallbackDeathRecipient> mCallbacks = new ArrayMap<>();

        /**
         * notifyCallback
         *
         * @param devices 设备
         */
        public void notifyCallback(List<com.huawei.controlcenter.continuity.model.Device> devices) {
            // Catches any exception per callback, so one failing client does not stop delivery to
            // the rest.
            synchronized (mCallbacks) {
                for (CallbackDeathRecipient deathItem : mCallbacks.values()) {
                    if (deathItem == null || deathItem.callback == null) {
                        continue;
                    }
                    try {
                        deathItem.callback.notify(devices);
                    } catch (RemoteException remoteException) {
                        HwLog.warn(TAG, "notifyCallback remoteException");
                    } catch (Exception exception) {
                        HwLog.warn(TAG, "notifyCallback exception");
                    }
                }
            }
        }

        /**
         * onDataReceive
         *
         * @param deviceId deviceId
         * @param dataType dataType
         * @param data     data
         */
        public void onDataReceive(String deviceId, int dataType, byte[] data) {
            // The size is read outside the lock and only for logging.
            HwLog.debug(TAG, "onDataReceive, mCallbacks size:", mCallbacks.size());
            synchronized (mCallbacks) {
                for (CallbackDeathRecipient deathItem : mCallbacks.values()) {
                    if (deathItem == null || deathItem.callback == null) {
                        continue;
                    }
                    try {
                        deathItem.callback.onDataReceive(deviceId, dataType, data);
                    } catch (RemoteException remoteException) {
                        HwLog.warn(TAG, "notifyCallback exception");
                    }
                }
            }
        }

        /**
         * register
         *
         * @param key      key
         * @param callback callback
         * @return boolean
         */
        public boolean register(String key, IDeviceChangedCallback callback) {
            // Re-registering a key unlinks the old recipient first, so each key maps to at most
            // one callback. If linkToDeath throws because the binder is already dead, the method
            // returns false and the old entry is already gone.
            synchronized (mCallbacks) {
                IBinder binder = callback.asBinder();
                try {
                    CallbackDeathRecipient recipient = new CallbackDeathRecipient(key, callback);

                    // 重复注册，反注册原来的注册
                    unregister(key);
                    binder.linkToDeath(recipient, 0);
                    mCallbacks.put(key, recipient);
                    return true;
                } catch (RemoteException ignore) {
                    return false;
                }
            }
        }

        /**
         * unregister
         *
         * @param key key
         * @return boolean
         */
        public boolean unregister(String key) {
            // unlinkToDeath throws NoSuchElementException when the recipient is not linked, which
            // is caught here. The method returns true only when the key had an entry.
            synchronized (mCallbacks) {
                CallbackDeathRecipient recipient = mCallbacks.remove(key);
                if (recipient != null && recipient.callback != null) {
                    try {
                        recipient.callback.asBinder().unlinkToDeath(recipient, 0);
                    } catch (NoSuchElementException exception) {
                        HwLog.warn(TAG, "unregister, unlinkToDeath exception, ",
                                exception.getMessage());
                    }
                    return true;
                }
                return false;
            }
        }

        /**
         * CallbackDeathRecipient
         */
        private final class CallbackDeathRecipient implements IBinder.DeathRecipient {
            final String callbackKey;
            final IDeviceChangedCallback callback;

            CallbackDeathRecipient(String callbackKey, IDeviceChangedCallback callback) {
                this.callbackKey = callbackKey;
                this.callback = callback;
            }

            @Override
            public void binderDied() {
                synchronized (mCallbacks) {
                    mCallbacks.remove(callbackKey);
                }

                onCallbackDied(callbackKey);
            }
        }

        /**
         * Uses the same "TAG:key" module string as registerDeviceCallback, then calls doDisable,
         * which stops only when no other module remains.
         */
        private void onCallbackDied(String key) {
            String moduleStr = TAG + SPLIT_CHAR + key;
            synchronized (mBinderModules) {
                mBinderModules.remove(moduleStr);
            }
            CollaborationUtil.deleteUsingPackage(moduleStr, false);
            doDisable();
        }
    }

    private class BinderPoolBinder extends IBinderPool.Stub {
        @Override
        public IBinder queryBinder(int servicCode) {
            HwLog.info(TAG, "queryBinder, serviceCode:", servicCode);
            CollaborationUtil.restartKillSelfTimer(servicCode);
            if (servicCode == 1) {
                return getDmsdpBinder();
            }
            if (servicCode == 2) {
                return getDisconnectBinder();
            }
            return mBinder;
        }
    }

    /**
     * Receives decision results on a binder thread and hands them to the thread pool; all real
     * handling is in handleDecisionResult under LOCK.
     */
    private class DecisionResultListener extends IDecisionCallback.Stub {

        /**
         * Checks the unfiltered list, so a type 083 device that isSupport rejects still keeps the
         * listeners active and can be re-admitted when accessibility changes.
         */
        private void updateAccessibilityListening(List<Device> devices) {
            // 存在083类型设备时监听无障碍状态
            boolean containMode = false;
            for (Device device : devices) {
                if (device != null && "083".equals(device.getDeviceType())) {
                    containMode = true;
                    break;
                }
            }
            if (containMode) {
                addAccessibilityListener();
            } else {
                removeAccessibilityListener();
            }
        }

        /**
         * Checks the unfiltered list and refreshes the current audio device only when DeviceUtil
         * finds a bluetooth speaker.
         */
        private void refreshBluetoothSpeakerAudio(List<Device> devices) {
            // 是否有蓝牙音箱
            boolean hasBtSpeaker = devices.stream().anyMatch(device -> DeviceUtil.isBluetoothSpeaker(device));
            if (hasBtSpeaker) {
                AudioDevicesManager.getInstance().refreshCurrentDevice(true);
            }
        }

        /**
         * Proceeds only for the UPDATE_DEVICE_LIST action with a non-empty scene. It then filters,
         * updates icons, compares ignoring names, replaces both caches and adjusts accessibility
         * listening. It reports if the list changed and sends the full list to Dmsdp, full-list
         * and detect consumers. It starts discovery on the first non-empty filtered result,
         * updates the manager, sets the ready flag and pushes the show list.
         */
        private void handleDecisionResult(Map<String, Object> params) {
            synchronized (LOCK) {
                String action = ResultUtil.getAction(params);
                HwLog.info(TAG, "decision adapter begin. action: ", action);
                if (!"huawei.intent.category.hiplay.UPDATE_DEVICE_LIST".equals(action)) {
                    HwLog.warn(TAG, "skip not in scope action: " + action);
                    return;
                }

                String scene = ResultUtil.getScene(params);
                if (TextUtils.isEmpty(scene)) {
                    HwLog.warn(TAG, "on result empty scene");
                    return;
                }

                mCurrentScene = scene;
                List<Device> allSmartDevices = ResultUtil.getDevices(params);
                List<Device> decisionDevices = formatDecisionDevices(allSmartDevices);
                HwLog.info(TAG, "decision adapter " + action + "|" + scene + "|"
                        + allSmartDevices.size() + " T40:" + System.nanoTime() + "| support devices size:"
                        + decisionDevices.size());
                logReportDevices(decisionDevices, "decision adapter");

                updateDeviceIconType(decisionDevices);
                // Names and ids are ignored here, so a rename alone does not trigger a report
                // refresh, although the caches are still replaced.
                boolean deviceListChange = !isDeviceListSame(mDecisionDevices, decisionDevices, false);
                mDecisionDevices.clear();
                mDecisionDevices.addAll(decisionDevices);
                mDecisionAllDevices.clear();
                mDecisionAllDevices.addAll(allSmartDevices);

                updateAccessibilityListening(allSmartDevices);

                if (deviceListChange) {
                    ReporterUtil.reportDevicesRefresh(getShowDevices());
                }
                notifyCallback(mDecisionAllDevices);
                notifyFullDsDeviceCallback(mDecisionAllDevices);

                DetectTaskManager.getInstance().notifyDsDeviceChanged(mDecisionAllDevices);

                // The flag is set below whether or not the result is empty. If the first in-scope
                // result filters to nothing, discovery is never started from here.
                if (!CollectionUtil.isEmpty(decisionDevices) && !mIsDecisionDevicesNotified) {
                    mBinder.deviceDiscoverOpt(1);
                }
                // True only for the first in-scope result, because the flag is still false at this
                // point.
                ContinuityManager.getInstance().updateDevices(decisionDevices,
                    mIsDecisionDevicesNotified ? false : true);
                refreshBluetoothSpeakerAudio(allSmartDevices);

                // Set before onDeviceListChange, so this first push, and every later one, goes
                // out.
                mIsDecisionDevicesNotified = true;
                onDeviceListChange();
            }
        }

        private void handleDecisionResultAsync(Map<String, Object> params) {
            handleDecisionResult(params);
        }

        @Override
        public void onResult(final Map params) {
            ThreadPoolManager.getInstance().executeRunnable(() -> handleDecisionResultAsync(params));
        }
    }

    /**
     * Binder handed out for service code 1; its clients are tracked in sDeviceChangedCallbacks and
     * mBinderModules under the "TAG:key" module string.
     */
    private class DmsdpContinuityBinder extends IDmsdpContinuityService.Stub {
        @Override
        public void registerDeviceCallback(String key, IDeviceChangedCallback callback, boolean needScanDevice) {
            HwLog.info(TAG, "registerDeviceCallback, key:", StringUtils.mask(key), ", callback:", callback,
                    ",isNeedScan:", needScanDevice);
            if (StringUtils.isEmpty(key) || callback == null) {
                HwLog.warn(TAG, "registerDeviceCallback, key is empty or callback is null");
                return;
            }

            // 发现设备
            if (needScanDevice) {
                SpeakerScanServiceUtil.doScanDevice(getBaseContext(), true);
            }

            doEnable("CATEGORY_DEFAULT");

            String moduleStr = TAG + SPLIT_CHAR + key;
            synchronized (mBinderModules) {
                mBinderModules.add(moduleStr);
            }
            CollaborationUtil.addUsingPackage(moduleStr);

            synchronized (LOCK) {
                if (sDeviceChangedCallbacks != null) {
                    sDeviceChangedCallbacks.register(key, callback);
                }
            }

            notifyCallback(mDecisionAllDevices);
        }

        @Override
        public boolean startContinuity(String deviceId, String extendedParams) {
            HwLog.info(TAG, "dmsdp startContinuity start, deviceId:", StringUtils.mask(deviceId));
            if (TextUtils.isEmpty(deviceId)) {
                HwLog.warn(TAG, "dmsdp startContinuity, deviceId is empty.");
                return false;
            }

            // 从决策全集中寻找
            for (Device device : mDecisionAllDevices) {
                if (device == null || !deviceId.equals(device.getDeviceId())) {
                    continue;
                }

                // 09C类型设备使用副本并按灭屏处理
                if ("09C".equals(device.getDeviceType())) {
                    // 深拷贝设备信息
                    Gson gson = new Gson();
                    Device copyDevice = gson.fromJson(gson.toJson(device), Device.class);
                    copyDevice.setScreenOn(false);
                    copyDevice.setExpandedParams(Optional.ofNullable(extendedParams).orElse(""));
                    doStartContinuity(copyDevice, "CATEGORY_DEFAULT", 5,
                        new HashMap<String, Object>());
                } else {
                    // Sets the parameters on the cached device itself, so they persist for later
                    // lookups of this device.
                    device.setExpandedParams(Optional.ofNullable(extendedParams).orElse(""));
                    doStartContinuity(device, "CATEGORY_DEFAULT", 5,
                        new HashMap<String, Object>());
                }

                // The index is the original device's position in the unfiltered list, not in the
                // show list.
                int deviceIndex = mDecisionAllDevices.indexOf(device);
                ReporterUtil.reportContinueDevice("CATEGORY_DEFAULT", device, 5, deviceIndex);
                return true;
            }

            HwLog.info(TAG, "dmsdp startContinuity end, deviceId:", StringUtils.mask(deviceId), " not found.");
            return false;
        }

        @Override
        public boolean stopContinuity(String deviceId) {
            HwLog.warn(TAG, "dmsdp stopContinuity start, deviceId:", StringUtils.mask(deviceId));
            if (TextUtils.isEmpty(deviceId)) {
                HwLog.warn(TAG, "dmsdp stopContinuity, deviceId is empty.");
                return false;
            }

            // 从决策全集中寻找
            for (Device device : mDecisionAllDevices) {
                if (device == null || !deviceId.equals(device.getDeviceId())) {
                    continue;
                }
                doStopContinuity(device);
                return true;
            }

            HwLog.info(TAG, "dmsdp stopContinuity end, deviceId:", StringUtils.mask(deviceId), " not found.");
            return false;
        }

        @Override
        public void unregisterDeviceCallback(String key, boolean needStopScanDevice) {
            HwLog.info(TAG, "unregisterDeviceCallback, key:", StringUtils.mask(key), ",isNeedStopScan:",
                    needStopScanDevice);
            if (StringUtils.isEmpty(key)) {
                HwLog.warn(TAG, "unregisterDeviceCallback, key is empty");
                return;
            }

            if (needStopScanDevice) {
                SpeakerScanServiceUtil.stopScanSpeaker();
            }

            String moduleStr = TAG + SPLIT_CHAR + key;
            synchronized (mBinderModules) {
                mBinderModules.remove(moduleStr);
            }
            CollaborationUtil.deleteUsingPackage(moduleStr, false);

            // 注销设备回调
            synchronized (LOCK) {
                if (sDeviceChangedCallbacks != null) {
                    sDeviceChangedCallbacks.unregister(key);
                }
            }

            doDisable();
        }
    }

    /**
     * Main binder, handed out for any service code other than 1 and 2; its modules use "TAG +
     * moduleName" as their key.
     */
    private class ContinuityBinder extends IContinuityService.Stub {
        @Override
        public void disable(String moduleName) {
            if (TextUtils.isEmpty(moduleName)) {
                HwLog.error(TAG, "disable moduleName is empty");
                return;
            }
            HwLog.info(TAG, "ContinuityBinder disable", moduleName);
            setModuleUsingState(moduleName, false);
            doDisable();
        }

        @Override
        public void deviceDiscoverOpt(int option) {
            HwLog.info(TAG, "deviceDiscoverOpt operation:", option);
            switch (option) {
                case 1:
                    // 开启Discovery
                    DeviceDiscoveryModeHelper.start();
                    break;
                case 2:
                    // 暂停Discovery
                    DeviceDiscoveryModeHelper.pause();
                    break;
                case 3:
                    // 停止Discovery
                    DeviceDiscoveryModeHelper.stop();
                    break;
                default:
                    HwLog.debug(TAG, "deviceDiscoverOpt unknown opt");
                    break;
            }
        }

        @Override
        public void enable(String scene, String moduleName) {
            if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(moduleName)) {
                HwLog.error(TAG, "enable input is empty");
                return;
            }
            HwLog.info(TAG, "ContinuityBinder enable, scene:", scene, moduleName);
            setModuleUsingState(moduleName, true);
            doEnable(scene);
        }

        @Override
        public boolean isProcessing() {
            synchronized (LOCK) {
                return CollaborationUtil.isProcessing();
            }
        }

        @Override
        public void notifyUserAction(String type, String scene, Device curDevice, Map parameters) {
            synchronized (LOCK) {
                HwLog.info(TAG, "notify user action " + type);
                if (TextUtils.isEmpty(type)) {
                    HwLog.warn(TAG, "action is empty");
                    return;
                }

                if (TextUtils.isEmpty(scene)) {
                    HwLog.warn(TAG, "scene is empty");
                    return;
                }

                if (curDevice == null || TextUtils.isEmpty(curDevice.getJsonStr())) {
                    HwLog.warn(TAG, "invalid device data");
                    return;
                }

                if (mDecisionSubscriber == null) {
                    HwLog.warn(TAG, "notify user action decision api is null");
                    return;
                }

                ArrayMap<String, Object> params =
                        SubscribeUtil.buildNotifyUserActionParams(type, scene, curDevice, parameters);
                mDecisionSubscriber.notifyUserAction(params);
            }
        }

        @Override
        public void notifyUserNoAction() {
            synchronized (LOCK) {
                HwLog.info(TAG, "notify user no action ");
                if (mDecisionSubscriber == null) {
                    HwLog.warn(TAG, "notify user action decision api is null");
                    return;
                }

                ArrayMap<String, Object> params = SubscribeUtil.buildNonSelectParams();
                mDecisionSubscriber.notifyUserAction(params);
            }
        }

        @Override
        public void presetDevices(List<Device> devices) {
            synchronized (LOCK) {
                ContinuityManager.getInstance().updateDevices(devices, false);
            }
        }

        @Override
        public void refreshDevices() {
            ContinuityManager.getInstance().refreshDevices();
            AudioDevicesManager.getInstance().updateAudioDevice(AudioDevicesManager.UpdateType.PROACTIVE_QUERY, true);
            WearDeviceReceiverManager.getInstance().startQueryWearDevice(ContinuityService.this);
        }

        @Override
        public void setModuleUsingState(String moduleName, boolean isStart) {
            HwLog.debug(TAG, "setModuleUsingState moduleName:", moduleName, isStart);
            synchronized (mBinderModules) {
                String moduleStr = TAG + moduleName;
                if (isStart) {
                    mBinderModules.add(moduleStr);
                    CollaborationUtil.addUsingPackage(moduleStr);
                } else {
                    mBinderModules.remove(moduleStr);
                    CollaborationUtil.deleteUsingPackage(moduleStr, false);
                }
            }
        }

        @Override
        public void startContinuity(Device device, String scene, int from, Map parameters) {
            HwLog.info(TAG, "startContinuity, ", device);
            if (from == 9) {
                // 来自通知的接续，需要从mDecisionAllDevices中获取设备相关信息
                for (Device decisionDevice : mDecisionAllDevices) {
                    if (decisionDevice == null || device == null
                            || !Objects.equals(device.getDeviceId(), decisionDevice.getDeviceId())) {
                        continue;
                    }
                    HwLog.info(TAG, "startContinuity from notification");
                    doStartContinuity(decisionDevice, scene, from, parameters);
                    return;
                }
            }
            doStartContinuity(device, scene, from, parameters);
        }

        /**
         * parameters未使用
         *
         * @param device     device
         * @param parameters parameters
         */
        @Override
        public void stopContinuity(Device device, Map parameters) {
            HwLog.info(TAG, "stopContinuity, ", device);
            doStopContinuity(device);
        }

        @Override
        public void registerCallback(String companyPkg, IContinuityServiceCallback callback) {
            synchronized (LOCK) {
                if (TextUtils.isEmpty(companyPkg) || callback == null) {
                    HwLog.warn(TAG, "skip register listener with empty key or null callback");
                    return;
                }

                HwLog.info(TAG, "register " + companyPkg + "callback :" + callback);
                if (companyPkg.startsWith("DsFullCb_")) {
                    mDsFullCallbacks.put(companyPkg, callback);
                    // 注册后首次提供一次全量
                    try {
                        callback.onDeviceListChange(mCurrentScene, mDecisionAllDevices);
                    } catch (RemoteException remoteException) {
                        HwLog.error(TAG, "ds full cb onDeviceListChange exception");
                    }
                    return;
                }

                mCallbackMap.put(companyPkg, callback);
                ContinuityManager.registerCallback(companyPkg, callback);
                ContinuityManager.getInstance().registerDeviceStateListener();

                try {
                    callback.onTaskChange(ContinuityManager.getInstance().getRunningTasks(), 0);
                    callback.onTaskChange(ContinuityManager.getInstance().getDistributedRunningTasks(), 1);

                    // 决策设备未就绪时不通知设备列表
                    if (!mIsDecisionDevicesNotified) {
                        HwLog.warn(TAG, "registerCallback decision not ready, return");
                        return;
                    }

                    // 更新设备码后通知设备列表
                    List<Device> showDevices = getShowDevices();
                    // Device codes are stamped first so the new callback sees the same status
                    // values as later pushes.
                    updateDeviceCode(showDevices);
                    callback.onDeviceListChange(mCurrentScene, showDevices);
                    HwLog.info(TAG, "registerCallback mCallbackMap size:", mCallbackMap.size(), "showDevices size:",
                            showDevices.size());
                } catch (RemoteException remoteException) {
                    HwLog.error(TAG, "first register callback list exception");
                }
            }
        }

        @Override
        public void unregisterCallback(String companyPkg) {
            synchronized (LOCK) {
                if (TextUtils.isEmpty(companyPkg)) {
                    HwLog.warn(TAG, "skip unregister listener with empty key");
                    return;
                }
                HwLog.info(TAG, "unregister " + companyPkg);
                if (companyPkg.startsWith("DsFullCb_")) {
                    mDsFullCallbacks.remove(companyPkg);
                    return;
                }

                mCallbackMap.remove(companyPkg);
                ContinuityManager.unregisterCallback(companyPkg);
                HwLog.info(TAG, "unregisterCallback mCallbackMap size:", mCallbackMap.size());
            }
        }

        @Override
        public boolean isExistActivePendingTask() {
            return ContinuityManager.getInstance().isExistActivePendingTask();
        }
    }
}

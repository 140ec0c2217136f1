/*
 * A singleton that shows a device-picker window for one registered app, tracks nearby trusted
 * devices and starts or stops transfers to them when the user picks one. `show` claims the showing
 * flag, stores the registration and filter, and posts window creation to the UI handler.
 * `startDiscoveryDevices` registers the continuity and state callbacks on the thread pool.
 * Device-list updates are filtered, given their current continuity state and handed to
 * `setMyDevices`, while state callbacks update single items. System broadcasts (home key,
 * keyguard, panels) tear the window down. The showing and discovery flags and `mView` are shared
 * across threads through the inherited `mLock`.
 */
package com.huawei.controlcenter.devicelist.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.FaAccessibilityUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.broadcast.HomeKeyBroadcastManager;
import com.huawei.controlcenter.broadcast.KeyguardBroadcastManager;
import com.huawei.controlcenter.broadcast.StatusBarBroadcastManager;
import com.huawei.controlcenter.broadcast.WifiBtBroadcastManager;
import com.huawei.controlcenter.broadcast.callback.BroadcastCallback;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.devicelist.business.DeviceListStateManager;
import com.huawei.controlcenter.devicelist.business.TransferProxy;
import com.huawei.controlcenter.devicelist.filter.AbilityFilter;
import com.huawei.controlcenter.devicelist.filter.AndFilter;
import com.huawei.controlcenter.devicelist.filter.DeviceTypeFilter;
import com.huawei.controlcenter.devicelist.filter.TrustedTypeFilter;
import com.huawei.controlcenter.devicelist.model.AppRegInfo;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.devicelist.utils.StateUtil;
import com.huawei.controlcenter.devicelist.view.MainView;
import com.huawei.controlcenter.devicelist.view.base.BaseListViewManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class DeviceListViewManager extends BaseListViewManager {
    private static final String TAG = "DeviceListViewManager";
    /**
     * Applies the device-type, trusted-type and ability filters together to each device-list
     * update, using the target package of the current registration and `mDeviceFilter`.
     */
    private final AndFilter mAndFilter;
    /**
     * Created once and reused, so every discovery start registers the same instance under the same
     * fixed name, and a stop removes it by that name.
     */
    private final DeviceChangedCallback mDeviceChangedCallback;
    private final TransferStateCallback mTransferStateCallback;
    /**
     * Set by `show` and never cleared on dismiss. Dismiss requests and state callbacks compare
     * package name and key against this value to ignore other registrations.
     */
    private AppRegInfo mAppRegInfo;
    /**
     * Set to true in `show` before the window exists. It is reset only when `removeViewFromWin`
     * actually removes a view. Guarded by `mLock`.
     */
    private boolean mIsShowing = false;
    /**
     * Keeps start and stop paired: a second start or a stop without a start returns early. Guarded
     * by `mLock`.
     */
    private boolean mIsStartedDiscovery = false;
    private BroadcastCallback mBroadcastCallback;
    private DeviceFilter mDeviceFilter;
    /**
     * Computed once when the singleton is built and reused for every window added.
     */
    private WindowManager.LayoutParams mLayoutParams = WindowManagerUtil.getWindowLayoutParams(true);

    /**
     * Private so instances come only from the holder. The lists are inherited fields that must
     * exist before any callback can clear or fill them.
     */
    private DeviceListViewManager() {
        mMyDevices = new ArrayList<>();
        mMoreDevices = new ArrayList<>();
        mDeviceChangedCallback = new DeviceChangedCallback();
        mTransferStateCallback = new TransferStateCallback();
        mAndFilter = new AndFilter(new DeviceTypeFilter(), new TrustedTypeFilter(),
            new AbilityFilter());
    }

    /**
     * The holder class is initialised on the first call, and the JVM runs that initialisation
     * once, so every caller shares one instance.
     */
    public static DeviceListViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The context is read on the calling thread; building and adding the view is posted to the UI
     * handler's thread.
     */
    private void addViewToWin(AppRegInfo appRegInfo) {
        Context context = HiPlayApplication.getContext();
        ThreadPoolManager.getInstance().getUiHandler().post(() -> {
            addMainViewToWindow(context, appRegInfo);
        });
    }

    private void clearVariable() {
        mMyDevices.clear();
        mMoreDevices.clear();
    }

    /**
     * The `mView` check under the lock keeps a second posted task from adding a second window
     * while one is already attached.
     */
    private void addMainViewToWindow(Context context, AppRegInfo appRegInfo) {
        HwLog.info(TAG, "add view to window start");
        synchronized (mLock) {
            if (mView != null) {
                HwLog.error(TAG, "mView is not null.");
                return;
            }
            mView = new MainView(context, appRegInfo);
            WindowManagerUtil.addViewToWindow(mView, mLayoutParams);
        }
        HwLog.info(TAG, "add view to window end");
    }

    /**
     * Runs on the UI handler's thread. It re-checks `mView` under the lock because the view may
     * have been removed after the task was posted.
     */
    private void checkConditionsOnUi() {
        synchronized (mLock) {
            if (mView == null) {
                HwLog.warn(TAG, "checkConditionsOnUi, mView is null.");
                return;
            }
            mView.checkConditions();
        }
    }

    /**
     * One callback instance is registered with all four broadcast managers under the key TAG,
     * which is the key `unregisterBroadcastCallbacks` removes.
     */
    private void registerBroadcastCallbacks() {
        HwLog.info(TAG, "registerBroadcasts start");
        mBroadcastCallback = new BroadcastCallbackImpl();
        StatusBarBroadcastManager.getInstance().addCallback(TAG, mBroadcastCallback);
        HomeKeyBroadcastManager.getInstance().addCallback(TAG, mBroadcastCallback);
        KeyguardBroadcastManager.getInstance().addCallback(TAG, mBroadcastCallback);
        WifiBtBroadcastManager.getInstance().addCallback(TAG, mBroadcastCallback);
        HwLog.info(TAG, "registerBroadcasts end");
    }

    /**
     * Runs on a thread-pool thread because `startDiscoveryDevices` submits it there. The call
     * itself is synchronous.
     */
    private void queryTrustedDevicesAsync() {
        queryTrustedDevices();
    }

    /**
     * Likewise reached only through the thread pool from `stopDiscoveryDevices`.
     */
    private void stopDiscoveryTrustedDevicesAsync() {
        stopDiscoveryTrustedDevices();
    }

    private void unregisterBroadcastCallbacks() {
        HwLog.info(TAG, "unregisterBroadcasts start");
        HomeKeyBroadcastManager.getInstance().removeCallback(TAG);
        KeyguardBroadcastManager.getInstance().removeCallback(TAG);
        WifiBtBroadcastManager.getInstance().removeCallback(TAG);
        StatusBarBroadcastManager.getInstance().removeCallback(TAG);
        mBroadcastCallback = null;
        HwLog.info(TAG, "unregisterBroadcasts end");
    }

    /**
     * Needs a registration with a non-empty package name, or nothing is registered. The continuity
     * callback name is fixed, and the state callback is keyed by package and key, so
     * `stopDiscoveryTrustedDevices` can remove both with the same values.
     */
    private void queryTrustedDevices() {
        if (mAppRegInfo == null || TextUtils.isEmpty(mAppRegInfo.getPackageName())) {
            HwLog.error(TAG, "queryTrustedDevices, hostPkgName is empty.");
            return;
        }
        HwLog.info(TAG, "queryTrustedDevices start");
        String packageName = mAppRegInfo.getPackageName();
        String key = mAppRegInfo.getKey();
        ContinuityServiceUtil.registerCallback("DsFullCb_" + TAG,
            mDeviceChangedCallback);
        DeviceListStateManager.getInstance().registerCallback(packageName, key, mTransferStateCallback);
    }

    /**
     * Clearing `mIsShowing` here is what lets `show` succeed again. If no view is attached yet,
     * for example when dismiss runs before the posted add task, the method returns early and the
     * flag stays true.
     */
    private void removeViewFromWin() {
        synchronized (mLock) {
            if (mView == null) {
                HwLog.error(TAG, "dismiss error: windowManager or sFloatView is null");
                return;
            }
            WindowManagerUtil.removeViewFromWindow(mView);
            mView = null;
            mIsShowing = false;
        }
    }

    /**
     * Dismisses only when both package name and key match the current registration. Because
     * `Objects.equals` is used, a null package or key matches a stored null.
     */
    public void dismiss(String pkgName, String key) {
        if (mAppRegInfo == null || !Objects.equals(mAppRegInfo.getPackageName(), pkgName)
            || !Objects.equals(mAppRegInfo.getKey(), key)) {
            HwLog.error(TAG, "dismiss, invalid param or mAppRegInfo is null.");
            return;
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        synchronized (mLock) {
            if (mView == null) {
                HwLog.error(TAG, "dismiss mView is null.");
                return;
            }
            mView.doLoadAnimation(false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissWithoutAnimation();
                }
            });
        }
    }

    @Override
    public void dismissWithoutAnimation() {
        stopDiscoveryDevices();
        removeViewFromWin();
        clearVariable();
    }

    @Override
    public int getTransferScene() {
        // Returns 0 when nothing has been shown yet; otherwise it returns the scene from the last
        // registration.
        return mAppRegInfo == null ? 0 : mAppRegInfo.getTransferScene();
    }

    public boolean isDiscoveryStarted() {
        synchronized (mLock) {
            return mIsStartedDiscovery;
        }
    }

    @Override
    public boolean isShowing() {
        synchronized (mLock) {
            HwLog.info(TAG, "isShowing:", mIsShowing);
            return mIsShowing;
        }
    }

    @Override
    public void registerBroadcasts() {
        // Registration is moved to the thread pool, so it completes after this method returns.
        ThreadPoolManager.getInstance().executeRunnable(this::registerBroadcastCallbacks);
    }

    /**
     * Ignored unless the window is showing. A device with an empty network id takes the untrusted
     * path; any other goes through the trusted state table.
     */
    public void selectedDevice(DeviceItem device) {
        if (device == null) {
            HwLog.error(TAG, "onDeviceClicked, device is null");
            return;
        }
        if (!isShowing()) {
            HwLog.error(TAG, "view not showing");
            return;
        }
        if (StringUtils.isEmpty(device.getNetworkId())) {
            selectedUntrustedDevice(device);
        } else {
            selectedTrustedDevice(device);
        }
    }

    /**
     * Returns false for null arguments or when already showing. The flag is claimed under the
     * lock, so of two concurrent calls only one proceeds. The registration and filter are stored
     * outside the lock, before the window task is posted.
     */
    public boolean show(AppRegInfo appRegInfo, DeviceFilter deviceFilter) {
        HwLog.debug(TAG, "show view");
        if (appRegInfo == null || deviceFilter == null) {
            HwLog.error(TAG, "show, appRegInfo or deviceFilter is null.");
            return false;
        }
        synchronized (mLock) {
            if (mIsShowing) {
                HwLog.error(TAG, "show, mView is showing.");
                return false;
            }
            mIsShowing = true;
        }
        mAppRegInfo = appRegInfo;
        mDeviceFilter = deviceFilter;
        addViewToWin(appRegInfo);
        return true;
    }

    @Override
    public void startDiscoveryDevices() {
        if (mDeviceFilter == null
            || mDeviceFilter.getDeviceTypes() == null
            || mDeviceFilter.getDeviceTypes().length == 0) {
            HwLog.error(TAG, "startDiscoveryTrustedDevices, mInputParam is null or devTypes is empty");
            return;
        }
        synchronized (mLock) {
            if (mIsStartedDiscovery) {
                HwLog.error(TAG, "startDiscoveryDevices, stated before.");
                return;
            }
            mIsStartedDiscovery = true;
        }
        ThreadPoolManager.getInstance().executeRunnable(this::queryTrustedDevicesAsync);
    }

    /**
     * Stops only items that are CONTINUING or INTERRUPT_FAILED. A null item ends the whole loop:
     * with [CONTINUING, null, CONTINUING], only the first item is stopped.
     */
    public void stopContinuing(List<DeviceItem> devices) {
        if ((devices == null) || (devices.isEmpty())) {
            HwLog.error(TAG, "stopContinue, device is empty");
            return;
        }
        for (DeviceItem deviceItem : devices) {
            if (deviceItem == null) {
                HwLog.error(TAG, "stopContinue, device is null");
                return;
            }
            ContinuityState continuityState = deviceItem.getContinuityState();
            if (continuityState == ContinuityState.CONTINUING
                || continuityState == ContinuityState.INTERRUPT_FAILED) {
                stopContinuing(deviceItem);
            }
        }
    }

    @Override
    public void stopDiscoveryDevices() {
        synchronized (mLock) {
            if (!mIsStartedDiscovery) {
                HwLog.error(TAG, "stopDiscoveryDevices, not started before.");
                return;
            }
            mIsStartedDiscovery = false;
            mMoreDevices.clear();
            mMyDevices.clear();
        }
        ThreadPoolManager.getInstance().executeRunnable(this::stopDiscoveryTrustedDevicesAsync);
    }

    @Override
    public void unregisterBroadcasts() {
        ThreadPoolManager.getInstance().executeRunnable(this::unregisterBroadcastCallbacks);
    }

    public void checkConditions() {
        // mView is read here without the lock. The UI-thread task checks it again under the lock
        // when it runs.
        if (mView == null) {
            HwLog.warn(TAG, "checkConditions, mView is null.");
            return;
        }
        ThreadPoolManager.getInstance().getUiHandler().post(this::checkConditionsOnUi);
    }

    /**
     * Needs `mAppRegInfo` to be set, because both reports use its package name. The device is
     * rebuilt from the item with an empty fourth argument.
     */
    private void reportContinueDevice(DeviceItem deviceItem) {
        Device device = new Device(deviceItem.getDeviceId(), deviceItem.getDeviceName(),
            deviceItem.getDeviceType(), "");
        ReporterUtil.reportUserOperation("CATEGORY_FA", "start-action", device,
            4, mAppRegInfo.getPackageName());
        ReporterUtil.reportContinueDevice("CATEGORY_FA", device, 4,
            0, mAppRegInfo.getPackageName());
    }

    /**
     * Reports only the user's stop action. The interrupt timing entry is added by
     * `stopContinuing`.
     */
    private void reportInterruptDevice(DeviceItem deviceItem) {
        Device device = new Device(deviceItem.getDeviceId(), deviceItem.getDeviceName(),
            deviceItem.getDeviceType(), "");
        ReporterUtil.reportUserOperation("CATEGORY_FA", "stop-action", device,
            4, mAppRegInfo.getPackageName());
    }

    /**
     * Idle or failed states (DEFAULT, CONNECT_FAILED, ERROR, INTERRUPTED) start a transfer. Active
     * ones (CONTINUING, INTERRUPT_FAILED) stop it. Every other state, such as CONNECTING or
     * INTERRUPTING, only logs, so repeated taps during a transition do nothing.
     */
    private void selectedTrustedDevice(DeviceItem deviceItem) {
        ContinuityState state = deviceItem.getContinuityState();
        if (state == ContinuityState.DEFAULT
            || state == ContinuityState.CONNECT_FAILED
            || state == ContinuityState.ERROR
            || state == ContinuityState.INTERRUPTED) {
            startContinue(deviceItem);
        } else if (state == ContinuityState.CONTINUING
            || state == ContinuityState.INTERRUPT_FAILED) {
            stopContinuing(deviceItem);
        } else {
            HwLog.info(TAG, "skipped item clicked state: ", state);
        }
    }

    /**
     * Untrusted devices never start a transfer here. Only the CONNECTING state is logged, and
     * every other state does nothing.
     */
    private void selectedUntrustedDevice(DeviceItem deviceItem) {
        ContinuityState state = deviceItem.getContinuityState();
        if (state == ContinuityState.CONNECTING) {
            HwLog.info(TAG, "skipped item clicked state: ", state);
        }
    }

    /**
     * The timing key is TAG plus the network id; a device "abc" gives "DeviceListViewManagerabc".
     * The start time is recorded before the call. If `startTransfer` returns false, the item
     * becomes CONNECT_FAILED and the entry is removed; otherwise it becomes CONNECTING and the
     * start is reported.
     */
    private void startContinue(DeviceItem deviceItem) {
        String reportKey = TAG + deviceItem.getNetworkId();
        ReporterUtil.addConnectingDevice(reportKey, System.currentTimeMillis());
        boolean result = TransferProxy.getInstance()
            .startTransfer(mAppRegInfo.getPackageName(), mAppRegInfo.getKey(), deviceItem);
        if (!result) {
            HwLog.warn(TAG, "start continuity not called");
            ContinuityState continuityState = ContinuityState.CONNECT_FAILED;
            FaAccessibilityUtil.populateAnnounceByContinuityState(continuityState);
            updateContinuityState(deviceItem.getNetworkId(), continuityState, 0);
            ReporterUtil.removeConnectingDevice(reportKey);
            return;
        }

        ContinuityState continuityState = ContinuityState.CONNECTING;
        FaAccessibilityUtil.populateAnnounceByContinuityState(continuityState);

        updateContinuityState(deviceItem.getNetworkId(), continuityState, 0);
        reportContinueDevice(deviceItem);
    }

    /**
     * Undoes `queryTrustedDevices` using the same callback name and the same package and key. It
     * checks only that a registration exists, not that the package name is non-empty.
     */
    private void stopDiscoveryTrustedDevices() {
        if (mAppRegInfo == null) {
            HwLog.error(TAG, "stopDiscoveryTrustedDevices, hostPkgName is empty.");
            return;
        }
        ContinuityServiceUtil.unregisterCallback("DsFullCb_" + TAG);
        DeviceListStateManager.getInstance().unregisterCallback(mAppRegInfo.getPackageName(),
            mAppRegInfo.getKey());
    }

    /**
     * Mirrors `startContinue`. The interrupt time is keyed the same way, a false result marks the
     * item INTERRUPT_FAILED and drops the entry, and success marks it INTERRUPTING and reports the
     * stop.
     */
    private void stopContinuing(DeviceItem deviceItem) {
        String reportKey = TAG + deviceItem.getNetworkId();
        ReporterUtil.addInterruptingDevice(reportKey, System.currentTimeMillis());
        boolean result = TransferProxy.getInstance()
            .stopTransfer(mAppRegInfo.getPackageName(), mAppRegInfo.getKey(), deviceItem);
        if (!result) {
            HwLog.warn(TAG, "stop continuity not called");
            String id = deviceItem.getNetworkId();

            ContinuityState continuityState = ContinuityState.INTERRUPT_FAILED;
            updateContinuityState(id, continuityState, 0);
            FaAccessibilityUtil.populateAnnounceByContinuityState(continuityState);
            ReporterUtil.removeInterruptingDevice(reportKey);
            return;
        }

        ContinuityState continuityState = ContinuityState.INTERRUPTING;
        FaAccessibilityUtil.populateAnnounceByContinuityState(continuityState);
        updateContinuityState(deviceItem.getNetworkId(), continuityState, 0);
        reportInterruptDevice(deviceItem);
    }

    private static class SingletonHolder {
        static final DeviceListViewManager INSTANCE = new DeviceListViewManager();
    }

    /**
     * Drops updates that fail validation or belong to another package or key. The masked id is
     * used only for logging; the raw id is passed to `updateContinuityState` along with the error
     * code.
     */
    private final class TransferStateCallback implements DeviceListStateManager.IStateChangedCallback {
        @Override
        public void updateDeviceState(String pkgName, String key, DeviceState deviceState) {
            if (!ParamVerifyUtil.isValid(pkgName, key, deviceState)) {
                HwLog.error(TAG, "updateState, invalid deviceState");
                return;
            }
            String deviceId = ParamVerifyUtil.mask(deviceState.getDeviceId());
            HwLog.info(TAG, "updateState, id:", deviceId, ",state:", deviceState.getState());
            if (mAppRegInfo == null) {
                HwLog.error(TAG, "updateState, mAppRegInfo is null");
                return;
            }
            if (!Objects.equals(pkgName, mAppRegInfo.getPackageName())
                || !Objects.equals(key, mAppRegInfo.getKey())) {
                HwLog.warn(TAG, "updateState, pkgName or key not matched");
                return;
            }
            // The accessibility announcement is made before the item state changes, in the same
            // order as the click paths.
            ContinuityState state = StateUtil.toContinuityState(deviceState);
            FaAccessibilityUtil.populateAnnounceByContinuityState(state);
            updateContinuityState(deviceState.getDeviceId(), state, deviceState.getErrCode());
        }
    }

    /**
     * Receives continuity-service events. Only device-list changes affect the UI; task, process
     * and toast events are just logged.
     */
    private class DeviceChangedCallback extends IContinuityServiceCallback.Stub {
        @Override
        public void onDeviceListChange(String changeScene, List<Device> devices) {
            if (devices == null || mAppRegInfo == null) {
                HwLog.error(TAG, "onDeviceListChange, devices or mAppRegInfo is null");
                return;
            }
            HwLog.info(TAG, "onDeviceListChange, scene:", changeScene,
                ", devices size:", devices.size());

            // The whole filtered list replaces the trusted list each time. For example, 5 devices
            // in with 2 passing every filter gives a 2-item list to `setMyDevices`.
            List<DeviceItem> deviceItems = mAndFilter.doFilter(mAppRegInfo.getTargetPkgName(),
                mDeviceFilter, devices).stream().map(this::toDeviceItem).collect(Collectors.toList());
            setMyDevices(deviceItems);
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask continuityTask) {
            HwLog.info(TAG, "onProcessDone");
        }

        @Override
        public void onTaskChange(List<ContinuityTask> list, int viewType) {
            HwLog.info(TAG, "onTaskChange");
        }

        @Override
        public void showToast(int textId) {
            HwLog.info(TAG, "showToast");
        }

        /**
         * Each item gets the state the state manager holds for its network id under the current
         * registration. This lets a refreshed list keep items shown as connecting or continuing.
         */
        private DeviceItem toDeviceItem(Device device) {
            DeviceItem deviceItem = new DeviceItem(device.getDeviceId(), device.getNetworkId(),
                device.getDeviceName(), device.getDeviceType(), device.getCurConnCap());
            ContinuityState state = DeviceListStateManager.getInstance()
                .getContinuityState(mAppRegInfo.getPackageName(), mAppRegInfo.getKey(),
                    device.getNetworkId());
            deviceItem.setContinuityState(state);
            return deviceItem;
        }
    }

    /**
     * Ignores messages when no window is showing. WIFI and BLUETOOTH refresh the view's radio
     * state. HOME_KEY, KEYGUARD, CONTROL_PANEL and NOTIFICATION_PANEL close the window
     * immediately, without the hide animation.
     */
    private class BroadcastCallbackImpl implements BroadcastCallback {
        @Override
        public void notify(NotifiedMsg msg) {
            if (msg == null) {
                HwLog.error(TAG, "notify, message is null.");
                return;
            }
            // `mView` is read here without `mLock`, while `isShowing` takes the lock.
            if (mView == null || !DeviceListViewManager.this.isShowing()) {
                HwLog.error(TAG, "notify, mView is null or view not showing .");
                return;
            }

            HwLog.error(TAG, "notify, msgType:", msg.getMsgType());
            switch (msg.getMsgType()) {
                case WIFI:
                case BLUETOOTH:
                    mView.onWifiBtStateChanged();
                    break;
                case HOME_KEY:
                case KEYGUARD:
                case CONTROL_PANEL:
                case NOTIFICATION_PANEL:
                    dismissWithoutAnimation();
                    break;
                default:
                    HwLog.error(TAG, "notify, msgType invalid, msgType:", msg.getMsgType());
                    break;
            }
        }
    }
}

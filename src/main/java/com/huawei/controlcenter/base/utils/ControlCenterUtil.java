/*
 * Gates, shows and tears down a recommendation float bubble. Callers first ask isShowBubble, which
 * requires the global system stage to be ALL_READY, no float already on screen and, for the
 * CATEGORY_FA entry, a device whose continuity state for the token is DEFAULT. showFloatBubble
 * then either posts an FA bubble for one device to the main looper, or starts the continuity
 * service and lets the Suppressor decide whether to show. A successful show stores a start time,
 * marks the session as having no user action and registers home and keyguard receivers, which
 * dismiss the float. The remove callback set in the static block unregisters the receivers,
 * reports the elapsed time with or without user action and stops the continuity service, while
 * CONTROL_CENTER_LOCK serializes show, dismiss and the action flag.
 */
package com.huawei.controlcenter.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import app.decision.DecisionManager;
import app.decision.SubscribeUtil;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.fatransfer.presenter.FloatDeviceViewManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.presenter.FloatWindowViewManager;
import com.huawei.controlcenter.recommend.presenter.Suppressor;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.ServiceContinuityHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Control Center Util
 */
public final class ControlCenterUtil {
    private static final String TAG = "CcUtil";

    /**
     * Used both as the cost-type key for start-time bookkeeping and as the FA transfer scene in
     * which a bubble may still show after a transfer for the token has started.
     */
    private static final int MULTI_TRANSFER_SCENE = 2;
    /**
     * Extra read from ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; its value is only logged and never
     * changes what happens.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    // protect show and dismiss action
    private static final Object CONTROL_CENTER_LOCK = new Object();

    // true until the user acts on the shown bubble
    private static volatile boolean isNewProcessWithoutAction = false;

    /**
     * Guards against double registration and against unregistering when nothing is registered; it
     * is set once both attempts are made, even if one of them threw.
     */
    private static volatile boolean isReceiverRegistered = false;

    /**
     * Set by the home receiver just before dismissAll and reset at the start of every
     * showFloatBubble call, so it only reflects the current bubble.
     */
    private static volatile boolean isHomeActionTrigger = false;

    // handle home key
    private static BroadcastReceiver sHomeReceiver = new HomeWatchReceiver();

    // handle keyguard
    private static BroadcastReceiver sKeyguardReceiver = new KeyguardReceiver();

    static {
        // 悬浮框被主动关闭回调后续操作
        FloatWindowViewManager.setRemoveCallback(ControlCenterUtil::doActionAfterDismissFloat);
    }

    private ControlCenterUtil() {
    }

    /**
     * dismiss All View, triggered by each action to close view notify
     */
    public static void dismissAll() {
        // The hide is reported only when dismiss returns true, so a dismiss that finds no float to
        // remove reports nothing.
        synchronized (CONTROL_CENTER_LOCK) {
            HwLog.debug(TAG, "dismissAll");
            if (FloatWindowViewManager.dismiss()) {
                HwLog.debug(TAG, "dismiss float triggered");
                ReporterUtil.reportHidePop("huawei.intent.category.hiplay.HIDE_POPUP");
            }
        }
    }

    /**
     * dismiss float window view
     */
    public static void dismissFloatWindowView() {
        // Same steps and lock as dismissAll; only the log text differs.
        synchronized (CONTROL_CENTER_LOCK) {
            HwLog.debug(TAG, "dismissFloatWindowView");
            if (FloatWindowViewManager.dismiss()) {
                ReporterUtil.reportHidePop("huawei.intent.category.hiplay.HIDE_POPUP");
                HwLog.debug(TAG, "dismiss cc float triggered");
            }
        }
    }

    /**
     * Reached from KeyguardReceiver on screen-off or unlock; it keeps the same reporting rule as
     * dismissAll and leaves the home-trigger flag untouched.
     */
    private static void dismissKeyguard() {
        synchronized (CONTROL_CENTER_LOCK) {
            HwLog.debug(TAG, "dismissKeyguard");
            if (FloatWindowViewManager.dismiss()) {
                HwLog.debug(TAG, "dismiss float by keyguard triggered");
                ReporterUtil.reportHidePop("huawei.intent.category.hiplay.HIDE_POPUP");
            }
        }
    }

    /**
     * Remove callback of the float window; it closes the session under the multi-transfer cost
     * type.
     */
    private static void doActionAfterDismissFloat() {
        HwLog.info(TAG, "act aft float");
        doAfterAction(MULTI_TRANSFER_SCENE);
    }

    /**
     * Runs only after FloatWindowViewManager.show returned true: it reports the popup with the
     * device list and per-type counts, then opens the session.
     */
    private static void doActionPreShowFloat(List<Device> deviceList, String category, String tag) {
        HwLog.info(TAG, "act pre float");
        ReporterUtil.reportPopIntelligentRecommend(category,
                deviceList,
                ReporterUtil.getTypeNumFormDeviceList(deviceList),
                tag);
        doPreAction(MULTI_TRANSFER_SCENE);
    }

    /**
     * Elapsed time is now minus the start time doPreAction stored for the same costType, for
     * example a start of 1000 ms and a current time of 4500 ms gives 3500. If
     * setNewProcessHasAction was not called since the show, HiAi is told the user did nothing and
     * the quit is reported as without operation.
     */
    private static void doAfterAction(int costType) {
        unregisterReceivers();
        long costTime = System.currentTimeMillis() - ReporterUtil.getControlCenterStartTime(costType);
        if (isNewProcessWithoutAction) {
            ContinuityServiceUtil.notifyHiAiUserNoAction();
            ReporterUtil.reportQuitWithoutOperation(costTime, costType);
        } else {
            ReporterUtil.reportQuitWithOperation(costTime, costType);
        }
        ContinuityServiceUtil.stop("com.huawei.controlcenter2");
    }

    /**
     * Stats are reset before the new start time is stored. The flag then marks the session as
     * having no action yet, and the receivers begin watching for home and keyguard events.
     */
    private static void doPreAction(int costType) {
        ReporterUtil.resetStatData();
        ReporterUtil.setControlCenterStartTime(costType, System.currentTimeMillis());
        isNewProcessWithoutAction = true;
        registerReceivers();
    }

    /**
     * True when either the recommendation float or the FA device float is on screen, so a second
     * bubble is never stacked on a shown one.
     */
    private static boolean isAlreadyShow() {
        if (FloatWindowViewManager.isShowing() || FloatDeviceViewManager.isShowing()) {
            HwLog.info(TAG, "skip showFloatBubble");
            return true;
        }
        return false;
    }

    /**
     * check if home key triggered dismiss control center
     *
     * @return is home key
     */
    public static boolean isHomeActionTrigger() {
        return isHomeActionTrigger;
    }

    /**
     * Returns true only when no bubble is showing, no MSDP request is pending and no continuity
     * work is in progress.
     */
    private static boolean isRightTimeToFinish() {
        if (FloatWindowViewManager.isShowing()) {
            HwLog.info(TAG, "bubble showing");
            return false;
        }
        if (ServiceContinuityHelper.isMsdpPending()) {
            HwLog.info(TAG, "msdp pending");
            return false;
        }
        if (ContinuityServiceUtil.isContinuityProcessing()) {
            HwLog.info(TAG, "continuity processing");
            return false;
        }
        return true;
    }

    /**
     * 检查是否需要显示推荐气泡，与{@link #showFloatBubble(List, String, int, String)}结合使用
     *
     * @param deviceList 推荐能力卡片列表
     * @param cardEntry  推荐卡片类型
     * @param token      发起方token
     * @param iconTag    发起方标签
     * @return 是否需要显示气泡
     */
    public static boolean isShowBubble(List<Device> deviceList, String cardEntry, IBinder token, String iconTag) {
        // Null entry and null or empty lists are rejected before any system state is read.
        if (cardEntry == null || deviceList == null || deviceList.isEmpty()) {
            HwLog.error(TAG, "ignore show pop since illegal parameter ");
            return false;
        }
        if (SystemStatUtil.getGlobalSysStage() != SystemStatus.ALL_READY || isAlreadyShow()) {
            return false;
        }
        // FA entries need both the FA feature and the FA bubble enabled, plus the per-token device
        // check; every other entry only needs the control-center plugin enabled.
        if ("CATEGORY_FA".equals(cardEntry)) {
            if (DisplayModeUtil.disableFaFeature() || DisplayModeUtil.disableFaBubblePop()) {
                HwLog.info(TAG, "disableFaFeature or disableFaBubblePop");
                return false;
            }
            if (!isShowFaBubble(deviceList, cardEntry, token, iconTag)) {
                return false;
            }
        } else {
            if (DisplayModeUtil.disableControlCenterPlugin()) {
                HwLog.info(TAG, "disableControlCenterPlugin");
                return false;
            }
        }
        return true;
    }

    /**
     * Keyed by the token's hash code. A transfer already started for the token blocks the bubble
     * unless the token's scene is MULTI_TRANSFER_SCENE: scene 1 with a started transfer returns
     * false, while scene 2 goes on to the device scan, which accepts on the first DEFAULT state.
     */
    private static boolean isShowFaBubble(List<Device> deviceList, String cardEntry, IBinder token, String iconTag) {
        if (token == null) {
            HwLog.error(TAG, "showFaBubble, token is null");
            return false;
        }
        if (deviceList == null || deviceList.isEmpty() || deviceList.get(0) == null) {
            HwLog.error(TAG, "showFaBubble, deviceList is not valid");
            return false;
        }
        FaDeviceStateManager faDeviceStateManager = FaDeviceStateManager.getInstance();
        int transferScene = RemoteRegisterBusiness.getInstance().getTransferScene(token.hashCode());
        if (transferScene != MULTI_TRANSFER_SCENE && faDeviceStateManager.isStartedTransfer(token.hashCode())) {
            HwLog.info(TAG, "showFaBubble,transferScene:", transferScene, ", other task running");
            return false;
        }
        for (Device device : deviceList) {
            ContinuityState state = faDeviceStateManager
                    .getContinuityState(token.hashCode(), device.getNetworkId(), false);
            if (state == ContinuityState.DEFAULT) {
                return true;
            }
        }
        HwLog.info(TAG, "showFaBubble,no continuityState is default");
        return false;
    }

    /**
     * Sends a start-action for the first device with the caller tag as package name and a bubble
     * click source; the only caller has already rejected empty lists, so get(0) is in range.
     */
    private static void notifySuppress(List<Device> deviceList, String entry, String tag) {
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("packageName", tag);
        extendParams.put("clickSource", "bubble");
        Map<String, Object> params = SubscribeUtil.buildNotifyUserActionParams("start-action",
                entry, deviceList.get(0), extendParams);
        DecisionManager.getInstance().bindAndExecute(params, null);
    }

    /**
     * Each registration is tried on its own, so a failure of the home receiver does not keep the
     * keyguard receiver from registering.
     */
    private static void registerReceivers() {
        if (isReceiverRegistered) {
            HwLog.info(TAG, "receivers already registered");
            return;
        }
        Context context = HiPlayApplication.getContext();
        try {
            // ACTION_CLOSE_SYSTEM_DIALOGS is the platform broadcast sent when system dialogs
            // should close, such as on a home key press.
            IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(sHomeReceiver, closeDialogFilter);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "reg home receiver failed");
        }
        try {
            // Both screen-off and user-present count as keyguard events that dismiss the float.
            IntentFilter lockFilter = new IntentFilter();
            lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
            lockFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(sKeyguardReceiver, lockFilter);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "reg keyguard receiver failed");
        }
        isReceiverRegistered = true;
    }

    /**
     * Set home action trigger flag
     *
     * @param isPress is trigger home action
     */
    public static void setHomeActionTrigger(boolean isPress) {
        ControlCenterUtil.isHomeActionTrigger = isPress;
    }

    /**
     * 设置为有动作了
     */
    public static void setNewProcessHasAction() {
        // doAfterAction reads this flag to choose between the with-operation and without-operation
        // quit reports.
        synchronized (CONTROL_CENTER_LOCK) {
            isNewProcessWithoutAction = false;
        }
    }

    /**
     * The continuity service is started and the devices preset before the Suppressor is asked, so
     * they are in place if the bubble appears.
     */
    private static void showBubble(List<Device> deviceList, String entry, int tag, String iconTag) {
        ContinuityServiceUtil.serviceInit(null);
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", "com.huawei.controlcenter2");
        ContinuityServiceUtil.presetDevices(deviceList);
        Suppressor.check(isNeedSuppress -> {
            synchronized (CONTROL_CENTER_LOCK) {
                HwLog.info(TAG, "showFloatBubble,isNeedSuppress:", isNeedSuppress);

                // When suppressed, the decision service is notified, and the service started above
                // is stopped unless a float is already showing.
                if (isNeedSuppress) {
                    notifySuppress(deviceList, entry, iconTag);
                    if (!isAlreadyShow()) {
                        ContinuityServiceUtil.stop("com.huawei.controlcenter2");
                    }
                } else {
                    // Checked again inside the callback under the lock, since a float may have
                    // appeared while the Suppressor was deciding.
                    if (isAlreadyShow()) {
                        return;
                    }
                    // Session bookkeeping and receivers start only on a successful show; a failed
                    // show stops the service started above.
                    if (FloatWindowViewManager.show(deviceList, entry, tag, iconTag, false)) {
                        doActionPreShowFloat(deviceList, entry);
                    } else {
                        ContinuityServiceUtil.stop("com.huawei.controlcenter2");
                    }
                }
            }
        });
    }

    /* 只为第一个流转状态为DEFAULT的设备显示气泡 */
    private static void showFaBubble(List<Device> deviceList, String entry, int tag, String iconTag) {
        FaDeviceStateManager faDeviceStateManager = FaDeviceStateManager.getInstance();
        for (Device device : deviceList) {
            ContinuityState state = faDeviceStateManager
                    .getContinuityState(tag, device.getNetworkId(), false);
            HwLog.info(TAG, "showFaBubble,continuityState:", state,
                    ",hashCode:", tag,
                    ",NetworkId:", device.getMaskedNetworkId());
            if (state == ContinuityState.DEFAULT) {
                // The show is posted to the application looper, so it runs after this call and its
                // lock are released; the loop still stops at the first DEFAULT device without
                // waiting for the show's result.
                Handler mainHandler = new Handler(HiPlayApplication.getLooper());
                mainHandler.post(() -> {
                    // The bubble carries only this device, and the package name registered for the
                    // token hash is reported as the tag.
                    List<Device> curDeviceList = Arrays.asList(device);
                    if (FloatWindowViewManager.show(curDeviceList, entry, tag, iconTag, false)) {
                        String packageName = RemoteRegisterBusiness.getInstance().getPackageName(tag);
                        doActionPreShowFloat(curDeviceList, entry, packageName);
                    }
                });
                break;
            }
        }
    }

    /**
     * API called when bubble show float view
     *
     * @param deviceList float device list
     * @param entry      device float entry
     * @param token      token hash code
     * @param tag        icon tag
     */
    public static void showFloatBubble(List<Device> deviceList, String entry, int token, String tag) {
        // Reset first, so a home press from an earlier bubble never counts for this one; this
        // happens even when the call returns early below.
        isHomeActionTrigger = false;
        // Without the overlay permission the float cannot be drawn, so neither the service nor any
        // bubble is started.
        if (!Settings.canDrawOverlays(HiPlayApplication.getContext())) {
            HwLog.error(TAG, "no permission, skip recommend");
            return;
        }
        if (entry == null || deviceList == null || deviceList.isEmpty()) {
            HwLog.error(TAG, "ignore show pop since illegal parameter ");
            return;
        }
        synchronized (CONTROL_CENTER_LOCK) {
            HwLog.info(TAG, "showFloatBubble start " + entry + " device size " + deviceList.size());
            // The int token goes to showFaBubble as the key for state and package lookups, and to
            // showBubble as the window tag.
            if ("CATEGORY_FA".equals(entry)) {
                showFaBubble(deviceList, entry, token, tag);
            } else {
                showBubble(deviceList, entry, token, tag);
            }
        }
    }

    /**
     * Mirrors registerReceivers: each unregister is attempted separately, and the flag is cleared
     * even if one of them throws.
     */
    private static void unregisterReceivers() {
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "receivers not registered");
            return;
        }
        Context context = HiPlayApplication.getContext();
        try {
            context.unregisterReceiver(sHomeReceiver);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "un reg home receiver failed");
        }
        try {
            context.unregisterReceiver(sKeyguardReceiver);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "un reg keyguard receiver failed");
        }
        isReceiverRegistered = false;
    }

    /**
     * Overload for the non-FA path, which has no package name to report.
     */
    private static void doActionPreShowFloat(List<Device> deviceList, String category) {
        doActionPreShowFloat(deviceList, category, "");
    }

    /**
     * Every ACTION_CLOSE_SYSTEM_DIALOGS, whatever its reason extra, marks a home trigger and
     * dismisses. A BadParcelableException from reading the extra is caught, so the dismiss still
     * runs.
     */
    private static class HomeWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "HomeWatchReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "HomeWatchReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "HomeWatch action:", action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                try {
                    HwLog.info(TAG,
                            "home watch close control center reason: " + intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY));
                } catch (BadParcelableException exception) {
                    HwLog.error(TAG, "get reason failed");
                }
                ControlCenterUtil.isHomeActionTrigger = true;
                ControlCenterUtil.dismissAll();
            }
        }
    }

    /**
     * Dismisses on screen-off or user-present through dismissKeyguard, without setting the
     * home-trigger flag.
     */
    private static class KeyguardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "KeyguardReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "KeyguardReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "Keyguard action:", action);
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                HwLog.info(TAG, "keyguard close control center");
                ControlCenterUtil.dismissKeyguard();
            }
        }
    }
}

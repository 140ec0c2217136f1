/*
 * Singleton that runs continuity service start and stop on the shared background handler and wraps
 * calls on DevPlugin's host adapter. Start is posted at once. Stop first reports usage statistics,
 * then posts a stop task delayed by 30 seconds, which any later start cancels, so closing and
 * quickly reopening the panel keeps the service alive. A broadcast receiver for the start action
 * is registered and unregistered on the background thread and initializes the service two seconds
 * after each broadcast. The static adapter helpers act only inside the SystemUI process with an
 * adapter present, and they catch NoSuchMethodError so that hosts lacking a method only log it.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.android.systemui.plugins.qs.AddonUtils;
import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * Continuity Service Manager
 *
 */
public class DevPluginManager {
    /**
     * Broadcast action that triggers bindContinuityService; only senders holding the SystemUI
     * plugin permission given at registration can deliver it.
     */
    private static final String CONTROL_CENTER_START_ACTION = "com.huawei.controlcenter.START_ACTION";

    /**
     * Delay in milliseconds, 2 seconds, between receiving the start broadcast and initializing the
     * service.
     */
    private static final long DELAY_BIND_SERVICE_TIME = 2000L;

    // 控制中心入口位置
    private static final int INSTANCE_ID = 1;

    /**
     * Guards the receiver registration flag and the reset of isNewProcessWithoutAction.
     */
    private static final Object CONTROL_CENTER_LOCK = new Object();

    private static final String TAG = DevPluginManager.class.getSimpleName();

    /**
     * Volatile because the background thread sets it in startContinuityService while
     * stopContinuityServiceThread reads it on the caller's thread; it selects which quit statistic
     * is reported.
     */
    private static volatile boolean isNewProcessWithoutAction = false;

    /**
     * Handles every broadcast that reaches it, and only the start action is added to its filter.
     */
    private final BroadcastReceiver mControlCenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "receive control center start broadcast");
            bindContinuityService();
        }
    };

    /**
     * Changes only when register or unregister succeeds, so repeated calls are skipped with a
     * warning instead of throwing.
     */
    private boolean isReceiverRegister = false;

    /**
     * Starts as true and is set on the caller's thread before any task is posted, so readers see
     * the new panel state at once.
     */
    private boolean isPanelClosed = true;

    /**
     * Most recent delayed stop task, kept so cancelUnbindProcess can remove it from the handler.
     */
    private Runnable mStopServiceRunnable;

    private DevPluginManager() {
    }

    /**
     * 静态内部类用于实现单例
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, which gives lazy,
         * thread-safe creation through JVM class initialization.
         */
        private static final DevPluginManager instance = new DevPluginManager();
    }

    public static DevPluginManager getInstance() {
        return DevPluginManager.InstanceHolder.instance;
    }

    /**
     * dismiss panel
     */
    public static void dismissPanel() {
        HwLog.info(TAG, "dismissPanel start");
        // Inside SystemUI the panels collapse through AddonUtils; in any other process they
        // collapse through StatusBarManagerEx with the HiPlay context.
        if (AppInfoUtil.isSystemUiProcess()) {
            AddonUtils.getInstance().collapsePanels();
        } else {
            StatusBarManagerEx.collapsePanels(AppContextUtil.getHiPlayContext());
        }
    }

    /**
     * dismiss sub panel
     */
    public static void dismissSubPanel() {
        HwLog.info(TAG, "dismiss sub panel.");
        if (!checkDevAdapter()) {
            return;
        }
        // A host adapter built without this method throws NoSuchMethodError; it is caught so the
        // call only logs.
        try {
            DevPlugin.getDevAdapter().dismissSubPanel();
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method dismissSubPanel()");
        }
    }

    /**
     * 判断子面板是否显示
     *
     * @return boolean
     */
    public static boolean isSubPanelShowing() {
        if (!checkDevAdapter()) {
            return false;
        }
        try {
            // Yields false when the adapter is unavailable or lacks the method.
            return DevPlugin.getDevAdapter().isSubPanelShowing();
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method isSubPanelShowing()");
        }
        return false;
    }

    /**
     * notify plugin item inserted in pluginCard
     *
     * @param position item position
     * @param view     View
     */
    public static void notifyPluginItemInserted(int position, View view) {
        HwLog.info(TAG, "notify plugin item inserted.");
        if (!checkDevAdapter()) {
            return;
        }
        try {
            DevPlugin.getDevAdapter().notifyPluginItemInserted(position, view);
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method notifyPluginItemInserted()");
        }
    }

    /**
     * notify plugin item removed in pluginCard
     *
     * @param position item position
     * @param view     View
     */
    public static void notifyPluginItemRemoved(int position, View view) {
        HwLog.info(TAG, "notify plugin item removed.");
        if (!checkDevAdapter()) {
            return;
        }
        try {
            DevPlugin.getDevAdapter().notifyPluginItemRemoved(position, view);
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method notifyPluginItemRemoved()");
        }
    }

    /**
     * 标识当前进程已有用户操作, 用于统计.
     */
    public static void setNewProcessHasAction() {
        // Cleared on user action, so the next stop reports a quit with operation.
        synchronized (CONTROL_CENTER_LOCK) {
            isNewProcessWithoutAction = false;
        }
    }

    /**
     * 显示子面板 <PluginCard.showSubPanel()>
     */
    public static void showSubPanel() {
        HwLog.info(TAG, "show sub panel.");
        if (!checkDevAdapter()) {
            return;
        }
        try {
            // Tries the showSubPanel(true) overload first and falls back to the no-argument form
            // when the host lacks it.
            DevPlugin.getDevAdapter().showSubPanel(true);
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method showSubPanel(true)，"
                    + " try showSubPanelWithOutBg");
            showSubPanelWithOutBg();
        }
    }

    /**
     * 判断DevAdapter是否可用
     *
     * @return boolean
     */
    private static boolean checkDevAdapter() {
        // The adapter is only provided inside SystemUI, so any other process is rejected before
        // the adapter is read.
        if (!AppInfoUtil.isSystemUiProcess()) {
            HwLog.error(TAG, "check devAdapter failed. this is not SystemUI process, can not do it.");
            return false;
        } else if (DevPlugin.getDevAdapter() == null) {
            HwLog.error(TAG, "check devAdapter failed. devAdapter is null");
            return false;
        }
        return true;
    }

    /**
     * 显示子面板 <pluginCard.showSubPanel()>
     */
    private static void showSubPanelWithOutBg() {
        try {
            // Relies on showSubPanel having already passed checkDevAdapter.
            DevPlugin.getDevAdapter().showSubPanel();
        } catch (NoSuchMethodError e) {
            HwLog.error(TAG, "DevAdapter no such method showSubPanel()");
        }
    }

    private void cancelUnbindProcess() {
        // Removes a pending delayed stop so it cannot tear down a service that was just restarted.
        ThreadPoolManager.getBackgroundHandler().removeCallbacks(mStopServiceRunnable);
    }

    private void doRegisterControlCenterReceiver() {
        synchronized (CONTROL_CENTER_LOCK) {
            if (isReceiverRegister) {
                HwLog.warn(TAG, "ControlCenterReceiver is already register");
                return;
            }

            HwLog.info(TAG, "registerControlCenterReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONTROL_CENTER_START_ACTION);
            try {
                // Registered with a permission, so only senders holding it reach the receiver; if
                // registration throws IllegalArgumentException, the flag stays false.
                AppContextUtil.getContext().registerReceiver(mControlCenterReceiver, filter,
                        "com.android.systemui.permission.PLUGIN", null);
                isReceiverRegister = true;
            } catch (IllegalArgumentException e) {
                HwLog.warn(TAG, "registerControlCenterReceiver IllegalArgumentException");
            }
        }
    }

    private void doUnregisterControlCenterReceiver() {
        synchronized (CONTROL_CENTER_LOCK) {
            if (!isReceiverRegister) {
                HwLog.warn(TAG, "ControlCenterReceiver is not register");
                return;
            }
            HwLog.info(TAG, "unregisterControlCenterReceiver");
            try {
                AppContextUtil.getContext().unregisterReceiver(mControlCenterReceiver);
                isReceiverRegister = false;
            } catch (IllegalArgumentException e) {
                HwLog.warn(TAG, "unregisterControlCenterReceiver IllegalArgumentException");
            }
        }
    }

    private void startContinuityService() {
        HwLog.debug(TAG, "startContinuityService");
        // Cancelling first means reopening within 30 seconds keeps the stop task from killing the
        // service just started.
        cancelUnbindProcess();
        ContinuityServiceUtil.setViewType(1);

        ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
        CollaborationBusiness.getInstance().initState();
        SoundPlayer.getInstance().init(AppContextUtil.getContext());

        ReporterUtil.reportGestureOpenControlCenter(false, INSTANCE_ID);
        ReporterUtil.resetStatData();
        // The start time recorded here is what stopContinuityServiceThread measures the stay time
        // from.
        ReporterUtil.setControlCenterStartTime(INSTANCE_ID, System.currentTimeMillis());

        // Set on every start and cleared by setNewProcessHasAction when the user acts.
        isNewProcessWithoutAction = true;

        ContinuityServiceUtil.refreshDevices();
        // "com.huawei.controlcenter" plus 1 gives "com.huawei.controlcenter1", the same tag stop
        // passes, so both calls name one session.
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", "com.huawei.controlcenter"
                + INSTANCE_ID);
    }

    /**
     * BindContinuityService
     */
    public void bindContinuityService() {
        // Initialization waits 2,000 ms after the broadcast before running on the background
        // handler.
        postInThread(() -> {
            HwLog.debug(TAG, "bindContinuityService");
            ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
        }, DELAY_BIND_SERVICE_TIME);
    }

    public boolean isPanelClosed() {
        return isPanelClosed;
    }

    /**
     * postInThread
     *
     * @param task  runnable
     * @param delay long
     */
    public void postInThread(Runnable task, long delay) {
        // Every task here goes to one background handler, so tasks run there in order of post time
        // plus delay.
        ThreadPoolManager.getBackgroundHandler().postDelayed(task, delay);
    }

    public void registerControlCenterReceiver() {
        postInThread(() -> doRegisterControlCenterReceiver(), 0);
    }

    public void startContinuityServiceThread() {
        isPanelClosed = false;
        postInThread(this::startContinuityService, 0);
    }

    public void stopContinuityServiceThread() {
        isPanelClosed = true;
        // Example: a start recorded at 10,000 ms and a stop at 25,000 ms give a stay time of
        // 15,000 ms.
        long stayTime =
                System.currentTimeMillis() - ReporterUtil.getControlCenterStartTime(INSTANCE_ID);
        if (isNewProcessWithoutAction) {
            ReporterUtil.reportQuitWithoutOperation(stayTime, INSTANCE_ID);
        } else {
            ReporterUtil.reportQuitWithOperation(stayTime, INSTANCE_ID);
        }
        ReporterUtil.reportControlCenterDismiss(stayTime, !isNewProcessWithoutAction);

        // Any earlier pending stop is removed, so only one stop task is queued at a time.
        cancelUnbindProcess();
        mStopServiceRunnable = () -> {
            CollaborationBusiness.getInstance().handleDestroy();
            SoundPlayer.getInstance().release();
            ContinuityServiceUtil.stop("com.huawei.controlcenter" + INSTANCE_ID);
        };
        // The 30,000 ms delay gives a start during that window the chance to cancel the stop.
        postInThread(mStopServiceRunnable, 30 * 1000);
    }

    public void unregisterControlCenterReceiver() {
        postInThread(() -> doUnregisterControlCenterReceiver(), 0);
    }
}

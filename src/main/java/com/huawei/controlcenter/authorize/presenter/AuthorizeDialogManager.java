/*
 * Decides which authorization dialog to show for a device-list request, and dismisses it again
 * when the system UI reports panel or status-bar changes. showAuthorizeDeviceList debounces
 * requests and skips them when a page from the same source is already up. It then records the
 * source in isFromApp and posts the choice to the UI handler: the device-bind dialog when the
 * system stage is ALL_READY, the account-login dialog for HW_ACCOUNT_NOT_READY, and otherwise the
 * Wi-Fi/Bluetooth dialog. All fields are static and unsynchronized. isFromApp and sDialogOpenTime
 * are written on the caller's thread, while the dialogs are built in the posted UI task.
 */
package com.huawei.controlcenter.authorize.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.base.view.dialog.AccountLoginSensorDialog;
import com.huawei.controlcenter.base.view.dialog.WifiBluetoothSensorDialog;
import com.huawei.controlcenter.base.view.sensor.AbstractTranspositionSensorDialog;
import com.huawei.controlcenter.broadcast.constant.BroadcastConstant;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

public final class AuthorizeDialogManager {
    /**
     * Minimum gap in milliseconds between two accepted showAuthorizeDeviceList calls.
     */
    private static final long CLICK_INTERVAL_TIME = 1000;
    private static final String OPENED_CONTROL_PANEL = "com.android.systemui.OPEN_CONTROL_PANEL";
    private static final String STATUS_BAR_VISIBLE_CHANGE = "com.android.systemui.statusbar.visible.change";
    private static final String TAG = "AuthorizeDialogManager";
    /**
     * Source of the last accepted request. It chooses the window layout params for new dialogs,
     * and it must match the next request for isPageShowing to report a page as up.
     */
    private static boolean isFromApp;
    private static BroadcastReceiver mActivityBroadcastReceiver;
    private static AccountLoginSensorDialog sAccountLoginDialog;
    /**
     * Start time of the last request that passed the debounce. The initial -1 lets the first call
     * through, because its difference to any current time is far above the interval.
     */
    private static long sDialogOpenTime = -1;
    private static WifiBluetoothSensorDialog sWifiBluetoothDialog;

    private AuthorizeDialogManager() {
    }

    /**
     * The source check only logs; all three dialogs are dismissed either way. The receiver passes
     * the current isFromApp, so on that path the values always match.
     */
    private static void dismissAllPage(boolean fromApp) {
        if (isFromApp != fromApp) {
            HwLog.warn(TAG, "dismissAllPage ignores. isFromApp:", fromApp);
        }
        HwLog.info(TAG, "dismiss all page.");
        dismissDeviceBindDialog();
        dismissHwAccountLoginDialog();
        dismissWifiBluetoothDialog();
    }

    private static void dismissDeviceBindDialog() {
        HwLog.info(TAG, "dismissDeviceBindDialog");
        // The receiver is registered only when the bind dialog is shown, so it is removed together
        // with that dialog.
        unRegisterReceivers();
        DeviceBindDialogManager.dismissDeviceBindDialog();
    }

    public static void dismissHwAccountLoginDialog() {
        if (WindowManagerUtil.isViewGroupAttached(sAccountLoginDialog)) {
            HwLog.debug(TAG, "dismissHwAccountLoginDialog");
            ((AbstractTranspositionSensorDialog) sAccountLoginDialog).startExitAnimation(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    AuthorizeDialogManager.sAccountLoginDialog = null;
                }
            });
        }
    }

    public static void dismissWifiBluetoothDialog() {
        if (WindowManagerUtil.isViewGroupAttached(sWifiBluetoothDialog)) {
            HwLog.debug(TAG, "dismissWifiBluetoothDialog");
            ((AbstractTranspositionSensorDialog) sWifiBluetoothDialog).startExitAnimation(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    AuthorizeDialogManager.sWifiBluetoothDialog = null;
                }
            });
        }
    }

    public static boolean isFromApp() {
        return isFromApp;
    }

    private static boolean isPageShowing(boolean isRequestFromApp) {
        // Returns true only when the request comes from the same source as the current page and at
        // least one of the three dialogs is attached. A request from the other source always goes
        // on to build a dialog.
        boolean isNormalSameSource = isFromApp == isRequestFromApp;
        boolean isViewGroupAttached = DeviceBindDialogManager.isDialogAttached();
        boolean isAccountLoginDialogAttached = WindowManagerUtil.isViewGroupAttached(sAccountLoginDialog);
        if (isNormalSameSource && (isViewGroupAttached || isAccountLoginDialogAttached || WindowManagerUtil.isViewGroupAttached(sWifiBluetoothDialog))) {
            return true;
        }
        return false;
    }

    /**
     * Unregisters any earlier receiver, then builds a new one and stores it. A registration
     * failure is only logged.
     */
    private static void registerReceivers() {
        HwLog.info(TAG, "registerReceivers");
        if (mActivityBroadcastReceiver != null) {
            unRegisterReceivers();
        }
        mActivityBroadcastReceiver = new ActivityBroadcastReceiver();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(OPENED_CONTROL_PANEL);
            filter.addAction(STATUS_BAR_VISIBLE_CHANGE);
            filter.addAction("com.android.systemui.CLOSE_SUB_PANEL");
            // Passing the system UI permission means only broadcasters holding it reach this
            // receiver. An IllegalArgumentException from registration is only logged, leaving the
            // new receiver stored but unregistered.
            HiPlayApplication.getContext().registerReceiver(mActivityBroadcastReceiver, filter,
                    BroadcastConstant.SYSTEM_UI_PERMISSION, null);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg home receiver failed");
        }
        HwLog.info(TAG, "registerReceivers finish.");
    }

    private static void showAccountLoginDialog() {
        HwLog.info(TAG, "showAccountLoginDialog");
        // An already attached login dialog is left as it is, so repeated posts do not stack
        // windows.
        if (WindowManagerUtil.isViewGroupAttached(sAccountLoginDialog)) {
            return;
        }
        sAccountLoginDialog = new AccountLoginSensorDialog(HiPlayApplication.getContext(), false);
        sAccountLoginDialog.setOnCancelClickListener(view -> dismissHwAccountLoginDialog());
        // Login closes this dialog, starts the super-terminal view's animated exit, then hands off
        // to the login flow through ContinuityServiceUtil.
        sAccountLoginDialog.setOnLoginClickListener(view -> {
            dismissHwAccountLoginDialog();
            SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
            ContinuityServiceUtil.startHmsLogin();
        });
        // Layout params follow isFromApp as set by the request that posted this task.
        WindowManager.LayoutParams params = WindowManagerUtil.getWindowLayoutParams(isFromApp);
        WindowManagerUtil.addViewToWindow(sAccountLoginDialog, params);
    }

    public static void showAuthorizeDeviceList(final boolean isRequestFromApp) {
        HwLog.info(TAG, "showAuthorizeDeviceList isFromApp:", isRequestFromApp);
        long currentClickTime = System.currentTimeMillis();
        long lastOpenTime = sDialogOpenTime;
        // Example: with the last open at 5000 ms, a call at 5600 gives 600, inside [0, 1000), so
        // it is ignored; a call at 6000 gives 1000 and passes. A negative gap, such as after a
        // clock change, also passes.
        if (0 <= currentClickTime - lastOpenTime && currentClickTime - lastOpenTime < CLICK_INTERVAL_TIME) {
            HwLog.info(TAG, "click too fast, ignore");
            return;
        }
        // The time is stamped before the showing check, so even a request that finds a page
        // already up starts a new one-second window.
        sDialogOpenTime = System.currentTimeMillis();
        if (isPageShowing(isRequestFromApp)) {
            HwLog.info(TAG, "showAuthorizeDeviceList success, no need create it again.");
            return;
        }
        // Set before posting so the dialog built on the UI thread reads the new source.
        isFromApp = isRequestFromApp;
        ThreadPoolManager.getInstance().getUiHandler().post(() -> {
            // The system stage is read when the task runs on the UI thread, not when the request
            // arrives.
            SystemStatus status = SystemStatUtil.getGlobalSysStage();
            if (SystemStatus.ALL_READY.equals(status)) {
                showDeviceBindDialog();
            } else if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(status)) {
                showAccountLoginDialog();
            } else {
                showWifiBluetoothDialog();
            }
        });
    }

    private static void showDeviceBindDialog() {
        HwLog.info(TAG, "showDeviceAuthorizeDialog");
        // Receivers come first so that panel and status-bar broadcasts can close the bind dialog.
        // registerReceivers drops any earlier receiver, so repeated shows keep only one.
        registerReceivers();
        DeviceBindDialogManager.showDeviceBindDialog();
    }

    private static void showWifiBluetoothDialog() {
        HwLog.info(TAG, "showWifiBluetoothDialog");
        if (WindowManagerUtil.isViewGroupAttached(sWifiBluetoothDialog)) {
            return;
        }
        sWifiBluetoothDialog = new WifiBluetoothSensorDialog(HiPlayApplication.getContext(), false);
        sWifiBluetoothDialog.setOnCancelClickListener(view -> dismissWifiBluetoothDialog());
        sWifiBluetoothDialog.setOnOpenClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // On success the Wi-Fi/Bluetooth dialog gives way to the bind dialog directly,
                // without a new debounce or stage check. On failure the dialog stays open and only
                // an error is logged.
                if (SystemStatUtil.isEnableBlueAndWifiSuccess()) {
                    AuthorizeDialogManager.dismissWifiBluetoothDialog();
                    AuthorizeDialogManager.showDeviceBindDialog();
                    return;
                }
                HwLog.error(AuthorizeDialogManager.TAG, "open wife blue failed.");
            }
        });
        WindowManager.LayoutParams params = WindowManagerUtil.getWindowLayoutParams(isFromApp);
        WindowManagerUtil.addViewToWindow(sWifiBluetoothDialog, params);
    }

    private static void unRegisterReceivers() {
        try {
            HwLog.info(TAG, "unRegisterReceivers");
            // An IllegalArgumentException, such as for a receiver that is not registered, is
            // logged and swallowed; the field keeps its reference.
            AppContextUtil.getContext().unregisterReceiver(mActivityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unRegister sHomeReceiver failed.", e);
        }
        HwLog.info(TAG, "unRegisterReceivers finish.");
    }

    private static class ActivityBroadcastReceiver extends BroadcastReceiver {
        private ActivityBroadcastReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(AuthorizeDialogManager.TAG, "HomeWatchReceiver intent or mActivity is null.");
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                HwLog.info(AuthorizeDialogManager.TAG, "onReceive action:", action);
                // All three actions close every page of the current source; other actions are only
                // logged.
                switch (action) {
                    case AuthorizeDialogManager.OPENED_CONTROL_PANEL:
                    case "com.android.systemui.CLOSE_SUB_PANEL":
                    case AuthorizeDialogManager.STATUS_BAR_VISIBLE_CHANGE:
                        AuthorizeDialogManager.dismissAllPage(AuthorizeDialogManager.isFromApp);
                        break;
                    default:
                        HwLog.warn(AuthorizeDialogManager.TAG, "do not support action:", action);
                        break;
                }
            }
        }
    }
}

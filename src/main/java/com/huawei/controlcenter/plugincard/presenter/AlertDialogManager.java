/*
 * Keeps at most one AlertDialog on screen at a time and closes it when certain broadcasts arrive.
 * showDialog records the dialog under a shared lock, installs a dismiss listener, registers the
 * inner registrar's receivers, adjusts the window layout and shows it. Any dismissal, whether from
 * dismissDialog, a screen-off or close-system-dialogs broadcast, or the internal sub-panel
 * broadcast, runs onDialogDismissed, which unregisters the receivers and clears the stored dialog
 * so the next showDialog can proceed. The registered flag and stored context live between the
 * outer and inner class and only change inside those paths.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Alert Dialog管理类
 *
 */
public class AlertDialogManager {

    /**
     * 弹窗距离底部间距 16
     */
    private static final int DIALOG_BOTTOM_MARGIN = 16;

    private static final String TAG = "AlertDialogManager";

    /**
     * Static lock guarding mAlertDialog across showDialog, dismissDialog and the dismiss callback,
     * which can come from different threads such as broadcast delivery.
     */
    private static final Object LOCK = new Object();

    /**
     * Set and cleared only by the inner registrar, so a second registerBroadcast before
     * unregisterBroadcast does nothing and receivers are never registered twice.
     */
    private boolean isBroadcastRegistered = false;

    /**
     * Dialog currently shown; while it is non-null every new showDialog call is refused, and it
     * returns to null only in onDialogDismissed.
     */
    private AlertDialog mAlertDialog;

    private DialogBroadcastRegistrar mAlertDialogBroadcast = new DialogBroadcastRegistrar();

    /**
     * 对话框关闭处理
     * 1. 取消关闭事件订阅
     * 2. 将当前展示的dialog置空
     *
     * @param dialogInterface 对话框
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        // Runs from the dismiss listener installed in showDialog; unregistering first stops
        // further broadcasts from calling dismissDialog, and clearing the field unblocks
        // showDialog.
        synchronized (LOCK) {
            HwLog.info(TAG, "AlertDialog is dismiss");
            mAlertDialogBroadcast.unregisterBroadcast();
            mAlertDialog = null;
        }
    }

    /**
     * Returns the lazily created instance from the holder class, so every caller shares the same
     * dialog slot and lock.
     */
    public static AlertDialogManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 设置窗体布局参数
     *
     * @param window 窗体
     * @param context 上下文
     */
    private void setDialogLayoutParas(Window window, Context context) {
        // Only changes layout while a dialog is tracked, which showDialog ensures by setting
        // mAlertDialog before calling here.
        if (mAlertDialog == null || window == null || context == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            HwLog.error(TAG, "showDialog getAttributes is null");
            return;
        }
        // 竖屏态不是折叠屏展开态的dialog 需要注入导航栏的定位
        if (UiUtil.isPhonePortraitMode(context) && !UiUtil.isFoldingScreenFull()) {
            // The window is lifted by the navigation bar height plus the 16-unit margin converted
            // to pixels; for example a 120 px bar and a 48 px margin give y = 168.
            layoutParams.y = UiUtil.getNavigationBarHeight(context) + UiUtil.dipToPx(context, DIALOG_BOTTOM_MARGIN);
            HwLog.info(TAG, "setDialogLayoutParas set layoutParams.y", layoutParams.y);
        }
        // Both fields are assigned, not combined with their old values, so any flags already on
        // these attributes are replaced by these hidden-navigation, fullscreen and immersive ones.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(layoutParams);
    }

    /**
     * 单例持有者
     */
    private static class SingletonHolder {
        private static final AlertDialogManager instance = new AlertDialogManager();
    }

    /**
     * 关闭当前展示的对话框
     */
    public void dismissDialog() {
        // Calling dismiss triggers the listener from showDialog; Java monitors are reentrant, so
        // if it runs on this thread it can take LOCK again in onDialogDismissed.
        synchronized (LOCK) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * 注册事件订阅，展示对话
     * 1. 注册关闭对话框的事件订阅
     * 2. 注册窗体、窗体属性
     * 3. 将alertDialog 显示出来
     *
     * @param alertDialog 展现的对话框
     * @param context     上下文
     */
    public void showDialog(AlertDialog alertDialog, Context context) {
        if (alertDialog == null || context == null) {
            HwLog.error(TAG, "showDialog input is invalid");
            return;
        }
        Window window = alertDialog.getWindow();
        if (window == null) {
            HwLog.error(TAG, "showDialog alertDialog getWindow is null");
            return;
        }
        synchronized (LOCK) {
            // Single-dialog rule: a caller arriving while another dialog is tracked gets an error
            // log and its dialog is never shown.
            if (mAlertDialog != null) {
                HwLog.error(TAG, "AlertDialog is running");
                return;
            }
            HwLog.info(TAG, "showDialog");
            mAlertDialog = alertDialog;
            // The listener is set before show so that every later dismissal, however it happens,
            // goes through onDialogDismissed and releases the slot.
            alertDialog.setOnDismissListener(dialog -> {
                onDialogDismissed(dialog);
            });
            mAlertDialogBroadcast.registerBroadcast(context);

            window = alertDialog.getWindow();
            if (window == null) {
                HwLog.error(TAG, "showDialog getWindow is null");
                return;
            }
            setDialogLayoutParas(window, context);
            // 状态栏子面板窗口类型
            window.setType(2017);
            alertDialog.show();
        }

    }

    /**
     * dialog广播注册器
     *
     */
    private class DialogBroadcastRegistrar {

        /**
         * Context used at registration, kept so unregisterBroadcast can unregister the same
         * receivers; cleared there afterwards.
         */
        private Context context;

        /**
         * Dismisses the current dialog when the screen turns off or the system asks dialogs to
         * close; other actions are ignored.
         */
        private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                HwLog.debug(TAG, "receive broadcast action", action);
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Registered with a permission requirement, so only senders holding that permission can
         * close the dialog through the sub-panel action.
         */
        private BroadcastReceiver subPanelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // 收到内部广播事件，关闭dialog
                if ("com.android.systemui.CLOSE_SUB_PANEL".equals(intent.getAction())) {
                    dismissDialog();
                }
            }
        };

        /**
         * 注册广播
         * 1. 关闭系统对话框、锁屏广播
         * 2. 内部关闭子面板广播
         *
         * @param context 上下文
         */
        private void registerBroadcast(Context context) {
            if (context == null) {
                return;
            }
            if (isBroadcastRegistered) {
                return;
            }
            IntentFilter systemIntentFilter = new IntentFilter();
            systemIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            systemIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            IntentFilter closeSubPanelIntentFilter = new IntentFilter();
            closeSubPanelIntentFilter.addAction("com.android.systemui.CLOSE_SUB_PANEL");
            try {
                context.registerReceiver(systemReceiver, systemIntentFilter);
                context.registerReceiver(subPanelReceiver, closeSubPanelIntentFilter,
                        "com.huawei.controlcenter.permission.HW_SYSTEM", null);
                // The flag is set only when both registrations complete; the context is stored
                // afterwards even if registration threw.
                isBroadcastRegistered = true;
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "reg receiver failed");
            }
            HwLog.debug(TAG, "registerBroadcast");
            this.context = context;
        }

        /**
         * 注销广播
         * 1. 关闭系统对话框、锁屏广播
         * 2. 内部关闭子面板广播
         */
        private void unregisterBroadcast() {
            if (context == null) {
                return;
            }
            if (!isBroadcastRegistered) {
                return;
            }
            try {
                context.unregisterReceiver(systemReceiver);
                context.unregisterReceiver(subPanelReceiver);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "unregisterBroadcast failed");
            }
            HwLog.debug(TAG, "unregisterBroadcast");
            // Flag and context are reset even if unregistering threw, so the next
            // registerBroadcast starts from scratch.
            isBroadcastRegistered = false;
            context = null;
        }
    }

}

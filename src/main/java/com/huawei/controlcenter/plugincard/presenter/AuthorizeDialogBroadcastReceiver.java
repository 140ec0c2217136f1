/*
 * Listens for close-system-dialogs, screen-off and user-present broadcasts plus fold display mode
 * changes, and turns each into a call on a BroadCastListener. The caller sets the listener through
 * a constructor or setListener, then pairs registerBroadcastReceiver with
 * unregisterBroadcastReceiver, both of which also attach or detach the fold-mode callback. The
 * listener interface has only empty default methods, so implementers override just the events they
 * need.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.controlcenter.util.HwLog;

/**
 * 系统广播接收器，主要是监听目前的系统广播，判断对应的广播并回调
 * 例如：锁屏、一级HOME按键，最近任务键
 *
 */
public class AuthorizeDialogBroadcastReceiver extends BroadcastReceiver
    implements HwFoldScreenManagerEx.FoldDisplayModeListener {
    private static final String TAG = AuthorizeDialogBroadcastReceiver.class.getSimpleName();

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * Listener receiving every event; the no-argument constructor leaves it null until setListener
     * is called.
     */
    private BroadCastListener listener;

    public AuthorizeDialogBroadcastReceiver() {
        this(null);
    }

    /**
     * constructor
     *
     * @param listener broadcast listener
     */
    public AuthorizeDialogBroadcastReceiver(BroadCastListener listener) {
        this.listener = listener;
    }

    /**
     * Screen-off and user-present are handled by the switch; close-system-dialogs falls to its
     * default branch and is handled afterwards, first calling onCloseDialog and then onHome when
     * the reason extra is the home key or recent apps.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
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
        switch (action) {
            case Intent.ACTION_USER_PRESENT:
                listener.onUserPresent();
                break;
            case Intent.ACTION_SCREEN_OFF:
                listener.onScreenOff();
                break;
            default:
                HwLog.info(TAG, "");
                break;
        }
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            listener.onCloseDialog();
            try {
                // Reading an extra unparcels the intent's extras, which can throw
                // BadParcelableException; it is caught so onCloseDialog has already been delivered
                // even when the reason cannot be read.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    listener.onHome();
                }
                HwLog.info(TAG, "home watch close control center reason: " + reason);
            } catch (BadParcelableException e) {
                HwLog.error(TAG, "get reason failed");
            }
        }
    }

    /**
     * Any display mode change is forwarded without its mode value; the null check covers a
     * receiver built with no listener.
     */
    @Override
    public void onScreenDisplayModeChange(int screenDisplayMode) {
        if (listener != null) {
            listener.onFoldStateMode();
        }
    }

    /**
     * monitoring broadcasts
     *
     * @param context context
     */
    public void registerBroadcastReceiver(Context context) {
        // Only a non-null context registers the broadcasts, but the fold-mode callback below is
        // registered in either case.
        if (context != null) {
            try {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(this, intentFilter);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "registerReceiver error");
            }
        }
        HwFoldScreenManagerEx.registerFoldDisplayMode(this);
    }

    /**
     * 设置广播接收后相关动作
     *
     * @param listener 监听器
     */
    public void setListener(BroadCastListener listener) {
        this.listener = listener;
    }

    /**
     * unregister broadcast
     * @param context context
     */
    public void unregisterBroadcastReceiver(Context context) {
        // Unregistering an unknown receiver throws IllegalArgumentException, which is logged; the
        // fold callback is always detached afterwards.
        if (context != null) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                HwLog.error(TAG, "unregisterBroadcastReceiver error");
            }
        }
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(this);
    }

    /**
     * 广播动作监听器
     *
     */
    public interface BroadCastListener {
        /**
         * 关闭弹窗的动作
         */
        default void onCloseDialog() {
        }

        /**
         * 屏幕灭屏广播监听
         */
        default void onScreenOff() {
        }

        /**
         * 用户解锁广播监听
         */
        default void onUserPresent() {
        }

        /**
         * 按下HOME键的广播监听
         */
        default void onHome() {
        }

        /**
         * 折叠屏显示模式变化监听
         */
        default void onFoldStateMode() {
        }
    }
}

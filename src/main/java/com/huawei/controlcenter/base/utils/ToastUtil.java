/*
 * Turns numeric status codes or plain strings into short on-screen notices, added as windows
 * through WindowManager instead of the platform Toast class. showToast drops empty messages and
 * repeats of the last message, then wraps the text in a runnable that inflates the view, adds it,
 * and schedules its own removal. Runnables wait in RUNNABLE_VECTOR and run one at a time on the UI
 * handler. Under LOCK, sToastView is shared between that delayed removal and removeToast. Both
 * lookup paths swap "Wi-Fi" for "WLAN" in the China area.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Toasts are shown one at a time. RUNNABLE_VECTOR is the queue, and its head is the toast on
 * screen or about to be. Each toast removes itself after TOAST_DURATION and then posts the next
 * head. A toast that cannot be shown leaves the queue at once and posts the next head.
 */
public final class ToastUtil {
    private static final int MSG_CODE_NUM = 61;
    /**
     * How long each toast stays on screen before its delayed removal runs and the next queued
     * toast is posted.
     */
    private static final long TOAST_DURATION = 3500L;
    private static final String TAG = "ToastUtil";
    private static final int DIP_VALUE = 64;
    /**
     * Window for dropping a repeated message; it shares the 3500 ms value with TOAST_DURATION but
     * only serves the repeat check in showToast.
     */
    private static final long MAX_SHOW_TIME = 3500L;
    private static final int TYPE_COVER_SCREEN_ITEM = 2101;
    private static final String WLAN = "WLAN";
    private static final String WIFI = "Wi-Fi";
    /**
     * Codes for getToast; any code not found falls back to the generic collaboration-failed text.
     * The constructor argument is only an initial capacity, and the map grows past it. Codes 7008
     * and 7046 map to the same string.
     */
    private static final Map<Integer, Integer> MSG_CODE_RES_MAP = new HashMap<>(MSG_CODE_NUM);
    /**
     * Codes for showContinueToast only. Unlike the other map, an unknown code here shows nothing.
     * It also holds codes that the other map lacks, such as 7901 to 7905, 2011 to 2016 and 7777.
     */
    private static final Map<Integer, Integer> CONTINUE_MSG_CODE_RES_MAP = new HashMap<>(11);
    /**
     * Last message accepted by showToast. It starts as null, so the first message can never match
     * it and is never dropped as a repeat.
     */
    private static final AtomicReference<String> SHOW_MESSAGE = new AtomicReference<>();
    /**
     * Time of the last accepted message. It changes only when a message is accepted, so a string
     * of repeats cannot push the window forward.
     */
    private static final AtomicLong SHOW_TIME = new AtomicLong(Long.MIN_VALUE);
    /**
     * All compound checks and updates on the queue happen under LOCK, because the Vector's own
     * per-call locking does not cover an isEmpty-then-remove or add-then-size pair.
     */
    private static final Vector<Runnable> RUNNABLE_VECTOR = new Vector<>();
    /**
     * Guards sToastView and the queue together, so a delayed removal, removeToast and showToast
     * never see one updated without the other.
     */
    private static final Object LOCK = new Object();

    /**
     * View now added to the window, or null between toasts. Delayed removals compare it by
     * identity to tell whether they still own the screen.
     */
    private static View sToastView;

    private ToastUtil() {
    }

    static {
        MSG_CODE_RES_MAP.put(7001, R.string.msg_peer_device_reject);
        MSG_CODE_RES_MAP.put(7002, R.string.msg_peer_device_busy);
        MSG_CODE_RES_MAP.put(7003, R.string.msg_peer_device_no_response);
        MSG_CODE_RES_MAP.put(7004, R.string.msg_device_connection_failed);
        MSG_CODE_RES_MAP.put(7005, R.string.msg_operation_frequently);
        MSG_CODE_RES_MAP.put(7006, R.string.msg_auth_failed);
        MSG_CODE_RES_MAP.put(7007, R.string.msg_peer_network_err);
        MSG_CODE_RES_MAP.put(7008, R.string.open_bt_wifi_content);
        MSG_CODE_RES_MAP.put(7009, R.string.msg_need_unlock_peer);
        MSG_CODE_RES_MAP.put(7101, R.string.msg_cancel_connection_failed);
        MSG_CODE_RES_MAP.put(7201, R.string.msg_peer_device_muted);
        MSG_CODE_RES_MAP.put(7202, R.string.msg_peer_device_cancel_connection);
        MSG_CODE_RES_MAP.put(7301, R.string.msg_notice_ap_enable);
        MSG_CODE_RES_MAP.put(7302, R.string.msg_stop_projection_and_retry);
        MSG_CODE_RES_MAP.put(7303, R.string.msg_not_support_projection_now);
        MSG_CODE_RES_MAP.put(7011, R.string.msg_not_support_airplane_mode);
        MSG_CODE_RES_MAP.put(7010, R.string.msg_not_support_channel);
        MSG_CODE_RES_MAP.put(7012, R.string.msg_not_support_p2p_mode);
        MSG_CODE_RES_MAP.put(7031, R.string.msg_device_nearby_bluetooth_opend);
        MSG_CODE_RES_MAP.put(7032, R.string.msg_bluetooth_busy_try_again);
        MSG_CODE_RES_MAP.put(7034, R.string.msg_network_busy_try_again);
        MSG_CODE_RES_MAP.put(7033, R.string.msg_connection_failed_network_busy);
        MSG_CODE_RES_MAP.put(7203, R.string.msg_not_support_wifi_hotspot_mode);
        MSG_CODE_RES_MAP.put(7204, R.string.msg_turn_on_wlan_failed);
        MSG_CODE_RES_MAP.put(7013, R.string.msg_without_relationship);
        MSG_CODE_RES_MAP.put(7401, R.string.msg_network_unreachable);
        MSG_CODE_RES_MAP.put(7014, R.string.msg_connect_timeout);
        MSG_CODE_RES_MAP.put(7601, R.string.devicebtn_disable_toast_miracast);
        MSG_CODE_RES_MAP.put(7602, R.string.devicebtn_disable_toast_dmsdp);
        MSG_CODE_RES_MAP.put(7603, R.string.devicebtn_disable_toast_hicar);
        MSG_CODE_RES_MAP.put(7604, R.string.devicebtn_disable_toast_record);
        MSG_CODE_RES_MAP.put(7605, R.string.devicebtn_disable_toast_talk);
        MSG_CODE_RES_MAP.put(7606, R.string.devicebtn_disable_toast_fm);
        MSG_CODE_RES_MAP.put(7607, R.string.devicebtn_disable_toast_wired);
        MSG_CODE_RES_MAP.put(7608, R.string.devicebtn_disable_toast);
        MSG_CODE_RES_MAP.put(7609, R.string.devicebtn_disable_toast_cjzd);
        MSG_CODE_RES_MAP.put(7015, R.string.peer_device_does_not_support_video_continuity);
        MSG_CODE_RES_MAP.put(7016, R.string.current_page_does_not_support_continuity);
        MSG_CODE_RES_MAP.put(7017, R.string.device_list_status_hop_failed);
        MSG_CODE_RES_MAP.put(8002, R.string.connection_failed_retry);
        MSG_CODE_RES_MAP.put(8003, R.string.event_device_connect_timeout);
        MSG_CODE_RES_MAP.put(8007, R.string.event_device_busy_retry);
        MSG_CODE_RES_MAP.put(8009, R.string.event_device_waiting_for_confirmation);
        MSG_CODE_RES_MAP.put(8010, R.string.camera_repudiation_access);
        MSG_CODE_RES_MAP.put(8012, R.string.event_device_timeout_unacknowledged_retry);
        MSG_CODE_RES_MAP.put(8014, R.string.event_device_waiting_device_unlocked);
        MSG_CODE_RES_MAP.put(8017, R.string.event_device_stop_collaboration_cameras);
        MSG_CODE_RES_MAP.put(7018, R.string.peer_device_no_space);
        MSG_CODE_RES_MAP.put(7019, R.string.toast_pc_collaboration_not_support);
        MSG_CODE_RES_MAP.put(7020, R.string.toast_pc_collaboration_start_warning);
        MSG_CODE_RES_MAP.put(7021, R.string.toast_pc_collaboration_same_account_authentication_failed);
        MSG_CODE_RES_MAP.put(7022, R.string.toast_pc_collaboration_different_account_authentication_failed);
        MSG_CODE_RES_MAP.put(7023, R.string.msg_hop_to_device_timeout);
        MSG_CODE_RES_MAP.put(8099, R.string.device_authorize_open_bt);
        MSG_CODE_RES_MAP.put(8199, R.string.device_authorize_open_wifi);
        MSG_CODE_RES_MAP.put(8299, R.string.device_authorize_fails_bt);
        MSG_CODE_RES_MAP.put(8399, R.string.device_authorize_fails_wifi);
        MSG_CODE_RES_MAP.put(8499, R.string.super_device_failed_open);
        MSG_CODE_RES_MAP.put(7046, R.string.open_bt_wifi_content);
        MSG_CODE_RES_MAP.put(8501, R.string.msg_printer_in_use_code);
        MSG_CODE_RES_MAP.put(8502, R.string.msg_printer_cancel_code);
        MSG_CODE_RES_MAP.put(7051, R.string.msg_restart_local_bluetooth_try_again);
        MSG_CODE_RES_MAP.put(7052, R.string.msg_restart_peer_bluetooth_try_again);
        MSG_CODE_RES_MAP.put(7053, R.string.msg_restart_both_bluetooth_try_again);
        MSG_CODE_RES_MAP.put(7054, R.string.msg_restart_local_bluetooth_and_both_devices_closer_try_again);
        MSG_CODE_RES_MAP.put(7055, R.string.msg_restart_peer_wifi_try_again);
        MSG_CODE_RES_MAP.put(7056, R.string.msg_restart_local_wifi_try_again);
        MSG_CODE_RES_MAP.put(7057, R.string.msg_restart_both_wifi_try_again);
        MSG_CODE_RES_MAP.put(7058, R.string.msg_restart_peer_wifi_and_both_devices_closer_try_again);

        CONTINUE_MSG_CODE_RES_MAP.put(7002, R.string.msg_peer_device_busy);
        CONTINUE_MSG_CODE_RES_MAP.put(7003, R.string.msg_peer_device_no_response);
        CONTINUE_MSG_CODE_RES_MAP.put(7005, R.string.msg_operation_frequently);
        CONTINUE_MSG_CODE_RES_MAP.put(7007, R.string.msg_peer_network_err);
        CONTINUE_MSG_CODE_RES_MAP.put(7009, R.string.msg_need_unlock_peer);
        CONTINUE_MSG_CODE_RES_MAP.put(7901, R.string.device_list_toast_device_not_ready);
        CONTINUE_MSG_CODE_RES_MAP.put(7902, R.string.msg_network_unreachable);
        CONTINUE_MSG_CODE_RES_MAP.put(7004, R.string.msg_device_connection_failed);
        CONTINUE_MSG_CODE_RES_MAP.put(7903, R.string.device_list_toast_peer_device_exit);
        CONTINUE_MSG_CODE_RES_MAP.put(7904, R.string.device_list_toast_network_interrupt);
        CONTINUE_MSG_CODE_RES_MAP.put(7905, R.string.device_list_toast_app_abnormal);
        CONTINUE_MSG_CODE_RES_MAP.put(2012, R.string.device_list_toast_device_connect_timeout);
        CONTINUE_MSG_CODE_RES_MAP.put(2015, R.string.msg_peer_device_reject);
        CONTINUE_MSG_CODE_RES_MAP.put(2016, R.string.toast_cancel_other_device_code);
        CONTINUE_MSG_CODE_RES_MAP.put(2011, R.string.toast_try_again_later);
        CONTINUE_MSG_CODE_RES_MAP.put(7777, R.string.toast_hopping_try_later);
    }

    /**
     * 获取toast
     *
     * @param msgCode 提示状态码
     * @return String
     */
    public static String getToast(int msgCode) {
        // 获取对应的int资源ID，若无，则直接获取协同失败的提示文案
        int resoureId = MSG_CODE_RES_MAP.getOrDefault(msgCode, R.string.super_terminal_tips_collaborat_failed);

        // Strings come from the plugin context, while the toast window itself is built from the
        // HiPlay context.
        Context context = AppContextUtil.getPluginContext();
        String showStr = context.getResources().getString(resoureId);
        // String.replace changes every occurrence, so "Wi-Fi and Wi-Fi" becomes "WLAN and WLAN".
        if (UiUtil.isChinaArea()) {
            showStr = showStr.replace(WIFI, WLAN);
        }

        HwLog.info(TAG, "getToast msgCode:", msgCode, "showStr:", showStr);
        return showStr;
    }

    /**
     * Builds the window parameters used for every toast in getToastRunnable.
     */
    private static WindowManager.LayoutParams getToastLayoutParams() {
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // Bottom and centre-horizontal are resolved into absolute gravity against the HiPlay
        // context's layout direction.
        wl.gravity = Gravity.getAbsoluteGravity(
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            AppContextUtil.getHiPlayContext().getResources().getConfiguration().getLayoutDirection());
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so key and touch input go to the windows beneath. The
        // screen stays on while the toast is shown.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.format = PixelFormat.TRANSLUCENT;
        wl.windowAnimations = android.R.style.Animation_Toast;
        // y is an offset up from the bottom. In portrait the navigation bar height is added so the
        // toast sits above the bar, while landscape uses the 64 dp offset alone.
        if (UiUtil.isLand(AppContextUtil.getHiPlayContext())) {
            wl.y = ScreenUtil.convertDipToPx(AppContextUtil.getHiPlayContext(), DIP_VALUE);
        } else {
            wl.y = ScreenUtil.convertDipToPx(AppContextUtil.getHiPlayContext(), DIP_VALUE)
                + UiUtil.getNavigationBarHeight(AppContextUtil.getHiPlayContext());
        }
        wl.type = TYPE_COVER_SCREEN_ITEM;
        return wl;
    }

    /**
     * Returns empty for a null or empty message. Inside the runnable, every failure path calls
     * showNextToast, so a toast that cannot be shown still lets the queue advance.
     */
    private static Optional<Runnable> getToastRunnable(String message) {
        if (TextUtils.isEmpty(message)) {
            HwLog.error(TAG, "getToastRunnable error, message or hanler is null.");
            return Optional.empty();
        }

        return Optional.ofNullable(() -> {
            if (AppContextUtil.getHiPlayContext() == null) {
                HwLog.error(TAG, "showToast error. AppContextUtil.getHiPlayContext is null.");
                showNextToast();
                return;
            }

            Object inflateObj = AppContextUtil.getHiPlayContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!(inflateObj instanceof LayoutInflater)) {
                HwLog.error(TAG, "showToast error. inflateObj type error.");
                showNextToast();
                return;
            }

            LayoutInflater inflate = (LayoutInflater) inflateObj;
            // Inflated with no parent; the window parameters from getToastLayoutParams supply its
            // layout instead.
            final View root = inflate.inflate(R.layout.transient_notification, null);
            TextView tv = root.findViewById(R.id.message);
            tv.setText(message);

            Optional<WindowManager> windowManagerOptional = getWindowManager();
            if (!windowManagerOptional.isPresent()) {
                showNextToast();
                return;
            }

            final WindowManager.LayoutParams wl = getToastLayoutParams();
            try {
                // A RuntimeException from addView is handled like the other failures: it is logged
                // and the queue moves on.
                windowManagerOptional.get().addView(root, wl);
            } catch (RuntimeException e) {
                HwLog.error(TAG, "showToast error. addView failed.");
                showNextToast();
                return;
            }
            // Passes the text to accessibility announcement, since this window is not a platform
            // Toast.
            FaAccessibilityUtil.populateForAnnounce(AppContextUtil.getHiPlayContext(), message);
            // new Handler() binds to the looper of the thread running this runnable, the UI
            // handler's thread. The removal therefore runs there, and never before this runnable
            // has returned.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                synchronized (LOCK) {
                    // A view other than root means removeToast already removed this toast and
                    // cleared the queue, or a later toast is showing now. Returning here keeps
                    // this stale removal away from that toast's view and queue entry.
                    if (sToastView != root) {
                        return;
                    }
                    windowManagerOptional.get().removeView(sToastView);
                    sToastView = null;

                    showNextToast();
                }
            }, TOAST_DURATION);
            // This is set after the removal is scheduled, but because the removal runs on this
            // same looper thread 3500 ms later, it always sees root here unless removeToast or a
            // later toast has replaced it.
            synchronized (LOCK) {
                sToastView = root;
            }
        });
    }

    /**
     * Pops the head, which is the toast that just finished or failed, then posts the new head. For
     * example, [A, B, C] becomes [B, C] and B is posted, while a one-item queue becomes empty and
     * nothing is posted.
     */
    private static void showNextToast() {
        synchronized (LOCK) {
            if (!RUNNABLE_VECTOR.isEmpty()) {
                RUNNABLE_VECTOR.remove(0);
            }
            if (RUNNABLE_VECTOR.size() > 0) {
                ThreadPoolManager.getInstance().getUiHandler().post(RUNNABLE_VECTOR.get(0));
            }
        }
    }

    /**
     * Returns empty when the HiPlay context is null or its window service is not a WindowManager.
     */
    private static Optional<WindowManager> getWindowManager() {
        if (AppContextUtil.getHiPlayContext() == null) {
            HwLog.error(TAG, "getWindowManager context is null.");
            return Optional.empty();
        }

        Object windowManagerObj = AppContextUtil.getHiPlayContext().getSystemService(Context.WINDOW_SERVICE);
        if (!(windowManagerObj instanceof WindowManager)) {
            HwLog.error(TAG, "getWindowManager. windowManagerObj type error.");
            return Optional.empty();
        }

        return Optional.of((WindowManager) windowManagerObj);
    }

    /**
     * remove toast
     */
    public static void removeToast() {
        // removeToast clears the whole queue, not just the current view. The pending delayed
        // removal then no longer finds its own view and does nothing.
        synchronized (LOCK) {
            HwLog.info(TAG, "removeToast");
            Optional<WindowManager> windowManagerOptional = getWindowManager();
            // Without a window manager, or with no view on screen, this returns before the clear
            // below, so queued toasts remain and keep running.
            if (!windowManagerOptional.isPresent()) {
                return;
            }

            if (sToastView == null) {
                HwLog.debug(TAG, "removeToast sToastView is null");
                return;
            }

            // The queue is cleared only after a shown view has been removed.
            windowManagerOptional.get().removeView(sToastView);
            sToastView = null;
            RUNNABLE_VECTOR.clear();
        }
    }

    /**
     * 连续提示
     *
     * @param resId 提示状态码
     * @param objs 可变参数
     */
    public static void showContinueToast(int resId, Object... objs) {
        String showStr;
        // The lookup uses the continue-only map, so codes found only in MSG_CODE_RES_MAP are
        // dropped here with a log.
        Integer id = CONTINUE_MSG_CODE_RES_MAP.get(resId);
        if (id == null) {
            HwLog.error(TAG, "showContinueToast-->no resId,msgCode:" + resId);
            return;
        }

        Context hiPlayContext = AppContextUtil.getHiPlayContext();
        // A call with no extra arguments passes an empty array, not null, so it takes the
        // formatting branch with nothing to format.
        if (objs == null) {
            showStr = hiPlayContext.getResources().getString(id);
        } else {
            showStr = hiPlayContext.getResources().getString(id, objs);
        }

        // 中国区域将Wi-Fi显示为WLAN
        if (UiUtil.isChinaArea()) {
            showStr = showStr.replace(WIFI, WLAN);
        }
        // The theme is looked up by name at runtime, and getIdentifier returns 0 when no such
        // style exists.
        int themeId = hiPlayContext.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        ContextThemeWrapper localContext = new ContextThemeWrapper(hiPlayContext, themeId);
        // From here the message goes through the same repeat filter and queue as every other
        // toast.
        showToast(localContext, showStr);
    }

    /**
     * toast提示
     *
     * @param resId 资源id
     */
    public static void showToast(int resId) {
        // resId is passed to getToast as a status code, not a resource id. For example,
        // showToast(7002) shows msg_peer_device_busy, and an unknown number shows the generic
        // failure text.
        Context context = AppContextUtil.getPluginContext();
        showToast(context, resId);
    }

    /**
     * toast提示
     *
     * @param context 上下文
     * @param resId 资源id
     */
    public static void showToast(Context context, int resId) {
        showToast(context, getToast(resId));
    }

    /**
     * toast提示
     *
     * @param context 上下文
     * @param message 提示信息
     */
    public static void showToast(Context context, String message) {
        // Also stops the "Wi-Fi" fallback from producing an empty toast, because getToast always
        // returns a real string.
        if (TextUtils.isEmpty(message)) {
            HwLog.info(TAG, "no need show toast.message:", message);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // 两次时间<=3500 && 消息一样，不弹出toast
        if (Math.abs(SHOW_TIME.get() - currentTime) <= MAX_SHOW_TIME && message.equals(SHOW_MESSAGE.get())) {
            HwLog.info(TAG, "showToast same toastMsg to often, ignore", message);
            return;
        }

        HwLog.info(TAG, "showToast toastMsg:", message);
        // Example: "A" accepted at t=1000; "A" again at t=4000 gives a gap of 3000 ≤ 3500 and is
        // dropped; "A" at t=5000 gives a gap of 4000 and is shown. A different message is never
        // dropped.
        SHOW_TIME.set(currentTime);
        SHOW_MESSAGE.set(message);

        Optional<Runnable> toastRunnableOptional = getToastRunnable(message);
        if (!toastRunnableOptional.isPresent()) {
            HwLog.error(TAG, "toastRunnable is null!");
            return;
        }

        Runnable toastRunnable = toastRunnableOptional.get();
        synchronized (LOCK) {
            RUNNABLE_VECTOR.add(toastRunnable);
            // The runnable is posted only when the queue was empty. Otherwise, for queue [A] plus
            // new B, B waits until A's removal calls showNextToast.
            if (RUNNABLE_VECTOR.size() == 1) {
                ThreadPoolManager.getInstance().getUiHandler().post(toastRunnable);
            }
        }
    }
}

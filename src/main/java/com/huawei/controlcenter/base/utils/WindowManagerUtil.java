/*
 * Adds and removes full-window view groups through one cached WindowManager and builds the layout
 * parameters for them. addViewToWindow skips null or already attached views. removeViewFromWindow
 * posts the removal to the view's own queue and checks attachment only when that post runs.
 * getWindowLayoutParams picks between an overlay with translucent system bars and a fullscreen
 * immersive window; both dim what lies behind.
 */
package com.huawei.controlcenter.base.utils;

import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.util.HwLog;

public final class WindowManagerUtil {
    private static final String TAG = "WindowManagerUtil";

    private static final int FLAG_PRIVATE_SURFACE = 0x8000000;

    /**
     * Fetched from the application context on first use and reused after that.
     */
    private static WindowManager sWindowManager;

    private WindowManagerUtil() {
    }

    /**
     * 添加View到窗口管理器
     *
     * @param viewGroup viewGroup
     * @param layoutParams layoutParams
     */
    public static void addViewToWindow(ViewGroup viewGroup, WindowManager.LayoutParams layoutParams) {
        if (viewGroup == null) {
            HwLog.error(TAG, "addViewToWindow failed.viewGroup is null.");
            return;
        }

        // Adding a view that is already attached would make WindowManager reject it, so a repeated
        // call is a logged no-op.
        if (viewGroup.isAttachedToWindow()) {
            HwLog.error(TAG, "viewGroup is already attached to window. no need do it again.");
            return;
        }

        WindowManager manager = getWindowManager();
        if (manager == null) {
            HwLog.error(TAG, "addViewToWindow failed.manager is null.");
            return;
        }

        HwLog.info(TAG, "addViewToWindow failed.manager is null.");
        manager.addView(viewGroup, layoutParams);
    }

    /**
     * WindowManager.LayoutParams
     *
     * @param isHighPriority 是否高优先级布局
     * @return WindowManager.LayoutParams
     */
    public static WindowManager.LayoutParams getWindowLayoutParams(boolean isHighPriority) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.format = PixelFormat.RGBA_8888;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Takes effect through FLAG_DIM_BEHIND, which both branches set.
        lp.dimAmount = 0.4f;
        // High priority uses an application overlay that draws under translucent status and
        // navigation bars and lets touches outside it pass through. Otherwise the window hides
        // both bars with sticky immersive flags and lays out as if they were gone.
        if (isHighPriority) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            lp.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            lp.type = 2017;
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }

        // The Huawei-specific flag and side mode are set through a wrapper built on lp, and lp
        // itself is what gets returned.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(lp);

        // FLAG_PRIVATE_SURFACE
        layoutParamsEx.addHwFlags(FLAG_PRIVATE_SURFACE);

        layoutParamsEx.setDisplaySideMode(1);
        return lp;
    }

    /**
     * 获取 WindowManager 并且内部会缓存。
     *
     * @return WindowManager
     */
    public static WindowManager getWindowManager() {
        // If the service lookup returns null, the field stays null and the next call tries again.
        if (sWindowManager == null) {
            sWindowManager = HiPlayApplication.getContext().getSystemService(WindowManager.class);
        }

        return sWindowManager;
    }

    public static boolean isViewGroupAttached(ViewGroup viewGroup) {
        return viewGroup != null && viewGroup.isAttachedToWindow();
    }

    /**
     * False for null, for a detached view, and for a view that is INVISIBLE or GONE.
     */
    public static boolean isViewGroupVisible(ViewGroup viewGroup) {
        return isViewGroupAttached(viewGroup) && viewGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * 从窗口管理器删除view
     *
     * @param viewGroup 需要删除的View
     */
    public static void removeViewFromWindow(ViewGroup viewGroup) {
        if (viewGroup == null) {
            HwLog.error(TAG, "remove viewGroup ignore. viewGroup is null.");
            return;
        }

        // View.post defers the removal to the view's message queue, so the caller's thread does
        // not matter. The attachment check therefore reflects the state when the post runs, not
        // when removal was requested.
        viewGroup.post(() -> {
            WindowManager manager = getWindowManager();
            if (manager == null) {
                HwLog.error(TAG, "remove viewGroup failed.manager is null.");
                return;
            }

            if (!viewGroup.isAttachedToWindow()) {
                HwLog.error(TAG, "remove viewGroup failed. viewGroup is not attached.");
                return;
            }

            HwLog.info(TAG, "remove viewGroup:", viewGroup);
            manager.removeView(viewGroup);
        });
    }
}

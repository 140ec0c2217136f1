/*
 * Owns the single recommendation bubble window and its shared window layout parameters, all held
 * in static state. show runs its guards synchronously, then posts creation of the bubble view,
 * layout setup, blur and addView to the main looper; dismissWithoutAnimation likewise posts the
 * removeView and the reset of the cached view and window manager. Both the public methods and the
 * posted tasks lock on the class, so the posted tasks re-check sFloatView because it may have
 * changed between posting and running. dismiss instead fires the registered remove callback and
 * asks the view to disappear, without clearing sFloatView itself.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.android.os.BuildEx;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.fatransfer.presenter.FloatDeviceViewManager;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.view.FloatBubbleView;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

/**
 * float view manager
 */
public final class FloatWindowViewManager {

    private static final String TAG = "FloatViewManager";

    /**
     * Applied through WindowManagerEx.LayoutParamsEx in the static block, not through the standard
     * flags field.
     */
    private static final int FLAG_ALLOW_SHOW_NON_SYSTEM_OVERLAY_WINDOWS = 0x80;

    private static final int BLUR_RADIUS = 28;

    private static WindowManager sWindowManager;

    /**
     * One params object reused for every show; initLayoutParams and setViewBlur modify it in place
     * before each addView.
     */
    private static WindowManager.LayoutParams sFloatLayoutParams = new WindowManager.LayoutParams();

    /**
     * Non-null from the moment the posted show task creates the view until
     * dismissWithoutAnimation's posted task removes it; isShowing reports only this field.
     */
    private static FloatBubbleView sFloatView;

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because setRemoveCallback writes it without the class lock while dismiss reads it
     * under the lock.
     */
    private static volatile FloatViewRemoveCallback sRemoveCallback;

    static {
        sFloatLayoutParams.format = PixelFormat.RGBA_8888;
        // Initial window type; initLayoutParams overwrites it on every show depending on
        // isSmallWindow.
        sFloatLayoutParams.type = 2017;
        sFloatLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        sFloatLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        sFloatLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;

        // The extended flags and display side mode are set through the LayoutParamsEx wrapper
        // built around the shared params object.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(sFloatLayoutParams);
        layoutParamsEx.addHwFlags(FLAG_ALLOW_SHOW_NON_SYSTEM_OVERLAY_WINDOWS);
        layoutParamsEx.setDisplaySideMode(1);
    }

    private FloatWindowViewManager() {

    }

    /**
     * dismiss
     *
     * @return true if float view dismiss, or false
     */
    public static synchronized boolean dismiss() {
        HwLog.debug(TAG, "dismissFloatView");
        if (sFloatView == null) {
            HwLog.info(TAG, "float view not exists");
            return false;
        }

        HwLog.info(TAG, "dismiss float view");
        // Read once into a local so the null check and the call use the same callback even if
        // setRemoveCallback runs concurrently.
        FloatViewRemoveCallback removeCallback = sRemoveCallback;
        if (removeCallback != null) {
            removeCallback.call();
        }

        // Returns true as soon as the disappear call is made; sFloatView is not cleared here.
        sFloatView.getDisAppearFloatWindowView();
        return true;
    }

    /**
     * dismiss
     */
    public static synchronized void dismissWithoutAnimation() {
        HwLog.info(TAG, "dismiss float view with out animation");
        // Removal is posted to the main looper, so this method returns before the view is gone and
        // isShowing can still be true right after it.
        sHandler.post(() -> {
            HwLog.info(TAG, "set view gone");
            WindowManager windowManager = getWindowManager();
            if (windowManager == null) {
                HwLog.error(TAG, "dismiss: get window manger failed");
                return;
            }

            // The window manager is fetched before taking the lock, and sFloatView is re-checked
            // inside it because another task may already have removed the view.
            synchronized (FloatWindowViewManager.class) {
                if (sFloatView == null) {
                    HwLog.info(TAG, "float view not exists");
                    return;
                }

                HwLog.info(TAG, "remove view start");
                sFloatView.setVisibility(View.GONE);
                windowManager.removeView(sFloatView);
                // Both caches are reset, so the next show fetches a fresh WindowManager from the
                // application context.
                sFloatView = null;
                sWindowManager = null;
                HwLog.info(TAG, "remove view end");
            }
        });
    }

    /**
     * Lazily caches the system WindowManager; returns null if the service lookup yields null,
     * which callers check.
     */
    private static synchronized WindowManager getWindowManager() {
        if (sWindowManager == null) {
            sWindowManager = HiPlayApplication.getContext().getSystemService(WindowManager.class);
        }
        return sWindowManager;
    }

    /**
     * Sets screenOrientation from the current configuration and display rotation, for example
     * landscape with ROTATION_270 gives reverse landscape; portrait always gives portrait, and any
     * other combination keeps the previous value and logs. The window type becomes an application
     * overlay for small windows and the raw type otherwise.
     */
    private static void initLayoutParams(boolean isSmallWindow) {
        Context context = HiPlayApplication.getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        int rotation = UiUtil.getDisplayRotate(context);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (rotation == Surface.ROTATION_90)) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (rotation == Surface.ROTATION_270)) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            HwLog.error(TAG, "not support");
        }

        if (isSmallWindow) {
            sFloatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            sFloatLayoutParams.type = 2017;
        }

        HwLog.debug(TAG, "screenOrientation is ", sFloatLayoutParams.screenOrientation);
    }

    /**
     * Whether the bubble is displayed
     *
     * @return true if bubble show, or false
     */
    public static synchronized boolean isShowing() {
        HwLog.debug(TAG, "isShowing");
        boolean isShowing = sFloatView != null;
        HwLog.debug(TAG, "float view is showing ", isShowing);
        return isShowing;
    }

    /**
     * set remove callback
     *
     * @param removeCallback floatCallback
     */
    public static void setRemoveCallback(FloatViewRemoveCallback removeCallback) {
        sRemoveCallback = removeCallback;
    }

    private static void setViewBlur(View blurView) {
        if (blurView == null) {
            HwLog.error(TAG, "setViewBlur view is null.");
            return;
        }
        // The shadow-radius dimension is used as an equal margin on all four sides, leaving room
        // for the shadow inside the parent; it is applied only when the view sits in a
        // FrameLayout.
        int margin = (int) blurView.getContext()
                .getResources()
                .getDimension(R.dimen.bubble_shadow_radius);
        ViewGroup.LayoutParams layoutParams = blurView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
        } else {
            HwLog.info(TAG, "blur view layoutParams error;", layoutParams.getClass());
        }

        // When blur is available, an extra flag and blur style go onto the shared params before
        // addView, and blur is enabled on the view itself.
        if (BlurUtil.isBlurFeatureEnable()) {
            HwLog.info(TAG, "blur is enable");
            WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(sFloatLayoutParams);
            layoutParamsEx.addHwFlags(33554432);
            layoutParamsEx.setBlurStyle(100);
            // Enable backgrond blur
            ViewEx.setBlurEnabled(blurView, true);
        } else {
            HwLog.error(TAG, "blur is not enable");
        }
        int sdkVersion = BuildEx.VERSION.EMUI_SDK_INT;
        // The shadow style is applied only when the reported EMUI SDK level is at least 27.
        if (sdkVersion >= 27) {
            ViewEx.setShadowStyle(blurView, 1, 1, 1);
        } else {
            HwLog.error(TAG, "ViewEx setShadowStyle is not supported at sdk:", sdkVersion);
        }
    }

    /**
     * show
     *
     * @param recommendDevices recommendDevices
     * @param scene scene
     * @param token token
     * @param packageName packageName
     * @param isSmallWindow isSmallWindow
     * @return true if float view show, or false
     */
    public static synchronized boolean show(List<Device> recommendDevices, String scene, int token, String packageName,
            boolean isSmallWindow) {
        // Guards run in order: device list window showing, then an FA scene whose token is not
        // registered, then no window manager; each returns false without posting anything.
        if (FloatDeviceViewManager.isShowing()) {
            HwLog.debug(TAG, "float device list is showing,do not show bubble");
            return false;
        }

        if ("CATEGORY_FA".equals(scene)) {
            if (!RemoteRegisterBusiness.getInstance().isRegistered(token)) {
                HwLog.warn(TAG, "scene:", scene, ",token invalid,do not show bubble");
                return false;
            }
        }
        HwLog.debug(TAG, "showFloatView");

        final WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            HwLog.error(TAG, "show: get window manger failed");
            return false;
        }
        // Set before the already-shown check, so it also runs when the bubble exists.
        ContinuityServiceUtil.setViewType(2);

        // Returning true here means the bubble is already present or a creation task is already
        // pending.
        if (sFloatView != null) {
            HwLog.info(TAG, "float view already shown");
            return true;
        }

        // The true returned below only means creation was posted; view construction and addView
        // happen later on the main thread, and the re-check drops a second pending show.
        sHandler.post(() -> {
            synchronized (FloatWindowViewManager.class) {
                if (sFloatView != null) {
                    HwLog.info(TAG, "float view already shown");
                    return;
                }
                // Assigned before addView, so isShowing reports true even if adding the window
                // then fails.
                sFloatView = new FloatBubbleView(recommendDevices, scene, token, packageName, isSmallWindow);
                initLayoutParams(isSmallWindow);
                View bubbleView = sFloatView.findViewById(R.id.recommend_devices_layout);
                setViewBlur(bubbleView);
                if (windowManager != null) {
                    windowManager.addView(sFloatView, sFloatLayoutParams);
                }
            }
        });
        return true;
    }

    /**
     * remove view callback
     */
    public interface FloatViewRemoveCallback {

        /**
         * call back
         */
        void call();
    }
}

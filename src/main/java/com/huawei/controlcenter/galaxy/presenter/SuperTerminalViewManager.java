/*
 * Shows and hides a full-screen overlay window for the super terminal view, through one shared
 * instance. show() checks the scene against whether the control center panel is expanded, builds
 * window parameters on the calling thread, then posts addMainView to the UI handler. addMainView
 * creates the layout, background and SolarSystem there, and the view fades in. Exits go through
 * exitSuperTerminal, the animated fade, or startExitWithoutAnimation, which posts removeMainView,
 * unregisters the broadcast receiver and sends the unbind broadcast. mMainView and solarSystem are
 * guarded by LOCK, and the remote device and profile clients are started and released on the
 * background handler.
 */
package com.huawei.controlcenter.galaxy.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ProfileClientManager;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.broadcast.constant.BroadcastConstant;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.galaxy.view.SmartFrameLayout;
import com.huawei.controlcenter.plugincard.presenter.DevPluginManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * windowManager 添加移除
 *
 */

public class SuperTerminalViewManager {

    private static final String TAG = SuperTerminalViewManager.class.getSimpleName();

    /**
     * Guards mMainView and solarSystem across addMainView, initSolarSystem, removeMainView and
     * getSolarSystem.
     */
    private static final Object LOCK = new Object();

    /**
     * SCENE and the two public scene strings below are the only values show accepts; SCENE alone
     * marks a launch from the expanded control center.
     */
    private static final String SCENE = "galaxy";

    public static final String SCENE_OTHER_APP = "galaxy_from_other_app";

    public static final String SCENE_SETTING_BIND_DEVICE = "galaxy_from_setting_bind_device";

    /**
     * These two actions are registered only in sessions not started from the control center, and
     * either one closes the overlay.
     */
    private static final String OPENED_CONTROL_PANEL = "com.android.systemui.OPEN_CONTROL_PANEL";

    private static final String STATUS_BAR_VISIBLE_CHANGE = "com.android.systemui.statusbar.visible.change";

    /**
     * Delay in milliseconds between the start of a non-learn-more exit fade and the sub-panel
     * dismissal.
     */
    private static final long EXIT_DELAY = 200;

    // 动画插值器控制点x坐标
    private static final float CONTROL_X = 0.2f;

    // flag 不与背景图和其他view共用surface
    private static final int FLAG_PRIVATE_SURFACE = 0x08000000;

    /**
     * ARGB tints used when the no-blur feature is on: alpha 0x80 gives about 50% opacity over
     * near-black, and alpha 0xD8 gives about 85% black for night mode.
     */
    private static final int BACKGROUND_LITE_COLOR = 0x800D0D0D;

    private static final int BACKGROUND_LITE_COLOR_DARK = 0xD8000000;

    /**
     * 外层布局
     */
    private SmartFrameLayout mMainView;

    /**
     * windowManager
     */
    private WindowManager mWindowManager;

    /**
     * 星辰管理器
     */
    private SolarSystem solarSystem = null;

    /**
     * UI handler; window adds, removals and animations are posted here, so they run one at a time
     * on one thread in the order posted.
     */
    private Handler mHandler = ThreadPoolManager.getInstance().getUiHandler();

    /**
     * Set in show and again in addMainView; it picks the window type, whether setBlur does
     * anything and which broadcasts are registered.
     */
    private boolean isFromCtrlCtr = false;

    private boolean isFromSettingBindDevice = false;

    /**
     * Not cleared after unregistering, so a later registerReceivers may unregister it a second
     * time; that throws IllegalArgumentException, which unRegisterReceivers catches.
     */
    private BroadcastReceiver mActivityBroadcastReceiver;

    /**
     * Returns the single instance, created on the first call through the holder class's static
     * initialisation, which the JVM runs once.
     */
    public static SuperTerminalViewManager getInstance() {
        return SuperTerminalViewManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final SuperTerminalViewManager instance = new SuperTerminalViewManager();
    }

    /**
     * @param scene 场景
     * @return 是否成功启动
     */
    public boolean show(String scene) {
        // Any other scene is rejected, including null, because equals is called on the constants.
        if (!SCENE.equals(scene) && !SCENE_OTHER_APP.equals(scene) && !isFromSettingBindDevice(scene)) {
            HwLog.error(TAG, "open failed, scene invalid, scene:", scene);
            return false;
        }
        boolean isFromCtrlCtr = SCENE.equals(scene);
        // Control-center launches need the panel expanded and every other launch needs it
        // collapsed; for example "galaxy_from_other_app" while the panel is open returns false.
        if (isFromCtrlCtr && !UiUtil.isControlCenterPanelExpand()) {
            HwLog.error(TAG, "open failed, controlCenterPanel close, scene:", scene);
            return false;
        }
        if (!isFromCtrlCtr && UiUtil.isControlCenterPanelExpand()) {
            HwLog.error(TAG, "open failed, controlCenterPanel opened, scene:", scene);
            return false;
        }
        // An overlay already showing is torn down first; its removal is posted to mHandler before
        // init posts the new add, so addMainView then finds mMainView null.
        if (mMainView != null) {
            HwLog.error(TAG, "open failed, view is showing.");
            startExitWithoutAnimation();
        }
        // Stored now, on the calling thread, so registerReceivers sees this session's scene.
        isFromSettingBindDevice = isFromSettingBindDevice(scene);
        this.isFromCtrlCtr = isFromCtrlCtr;
        HwLog.info(TAG, "show superTerminal View");
        Bitmap backgroundBitmap = null;
        // The screenshot is captured only outside control-center launches, and only when neither
        // the no-blur nor the blur feature applies, which is the fallback branch setBlur takes.
        if (!isFromCtrlCtr && !BlurUtil.isNoBlurFeatureEnable()
                && !BlurUtil.isBlurFeatureEnabled(HiPlayApplication.getContext())) {
            backgroundBitmap = BlurUtil.getMaskedBackground(BlurUtil.getBlurBg(false));
        }
        init(isFromCtrlCtr, backgroundBitmap);
        registerReceivers();
        // Posted after init's own post, so the service setup starts only after addMainView has
        // run.
        mHandler.post(this::initManagerProxy);
        MultiBusinessUtils.getInstance().sendMultiBusinessReceiver(AppContextUtil.getContext(),
                "com.huawei.controlcenter.action.BIND_MULTI_BUSINESS_SERVICE_ACTION");
        return true;
    }

    private boolean isFromSettingBindDevice(String scene) {
        return SCENE_SETTING_BIND_DEVICE.equals(scene);
    }

    /**
     * Builds full-screen translucent window parameters on the caller's thread and hands them to
     * addMainView on the UI handler.
     */
    private void init(boolean isFromCtrlCtr, Bitmap backgroundBitmap) {
        WindowManager.LayoutParams editLayoutParams = new WindowManager.LayoutParams();
        editLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        editLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        editLayoutParams.format = PixelFormat.TRANSLUCENT;
        editLayoutParams.dimAmount = 0.01f;
        editLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Only control-center sessions get FLAG_DIM_BEHIND, so the 0.01 dimAmount has effect only
        // there; other sessions use an application overlay window.
        if (isFromCtrlCtr) {
            editLayoutParams.type = 2017;
            editLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            editLayoutParams.systemUiVisibility = 5894;
        } else {
            editLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            editLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            editLayoutParams.systemUiVisibility = 5894;
        }
        // The extension wrapper carries the private-surface flag and the display side and cutout
        // modes; setBlur may add more to it before the window is added.
        WindowManagerEx.LayoutParamsEx editLayoutParamsEx = new WindowManagerEx.LayoutParamsEx(editLayoutParams);
        editLayoutParamsEx.setDisplaySideMode(1);
        editLayoutParamsEx.addHwFlags(FLAG_PRIVATE_SURFACE);
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(editLayoutParams);
        mHandler.post(() -> addMainView(isFromCtrlCtr, backgroundBitmap, editLayoutParamsEx, editLayoutParams));
    }

    private void addMainView(boolean isFromCtrlCtr, Bitmap backgroundBitmap,
                             WindowManagerEx.LayoutParamsEx editLayoutParamsEx, WindowManager.LayoutParams editLayoutParams) {
        synchronized (LOCK) {
            // If an earlier add already created the view, this call returns and leaves that view
            // as it is.
            if (mMainView != null) {
                HwLog.error(TAG, "init mMainView failed, mMainView is not null.");
                return;
            }
            this.isFromCtrlCtr = isFromCtrlCtr;
            Context context = HiPlayApplication.getContext();
            HwLog.info(TAG, "add main view.");
            // Kept so that removeMainView removes the view through the same manager that added it.
            mWindowManager = context.getSystemService(WindowManager.class);
            mMainView = new SmartFrameLayout(context);
            // Background and SolarSystem are set up first, the view is added next, and only then
            // does the alpha fade from 0 to 1 start.
            setBlur(isFromCtrlCtr, backgroundBitmap, editLayoutParamsEx);
            initSolarSystem();
            mWindowManager.addView(mMainView, editLayoutParams);
            startEnterWithAnimation();
        }
    }

    /**
     * Picks one of three backgrounds for sessions not started from the control center: a flat tint
     * when the no-blur feature is on, window blur when the blur feature is enabled, otherwise the
     * screenshot bitmap captured in show.
     */
    private void setBlur(
            boolean isFromCtrlCtr, Bitmap backgroundBitmap, WindowManagerEx.LayoutParamsEx editLayoutParamsEx) {
        if (isFromCtrlCtr) {
            return;
        }

        Context context = HiPlayApplication.getContext();
        // Only MODE_NIGHT_YES counts as dark; automatic or unset night mode gets the light values.
        boolean isDarkMode = context
                .getSystemService(UiModeManager.class).getNightMode() == UiModeManager.MODE_NIGHT_YES;

        if (BlurUtil.isNoBlurFeatureEnable()) {
            int backgroundColor = isDarkMode ? BACKGROUND_LITE_COLOR_DARK : BACKGROUND_LITE_COLOR;
            mMainView.setBackgroundColor(backgroundColor);
        } else if (BlurUtil.isBlurFeatureEnabled(context)) {
            WindowManagerEx.setBlurMode(mMainView, 1);
            ViewEx.setBlurEnabled(mMainView, true);
            editLayoutParamsEx.addHwFlags(0x02000000);
            editLayoutParamsEx.setBlurStyle(isDarkMode ? 106 : 102);
        } else {
            // A null screenshot leaves the view without a background, and the call only logs.
            if (backgroundBitmap != null) {
                BitmapDrawable background = new BitmapDrawable(context.getResources(), backgroundBitmap);
                mMainView.setBackground(background);
            } else {
                HwLog.error(TAG, "screenshot blur, but picture is null");
            }
        }
    }

    /**
     * Creates SolarSystem once per view, on the super_terminal_main container found inside
     * mMainView; removeMainView sets it back to null, so the next add builds a new one.
     */
    private void initSolarSystem() {
        synchronized (LOCK) {
            if (solarSystem == null) {
                ViewGroup mainContainer = mMainView.findViewById(R.id.super_terminal_main);
                // Outside control-center sessions the container also gets the SmartFrameLayout
                // super terminal background.
                if (!isFromCtrlCtr) {
                    mMainView.setSuperTerminalBackGround(mainContainer);
                }
                solarSystem = new SolarSystem(mainContainer);
            }
        }
    }

    /**
     * Replaces any earlier receiver with a new ActionReceiver; the filter depends on
     * isFromCtrlCtr, which show stores just before this call.
     */
    private void registerReceivers() {
        HwLog.info(TAG, "registerReceivers");
        if (mActivityBroadcastReceiver != null) {
            unRegisterReceivers();
        }
        mActivityBroadcastReceiver = new ActionReceiver();
        try {
            IntentFilter filter = new IntentFilter();
            // SCREEN_ON and USER_PRESENT are registered too, but they reach the default branch of
            // ActionReceiver, which only logs them.
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction("com.android.systemui.CLOSE_SUB_PANEL");
            if (!isFromCtrlCtr) {
                filter.addAction(OPENED_CONTROL_PANEL);
                filter.addAction(STATUS_BAR_VISIBLE_CHANGE);
            }
            // Only senders holding the SystemUI permission can reach the receiver; if registration
            // throws IllegalArgumentException, it is logged and the overlay stays up with no
            // registered receiver.
            HiPlayApplication.getContext().registerReceiver(mActivityBroadcastReceiver, filter,
                    BroadcastConstant.SYSTEM_UI_PERMISSION, null);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg home receiver failed");
        }
        HwLog.info(TAG, "registerReceivers finish.");
    }

    private void unRegisterReceivers() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught here, so repeated exits only log a warning.
        try {
            HwLog.info(TAG, "unRegisterReceivers");
            AppContextUtil.getContext().unregisterReceiver(mActivityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unRegister sHomeReceiver failed.", e);
        }
        HwLog.info(TAG, "unRegisterReceivers finish.");
    }

    private void startEnterWithAnimation() {
        if (mMainView == null) {
            HwLog.warn(TAG, "startEnterWithAnimation error.");
            return;
        }
        // Control points (0.2, 0) and (0.2, 1) give an ease-in-out curve; the whole overlay fades
        // in over 500 ms.
        PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mMainView, "alpha",
              0f, 1f);
        alpha.setDuration(500L);
        alpha.setInterpolator(pathInterpolator);
        alpha.start();
    }

    private void runExitAnimation(boolean comeFromLearnMore) {
        if (mMainView == null) {
            HwLog.warn(TAG, "startExitWithAnimation error.");
            return;
        }
        PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1);
        // Starts from the current alpha, so an overlay at alpha 0.6 fades from 0.6 to 0 over 300
        // ms instead of jumping to 1.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mMainView, "alpha",
              mMainView.getAlpha(), 0f);
        alpha.setDuration(300L);
        alpha.setInterpolator(pathInterpolator);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A learn-more exit keeps the sub panel open; any other exit dismisses it 200 ms
                // after the fade begins.
                if (comeFromLearnMore) {
                    HwLog.info(TAG, "Jump to learn more page");
                } else {
                    mHandler.postDelayed(() -> SuperTerminalPanelUtil.dismissSubPanelInThread(
                            AppContextUtil.getHiPlayContext()), EXIT_DELAY);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both paths end in startExitWithoutAnimation, which removes the view and releases
                // the receiver; the learn-more path closes the plugin panel first.
                if (comeFromLearnMore) {
                    DevPluginManager.dismissPanel();
                }
                startExitWithoutAnimation();
            }
        });
        alpha.start();
    }

    /**
     * 收到关闭类广播时退出超级终端
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For each handled action the overlay closes without animation and the close is
            // reported; a null intent or an empty action is ignored.
            if (intent == null) {
                HwLog.warn(TAG, "HomeWatchReceiver intent or mActivity is null.");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            HwLog.info(TAG, "onReceive action:", action);
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                // OPENED_CONTROL_PANEL and STATUS_BAR_VISIBLE_CHANGE arrive only in sessions not
                // started from the control center, because only those register them.
                case OPENED_CONTROL_PANEL:
                case STATUS_BAR_VISIBLE_CHANGE:
                case "com.android.systemui.CLOSE_SUB_PANEL":
                case Intent.ACTION_SHUTDOWN:
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    startExitWithoutAnimation();
                    ReporterUtil.reportCloseGalaxy(5);
                    break;
                default:
                    HwLog.warn(TAG, "do not support action:", action);
                    break;
            }
        }
    }

    /**
     * 退出超级终端：优先关闭对话框或顶层视图
     */
    public void exitSuperTerminal() {
        // Works like a back press: one call closes at most one thing, a shown device business
        // dialog first, then the top layer, and the overlay fades out only when neither is open.
        if (solarSystem != null) {
            if (solarSystem.isDeviceBusinessDialogShow() && solarSystem.getBackPressListener() != null) {
                solarSystem.getBackPressListener().backPress();
                HwLog.info(TAG, "exitSuperTerminal close dialog1");
                return;
            }
            if (solarSystem.canExitTopLayer()) {
                solarSystem.exitTopLayer();
                return;
            }
        }
        startExitWithAnimation(false);
        ReporterUtil.reportCloseGalaxy(1);
    }

    /**
     * 带动画退出
     */
    public void startExitWithAnimation(boolean comeFromLearnMore) {
        // Posted, so the animator is created and started on the UI thread whoever calls this.
        mHandler.post(() -> runExitAnimation(comeFromLearnMore));
    }

    /**
     * 不带动画退出
     */
    public void startExitWithoutAnimation() {
        // Only the view removal is posted; unregistering and the two broadcasts run at once on the
        // caller's thread, before the view is gone.
        mHandler.post(() -> removeMainView());
        unRegisterReceivers();
        MultiBusinessUtils.getInstance().sendMultiBusinessReceiver(AppContextUtil.getContext(),
                "com.huawei.controlcenter.action.UNBIND_MULTI_BUSINESS_SERVICE_ACTION");
        HiPlayApplication.getContext().sendBroadcast(new Intent("com.android.systemui.action.CLOSE_WEAR_DIALOG_ACTION"));
    }

    /**
     * 移除view
     */
    private void removeMainView() {
        synchronized (LOCK) {
            HwLog.info(TAG, "startExitWithoutAnimation start.");
            if (mMainView == null) {
                HwLog.warn(TAG, "mMainView is null.");
                return;
            }
            // The view is hidden, then removed, then set to null, so a later show can add a new
            // view.
            mMainView.setVisibility(View.GONE);
            mWindowManager.removeView(mMainView);
            mMainView = null;
            // SolarSystem is stopped and dropped along with the view, and the remote clients are
            // released, undoing the setup done for show.
            if (solarSystem != null) {
                solarSystem.stop();
                solarSystem.stopContinuityService();
                solarSystem = null;
            }
            releaseManagerProxy();
        }
    }

    /**
     * 初始化远程服务
     */
    public void initManagerProxy() {
        // The device manager and profile client start off the UI thread; releaseManagerProxy posts
        // to the same handler.
        ThreadPoolManager.getBackgroundHandler().post(() -> {
            DeviceManagerProxy.getInstance().initDeviceManager(TAG, null);
            ProfileClientManager.getInstance().init();
        });
    }

    /**
     * 释放远程服务
     */
    public void releaseManagerProxy() {
        // Runs on the single background thread, in order with initManagerProxy, outside LOCK.
        ThreadPoolManager.getBackgroundHandler().post(() -> {
            DeviceManagerProxy.getInstance().release(TAG);
            ProfileClientManager.getInstance().destroy();
        });
    }

    /**
     * Read under LOCK so callers see the value set or cleared by the add and remove that run on
     * the UI thread.
     */
    public SolarSystem getSolarSystem() {
        synchronized (LOCK) {
            return solarSystem;
        }
    }

    /**
     * Holds the value from the most recent show call and is not reset when the overlay closes.
     */
    public boolean isFromCtrlCtr() {
        return isFromCtrlCtr;
    }

    /**
     * Like isFromCtrlCtr, set in show and kept after the overlay closes.
     */
    public boolean isFromSettingBindDevice() {
        return isFromSettingBindDevice;
    }
}

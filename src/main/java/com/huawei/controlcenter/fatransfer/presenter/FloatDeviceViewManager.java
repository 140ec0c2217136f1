package com.huawei.controlcenter.fatransfer.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import app.decision.DecisionManager;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.ControlCenterUtil;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.base.utils.FaAccessibilityUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.FaTransferManager;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager.StateChangedCallback;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.IDeviceChangedCallback;
import com.huawei.controlcenter.fatransfer.devicemanager.IDeviceListCallback;
import com.huawei.controlcenter.fatransfer.devicemanager.TrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.utils.ActivityInfoUtil.ActivityInfo;
import com.huawei.controlcenter.fatransfer.utils.DeviceConvertUtil;
import com.huawei.controlcenter.fatransfer.utils.HiVisionUtil;
import com.huawei.controlcenter.fatransfer.utils.PackageManagerUtil;
import com.huawei.controlcenter.fatransfer.utils.ParamAnalysisUtil;
import com.huawei.controlcenter.fatransfer.utils.ScanCodeCompletedUtil;
import com.huawei.controlcenter.fatransfer.view.FloatDeviceAdapter.DeviceItem;
import com.huawei.controlcenter.fatransfer.view.FloatDeviceAdapter.OnDeviceClickListener;
import com.huawei.controlcenter.fatransfer.view.FloatDeviceView;
import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.hwdevicemanager.IAuthenticateListener;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * 浮窗设备列表接管器
 *
 */
public final class FloatDeviceViewManager {
    /**
     * True when the device reports the named system feature; getUnTrustDevices then skips
     * untrusted-device discovery entirely.
     */
    private static final boolean IS_SMART_SCREEN = PackageManagerEx.hasHwSystemFeature(
            "com.huawei.hardware.screen.type.eink");

    private static final String TAG = "FloatDeviceViewManager";

    /**
     * 32 * 1024 = 32768 bytes; constructAuthParams leaves out an app icon longer than this, so
     * larger icons never reach the authentication request.
     */
    private static final int APP_ICON_MAX_LENGTH = 32 * 1024;

    /**
     * Maps a device id to the time of its latest authentication request. DeviceAuthListener acts
     * on a failure only when its own request time still matches, so a listener left over from an
     * earlier click on the same device is ignored. Writes happen on the main thread and reads in
     * the auth callback, hence the synchronized map; clearListAndState empties it on teardown.
     */
    private static final Map<String, Long> ALLOWED_AUTH_DEVICE_IDS = Collections.synchronizedMap(new HashMap<>());

    /**
     * A single shared instance, so the same object passed to registerDeviceStateCallback can later
     * be passed to unregisterDeviceStateCallback.
     */
    private static final IDeviceStateCallback TRUSTED_CALLBACK = new TrustedDeviceStateCallback();

    /**
     * Shared callback handed to untrusted discovery in getUnTrustDevices; its events are reposted
     * to the main thread.
     */
    private static final IDeviceChangedCallback UNTRUSTED_CALLBACK = new UntrustedDeviceChangedCallback();

    /**
     * Delay in milliseconds before onMoreDeviceListOnline applies a new untrusted list to the
     * view.
     */
    private static final long DELAY_TIME = 50L;

    /**
     * Delay in milliseconds between an auto-dismiss decision and the start of the close animation;
     * clicks are ignored during this time through isAutoDismiss.
     */
    private static final long AUTO_DISMISS_TIME = 500L;

    /**
     * Guards isRegisterDeviceInfoChange and the register and unregister sequences that run on pool
     * threads, separately from the class monitor used by the UI methods.
     */
    private static final Object LOCK = new Object();

    // 系统常量，用于系统弹出自定义窗口
    private static final int FLAG_ALLOW_SHOW_NON_SYSTEM_OVERLAY_WINDOWS = 0x80;

    /**
     * Initial capacity for the device lists and the item lists built from them.
     */
    private static final int NORMAL_SIZE = 10;

    private static volatile FloatDeviceRemoveCallback sRemoveCallback = null;

    // 主线程循环控制器
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    // 当前浮窗布局参数
    private static LayoutParams sFloatLayoutParams;

    // 窗口管理器
    private static WindowManager sWindowManager;

    // 浮窗对象
    private static FloatDeviceView sFloatView;

    // 请求方活动信息
    private static ActivityInfo sActivityInfo;

    // 请求方token
    private static int sToken;

    // 已信任设备信息列表，用于在界面展示
    private static List<Device> sMyDeviceLists = new ArrayList<>(NORMAL_SIZE);

    // 未信任设备信息列表，用于在界面展示
    private static List<Device> sMoreDeviceLists = new ArrayList<>(NORMAL_SIZE);

    // 设备类型过滤器
    private static Optional<JSONObject> sFilter;

    // 设备列表改变回调
    private static IDeviceListCallback sDeviceListCallback = new DeviceListCallback();

    // 判断设备列表是否需要在当前任务完成后自动关闭
    private static boolean isAutoDismiss = false;

    // 判断是否注册了设备改变回调
    private static boolean isRegisterDeviceInfoChange = false;

    /**
     * Set by DeviceAuthListener when authentication status 1 hides the panel and starts
     * startHiVision; isShowing(IBinder) with a non-null binder then closes the panel. Status 2 and
     * authentication failure reset it to false.
     */
    private static boolean isStartedHiVision = false;

    /**
     * Built in the static block and attached to each new view inside the posted part of show().
     */
    private static OnDeviceClickListener sOnDeviceClickListener;

    /**
     * Registered with FaDeviceStateManager under String.valueOf(sToken). Each change is reposted
     * to the main thread because it updates the lists and the view. Ids use the getAllConnDevId
     * format: "token@networkId", or "token@deviceId@" for a device that has no networkId yet.
     */
    private static final StateChangedCallback STATE_CHANGED_CALLBACK = state -> sHandler.post(() -> {
        HwLog.warn(TAG,
            "updateDeviceState,token and networkId:",
            StringUtils.mask(state.getDeviceId()),
            ",state:",
            state.getContinuityState());
        // Drops changes for another requester. With sToken 7 the prefix is "7@", so "12@N1" is
        // ignored and "7@N1" passes.
        if (!state.getDeviceId().startsWith(sToken + "@")) {
            return;
        }
        populateAnnounceByState(state.getContinuityState());
        // A trailing @ marks a deviceId key. For "7@A1@" the substring runs from just after the
        // first @ to one before the end, giving "A1". Otherwise "7@N1" yields the networkId "N1".
        // The token is an int, so the first @ is always the separator.
        if (state.getDeviceId().endsWith("@")) {
            updateDeviceStateByDeviceId(state.getDeviceId()
                .substring(state.getDeviceId().indexOf("@") + 1, state.getDeviceId().length() - 1),
                state.getContinuityState());
        }
        else {
            updateDeviceStateByNetworkId(state.getDeviceId().substring(state.getDeviceId().indexOf("@") + 1),
                state.getContinuityState());
        }
        // Only a positive error code raises a toast; zero or a negative code updates the state
        // silently.
        if (state.getErrorCode() > 0) {
            ToastUtil.showContinueToast(state.getErrorCode());
        }
        // Rebuilds the title, since a change to or from CONTINUING changes the list of names it
        // shows.
        updateDeviceViewTitle();
    });

    /**
     * All state is static, so no instances are created.
     */
    private FloatDeviceViewManager() {
    }

    static {
        // Shared layout parameters built once and reused by every addView in show(); each panel
        // window gets the same overlay type, pixel format and cutout mode.
        sFloatLayoutParams = new LayoutParams();
        sFloatLayoutParams.format = PixelFormat.RGBA_8888;
        sFloatLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        sFloatLayoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        sFloatLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        sFloatLayoutParams.flags = -2138831040;
        // Extra window flags that plain LayoutParams cannot express are applied through the
        // LayoutParamsEx wrapper around the same params object.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(sFloatLayoutParams);
        layoutParamsEx.addHwFlags(FLAG_ALLOW_SHOW_NON_SYSTEM_OVERLAY_WINDOWS);
        layoutParamsEx.setDisplaySideMode(1);

        // 点击开始任务
        sOnDeviceClickListener = deviceItem -> {
            // Ignores clicks when no view exists or an auto-dismiss is pending, so a tap during
            // the 500 ms close delay starts nothing new.
            if (!isShowing() || isAutoDismiss) {
                HwLog.warn(TAG, "FloatDeviceView not showing or is dismissing");
                return;
            }
            // 上报点击统计项
            ReporterUtil.incrementOperatedDeviceCount();
            // The click is counted in the statistics before the null check, so even a null item is
            // reported.
            if (deviceItem == null) {
                HwLog.warn(TAG, "clicked deviceItem is null");
                return;
            }

            // The my list is searched first. A device found there is always handled as trusted,
            // whatever the more list holds.
            Optional<Device> myDevice = getMyDeviceFromId(deviceItem.getDeviceId());
            if (myDevice.isPresent()) {
                HwLog.warn(TAG, "clicked device is my device");
                processTrustDeviceClick(myDevice.get());
                return;
            }
            // A more-list entry that has gained a networkId is started like a trusted device;
            // addMoreDeviceList fills that id into an entry that lacked one. Only entries still
            // without a networkId go through authentication.
            Optional<Device> moreDevice = getUnTrustDeviceFromId(deviceItem.getDeviceId());
            if (!moreDevice.isPresent()) {
                HwLog.error(TAG, "can't find the device from deviceList");
                return;
            }

            // 已信任设备处理逻辑
            if (!StringUtils.isEmpty(moreDevice.get().getNetworkId())) {
                HwLog.warn(TAG, "clicked more device is a trust device");
                processTrustDeviceClick(moreDevice.get());
                return;
            }

            // 未信任设备处理逻辑
            HwLog.warn(TAG, "clicked more device is not trust yet");
            processUnTrustDeviceClick(moreDevice.get());
        };
    }

    /**
     * 手动关闭当前浮窗
     */
    public static synchronized void dismissInUiThread() {
        // Even with delay 0 the dismissal is posted to the handler, so it runs later on the main
        // thread, never inside this call.
        dismissInUiThread(0);
    }

    /**
     * 延迟关闭浮窗
     *
     * @param delay 关闭延迟时间
     */
    private static synchronized void dismissInUiThread(long delay) {
        // 进行uithread操作
        sHandler.postDelayed(new Runnable() {
            // Runs on the main thread after the delay. By then the outer synchronized method has
            // returned, so the class lock is taken again before touching sFloatView.
            @Override
            public void run() {
                synchronized (FloatDeviceViewManager.class) {
                    if (sFloatView != null) {
                        // Animates the panel out and removes it only when the animation ends, so
                        // the window stays attached during the animation.
                        sFloatView.doDeviceLayoutLoadAnimation(false, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dismissWithoutAnimation();
                            }
                        });
                    }
                    else {
                        // When no view exists this just logs and returns, because
                        // dismissWithoutAnimation needs both a window manager and a view. A second
                        // dismissal that was already queued takes this path harmlessly.
                        dismissWithoutAnimation();
                    }
                }
            }
        }, delay);
    }

    /**
     * 不带动画消失
     */
    static synchronized void dismissWithoutAnimation() {
        // Full teardown: remove the window, drop the device listeners, reset static state and
        // report the close. With no view present nothing is torn down at all.
        HwLog.info(TAG, "dismissFloatViewWithoutAnimation");
        WindowManager windowManager = getWindowManager();
        if (windowManager == null || sFloatView == null) {
            HwLog.error(TAG, "dismiss error: windowManager or sFloatView is null");
            return;
        }
        // Clears the auto-dismiss flag so that clicks work again on the next panel.
        isAutoDismiss = false;
        // removeView throws IllegalArgumentException when the view is not attached to the window
        // manager; that case is only logged and teardown continues. Unregistering must come before
        // variableClear, because unregisterDevicesInfoChange reads sActivityInfo for the package
        // name and variableClear sets it to null.
        try {
            // 移除view
            windowManager.removeView(sFloatView);
        }
        catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "remove view illegal exception");
        }

        // 注销已连接设备状态变更回调接口
        unregisterDevicesInfoChange();
        // 重置状态
        variableClear();
        // 上报关闭设备列表统计项
        ReporterUtil.reportCloseDeviceList(1);
    }

    /**
     * 判断当前设备列表是否在展示
     *
     * @return true：正在显示，false：没在显示
     */
    public static synchronized boolean isShowing() {
        // Only tests sFloatView. show() sets it inside a posted runnable, so for a short time
        // after show() returns true this still reports false.
        HwLog.debug(TAG, "isShowing");
        if (sFloatView != null) {
            HwLog.debug(TAG, "float view is showing ", sFloatView != null);
        }
        return sFloatView != null;
    }

    /**
     * 判断当前设备列表是否在展示
     *
     * @param binder binder参数
     * @return true：正在显示，false：没在显示
     */
    public static synchronized boolean isShowing(IBinder binder) {
        if (!isShowing()) {
            return false;
        }

        // A non-null binder while the startHiVision flag is set closes the panel at once and
        // reports it as not showing. A null binder never triggers this.
        if (binder != null && isStartedHiVision) {
            isStartedHiVision = false;
            dismissWithoutAnimation();
            return false;
        }

        return true;
    }

    /**
     * 设备列表浮窗设备显示方法
     *
     * @param activityInfo 请求连接的activity信息
     * @param token token
     * @param filters 设备过滤器
     * @return ture：成功，false：失败
     */
    public static synchronized boolean show(ActivityInfo activityInfo, int token, Optional<JSONObject> filters) {
        // Returns false without posting anything when there is no activity info or no window
        // manager; otherwise it returns true even though the view is created later.
        if (activityInfo == null) {
            HwLog.error(TAG, "activityInfo is null");
            return false;
        }
        HwLog.debug(TAG, "showFloat device View");

        // Cached by getWindowManager, so repeated calls do not query the system service again.
        final WindowManager windowManager = getWindowManager();
        if (windowManager == null) {
            HwLog.error(TAG, "show: get window manger failed");
            return false;
        }

        // 设置视图类型
        ContinuityServiceUtil.setViewType(4);
        // An existing panel is kept as it is: the new token, activity info and filter are ignored
        // and true is returned.
        if (sFloatView != null) {
            HwLog.info(TAG, "float view already shown");
            return true;
        }

        // Stored before posting, so a registerDevicesInfoChange call made right after show()
        // already reads the new token and filter.
        sToken = token;
        sActivityInfo = activityInfo;
        sFilter = filters;
        // View creation and addView run on the main thread. The posted block checks sFloatView
        // again because two show() calls can both pass the earlier check before either runnable
        // runs.
        sHandler.post(() -> {
            synchronized (FloatDeviceViewManager.class) {
                if (sFloatView != null) {
                    HwLog.info(TAG, "float view already shown");
                    return;
                }

                // 获取请求方信息，用于头部显示
                Context context = HiPlayApplication.getContext();
                // The panel header shows the requester's icon, name and description from
                // activityInfo.
                sFloatView = new FloatDeviceView(context,
                    activityInfo.getAppIcon(),
                    activityInfo.getApkName(),
                    activityInfo.getActivityDesc());
                // 多选场景
                sFloatView.setDeviceMultiChoice(isMultiChoice());
                // 添加设备点击事件
                setOnDeviceClickListener(sOnDeviceClickListener);
                if (windowManager != null) {
                    windowManager.addView(sFloatView, sFloatLayoutParams);
                }
                // A fresh panel is never in the auto-closing state.
                isAutoDismiss = false;
            }
        });
        // Returns true before the view exists; rows added in the meantime are dropped by the
        // sFloatView null checks.
        return true;
    }

    /**
     * 添加本机设备到已连接设备列表
     *
     * @param device 设备信息
     * @return true：成功，false：失败
     */
    private static synchronized boolean addMyDevice(Device device) {
        // Rows can only change while a view exists; a device arriving before the view is attached
        // is dropped.
        if (sFloatView == null) {
            HwLog.info(TAG, "device list view is empty ");
            return false;
        }
        // Duplicates are judged by Device.equals, so a second online event for the same device
        // adds no new row.
        if (device == null || sMyDeviceLists.contains(device)) {
            HwLog.info(TAG, "device is null or sMyDeviceLists.contains(device) is true");
            return false;
        }

        // 判断是否将设备加入到到已连接设备列表成功，若成功从未连接设备列表中去除
        if (!sMyDeviceLists.add(device)) {
            HwLog.info(TAG, "add a trust device error " + device);
            return false;
        }
        // Removing the device from the more list keeps it out of both lists at once. The result is
        // ignored because the device is usually not there.
        removeMoreDevice(device);

        // The result reflects the view's insertion, not the list add, which has already succeeded.
        boolean isAdd = sFloatView.addTrustDevice(makeDeviceToAdapterItem(device));
        updateDeviceViewTitle();
        return isAdd;
    }

    /**
     * 添加未连接设备列表中
     *
     * @param device 设备信息
     * @return true：操作成功，false：操作失败
     */
    public static synchronized boolean addMoreDeviceList(Device device) {
        // Rows can only change while a view exists.
        if (sFloatView == null) {
            HwLog.info(TAG, "addNotTrustDeviceList error,device list view is null");
            return false;
        }

        if (device == null) {
            HwLog.info(TAG, "device is null or sNotTrustDeviceLists.contains(device) is true");
            return false;
        }

        // When an entry with the same deviceId but no networkId exists, it is completed in place
        // with the new networkId and udid and its row is updated, with no new row. For example,
        // {A, ""} followed by {A, "N1"} leaves one entry {A, "N1"}.
        for (Device moreDevice : sMoreDeviceLists) {
            if (moreDevice.getDeviceId().equals(device.getDeviceId()) && TextUtils.isEmpty(moreDevice.getNetworkId())) {
                moreDevice.setNetworkId(device.getNetworkId());
                moreDevice.setUdid(device.getUdid());
                return sFloatView.updateNetworkId(device.getDeviceId(), device.getNetworkId(), device.getUdid());
            }
        }

        // 判断是否添加到未连接设备列表成功
        if (sMoreDeviceLists.contains(device) || !sMoreDeviceLists.add(device)) {
            HwLog.info(TAG, "add a not trust device error " + device);
            return false;
        }

        // Adds the new row and refreshes the title in case the device is already CONTINUING.
        boolean isAdd = sFloatView.addMoreDevice(makeDeviceToAdapterItem(device));
        updateDeviceViewTitle();
        return isAdd;
    }

    /**
     * 当已连接设备下线时调用，从列表中移除
     *
     * @param device 已连接设备信息
     * @return true：成功，false：失败
     */
    private static synchronized boolean removeMyDevice(Device device) {
        // Removes a trusted device in two passes: first by a matching non-empty networkId, then by
        // Device.equals.
        if (sFloatView == null) {
            HwLog.info(TAG, "removeMyDevice--->device list is not showing");
            return false;
        }

        Iterator<Device> iterator = sMyDeviceLists.iterator();
        Device tempDevice;
        while (iterator.hasNext()) {
            tempDevice = iterator.next();
            // The first entry with the same networkId is removed, and the row is built from that
            // stored entry, because the incoming offline device may differ in other fields.
            if (!StringUtils.isEmpty(device.getNetworkId()) && device.getNetworkId().equals(tempDevice.getNetworkId())) {
                iterator.remove();
                return sFloatView.removeTrustDevice(makeDeviceToAdapterItem(tempDevice));
            }
        }

        // Used when the incoming device has no networkId or no entry shares it; false when the
        // device is not in the list at all.
        if (!sMyDeviceLists.remove(device)) {
            return false;
        }

        return sFloatView.removeTrustDevice(makeDeviceToAdapterItem(device));
    }

    /**
     * 从未连接设备列表中移除设备
     *
     * @param device 未连接设备信息
     * @return ture：成功，false：失败
     */
    private static synchronized boolean removeMoreDevice(Device device) {
        // Like the add methods, this is a no-op without a view.
        if (sFloatView == null) {
            HwLog.info(TAG, "removeMoreDevice--->device list is not showing");
            return false;
        }

        // Both the check and the removal use Device.equals, so an entry that only matches by
        // deviceId is not removed.
        if (device == null || !sMoreDeviceLists.contains(device)) {
            HwLog.info(TAG, "sMoreDeviceLists.contains(device) is false " + device);
            return false;
        }
        if (!sMoreDeviceLists.remove(device)) {
            return false;
        }
        // The row is built from the incoming device; the view then decides which row it matches.
        return sFloatView.removeMoreDevice(makeDeviceToAdapterItem(device));
    }

    /**
     * 进行设备上下线监听注册
     */
    public static synchronized void registerDevicesInfoChange() {
        // Registration runs on a pool thread under LOCK. The flag makes repeated calls register
        // only once until unregisterDevicesInfoChange clears it.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            synchronized (LOCK) {
                HwLog.info(TAG, "sIsRegisterDeviceInfoChange:", isRegisterDeviceInfoChange);
                if (!isRegisterDeviceInfoChange) {
                    // The device manager helper is started before the trusted query, which may in
                    // turn start untrusted discovery.
                    DeviceManagerHelper.start();
                    getTrustDevices();
                    // The token is read when the runnable runs, so it must already have been set
                    // by show().
                    FaDeviceStateManager.getInstance().registerStateChangedCallback(String.valueOf(sToken), STATE_CHANGED_CALLBACK);
                    isRegisterDeviceInfoChange = true;
                }
            }
        });
    }

    /**
     * 注销设备上下线监听
     */
    public static synchronized void unregisterDevicesInfoChange() {
        // The package name is read on the calling thread before posting. dismissWithoutAnimation
        // calls variableClear right after this returns, which sets sActivityInfo to null.
        String packageName = "";
        if (sActivityInfo != null) {
            packageName = sActivityInfo.getPackageName();
        }

        String finalPackageName = packageName;
        // Runs under LOCK and only when registration happened, so an unregister with no matching
        // register does nothing.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            synchronized (LOCK) {
                if (isRegisterDeviceInfoChange) {
                    // Stops untrusted discovery and removes the same TRUSTED_CALLBACK instance
                    // that was registered.
                    UntrustedDeviceManager.getInstance().release();
                    TrustedDeviceManager.getInstance().unregisterDeviceStateCallback(finalPackageName, TRUSTED_CALLBACK);
                    // sToken is not reset by variableClear, so this still names the token the
                    // callback was registered with.
                    FaDeviceStateManager.getInstance().unregisterStateChangedCallback(String.valueOf(sToken));
                    // Lists and caches are cleared on the main thread, and only while no view is shown.
                    sHandler.post(() -> {
                        if (sFloatView == null) {
                            clearListAndState();
                        }
                    });
                    // The helper is stopped last, after every listener that depends on it has been
                    // removed.
                    DeviceManagerHelper.stop();
                    isRegisterDeviceInfoChange = false;
                }
            }
        });
    }

    /**
     * Runs only inside the registration runnable, under LOCK. When the query is accepted, results
     * arrive through sDeviceListCallback: notifyTrustedDevices registers the trusted state
     * callback in onMyDeviceListOnline, and notifyUntrustedDevices starts discovery in
     * onMoreDeviceListOnline. When it is refused, both steps are started here directly instead.
     */
    private static void getTrustDevices() {
        String packageName = "";
        if (sActivityInfo != null) {
            packageName = sActivityInfo.getPackageName();
        }

        String targetPkgName = "";
        if (sActivityInfo != null) {
            targetPkgName = sActivityInfo.getTargetPkgName();
        }

        boolean isSuccess = TrustedDeviceManager.getInstance().qryDeviceList(packageName, targetPkgName, sFilter, sDeviceListCallback);
        if (!isSuccess) {
            getUnTrustDevices();
            TrustedDeviceManager.getInstance().registerDeviceStateCallback(packageName, targetPkgName, TRUSTED_CALLBACK);
        }
    }

    /**
     * 更新指定设备状态-通过networkid
     *
     * @param networkId 要更新设备的networkid
     * @param state 需更新的状态
     * @return true：成功，false：失败
     */
    public static synchronized boolean updateDeviceStateByNetworkId(String networkId, ContinuityState state) {
        // The model is updated first; the view and the auto-dismiss check follow only when some
        // list entry had this networkId.
        if (sFloatView == null || TextUtils.isEmpty(networkId)) {
            HwLog.info(TAG, "updateDeviceStateByNetworkId-->float view or networkId is null ");
            return false;
        }

        if (updateManagerStateByNetworkId(networkId, state)) {
            sFloatView.updateStateByNetworkId(networkId, state);
            // May schedule closing the panel, depending on the new state and the multi-choice
            // setting.
            autoDismissDevicePanel(state);
            return true;
        }

        return false;
    }

    /**
     * 更新指定设备状态-通过设备id
     *
     * @param deviceId 设备id
     * @param state 需更新的状态
     * @return true：成功，false：失败
     */
    public static synchronized boolean updateDeviceStateByDeviceId(String deviceId, ContinuityState state) {
        // Same flow as updateDeviceStateByNetworkId, keyed by deviceId, which is what devices
        // without a networkId use.
        if (sFloatView == null || TextUtils.isEmpty(deviceId)) {
            HwLog.info(TAG, "updateDeviceStateByDeviceId-->float view or deviceId is null ");
            return false;
        }

        if (updateManagerStateByDeviceId(deviceId, state)) {
            sFloatView.updateStateByDeviceId(deviceId, state);
            autoDismissDevicePanel(state);
            return true;
        }

        return false;
    }

    /**
     * 设置已连接设备列表
     *
     * @param list 设备信息列表
     * @return ture：成功，false：失败
     */
    private static synchronized boolean setMyDeviceList(List<Device> list) {
        // Replaces the trusted list with a copy of the input, so later changes to the caller's
        // list are not seen.
        if (sFloatView == null) {
            HwLog.info(TAG, "setMyDeviceList-->device view is empty");
            return false;
        }

        if (list == null) {
            // A null list empties the trusted list and its rows.
            sMyDeviceLists = new ArrayList<>(NORMAL_SIZE);
        }
        else {
            sMyDeviceLists = new ArrayList<>(list);
        }

        // 从未连接设备列表中去除此次已连接设备，相同设备不能同时出现在两个列表
        for (Device device : sMyDeviceLists) {
            // Each trusted device is removed from the more list, so no device is shown in both
            // sections.
            removeMoreDevice(device);
        }

        // 获取已连接设备列表
        List<DeviceItem> trustDeviceList = makeDeviceToAdapterItem(sMyDeviceLists);
        // Rows are built after the copy, so their states come from makeDeviceToAdapterItem, which
        // may fill in states recorded by FaDeviceStateManager.
        sFloatView.setTrustDeviceList(trustDeviceList);
        updateDeviceViewTitle();

        return true;
    }

    /**
     * 设置未连接设备列表，已在已连接设备列表中的设备不加入
     *
     * @param list 设备信息列表
     * @return ture：成功，false：失败
     */
    private static synchronized boolean setMoreDeviceList(List<Device> list) {
        // Replaces the untrusted list, leaving out devices already in the trusted list by
        // Device.equals.
        if (sFloatView == null) {
            HwLog.info(TAG, "float view is null ");
            return false;
        }

        if (list == null) {
            sMoreDeviceLists = new ArrayList<>(NORMAL_SIZE);
        }
        else {
            // Sized to the input; after filtering it may hold fewer devices.
            sMoreDeviceLists = new ArrayList<>(list.size());
            for (Device device : list) {
                if (!sMyDeviceLists.contains(device)) {
                    sMoreDeviceLists.add(device);
                }
            }
        }

        List<DeviceItem> moreDeviceList = makeDeviceToAdapterItem(sMoreDeviceLists);
        sFloatView.setNotTrustDeviceList(moreDeviceList);
        updateDeviceViewTitle();

        return true;
    }

    /**
     * 已经连接设备内容变化通知界面更新
     *
     * @param list 变化后的list
     */
    public static void onMyDeviceListOnline(List<Device> list) {
        // The input is copied on the calling thread, then applied on the main thread.
        List<Device> tempList = list == null ? new ArrayList<>(NORMAL_SIZE) : new ArrayList<>(list);
        sHandler.post(() -> {
            setMyDeviceList(tempList);
            // Package names are read when the posted block runs, after setMyDeviceList has applied
            // the list.
            String packageName = "";
            if (sActivityInfo != null) {
                packageName = sActivityInfo.getPackageName();
            }
            String targetPkgName = "";
            if (sActivityInfo != null) {
                targetPkgName = sActivityInfo.getTargetPkgName();
            }
            String finalPackageName = packageName;
            String finalTargetPkgName = targetPkgName;
            // The trusted state callback is registered only after the list is shown, so later
            // online and offline events refer to a populated list.
            ThreadPoolManager.getInstance().executeRunnable(() ->
                TrustedDeviceManager.getInstance().registerDeviceStateCallback(finalPackageName, finalTargetPkgName, TRUSTED_CALLBACK));
        });
    }

    /**
     * Called on the main thread from DeviceListCallback; devices without a deviceId are ignored.
     */
    public static void onMyDeviceOnline(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.info(TAG, "onMyDeviceOnline--->device is null");
            return;
        }

        // Fails when no view exists or the device is already listed.
        boolean result = addMyDevice(device);
        if (!result) {
            HwLog.warn(TAG, "add trust device error");
        }
    }

    /**
     * Called on the main thread; devices without a deviceId are ignored.
     */
    public static void onMyDeviceOffline(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.info(TAG, "onMyDeviceOffline--->device is null");
            return;
        }

        boolean result = removeMyDevice(device);
        if (!result) {
            HwLog.warn(TAG, "remove trust device error");
        }

        // The state is marked offline even when removal failed. For token 7 and networkId "N1" the
        // key is "7@N1".
        String allConnDevId = getAllConnDevId(device.getNetworkId(), false);
        // 将在线设备状态置为未连接
        FaDeviceStateManager.getInstance().deviceOffline(allConnDevId);
    }

    /**
     * The copy is built on the calling thread, and trusted devices are then dropped from it.
     */
    public static void onMoreDeviceListOnline(List<Device> list) {
        List<Device> tempList;
        if (list == null) {
            tempList = new ArrayList<>(NORMAL_SIZE);
        }
        else {
            tempList = new ArrayList<>(list);
        }

        // The trusted list is read under the class lock, the same lock that guards the UI methods
        // replacing or changing it.
        synchronized (FloatDeviceViewManager.class) {
            for (Device tempDevice : sMyDeviceLists) {
                if (tempList.contains(tempDevice)) {
                    tempList.remove(tempDevice);
                }
            }
        }
        // Applied 50 ms later on the main thread. Untrusted discovery starts afterwards on a pool
        // thread, once the current untrusted list has been set.
        sHandler.postDelayed(() -> {
            setMoreDeviceList(tempList);
            ThreadPoolManager.getInstance().executeRunnable(FloatDeviceViewManager::getUnTrustDevices);
        }, DELAY_TIME);
    }

    public static void onMoreDeviceOnline(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.info(TAG, "onMoreDeviceOnline--->device is null");
            return;
        }

        HwLog.info(TAG, "the more list was loaded-->" + device);

        // 已在已连接设备列表中的设备不加入未连接设备列表
        if (sMyDeviceLists.contains(device)) {
            return;
        }

        // Fails when no view exists or the device is already in the more list.
        boolean result = addMoreDeviceList(device);
        if (!result) {
            HwLog.warn(TAG, "add not trust device error");
        }
    }

    /**
     * Called on the main thread for untrusted devices that went offline.
     */
    public static void onMoreDeviceOffline(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.info(TAG, "onMoreDeviceOffline--->device is null");
            return;
        }

        // Only the first entry with this deviceId is used. Both of its state keys are marked
        // offline: "7@A1@" for the deviceId and, when a networkId exists, "7@N1".
        for (Device tempDevice : sMoreDeviceLists) {
            if (tempDevice.getDeviceId().equals(device.getDeviceId())) {
                HwLog.info(TAG, "addedDevice:", tempDevice, ",networkId:", tempDevice.getNetworkId());
                // 将设备状态置为未连接
                FaDeviceStateManager.getInstance().deviceOffline(getAllConnDevId(tempDevice.getDeviceId(), true));
                if (!StringUtils.isEmpty(tempDevice.getNetworkId())) {
                    FaDeviceStateManager.getInstance().deviceOffline(getAllConnDevId(tempDevice.getNetworkId(), false));
                }
                break;
            }
        }

        // Removal uses Device.equals on the incoming device, not on the entry found above.
        boolean result = removeMoreDevice(device);
        if (!result) {
            HwLog.warn(TAG, "remove more device error");
        }
    }

    /**
     * Runs on a pool thread. Without any device type in the filter, no discovery is started.
     */
    private static void getUnTrustDevices() {
        List<String> devType = ParamAnalysisUtil.getDevType(sFilter);
        if (devType == null || devType.isEmpty()) {
            HwLog.warn(TAG, "param devType invalid");
            return;
        }

        // 可用传输协议
        boolean isSupportWifiOrBt = ParamAnalysisUtil.isSupportWifiOrBt(sFilter);
        // 登录相同或不同账号
        boolean isSameOrDiffAccount = ParamAnalysisUtil.isSameOrDiffAccount(sFilter);
        HwLog.info(TAG, "isSupportWifiOrBt:", isSupportWifiOrBt, ",isSameOrDiffAccount:", isSameOrDiffAccount,
            "IS_SMART_SCREEN:", IS_SMART_SCREEN);
        // Discovery runs only when the account check in the filter passes and the device is not
        // the screen type tested by IS_SMART_SCREEN.
        if (isSameOrDiffAccount && !IS_SMART_SCREEN) {
            UntrustedDeviceManager.getInstance()
                .startDeviceDiscovery(true, isSupportWifiOrBt, devType, UNTRUSTED_CALLBACK);
        }
    }

    /**
     * 更新头部设备列表title
     */
    public static void updateDeviceViewTitle() {
        // Collects the names of all CONTINUING devices, trusted ones first, and hands them to the
        // view together with the transfer scene.
        HwLog.info(TAG, "updateDeviceViewTitle");
        List<String> checkedNames = new ArrayList<>();
        if (sMyDeviceLists != null && sMyDeviceLists.size() > 0) {
            for (int ind = 0; ind < sMyDeviceLists.size(); ind++) {
                if (sMyDeviceLists.get(ind).getContinuityState() == ContinuityState.CONTINUING) {
                    checkedNames.add(sMyDeviceLists.get(ind).getDeviceName());
                }
            }
        }
        if (sMoreDeviceLists != null && sMoreDeviceLists.size() > 0) {
            for (int ind = 0; ind < sMoreDeviceLists.size(); ind++) {
                if (sMoreDeviceLists.get(ind).getContinuityState() == ContinuityState.CONTINUING) {
                    checkedNames.add(sMoreDeviceLists.get(ind).getDeviceName());
                }
            }
        }
        HwLog.info(TAG, "updateDeviceViewTitle name list:", checkedNames.size());
        // Only the view call is done under the class lock; the name scan above reads the lists
        // without it.
        synchronized (FloatDeviceViewManager.class) {
            if (null == sFloatView) {
                HwLog.error(TAG, "sFloatView is null");
                return;
            }
            // Scene 0 is passed when no activity info is present.
            sFloatView.setContinueDescribe(sActivityInfo != null ? sActivityInfo.getTransferScene() : 0, checkedNames);
        }
    }

    /**
     * 是否已注册设备信息变化监听
     *
     * @return true：已注册，false：未注册
     */
    public static boolean getIsRegisterDeviceInfoChange() {
        // Read under LOCK so the value agrees with the register and unregister runnables that
        // write it.
        synchronized (LOCK) {
            return isRegisterDeviceInfoChange;
        }
    }

    /**
     * True when no activity info is present or the transfer scene is anything other than 1.
     */
    public static boolean isCoordinationScene() {
        return sActivityInfo == null || sActivityInfo.getTransferScene() != 1;
    }

    /**
     * Decides the action from the row's current state: states listed first start a transfer,
     * CONTINUING and INTERRUPT_FAILED stop it, and the rest go to processOtherState.
     */
    private static synchronized void processTrustDeviceClick(Device device) {
        HwLog.info(TAG, "processTrustDeviceClick: ", device, ", state:", device.getContinuityState());
        ContinuityState state = device.getContinuityState();
        // Key "token@networkId", used for connect and interrupt timing statistics.
        String allConnDevId = getAllConnDevId(device.getNetworkId(), false);
        if (state == ContinuityState.DEFAULT
            || state == ContinuityState.CONNECT_FAILED
            || state == ContinuityState.ERROR
            || state == ContinuityState.INTERRUPTED) {
            // The connecting start time is recorded before the call and removed again when
            // startTransfer is refused.
            ReporterUtil.addConnectingDevice(allConnDevId, System.currentTimeMillis());
            // Transfer starts are keyed by sToken, which is the token that STATE_CHANGED_CALLBACK
            // filters on.
            if (!FaTransferManager.getInstance()
                .startTransfer(device,
                    "CATEGORY_FA",
                    4,
                    sToken)) {
                HwLog.warn(TAG, "start continuity not called");
                ContinuityState continueFailed = ContinuityState.CONNECT_FAILED;
                populateAnnounceByState(continueFailed);
                // A refused start shows CONNECT_FAILED at once; no state event will follow.
                updateDeviceStateByNetworkId(device.getNetworkId(), continueFailed);
                ReporterUtil.removeConnectingDevice(allConnDevId);
                return;
            }
            // CONNECTING is shown right away; later states come through STATE_CHANGED_CALLBACK.
            ContinuityState connecting = ContinuityState.CONNECTING;
            populateAnnounceByState(connecting);
            updateDeviceStateByNetworkId(device.getNetworkId(), connecting);
            reportContinueDevice(device);
        }
        else if (state == ContinuityState.CONTINUING || state == ContinuityState.INTERRUPT_FAILED) {
            // INTERRUPT_FAILED also leads here, so tapping a row whose stop failed tries the stop
            // again.
            ReporterUtil.addInterruptingDevice(allConnDevId, System.currentTimeMillis());
            if (!FaTransferManager.getInstance().stopTransfer(device, sToken)) {
                HwLog.warn(TAG, "stop continuity not called");
                // A refused stop marks the row INTERRUPT_FAILED without an accessibility
                // announcement.
                updateDeviceStateByNetworkId(device.getNetworkId(), ContinuityState.INTERRUPT_FAILED);
                ReporterUtil.removeInterruptingDevice(allConnDevId);
                return;
            }
            ContinuityState interrupting = ContinuityState.INTERRUPTING;
            populateAnnounceByState(interrupting);
            updateDeviceStateByNetworkId(device.getNetworkId(), interrupting);
            reportInterruptDevice(device);
        }
        else {
            processOtherState(state, device.getDeviceName());
        }
    }

    /**
     * Authenticates an untrusted device. The request goes out on a pool thread and its result
     * arrives in DeviceAuthListener.
     */
    private static synchronized void processUnTrustDeviceClick(Device device) {
        HwLog.info(TAG, "processUnTrustDeviceClick " + device);
        if (sActivityInfo == null) {
            HwLog.info(TAG, "sActivityInfo is null ");
            return;
        }

        // 未连接设备处理逻辑
        if (device.getContinuityState() == ContinuityState.CONNECTING) {
            return;
        }
        // The row becomes CONNECTING before authentication starts, so a second tap returns early
        // through the CONNECTING check.
        ContinuityState state = ContinuityState.CONNECTING;
        populateAnnounceByState(state);
        updateDeviceStateByDeviceId(device.getDeviceId(), state);
        ReporterUtil.addConnectingDevice(device.getDeviceId(), System.currentTimeMillis());

        reportContinueDevice(device);
        long time = System.currentTimeMillis();
        // Records the request time that the listener compares against, so only the latest request
        // for this device can report a failure.
        ALLOWED_AUTH_DEVICE_IDS.put(device.getDeviceId(), time);
        String packageName = sActivityInfo.getPackageName();
        // Built on the main thread from sActivityInfo before posting, because the pool thread may
        // run after the panel has been torn down.
        Bundle authParams = constructAuthParams();
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            boolean ret = UntrustedDeviceManager.getInstance()
                .authenticateDevice(device.getDeviceId(),
                    packageName,
                    authParams,
                    new DeviceAuthListener(time, device.getDeviceId(), device.getDeviceName(), device.getDeviceType()));
            // A refused request is reported, the row is set to CONNECT_FAILED on the main thread,
            // and the status for "deviceId@" is set to FAILURE.
            if (!ret) {
                ReporterUtil.reportContinueFailed(
                    device,
                    ContinuityState.CONNECT_FAILED,
                    8,
                    false,
                    packageName);
                sHandler.post(() -> {
                    ContinuityState continueFailed = ContinuityState.CONNECT_FAILED;
                    populateAnnounceByState(continueFailed);
                    updateDeviceStateByDeviceId(device.getDeviceId(), continueFailed);
                });
                FaDeviceStateManager.getInstance().updateStatus(packageName, sToken, device.getDeviceId() + "@", DeviceConnectState.FAILURE);
            }
        });
        HwLog.info(TAG, "direct update device state-->CONNECTING");

    }

    /**
     * Needs sActivityInfo to be non-null; processUnTrustDeviceClick checks this before calling.
     */
    private static Bundle constructAuthParams() {
        Bundle bundle = new Bundle();
        bundle.putString("targetPkgName", sActivityInfo.getTargetPkgName());
        bundle.putString("appName", sActivityInfo.getApkName());
        // An empty description is sent as a single space instead of being left out.
        if (TextUtils.isEmpty(sActivityInfo.getRemoteAuthDesc())) {
            bundle.putString("appDescription", " ");
        }
        else {
            bundle.putString("appDescription", sActivityInfo.getRemoteAuthDesc());
        }

        byte[] appIconByteArray = sActivityInfo.getAppIconByteArray();
        // The icon is sent only when it holds between 1 and 32768 bytes.
        if (appIconByteArray != null && appIconByteArray.length > 0 && appIconByteArray.length <= APP_ICON_MAX_LENGTH) {
            bundle.putByteArray("appIcon", appIconByteArray);
        }
        // The thumbnail is sent only when non-empty; it has no size limit.
        if (sActivityInfo.getRemoteAuthPic() != null && sActivityInfo.getRemoteAuthPic().length > 0) {
            bundle.putByteArray("appThumbnail", sActivityInfo.getRemoteAuthPic());
        }
        return bundle;
    }

    /**
     * Records a user stop action for statistics, reporting the package registered for sToken.
     */
    private static void reportInterruptDevice(Device device) {
        ControlCenterUtil.setNewProcessHasAction();
        ContinuityServiceUtil.notifyHiAiUserAction("stop-action",
            "CATEGORY_FA",
            device);
        ReporterUtil.reportUserOperation("CATEGORY_FA",
            "stop-action",
            device,
            4,
            getPackageName());
    }

    /**
     * Records a user start action; the decision service is notified only for devices that have a
     * udid.
     */
    private static void reportContinueDevice(Device device) {
        ControlCenterUtil.setNewProcessHasAction();
        if (!StringUtils.isEmpty(device.getUdid())) {
            HwLog.info(TAG, "notifyUserAction, devName:", device.getDeviceName(), ",udid:", StringUtils.mask(device.getUdid()));
            DecisionManager instance = DecisionManager.getInstance();
            instance.bindAndExecute(instance.buildNotifyUserActionParams("select", device.getUdid()), null);
        }
        ReporterUtil.reportUserOperation("CATEGORY_FA",
            "start-action",
            device,
            4,
            getPackageName());
        ReporterUtil.reportContinueDevice("CATEGORY_FA",
            device,
            4,
            0,
            getPackageName());
    }

    /**
     * The peer-not-installed, peer-outdated, system-outdated and local-outdated states each show
     * their own dialog and then close the panel. Any other state is only logged.
     */
    private static void processOtherState(ContinuityState state, String deviceName) {
        if (state == ContinuityState.PEER_NOT_INSTALLED || state == ContinuityState.PEER_LOWER_VERSION) {
            DialogAppCompatUtil.showNotInstallFree(sActivityInfo != null ? sActivityInfo.getApkName() : "", deviceName);
            dismissInUiThread();
        }
        else if (state == ContinuityState.PEER_NOT_INSTALLED_BUT_SUPPORT
            || state == ContinuityState.PEER_LOWER_VERSION_BUT_SUPPORT) {
            DialogAppCompatUtil.showInstallFree(sActivityInfo != null ? sActivityInfo.getApkName() : "", deviceName);
            dismissInUiThread();
        }
        else if (state == ContinuityState.PEER_SYSTEM_LOWER_VERSION || ContinuityState.PEER_SDK_LOWER_VERSION == state) {
            DialogAppCompatUtil.showUpdateSystem(deviceName);
            dismissInUiThread();
        }
        else if (state == ContinuityState.LOWER_VERSION || ContinuityState.LOWER_VERSION_BUT_SUPPORT == state) {
            DialogAppCompatUtil.showThisDeviceUpdateAppOnGallery(sActivityInfo != null ? sActivityInfo.getApkName() : "",
                sActivityInfo != null ? sActivityInfo.getPackageName() : "",
                deviceName);
            dismissInUiThread();
        }
        else {
            HwLog.info(TAG, "skipped item clicked state: " + state);
        }
    }

    /**
     * Sets the state on the first entry with this deviceId, trusted list first and then the more
     * list, and refreshes the title; false when no entry matches.
     */
    private static boolean updateManagerStateByDeviceId(String deviceId, ContinuityState state) {
        if (sFloatView == null || TextUtils.isEmpty(deviceId)) {
            HwLog.info(TAG, "updateManagerStateByDeviceId-->float view or deviceId is null ");
            return false;
        }

        if (sMyDeviceLists != null && sMyDeviceLists.size() > 0) {
            for (int nIndex = 0; nIndex < sMyDeviceLists.size(); nIndex++) {
                if (deviceId.equals(sMyDeviceLists.get(nIndex).getDeviceId())) {
                    sMyDeviceLists.get(nIndex).setContinuityState(state);
                    updateDeviceViewTitle();
                    return true;
                }
            }
        }
        if (sMoreDeviceLists != null && sMoreDeviceLists.size() > 0) {
            for (int nIndex = 0; nIndex < sMoreDeviceLists.size(); nIndex++) {
                if (deviceId.equals(sMoreDeviceLists.get(nIndex).getDeviceId())) {
                    sMoreDeviceLists.get(nIndex).setContinuityState(state);
                    updateDeviceViewTitle();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as updateManagerStateByDeviceId but matched by networkId; an empty id is rejected, so
     * entries without a networkId never match.
     */
    private static boolean updateManagerStateByNetworkId(String networkId, ContinuityState state) {
        if (sFloatView == null || TextUtils.isEmpty(networkId)) {
            HwLog.info(TAG, "updateManagerStateByNetworkId-->float view or deviceId is null ");
            return false;
        }

        if (sMyDeviceLists != null && sMyDeviceLists.size() > 0) {
            for (int nIndex = 0; nIndex < sMyDeviceLists.size(); nIndex++) {
                if (networkId.equals(sMyDeviceLists.get(nIndex).getNetworkId())) {
                    sMyDeviceLists.get(nIndex).setContinuityState(state);
                    updateDeviceViewTitle();
                    return true;
                }
            }
        }
        if (sMoreDeviceLists != null && sMoreDeviceLists.size() > 0) {
            for (int nIndex = 0; nIndex < sMoreDeviceLists.size(); nIndex++) {
                if (networkId.equals(sMoreDeviceLists.get(nIndex).getNetworkId())) {
                    sMoreDeviceLists.get(nIndex).setContinuityState(state);
                    updateDeviceViewTitle();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重置各数据统计项
     */
    private static void variableClear() {
        // sToken and sFilter are not reset; the next show() overwrites them.
        sActivityInfo = null;
        sFloatView = null;
        // Cleared so getWindowManager fetches it again for the next panel.
        sWindowManager = null;
        clearListAndState();
    }

    /**
     * 根据主动继续任务执行的转态，来确认是否自动关闭界面
     *
     * @param state 状态
     */
    private static void autoDismissDevicePanel(ContinuityState state) {
        // Multi-choice panels never close on their own. Others close 500 ms after CONTINUING, or
        // after INTERRUPTED when no device is CONNECTING. For example, if A is interrupted while B
        // is still connecting, the panel stays open.
        if (!isMultiChoice() && (state == ContinuityState.CONTINUING
            || (state == ContinuityState.INTERRUPTED && !isHaveConnectingTask()))) {
            HwLog.info(TAG, "autoDismissDevicePanel");
            // Set before scheduling so that clicks during the delay are ignored.
            isAutoDismiss = true;
            dismissInUiThread(AUTO_DISMISS_TIME);
        }
    }

    /**
     * 判断是否有设备正在连接，若在已连接或者未连接设备列表中，有设备正在连接就不关闭界面
     */
    private static boolean isHaveConnectingTask() {
        // True when any device in either list is CONNECTING; null or empty lists count as none.
        return Stream.<List<Device>>of(sMoreDeviceLists, sMyDeviceLists)
            .anyMatch(FloatDeviceViewManager::isHaveConnectingTask);
    }

    private static boolean isHaveConnectingTask(List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            return false;
        }

        for (Device device : devices) {
            if (device.getContinuityState() == ContinuityState.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scene value 2 enables multi-choice on the view and turns off auto-dismiss.
     */
    private static boolean isMultiChoice() {
        return sActivityInfo != null && sActivityInfo.getTransferScene() == 2;
    }

    /**
     * Takes the package registered for the token in RemoteRegisterBusiness, not the one in
     * sActivityInfo.
     */
    private static String getPackageName() {
        return RemoteRegisterBusiness.getInstance().getPackageName(sToken);
    }

    /**
     * Linear search returning the first trusted entry with this deviceId; empty for an empty id or
     * list.
     */
    private static Optional<Device> getMyDeviceFromId(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || sMyDeviceLists == null || sMyDeviceLists.isEmpty()) {
            return Optional.empty();
        }

        for (Device device : sMyDeviceLists) {
            if (deviceId.equals(device.getDeviceId())) {
                return Optional.of(device);
            }
        }
        return Optional.empty();
    }

    /**
     * Linear search returning the first untrusted entry with this deviceId; empty for an empty id
     * or list.
     */
    private static Optional<Device> getUnTrustDeviceFromId(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || sMoreDeviceLists == null || sMoreDeviceLists.isEmpty()) {
            return Optional.empty();
        }

        for (Device device : sMoreDeviceLists) {
            if (deviceId.equals(device.getDeviceId())) {
                return Optional.of(device);
            }
        }
        return Optional.empty();
    }

    /**
     * 判断该networkId的设备是否已在列表中
     *
     * @param networkId 设备networkId
     * @return true：已在列表中，false：不在列表中
     */
    private static boolean isOnlineBefore(String networkId) {
        // Uses Objects.equals, so a null networkId matches an entry whose networkId is also null.
        for (Device device : sMyDeviceLists) {
            if (Objects.equals(networkId, device.getNetworkId())) {
                return true;
            }
        }
        for (Device device : sMoreDeviceLists) {
            if (Objects.equals(networkId, device.getNetworkId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取窗口管理器，避免重复执行getSystemService
     *
     * @return 窗口管理器
     */
    private synchronized static WindowManager getWindowManager() {
        // Fetched lazily from the application context and reset by variableClear.
        if (sWindowManager == null) {
            sWindowManager = HiPlayApplication.getContext().getSystemService(WindowManager.class);
        }
        return sWindowManager;
    }

    /**
     * 将设备列表转换成ListItem列表
     *
     * @param list 设备信息列表
     * @return DeviceItem列表
     */
    private static List<DeviceItem> makeDeviceToAdapterItem(List<Device> list) {
        // A null or empty input gives a new empty list, never null.
        if (list == null || list.size() == 0) {
            return new ArrayList<>(NORMAL_SIZE);
        }

        List<DeviceItem> items = new ArrayList<>(list.size());
        for (int index = 0; index < list.size(); index++) {
            // Null devices produce null items, which are skipped.
            DeviceItem item = makeDeviceToAdapterItem(list.get(index));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 将Device转换成ListItem，因为浮窗列表需要对每个设备item进行更新
     *
     * @param device 设备信息
     * @return DeviceItem
     */
    private static DeviceItem makeDeviceToAdapterItem(Device device) {
        if (device == null) {
            return null;
        }

        // Looks up the state FaDeviceStateManager holds for this token and device, by networkId
        // when present, otherwise by deviceId.
        ContinuityState deviceState = getDeviceContinuityState(device);
        // Only a DEFAULT state is replaced. The device object itself is changed, so the stored
        // list entry keeps the recorded state, while a non-default state already on the device
        // wins.
        if (device.getContinuityState() != null && device.getContinuityState() == ContinuityState.DEFAULT) {
            device.setContinuityState(deviceState);
        }
        DeviceItem item = new DeviceItem(
            device.getDeviceId(),
            device.getDeviceName(),
            device.getDeviceType(),
            device.getContinuityState());
        item.setNetworkId(device.getNetworkId());
        item.setUdid(device.getUdid());
        return item;
    }

    private static ContinuityState getDeviceContinuityState(Device device) {
        // The flag is true when the networkId is empty, in which case the deviceId is the lookup
        // key.
        boolean isNetworId = StringUtils.isEmpty(device.getNetworkId());
        String deviceId = isNetworId ? device.getDeviceId() : device.getNetworkId();
        return FaDeviceStateManager.getInstance().getContinuityState(sToken, deviceId, isNetworId);
    }

    /**
     * 拼接设备状态标识：token@id，hasSuffix为true时末尾再加@
     *
     * @param id 设备id或networkId
     * @param hasSuffix 是否追加@后缀
     * @return 设备状态标识
     */
    private static String getAllConnDevId(String id, boolean hasSuffix) {
        // For token 7: ("N1", false) gives "7@N1" and ("A1", true) gives "7@A1@", the two forms
        // STATE_CHANGED_CALLBACK tells apart by the trailing @.
        String prefix = sToken + "@";
        if (hasSuffix) {
            return prefix + id + "@";
        }
        return prefix + id;
    }

    /**
     * 清空所有list以及缓存
     */
    private static void clearListAndState() {
        // Empties the scan-code records and the authentication request map, so late auth listeners
        // find no matching request time.
        ScanCodeCompletedUtil.clearTimeOutDevices();
        ALLOWED_AUTH_DEVICE_IDS.clear();
        // The lists are cleared in place, so code holding the same list objects also sees them
        // empty.
        if (sMyDeviceLists != null) {
            sMyDeviceLists.clear();
        }
        if (sMoreDeviceLists != null) {
            sMoreDeviceLists.clear();
        }
    }

    /**
     * No-op when no view exists; show() calls it only after creating the view.
     */
    private static synchronized void setOnDeviceClickListener(OnDeviceClickListener clickListener) {
        if (sFloatView == null) {
            HwLog.info(TAG, "float view not exist");
            return;
        }

        sFloatView.setOnDeviceClickListener(clickListener);
    }

    /**
     * Makes an accessibility announcement for the given state.
     */
    private static void populateAnnounceByState(ContinuityState continuityState) {
        FaAccessibilityUtil.populateAnnounceByContinuityState(continuityState);
    }

    /**
     * 回调实体定义
     */
    private static final class DeviceListCallback implements IDeviceListCallback {
        /**
         * Receives results of the trusted query and of filterOnlineTrustedDevice; single-device
         * events are posted to the main thread.
         */
        DeviceListCallback() {
        }

        @Override
        public void trustedDeviceOnline(Device device) {
            HwLog.info(TAG, "trustedDeviceOnline, device", device);
            // Posted because onMyDeviceOnline changes the lists and the view.
            sHandler.post(() -> onMyDeviceOnline(device));
        }

        @Override
        public void untrustedDeviceOnline(Device device) {
            HwLog.info(TAG, "untrustedDeviceOnline, device", device);
            // The row is added on the main thread, while the automatic start below runs on the
            // calling thread.
            sHandler.post(() -> onMoreDeviceOnline(device));
            // When a scan-code record for this device has not expired (DeviceAuthListener adds one
            // on status 2), the transfer starts without a click.
            if (device != null && ScanCodeCompletedUtil.isNotTimeOut(sToken, device.getDeviceId())) {
                String allConnDevId = getAllConnDevId(device.getNetworkId(), false);
                ReporterUtil.addConnectingDevice(allConnDevId, System.currentTimeMillis());
                boolean isStart = FaTransferManager.getInstance()
                    .startTransfer(device,
                        "CATEGORY_FA",
                        4,
                        sToken);
                // The record is removed whether or not the start was accepted, so the automatic
                // start is tried only once.
                ScanCodeCompletedUtil.removeScanCodeCompleted(sToken, device.getDeviceId());
                if (!isStart) {
                    HwLog.warn(TAG, "auto start continuity not called");
                    ReporterUtil.removeConnectingDevice(allConnDevId);
                }
                else {
                    reportContinueDevice(device);
                    // On success the deviceId-keyed state "token@deviceId@", set during
                    // authentication, is marked offline.
                    FaDeviceStateManager.getInstance()
                        .deviceOffline(getAllConnDevId(device.getDeviceId(), true));
                }
            }
        }

        @Override
        public void notifyTrustedDevices(List<Device> deviceList) {
            // onMyDeviceListOnline copies the list and posts the work itself.
            onMyDeviceListOnline(deviceList);
        }

        @Override
        public void notifyUntrustedDevices(List<Device> deviceList) {
            // onMoreDeviceListOnline copies the list, drops trusted devices and applies the rest
            // after a delay.
            onMoreDeviceListOnline(deviceList);
        }
    }

    /**
     * Listens for trusted devices coming and going after registration; convert failures and null
     * infos are ignored.
     */
    private static final class TrustedDeviceStateCallback implements IDeviceStateCallback {
        TrustedDeviceStateCallback() {
        }

        @Override
        public void onDeviceOnline(DeviceBasicInfo deviceBasicInfo) {
            if (deviceBasicInfo == null) {
                HwLog.info(TAG, "onDeviceOnline, device is null");
                return;
            }
            HwLog.info(TAG,
                "onDeviceOnline, devId:",
                StringUtils.mask(deviceBasicInfo.getDeviceId()),
                "devName:",
                deviceBasicInfo.getDeviceName());
            Optional<Device> deviceOptional = DeviceConvertUtil.convertTrustedDeviceInfo(deviceBasicInfo);
            if (!deviceOptional.isPresent()) {
                HwLog.info(TAG,
                    "onDeviceOnline, device convert failed, deviceId:",
                    StringUtils.mask(deviceBasicInfo.getDeviceId()));
                return;
            }
            // Devices whose networkId is already in either list are skipped, so no duplicate
            // filter request is made.
            if (isOnlineBefore(deviceOptional.get().getNetworkId())) {
                HwLog.info(TAG, "onDeviceOnline, online before, deviceId:",
                        StringUtils.mask(deviceBasicInfo.getDeviceId()));
                return;
            }
            // Instead of adding the device directly, asks TrustedDeviceManager to apply sFilter; a
            // match returns through sDeviceListCallback.
            TrustedDeviceManager.getInstance()
                .filterOnlineTrustedDevice(deviceOptional.get().getNetworkId(), sFilter, sDeviceListCallback);
        }

        @Override
        public void onDeviceOffline(DeviceBasicInfo deviceBasicInfo) {
            if (deviceBasicInfo == null) {
                HwLog.info(TAG, "onDeviceOffline, device is null");
                return;
            }
            HwLog.info(TAG,
                "onDeviceOffline, devId:",
                StringUtils.mask(deviceBasicInfo.getDeviceId()),
                "devName:",
                deviceBasicInfo.getDeviceName());
            Optional<Device> deviceOptional = DeviceConvertUtil.convertTrustedDeviceInfo(deviceBasicInfo);
            if (!deviceOptional.isPresent()) {
                HwLog.info(TAG,
                    "onDeviceOffline, device convert failed, deviceId:",
                    StringUtils.mask(deviceBasicInfo.getDeviceId()));
                return;
            }

            // Offline handling is posted to the main thread, where the row is removed and the
            // state marked offline.
            sHandler.post(() -> onMyDeviceOffline(deviceOptional.get()));
        }
    }

    /**
     * 浮窗移除回调
     */
    public interface FloatDeviceRemoveCallback {
        /**
         * 执行回调
         */
        void call();
    }

    /**
     * Holds the request time and device data of one authentication request, so that results can be
     * checked against the latest request in ALLOWED_AUTH_DEVICE_IDS.
     */
    private static class DeviceAuthListener implements IAuthenticateListener {
        private long requestTime;

        private String deviceId;

        private String deviceName;

        private String deviceType;

        DeviceAuthListener(long requestTime, String deviceId, String deviceName, String deviceType) {
            this.requestTime = requestTime;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
        }

        @Override
        public void onGetAuthenticationStatus(String networkId, int status, int reason) {
            HwLog.info(TAG,
                "devId:",
                StringUtils.mask(deviceId),
                ", devName:",
                deviceName,
                ", networkId:",
                StringUtils.mask(networkId),
                ",status:",
                String.valueOf(status),
                ",reason:",
                String.valueOf(reason));
            String packageName = "";
            if (sActivityInfo != null && sActivityInfo.getPackageName() != null) {
                packageName = sActivityInfo.getPackageName();
            }

            // Reason 0 takes the status path and never reaches the failure handling below; any
            // other reason goes to that check.
            if (reason == 0) {
                ReporterUtil.removeConnectingDevice(deviceId);
                if (status == 1) {
                    // Status 1 hides the panel without removing it, starts startHiVision and sets
                    // the flag that isShowing(IBinder) checks.
                    setViewVisibilityInUiThread(false);
                    HiVisionUtil.startHiVision(AppContextUtil.getHiPlayContext());
                    isStartedHiVision = true;
                }
                else if (status == 2) {
                    HwLog.warn(TAG, "onGetAuthenticationStatus，can callback connect");
                    String finalPackageName = packageName;
                    // Status 2 marks the "deviceId@" key CONNECTING and records the scan-code
                    // completion that lets untrustedDeviceOnline start the transfer when the
                    // device comes online.
                    FaDeviceStateManager.getInstance().updateStatus(finalPackageName, sToken, deviceId + "@", DeviceConnectState.CONNECTING);
                    ScanCodeCompletedUtil.addScanCodeCompleted(sToken, deviceId);
                    setViewVisibilityInUiThread(true);
                    isStartedHiVision = false;
                    // Looks for the authenticated networkId among the trusted devices, so the
                    // device can enter the list through the normal filter path.
                    filterTrustedOnlineDevice(networkId,
                        finalPackageName,
                        sActivityInfo != null && sActivityInfo.getTargetPkgName() != null
                            ? sActivityInfo.getTargetPkgName()
                            : "");
                }
                else {
                    HwLog.warn(TAG, "onGetAuthenticationStatus，status:", String.valueOf(status));
                }
                return;
            }

            // The failure is handled only when the recorded time equals this request's time. A
            // newer click replaces the time, and teardown clears the map, so stale failures are
            // dropped.
            Long requestTimeRecorded = ALLOWED_AUTH_DEVICE_IDS.get(deviceId);
            if (requestTimeRecorded != null && requestTimeRecorded == requestTime) {
                String finalPackageName = packageName;
                // The UI update is posted to the main thread, while status and statistics are
                // updated on the callback thread.
                sHandler.post(() -> handleAuthFailure(finalPackageName, reason));
                FaDeviceStateManager.getInstance().updateStatus(packageName, sToken, deviceId + "@", DeviceConnectState.FAILURE);
                ReporterUtil.reportContinueFailed(new Device(deviceId, deviceName, deviceType, ""),
                        ContinuityState.CONNECT_FAILED,
                        8,
                        false,
                        sActivityInfo != null ? sActivityInfo.getPackageName() : "");
            }
        }

        /**
         * When the requesting app is in the foreground the hidden panel is shown again with the
         * row marked failed; otherwise the panel is closed after the toast.
         */
        private void handleAuthFailure(String packageName, int reason) {
            HwLog.warn(TAG, "onGetAuthenticationStatus,show list and update state");
            boolean isForeground = PackageManagerUtil.isForeground(packageName);
            if (isForeground) {
                setViewVisibility(true);
            }
            updateDeviceStateByDeviceId(deviceId, ContinuityState.CONNECT_FAILED);
            isStartedHiVision = false;
            ToastUtil.showContinueToast(reason, deviceName);
            if (!isForeground) {
                dismissWithoutAnimation();
            }
        }

        /**
         * Only the first trusted device whose id equals the networkId is passed on; with no match
         * nothing happens.
         */
        private void filterTrustedOnlineDevice(String networkId, String packageName, String targetPkgName) {
            if (StringUtils.isEmpty(networkId)) {
                HwLog.info(TAG, "onGetAuthenticationStatus deviceId is empty");
                return;
            }
            List<DeviceBasicInfo> deviceBasicInfos = TrustedDeviceManager.getInstance().getTrustedDeviceList(packageName, targetPkgName);
            for (DeviceBasicInfo deviceBasicInfo : deviceBasicInfos) {
                if (networkId.equals(deviceBasicInfo.getDeviceId())) {
                    HwLog.info(TAG,
                        "devId:",
                        StringUtils.mask(deviceBasicInfo.getDeviceId()),
                        ",devName:",
                        deviceBasicInfo.getDeviceName(),
                        "online before");
                    TrustedDeviceManager.getInstance()
                        .filterOnlineTrustedDevice(deviceBasicInfo.getDeviceId(), sFilter, sDeviceListCallback);
                    break;
                }
            }
        }
    }

    /**
     * Posts the change so that it happens on the main thread.
     */
    private static synchronized void setViewVisibilityInUiThread(boolean visible) {
        sHandler.post(() -> setViewVisibility(visible));
    }

    /**
     * GONE hides the panel but keeps the window attached, so isShowing still reports true.
     */
    private static synchronized void setViewVisibility(boolean visible) {
        if (sFloatView == null) {
            HwLog.debug(TAG, "setDeviceListVisibility-->device list view is null");
            return;
        }

        sFloatView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives untrusted discovery events and posts each to the main thread, where the more list
     * and the view are updated.
     */
    private static final class UntrustedDeviceChangedCallback implements IDeviceChangedCallback {
        UntrustedDeviceChangedCallback() {
        }

        @Override
        public void deviceOnline(Device device) {
            HwLog.warn(TAG, "not trust deviceOnline, device:", device);
            sHandler.post(() -> onMoreDeviceOnline(device));
        }

        @Override
        public void deviceOffline(Device device) {
            HwLog.warn(TAG, "not trust deviceOffline, device:", device);
            sHandler.post(() -> onMoreDeviceOffline(device));
        }
    }
}

/*
 * Shows and tears down a floating window that lists camera sources (the local device's own
 * cameras, trusted devices and untrusted devices found nearby) and acts when a row is clicked.
 * showCameraDialog picks, on the main thread, between the list window, an account-login dialog and
 * a Wi-Fi/Bluetooth dialog from the global system stage. registerDevicesInfoChange, on a pool
 * thread, starts the device manager and a continuity-service callback; that callback filters each
 * reported device list and posts it to the main thread, where it is merged into the view. All
 * state lives in static fields shared by these paths: the trusted and untrusted device lists,
 * caches of trusted ids and rows already built, the shown view and its window manager. Dismissing
 * removes the view under LOCK, clears that state and then unregisters the device callbacks on a
 * pool thread.
 */
package com.huawei.controlcenter.camera.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import camera.kit.service.connect.callback.CameraConnectStateCallback;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.base.view.dialog.AccountLoginSensorDialog;
import com.huawei.controlcenter.base.view.dialog.WifiBluetoothSensorDialog;
import com.huawei.controlcenter.camera.CameraDeviceStatusUtil;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.model.CameraDeviceItem;
import com.huawei.controlcenter.camera.service.CameraRegisterService;
import com.huawei.controlcenter.camera.view.FloatCameraAdapter;
import com.huawei.controlcenter.camera.view.FloatCameraView;
import com.huawei.controlcenter.camera.view.NoDeviceFoundView;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.IContinuityTaskListener;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.TipsState;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.HashIdUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 关联相机浮窗manager
 *
 */
public final class FloatCameraViewManager {
    private static final String TAG = FloatCameraViewManager.class.getSimpleName();

    /**
     * Extra window flag added to the shared layout params through the window-params extension in
     * the static block below.
     */
    private static final int FLAG_PRIVATE_SURFACE = 0x08000000;

    /**
     * Initial capacity for the device and item lists created in this class.
     */
    private static final int NORMAL_SIZE = 10;

    /**
     * Value of the deviceFrom extra when the window was not opened as an external call.
     */
    private static final String HW_CAMERA_TYPE = "hwCamera";

    /**
     * Value of the deviceFrom extra when the window was opened as an external call.
     */
    private static final String HW_HI_PATY_TYPE = "hyperTerminal";

    /**
     * Service type used both to register the continuity task listener and to pick out matching
     * tasks in AllConnectStateCallback.
     */
    private static final String DISTRIBUTED_CAMERA = "DistributedCamera";

    /**
     * The three extra keys below go into the intent sent to the camera controller service when a
     * local camera is chosen.
     */
    private static final String BUNDLE_DEVICE_FROM_TYPE = "deviceFrom";

    private static final String BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE = "dmsdpDeviceType";

    private static final String BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE = "dmsdpCameraType";

    /**
     * Tick period of the visibility watchdog, so the 3000 ms window below gives about six checks.
     */
    private static final int CHECK_COUNTDOWN_INTERVAL_INTERVAL = 500;

    /**
     * Total time the watchdog waits for the list view to become usable before dismissing it.
     */
    private static final int CHECK_MILLIS_IN_FUTURE_TIME = 3 * 1000;

    /**
     * CountDownTimer
     */
    private static CountDownTimer sCountDownTimer;

    /**
     * Set when the login dialog is shown and set back to null only after its exit animation ends.
     */
    private static AccountLoginSensorDialog sAccountLoginDialog;

    /**
     * Created by showNoDeviceDialog and set back to null by dismissNoDeviceDialog.
     */
    private static NoDeviceFoundView sNoDeviceFoundView;

    /**
     * Filled on a pool thread by registerDevicesInfoChange and used as the id of the local
     * device's rows.
     */
    private static String sLocalDeviceId;

    /**
     * Set by each showCameraDialog call; when false each camera of a device gets its own row, when
     * true each device gets one row.
     */
    private static boolean isExternalCall;

    /**
     * Main-looper handler; view creation, device-list merging and list clearing are all posted
     * here.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null from showCameraView until variableClear; most list updates return early while it is
     * null.
     */
    private static FloatCameraView sFloatCameraView;

    private static WindowManager sCameraViewWindowManager;

    /**
     * Camera connect-state callback, kept so unregisterDevicesInfoChange can pass the same
     * instance back when unregistering.
     */
    private static CameraConnectStateCallback sTrustedConnectStateCallback;

    /**
     * Continuity task listener created only when the call comes from the super terminal; non-null
     * means it must be unregistered.
     */
    private static IContinuityTaskListener sAllConnectStateCallback;
    /**
     * 记录所有已信任设备列表
     */
    private static List<Device> sMyDeviceLists = new ArrayList<>(NORMAL_SIZE);

    /**
     * 记录所有非信任设备列表
     */
    private static List<Device> sMoreDeviceLists = new ArrayList<>(NORMAL_SIZE);

    /**
     * 注册控制中心设备变化监听的标志位
     */
    private static boolean isRegisterDeviceInfoChange = false;

    /**
     * Ensures the camera state callbacks are registered once per registration cycle, on the first
     * device list that arrives; reset by unregisterDevicesInfoChange.
     */
    private static boolean isRegisterSuccess;

    /**
     * Raw ids of trusted devices whose rows have already been built; it keeps
     * makeDeviceToAdapterItem from building the same device's rows twice.
     */
    private static Set<String> sMyDeviceCacheDeviceIds = new HashSet<>();

    /**
     * Rows currently built for trusted devices; truDeviceOffline compares it with fresh rows to
     * find the ones to remove.
     */
    private static List<CameraDeviceItem> sCacheDevicesFromDm = new ArrayList<>();

    /**
     * deviceItem
     */
    private static CameraDeviceItem sCameraDeviceItem;

    /**
     * Local camera currently in use ("front" or "back"); the click listener will not let that same
     * local camera be chosen again.
     */
    private static String sCameraStatus;

    /**
     * Optional action run by dismissWithoutAnimation(true) before the view is removed.
     */
    private static Runnable sDismissRunnable;

    /**
     * Set by onConnectStateChangeByAllConnect when a clicked device reaches CONNECTED; read by
     * callers through getIsNeedCancelDialog.
     */
    private static boolean isNeedCancelDialog = false;

    private static WifiBluetoothSensorDialog sWifiBluetoothDialog;

    /**
     * Reset to true by each showCameraDialog so that the first device list afterwards starts
     * discovery once, and later lists do not.
     */
    private static boolean isNeedStartDeviceDiscovery = true;

    private static FoldDisplayModeChangeListener sFoldDisplayModeListener = new FoldDisplayModeChangeListener();

    /**
     * Keeps registerFoldDisplayMode and unregisterFoldDisplayMode from registering or removing the
     * listener twice.
     */
    private static boolean isRegisterFoldDisplayMode;

    /**
     * Guards adding and removing the list view, so showCameraView and dismissWithoutAnimation
     * cannot interleave on the view and window manager fields.
     */
    private static final Object LOCK = new Object();

    /**
     * Token for queued device-list updates on the main looper.
     */
    private static final Object DEVICE_LIST_TOKEN = new Object();

    /**
     * Receives device lists from the continuity service, keeps devices with one of two type codes
     * that support a distributed camera, and hands a copy to the main thread.
     */
    private static IContinuityServiceCallback sCallback = new IContinuityServiceCallback.Stub() {
        @Override
        public void onDeviceListChange(String scene, List<Device> devices) {
            // Only devices whose type is one of these two codes are kept; the same pair is chosen
            // between in the local click report.
            List<String> deviceTypes = Arrays.asList("00E", "011");
            List<Device> filteredDevices = filterDeviceType(devices, deviceTypes);
            List<Device> distributedList = getCameraSupportedDevices(filteredDevices);
            HwLog.info(TAG, "onResult, scene:", scene, "devices size:", devices.size(), "filteredDevices size:",
                    filteredDevices.size(), "distributedList size:", distributedList.size());

            // The trusted list is posted before the discovery check, so every callback updates the
            // view even when discovery has already started.
            onMyDeviceListOnline(distributedList);
            if (!isNeedStartDeviceDiscovery) {
                return;
            }
            // Discovery runs on a pool thread; the untrusted discovery and the flag change that
            // follow run on the callback's own thread.
            ThreadPoolManager.getInstance()
                .executeRunnable(() -> ContinuityServiceUtil.deviceDiscoverOperation(1));
            UnTrustCameraManager.startUnTrustDeviceDiscovery();
            isNeedStartDeviceDiscovery = false;
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask task) {

        }

        @Override
        public void onTaskChange(List<ContinuityTask> tasks, int changeType) {

        }

        @Override
        public void showToast(int resourceId) {

        }
    };

    /**
     * Layout params shared by every list window; the static block sets the fields that never
     * change, and initLayoutParams and resetLayoutParamType set the rest before each addView.
     */
    private static WindowManager.LayoutParams sFloatLayoutParams = new WindowManager.LayoutParams();
    static {
        sFloatLayoutParams.format = PixelFormat.RGBA_8888;
        sFloatLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The extension is built on sFloatLayoutParams so the flag and the display side mode of 1
        // end up in the shared params.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(sFloatLayoutParams);
        layoutParamsEx.addHwFlags(FLAG_PRIVATE_SURFACE);
        layoutParamsEx.setDisplaySideMode(1);
    }

    /**
     * Click handling runs its checks in order: window shown, item present, not the local camera
     * already in use, not already connecting or connected, no pending tip; only then is the click
     * routed as a local, trusted or untrusted camera.
     */
    private static FloatCameraAdapter.OnCameraClickListener sOnCameraClickListener =
        deviceItem -> {
            if (!isShowing()) {
                HwLog.warn(TAG, "FloatDeviceView not showing or is dismissing");
                return;
            }
            if (deviceItem == null) {
                HwLog.warn(TAG, "clicked deviceItem is null");
                return;
            }

            String deviceType = deviceItem.getDeviceType();
            String floatCamera = deviceItem.getFloatCamera();
            HwLog.info(TAG, "OnCameraClickListener deviceType = " + deviceType + " camera is" + floatCamera
                    + "sCameraStatus" + sCameraStatus);
            // Example: sCameraStatus "back" and a click on the "self" row with floatCamera "back"
            // is ignored, while the "front" row of the same device still passes.
            if (!TextUtils.isEmpty(sCameraStatus) && "self".equals(deviceType)
                    && "back".equals(floatCamera) && "back".equals(sCameraStatus)) {
                HwLog.info(TAG, "sCameraStatus is BACK camera cannot be clicked.");
                return;
            }
            if (!TextUtils.isEmpty(sCameraStatus) && "self".equals(deviceType)
                    && "front".equals(floatCamera) && "front".equals(sCameraStatus)) {
                HwLog.info(TAG, "sCameraStatus is FRONT camera cannot be clicked.");
                return;
            }

            if (CameraState.NO_NEED_REFRESH_STATES.contains(deviceItem.getConnectState())) {
                HwLog.info(TAG, "deviceItem is connecting or connected, Invalid click");
                return;
            }

            if (TipsState.NO_NEED_REFRESH_EVENTS.contains(deviceItem.getTipsState())) {
                HwLog.info(TAG, "deviceItem tipState is connecting, Invalid click");
                return;
            }

            // The trusted list is searched by raw id first, so a device found there is never
            // handled as untrusted.
            Optional<Device> myDevice = getMyDeviceFromId(deviceItem.getDeviceId());
            if (deviceType.equals("self")) {
                processNativeDeviceClick(deviceItem);
                // The local click is reported with a placeholder Device whose type is "011" in pad
                // mode and "00E" otherwise.
                String type = CommonUtil.isPadMode() ? "011" : "00E";
                reportClickEvent(deviceItem, new Device("", "", type, ""));
            } else if (myDevice.isPresent()) {
                HwLog.warn(TAG, "clicked device is my device");
                // The row is marked CONNECTING and recorded as the current item before the trusted
                // connect starts, so the view shows progress and later state callbacks can match
                // it.
                deviceItem.setConnectState(CameraState.CONNECTING);
                sCameraDeviceItem = deviceItem;
                updateDeviceStateByDeviceId(deviceItem, deviceItem.getConnectState());

                TrustCameraManager.processTrustDeviceClick(myDevice.get(), deviceItem);
                reportClickEvent(deviceItem, myDevice.get());
            } else {
                // Untrusted rows are looked up by id in the untrusted list; a match goes to
                // UnTrustCameraManager, or to the trusted path if that same Device is in the
                // trusted list; otherwise nothing is reported.
                Optional<Device> unTrustDevice = getUnTrustDeviceFromId(deviceItem.getDeviceId());
                if (unTrustDevice.isPresent()) {
                    if (sMoreDeviceLists.contains(unTrustDevice.get())) {
                        HwLog.warn(TAG, "clicked more device is unTrust device.");
                        UnTrustCameraManager.processUnTrustDeviceClick(unTrustDevice.get(), deviceItem);
                    } else if (sMyDeviceLists.contains(unTrustDevice.get())) {
                        HwLog.warn(TAG, "clicked more device is trust device.");
                        sCameraDeviceItem = deviceItem;
                        TrustCameraManager.processTrustDeviceClick(unTrustDevice.get(), deviceItem);
                    } else {
                        HwLog.warn(TAG, "device" + unTrustDevice.get() + " not add in list");
                        return;
                    }
                    reportClickEvent(deviceItem, unTrustDevice.get());
                } else {
                    HwLog.error(TAG, "can't find the device from deviceList");
                }
            }
        };

    /**
     * Every member is static; the class is never instantiated.
     */
    private FloatCameraViewManager() {
    }

    /**
     * add list
     *
     * @return list
     */
    public static List<CameraDeviceItem> addLocalDeviceCamera() {
        // Builds the local device's rows: two rows (front and back) for a normal call, one row for
        // the whole device for an external call, each with a connection state read from
        // CameraDeviceStatusUtil.
        List<CameraDeviceItem> deviceItemList = new ArrayList<>();
        String currentConnectedDeviceId =
                CameraDeviceStatusUtil.getCurrentConnectedDeviceId(HiPlayApplication.getContext());
        String currentConnectedCameraType =
                CameraDeviceStatusUtil.getCurrentConnectedCameraType(HiPlayApplication.getContext());
        String localDeviceFrontCamera = String
            .format(Locale.ROOT, HiPlayApplication.getContext().getString(R.string.camera_front),
                HiPlayApplication.getContext().getString(R.string.my_device));
        String localDeviceBackCamera = String
            .format(Locale.ROOT, HiPlayApplication.getContext().getString(R.string.camera_back),
                HiPlayApplication.getContext().getString(R.string.my_device));
        String localDeviceName = HiPlayApplication.getContext().getString(R.string.my_device);
        HwLog.info(TAG, "addLocalDeviceCamera curConnDeviceId:",
            StringUtils.mask(currentConnectedDeviceId), "|curConnCameraType", currentConnectedCameraType);
        if (!isExternalCall) {
            CameraDeviceItem localDeviceFont = new CameraDeviceItem(sLocalDeviceId, localDeviceFrontCamera,
                    "self", "front");
            CameraDeviceItem localDeviceBack = new CameraDeviceItem(sLocalDeviceId, localDeviceBackCamera,
                    "self", "back");
            // A local camera counts as connected only when no remote device id is recorded but a
            // camera type is. Example: id "" and type "back" gives front NONE and back CONNECTED;
            // any recorded id gives both NONE.
            if (TextUtils.isEmpty(currentConnectedDeviceId) && !TextUtils.isEmpty(currentConnectedCameraType)) {
                if (currentConnectedCameraType.equals("front")) {
                    HwLog.info(TAG, "!sIsExternalCall LocalDevice FRONT CONNECTED");
                    localDeviceFont.setConnectState(CameraState.CONNECTED);
                    localDeviceBack.setConnectState(CameraState.NONE);
                }

                if (currentConnectedCameraType.equals("back")) {
                    HwLog.info(TAG, "!sIsExternalCall LocalDevice BACK CONNECTED");
                    localDeviceFont.setConnectState(CameraState.NONE);
                    localDeviceBack.setConnectState(CameraState.CONNECTED);
                }
            } else {
                localDeviceFont.setConnectState(CameraState.NONE);
                localDeviceBack.setConnectState(CameraState.NONE);
            }
            deviceItemList.add(localDeviceFont);
            deviceItemList.add(localDeviceBack);
        } else {
            // The local id goes in as the first argument, which initLocalCameraDeviceItem uses as
            // the row id and compares with the connected id.
            CameraDeviceItem localDevice = initLocalCameraDeviceItem(sLocalDeviceId, localDeviceName,
                    currentConnectedDeviceId, currentConnectedCameraType);
            deviceItemList.add(localDevice);
        }
        return deviceItemList;
    }

    /**
     * Adds one untrusted device to the list and the view and returns whether the view changed; it
     * needs the view shown and a non-null device.
     */
    private static boolean addMoreDeviceList(final Device device) {
        HwLog.debug(TAG, "addMoreDeviceList", device);
        if (sFloatCameraView == null) {
            HwLog.info(TAG, "addNotTrustDeviceList error,device list view is null");
            return false;
        }

        if (device == null) {
            HwLog.info(TAG, "device is null or sNotTrustDeviceLists.contains(device) is true");
            return false;
        } else {
            // A device already listed without a network id gets the new one, and only that row's
            // network id is updated; each entry passed before the match is reported as a listed
            // camera device.
            for (Device dev : sMoreDeviceLists) {
                if (dev.getDeviceId().equals(device.getDeviceId()) && TextUtils.isEmpty(dev.getNetworkId())) {
                    dev.setNetworkId(device.getNetworkId());
                    return sFloatCameraView.updateNetworkId(device.getDeviceId(), device.getNetworkId());
                }
                ReporterUtil.cameraDeviceList(dev, isExternalCall);
            }
        }
        // With no trusted devices there is nothing to collide with, so the duplicate check is
        // skipped.
        if (sMyDeviceLists == null || sMyDeviceLists.size() <= 0) {
            // 在信任设备列表为空的情况下， 先显示非信任设备的浮框
            return moreDeviceListAddView(device);
        }
        // 在信任设备不为null的情况下判断信任设备列表中是否与非信任设备列表中包含同一个设备
        if (!checkDuplicates(device)) {
            return moreDeviceListAddView(device);
        } else {
            HwLog.info(TAG, "add unTrust device error.", device);
            return false;
        }
    }

    /**
     * Watchdog started after addView: each tick cancels it once the view is attached, visible and
     * its list usable; if the view never gets there within 3000 ms, onFinish removes it without
     * animation.
     */
    private static void checkCameraViewAvailable() {
        sCountDownTimer = new CountDownTimer(CHECK_MILLIS_IN_FUTURE_TIME, CHECK_COUNTDOWN_INTERVAL_INTERVAL) {
            @Override
            public void onFinish() {
                if (!isCameraViewAvailable()) {
                    HwLog.warn(TAG, "dialogVisible view is gone or invisible or not attach to window");
                    FloatCameraViewManager.dismissWithoutAnimation();
                } else {
                    HwLog.info(TAG, "dialogVisible view is Available");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (isCameraViewAvailable()) {
                    HwLog.info(TAG, "dialogVisible view has show cancel timer");
                    sCountDownTimer.cancel();
                }
            }
        };
        sCountDownTimer.start();
    }

    /**
     * Returns true when the given untrusted device's id equals the hash of some trusted device's
     * id, meaning the device is already shown in the trusted section.
     */
    private static boolean checkDuplicates(final Device device) {
        if (device == null) {
            return false;
        }

        for (Device trustDevice : sMyDeviceLists) {
            String hashId = HashIdUtil.transToHashId(trustDevice.getDeviceId());
            if (!Objects.equals(device.getDeviceId(), hashId)) {
                continue;
            }
            HwLog.info(TAG, "device:", device, " is filtered out in more device list since it is already shown in my"
                    + " device list");
            return true;
        }
        return false;
    }

    /**
     * Empties both device lists and both trusted caches; called on the main thread from
     * variableClear, and from unregisterDevicesInfoChange only when no view is shown.
     */
    private static void clearListAndState() {
        if (sMyDeviceLists != null) {
            sMyDeviceLists.clear();
        }

        if (sMoreDeviceLists != null) {
            sMoreDeviceLists.clear();
        }

        sCacheDevicesFromDm.clear();
        sMyDeviceCacheDeviceIds.clear();
    }

    /**
     * dismiss huawei account login dialog
     */
    public static void dismissHwAccountLoginDialog() {
        // Acts only while the dialog is attached; removal and the null reset wait for the exit
        // animation to end.
        if (WindowManagerUtil.isViewGroupAttached(sAccountLoginDialog)) {
            HwLog.debug(TAG, "dismissHwAccountLoginDialog");
            sAccountLoginDialog.startExitAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    WindowManagerUtil.removeViewFromWindow(sAccountLoginDialog);
                    sAccountLoginDialog = null;
                }
            });
        }
    }

    /**
     * 在主线程关闭浮窗
     */
    public static void dismissInUiThread() {
        // Posted to the main thread; the exit animation runs first and the view is removed without
        // a second animation when it ends.
        sHandler.post(() -> {
            if (sFloatCameraView == null) {
                HwLog.error(TAG, "dismiss error: windowManager or sFloatCameraView is null");
                return;
            }
            sFloatCameraView.startExitCameraViewAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    dismissWithoutAnimation();
                    // Detaches the listeners once removal has run, so this end callback does not
                    // stay on the animator.
                    animator.removeAllListeners();
                }
            });
        });
    }

    /**
     * dismiss No Device Dialog
     */
    public static void dismissNoDeviceDialog() {
        HwLog.info(TAG, "dismissNoDeviceDialog");
        // Assumes showNoDeviceDialog has run since the last dismiss, since sNoDeviceFoundView is
        // used without a null check and is cleared here.
        sNoDeviceFoundView.unRegisterSensorCallback();
        WindowManagerUtil.removeViewFromWindow(sNoDeviceFoundView);
        sNoDeviceFoundView = null;
    }

    /**
     * dismiss wifiBluetoothView
     */
    public static void dismissWifiBluetoothDialog() {
        HwLog.info(TAG, "dismissWifiBluetoothDialog");
        if (WindowManagerUtil.isViewGroupAttached(sWifiBluetoothDialog)) {
            HwLog.debug(TAG, "dismissWifiBluetoothDialog");
            sWifiBluetoothDialog.startExitAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    WindowManagerUtil.removeViewFromWindow(sWifiBluetoothDialog);
                    sWifiBluetoothDialog = null;
                }
            });
        }
    }

    /**
     * dismiss float view 无动画 无上下滑动
     */
    public static void dismissWithoutAnimation() {
        // Same as dismissWithoutAnimation(false): the dismiss runnable is not run.
        dismissWithoutAnimation(false);
    }

    /**
     * dismiss float view 无动画 可带或者不带上下滑动
     *
     * @param isDismissRunnable 是否执行runnable
     */
    public static void dismissWithoutAnimation(boolean isDismissRunnable) {
        // Order of steps: close the tips window, run the dismiss runnable if asked, then under
        // LOCK remove the view, report dialog state 0 and clear the fields, and finally unregister
        // device callbacks outside the lock.
        HwLog.info(TAG, "dismissFloatViewWithoutAnimation isDismissRunnable:", isDismissRunnable);
        FloatDeviceTipsWindow.dismiss();
        if (isDismissRunnable && sDismissRunnable != null) {
            sDismissRunnable.run();
        }

        synchronized (LOCK) {
            // Dismissing twice is harmless: the second call finds the fields already cleared,
            // returns early and also skips unregistering.
            if (sCameraViewWindowManager == null || sFloatCameraView == null) {
                HwLog.error(TAG, "dismiss error: windowManager or sFloatCameraView is null");
                return;
            }
            // The view is removed before variableClear nulls the fields, since removal needs both
            // the window manager and the view.
            sCameraViewWindowManager.removeView(sFloatCameraView);

            try {
                if (CameraRegisterService.getDialogStateChangeListener() != null) {
                    // 0: dialog closed
                    CameraRegisterService.getDialogStateChangeListener().onDialogStateChange(0);
                }
            } catch (RemoteException e) {
                HwLog.error(TAG, "dismissWithoutAnimation error.");
            }
            variableClear();
        }
        unregisterDevicesInfoChange();
    }

    /**
     * Keeps, in their original order, the devices whose type is in the given list.
     */
    private static List<Device> filterDeviceType(final List<Device> devices, final List<String> servicesTypes) {
        return devices.stream()
            .filter(device -> servicesTypes.contains(device.getDeviceType()))
            .collect(Collectors.toList());
    }

    /**
     * Removes from the untrusted list, and from the view, every entry whose id equals the hash of
     * this trusted device's id; the iterator allows removal while looping.
     */
    private static void filterDuplicates(final Device device) {
        if (device == null) {
            return;
        }

        Iterator<Device> iterator = sMoreDeviceLists.iterator();

        while (iterator.hasNext()) {
            Device tempDevice = iterator.next();
            String hashId = HashIdUtil.transToHashId(device.getDeviceId());
            if (tempDevice != null && Objects.equals(tempDevice.getDeviceId(), hashId)) {
                HwLog.info(TAG, "remove Device is", tempDevice);
                iterator.remove();
                sFloatCameraView.removeMoreDevice(makeDeviceToAdapterItem(tempDevice));
            }
        }
    }

    /**
     * Maps a continuity state to a row state: CONTINUING gives CONNECTED, CONNECTING gives
     * CONNECTING, and every other state gives NONE.
     */
    private static CameraState getCameraStateByContinuityState(final ContinuityState state) {
        CameraState cameraState;
        switch (state) {
            case CONTINUING:
                cameraState = CameraState.CONNECTED;
                break;
            case CONNECTING:
                cameraState = CameraState.CONNECTING;
                break;
            default:
                cameraState = CameraState.NONE;
                break;
        }
        return cameraState;
    }

    /**
     * Keeps only devices that report support for a distributed camera.
     */
    private static List<Device> getCameraSupportedDevices(final List<Device> list) {
        return list.stream().filter(Device::isSupportDistributedCamera).collect(Collectors.toList());
    }

    /**
     * 获取是否需要关闭弹框的标志位
     *
     * @return 标志位
     */
    public static boolean getIsNeedCancelDialog() {
        return isNeedCancelDialog;
    }

    /**
     * 获取控制中心设备变化监听的标志位
     *
     * @return 标志位
     */
    public static boolean getIsRegisterDeviceInfoChange() {
        return isRegisterDeviceInfoChange;
    }

    /**
     * Returns the first trusted device whose raw id equals the given id, or empty when the id or
     * the list is empty.
     */
    private static Optional<Device> getMyDeviceFromId(final String deviceId) {
        if (TextUtils.isEmpty(deviceId) || (sMyDeviceLists == null) || sMyDeviceLists.isEmpty()) {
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
     * Same lookup as getMyDeviceFromId, but over the untrusted list.
     */
    private static Optional<Device> getUnTrustDeviceFromId(final String deviceId) {
        if (TextUtils.isEmpty(deviceId) || (sMoreDeviceLists == null) || sMoreDeviceLists.isEmpty()) {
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
     * Removes the rows of trusted devices that left: each row is taken out of the row cache, the
     * view, and the id cache, so the device gets rows again if it comes back.
     */
    private static void handleDeviceStateOffline() {
        List<CameraDeviceItem> deviceItemList = truDeviceOffline(sMyDeviceLists);
        HwLog.info(TAG, "DeviceOffline sMyDeviceLists size:", sMyDeviceLists.size(), "deviceItemList size:",
            deviceItemList.size());
        sCacheDevicesFromDm.removeAll(deviceItemList);
        for (CameraDeviceItem itemDevice : deviceItemList) {
            sMyDeviceCacheDeviceIds.remove(itemDevice.getDeviceId());
            sFloatCameraView.removeTrustDevice(itemDevice);
        }
    }

    /**
     * Builds rows only for trusted devices whose ids are not cached yet; on the first list the
     * view's trusted section is replaced wholesale, and after that the new rows are added one by
     * one.
     */
    private static void handleDeviceStateOnline(boolean isAddAll) {
        List<CameraDeviceItem> deviceItemList = makeDeviceToAdapterItem(sMyDeviceLists);
        HwLog.info(TAG, "DeviceOnline sMyDeviceLists size:", sMyDeviceLists.size(), "deviceItemList size:",
            deviceItemList.size());
        if (isAddAll) {
            HwLog.info(TAG, "add all TrustDevice");
            sCacheDevicesFromDm.addAll(deviceItemList);
            sFloatCameraView.setTrustDeviceList(deviceItemList, sMyDeviceLists.size());
        } else {
            HwLog.info(TAG, "isTrustDevice online");
            sCacheDevicesFromDm.addAll(deviceItemList);
            for (CameraDeviceItem itemDevice : deviceItemList) {
                sFloatCameraView.addTrustDevice(itemDevice);
            }
        }
    }

    /**
     * Locks the window to the current orientation: portrait, landscape at 90 degrees or reverse
     * landscape at 270; any other pair leaves the previous value in the shared params.
     */
    private static void initLayoutParams() {
        Context context = HiPlayApplication.getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        int rotate = UiUtil.getDisplayRotate(context);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotate == Surface.ROTATION_90) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotate == Surface.ROTATION_270) {
            sFloatLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            HwLog.error(TAG, "not support");
        }
        HwLog.debug(TAG, "screenOrientation is ", sFloatLayoutParams.screenOrientation);
    }

    /**
     * The first argument is the row id and the second the row name. The row is CONNECTED when the
     * recorded id equals that row id and a type is recorded, or when no id is recorded; otherwise
     * NONE. Example: recorded id "" gives CONNECTED.
     */
    private static CameraDeviceItem initLocalCameraDeviceItem(String localDeviceFrontCamera, String localDeviceId,
            String currentConnectedDeviceId, String currentConnectedCameraType) {
        CameraDeviceItem localDevice = new CameraDeviceItem(localDeviceFrontCamera, localDeviceId, "self");
        if (!TextUtils.isEmpty(currentConnectedDeviceId) && !TextUtils.isEmpty(currentConnectedCameraType)
                && currentConnectedDeviceId.equals(localDeviceFrontCamera)) {
            localDevice.setConnectState(CameraState.CONNECTED);
        } else {
            if (TextUtils.isEmpty(currentConnectedDeviceId)) {
                localDevice.setConnectState(CameraState.CONNECTED);
            } else {
                localDevice.setConnectState(CameraState.NONE);
            }
        }
        return localDevice;
    }

    /**
     * Usable means attached to a window, VISIBLE and reporting that its list is available; the
     * watchdog polls this.
     */
    private static boolean isCameraViewAvailable() {
        return sFloatCameraView != null && sFloatCameraView.isAttachedToWindow()
                && sFloatCameraView.getVisibility() == View.VISIBLE && sFloatCameraView.isDialogListAvailable();
    }

    /**
     * is call is isExternalCall
     *
     * @return is isExternalCall call
     */
    public static boolean isExternalCall() {
        return isExternalCall;
    }

    /**
     * For super-terminal calls a device matches a row by id alone; otherwise the id and the camera
     * facing must both match.
     */
    private static boolean isSameDevice(Device sDevice, CameraDeviceItem adapterItem) {
        boolean result = false;
        if (sDevice == null || adapterItem == null) {
            return false;
        }

        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            return Objects.equals(adapterItem.getDeviceId(), sDevice.getDeviceId());
        } else {
            if (Objects.equals(adapterItem.getDeviceId(), sDevice.getDeviceId())
                    && Objects.equals(adapterItem.getFloatCamera(), sDevice.getFloatCamera())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * is huawei account login dialog showing
     *
     * @return is showing
     */
    public static boolean isShowLoginHwId() {
        // True while the account-login dialog is attached to a window.
        HwLog.debug(TAG, "isShowWlanBluetooth");
        if (sAccountLoginDialog != null && sAccountLoginDialog.isAttachedToWindow()) {
            HwLog.debug(TAG, "float view is showing");
            return true;
        }

        return false;
    }

    /**
     * sNoDeviceFoundView is show
     *
     * @return is sNoDeviceFoundView show
     */
    public static boolean isShowNoDeviceDialog() {
        // True while the no-device view is attached to a window.
        boolean isShow;
        if (sNoDeviceFoundView != null && sNoDeviceFoundView.isAttachedToWindow()) {
            isShow = true;
        } else {
            isShow = false;
        }
        HwLog.debug(TAG, "isShowNoDeviceDialog isShow:", isShow);
        return isShow;
    }

    /**
     * is wifiBluetoothView showing
     *
     * @return is showing
     */
    public static boolean isShowWifiBluetooth() {
        // True while the Wi-Fi/Bluetooth dialog is attached to a window.
        HwLog.debug(TAG, "isShowWifiBluetooth");
        if (sWifiBluetoothDialog != null && sWifiBluetoothDialog.isAttachedToWindow()) {
            HwLog.debug(TAG, "wifiBtView is showing");
            return true;
        }

        return false;
    }

    /**
     * is show float cameraView
     *
     * @return is showing,return true or false
     */
    public static boolean isShowing() {
        // The list window counts as showing while any of its three windows is attached; the
        // no-device view is not counted.
        boolean isCameraViewShow = sFloatCameraView != null && sFloatCameraView.isAttachedToWindow();
        boolean isWifiBtOpenViewShow = sWifiBluetoothDialog != null && sWifiBluetoothDialog.isAttachedToWindow();
        boolean isLoginHwIdView = sAccountLoginDialog != null && sAccountLoginDialog.isAttachedToWindow();
        HwLog.debug(TAG, "isShowing isCameraViewShow:", isCameraViewShow, "isWifiBtOpenViewShow:", isWifiBtOpenViewShow,
            "isLoginHwIdView:", isLoginHwIdView);
        return isCameraViewShow || isWifiBtOpenViewShow || isLoginHwIdView;
    }

    /**
     * Builds rows only for devices whose id is not yet cached, and records each id as it goes, so
     * every trusted device produces rows once until handleDeviceStateOffline drops its id.
     */
    private static List<CameraDeviceItem> makeDeviceToAdapterItem(List<Device> deviceList) {
        if (deviceList == null || deviceList.size() == 0) {
            return new ArrayList<CameraDeviceItem>(NORMAL_SIZE);
        }
        List<CameraDeviceItem> cameraDeviceItemList = new ArrayList<>(deviceList.size());
        for (Device device : deviceList) {
            if (!isExternalCall) {
                if (!sMyDeviceCacheDeviceIds.contains(device.getDeviceId())) {
                    cameraDeviceItemList.addAll(makeDeviceToAdapterItemList(device));
                    sMyDeviceCacheDeviceIds.add(device.getDeviceId());
                }
            } else {
                if (!sMyDeviceCacheDeviceIds.contains(device.getDeviceId())) {
                    cameraDeviceItemList.add(makeDeviceToAdapterItem(device));
                    sMyDeviceCacheDeviceIds.add(device.getDeviceId());
                }
            }
        }

        return cameraDeviceItemList;
    }

    /**
     * One item for the whole device, as an external call lists it: CONNECTED when it is the
     * device recorded as connected, NONE otherwise.
     */
    private static CameraDeviceItem makeDeviceToAdapterItem(Device device) {
        CameraDeviceItem deviceItem = new CameraDeviceItem(device.getDeviceId(), device.getDeviceName(),
                device.getDeviceType());
        String currentConnectedDeviceId =
                CameraDeviceStatusUtil.getCurrentConnectedDeviceId(HiPlayApplication.getContext());
        deviceItem.setConnectState(Objects.equals(currentConnectedDeviceId, device.getDeviceId())
                ? CameraState.CONNECTED : CameraState.NONE);
        return deviceItem;
    }

    /**
     * Builds one row per camera entry of a device. An entry containing "cameraFront" becomes a
     * named "front" row, one containing "cameraRear" becomes a "back" row, and anything else
     * becomes "external"; rows are built only for a normal call.
     */
    private static List<CameraDeviceItem> makeDeviceToAdapterItemList(Device device) {
        String currentConnectedDeviceId =
                CameraDeviceStatusUtil.getCurrentConnectedDeviceId(HiPlayApplication.getContext());
        String currentConnectedCameraType =
                CameraDeviceStatusUtil.getCurrentConnectedCameraType(HiPlayApplication.getContext());
        HwLog.info(TAG, "makeDeviceToAdapterItemList is cameraId =", StringUtils.mask(currentConnectedDeviceId),
            "cameraType =", currentConnectedCameraType);
        List<CameraDeviceItem> cameraDeviceItemList = new ArrayList<>();
        if (device == null || device.getCameraList() == null || device.getCameraList().size() == 0) {
            HwLog.info(TAG, "makeDeviceToAdapterItemList null");
            return new ArrayList<CameraDeviceItem>();
        }

        for (String cameraOneByOne : device.getCameraList()) {
            CameraDeviceItem deviceItem = new CameraDeviceItem(device.getDeviceId(), device.getDeviceName(),
                    device.getDeviceType());

            if (!isExternalCall) {
                if (cameraOneByOne.contains("cameraFront")) {
                    deviceItem.setDeviceName(String.format(Locale.ROOT,
                        HiPlayApplication.getContext().getString(R.string.camera_front), device.getDeviceName()));
                    deviceItem.setFloatCamera("front");
                } else if (cameraOneByOne.contains("cameraRear")) {
                    deviceItem.setDeviceName(String.format(Locale.ROOT,
                        HiPlayApplication.getContext().getString(R.string.camera_back), device.getDeviceName()));
                    deviceItem.setFloatCamera("back");
                } else {
                    deviceItem.setFloatCamera("external");
                }
                // A row is CONNECTED only when both the device id and the camera facing match what
                // is recorded. Example: record D/"back" and device D with front and rear entries
                // gives front NONE and back CONNECTED.
                if (!TextUtils.isEmpty(currentConnectedDeviceId) && !TextUtils.isEmpty(currentConnectedCameraType)
                        && currentConnectedDeviceId.equals(device.getDeviceId())
                        && currentConnectedCameraType.equals(deviceItem.getFloatCamera())) {
                    HwLog.info(TAG, "!sIsExternalCall trudevice status connected, deviceID:",
                        StringUtils.mask(currentConnectedDeviceId));
                    deviceItem.setConnectState(CameraState.CONNECTED);
                } else {
                    deviceItem.setConnectState(CameraState.NONE);
                }
                cameraDeviceItemList.add(deviceItem);
            }
        }

        return cameraDeviceItemList;
    }

    /**
     * Uses Device equality to skip a device already listed; only a newly added device gets a row
     * in the view.
     */
    private static boolean moreDeviceListAddView(final Device device) {
        if (!sMoreDeviceLists.contains(device) && sMoreDeviceLists.add(device)) {
            HwLog.debug(TAG, " moreDeviceListAddView sMoreDeviceLists is checkDuplicates device = " + device);
            return sFloatCameraView.addMoreDevice(makeDeviceToAdapterItem(device));
        }
        return false;
    }

    /**
     * Applies a state from the continuity listener to the matching row, but only for
     * super-terminal calls. isNeedCancelDialog becomes true when the state is CONNECTED and a
     * clicked item is recorded.
     */
    private static void onConnectStateChangeByAllConnect(String deviceId, String floatCamera, CameraState cameraState) {
        HwLog.info(TAG, "onConnectStateChangeByAllConnect params:", StringUtils.mask(deviceId), cameraState,
                floatCamera);
        CameraDeviceItem deviceItem = new CameraDeviceItem(deviceId, null, null, floatCamera);
        if (!KitCameraConnectUtil.isCallBySuperTerminal()) {
            return;
        }

        isNeedCancelDialog = cameraState == CameraState.CONNECTED && sCameraDeviceItem != null;
        if (sCameraDeviceItem != null) {
            sCameraDeviceItem.setConnectState(cameraState);
        }

        deviceItem.setConnectState(cameraState);
        updateDeviceStateByDeviceId(deviceItem, cameraState);
    }

    /**
     * Turns one distributed-camera task into a row update; tasks without a target device or device
     * id are skipped, and all tasks are ignored unless the call comes from the super terminal.
     */
    private static void onContinuityDeviceStateChange(ContinuityTask continuityTask) {
        HwLog.info(TAG, "onContinuityDeviceStateChange");
        if (!KitCameraConnectUtil.isCallBySuperTerminal()) {
            HwLog.info(TAG, "onContinuityDeviceStateChange, is not ExternalCall, return");
            return;
        }

        Device device = continuityTask.getTargetDevice();
        if (device == null) {
            HwLog.warn(TAG, "on device state change device is empty");
            return;
        }

        if (TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.warn(TAG, "on device state change id empty " + device);
            return;
        }

        ContinuityState state = continuityTask.getStatus();
        CameraState cameraState = getCameraStateByContinuityState(state);
        onConnectStateChangeByAllConnect(device.getDeviceId(), device.getFloatCamera(), cameraState);
        HwLog.debug(TAG, "Continuity stat map put", device, state);
    }

    /**
     * onMoreDeviceOffline
     *
     * @param deviceId deviceId
     */
    public static void onMoreDeviceOffline(String deviceId) {
        // Finds the first untrusted device with this raw id and removes it through the Device
        // overload.
        for (Device device : sMoreDeviceLists) {
            if (deviceId.equals(device.getDeviceId())) {
                onMoreDeviceOffline(device);
                break;
            }
        }
    }

    /**
     * onMoreDeviceOffline
     *
     * @param device device
     */
    public static void onMoreDeviceOffline(Device device) {
        // Requires a device with a non-empty id; a failed removal is only logged.
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.info(TAG, "onMoreDeviceOffline device is null");
            return;
        }
        HwLog.debug(TAG, "onMoreDeviceOffline device = " + device);
        if (!removeMoreDevice(device)) {
            HwLog.warn(TAG, "remove more device error");
        }
    }

    /**
     * onMoreDeviceOnline
     *
     * @param device device
     */
    public static void onMoreDeviceOnline(Device device) {
        // Devices equal to one in the trusted list are not added to the untrusted section.
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            HwLog.warn(TAG, "onMoreDeviceOnline device is null");
            return;
        }
        HwLog.info(TAG, "the more list was loaded-->" + device);

        if (sMyDeviceLists.contains(device)) {
            return;
        }
        if (!addMoreDeviceList(device)) {
            HwLog.warn(TAG, "add not trust device error");
        }
    }

    /**
     * The caller's list is copied before posting, so later changes to it do not reach the queued
     * update. The update is posted with DEVICE_LIST_TOKEN so unregisterDevicesInfoChange can drop
     * it, and the first run also registers the camera state callbacks.
     */
    private static void onMyDeviceListOnline(List<Device> deviceList) {
        List<Device> deviceListCopy = deviceList == null ? new ArrayList<>(NORMAL_SIZE) : new ArrayList<>(deviceList);
        sHandler.postAtTime(() -> {
            setMyDeviceList(deviceListCopy);
            if (!isRegisterSuccess) {
                registerTrustDeviceStateCallback();
                isRegisterSuccess = true;
            }
        }, DEVICE_LIST_TOKEN, SystemClock.uptimeMillis());
    }

    /**
     * Choosing a local camera sends an intent with the mapped device type, the camera facing and
     * the caller origin to the camera controller service, and then closes the list window with its
     * exit animation.
     */
    private static void processNativeDeviceClick(CameraDeviceItem deviceItem) {
        HwLog.info(TAG, "clicked device is my Camera");
        sCameraDeviceItem = deviceItem;

        String deviceType = deviceItem.getDeviceType();
        String mapDeviceType = deviceItem.setMapDeviceType(deviceType);
        String camera = deviceItem.getFloatCamera();
        ReporterUtil.cameraSelectDeviceType(null, isExternalCall, true);
        HwLog.info(TAG, "processNativeDeviceClick deviceType:", deviceType, "floatCamera:", camera, "sIsExternalCall:",
            isExternalCall);

        Intent intent = new Intent();
        intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE, mapDeviceType);
        intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE, camera);
        intent.putExtra(BUNDLE_DEVICE_FROM_TYPE, isExternalCall ? HW_HI_PATY_TYPE : HW_CAMERA_TYPE);

        intent.setAction("ACTION_SET_SELECTED_CAMERA");
        intent.setClassName("com.huawei.camera", "com.huawei.camera.controller.hm.HmCameraControllerService");

        AppContextUtil.getContext().startService(intent);
        if (isShowing()) {
            dismissInUiThread();
        }
    }

    /**
     * The steps run in this order: view type 4 and plugin setup first, then starting the service
     * under the given name, then registering sCallback under TAG.
     */
    private static void registerContinuityServiceCallback() {
        HwLog.info(TAG, "registerContinuityServiceCallback");
        ContinuityServiceUtil.setViewType(4);
        ContinuityServiceUtil.pluginInit(AppContextUtil.getHiPlayContext());
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", "com.huawei.controlcenter4");
        ContinuityServiceUtil.registerCallback(TAG, sCallback);
    }

    private static void registerDeviceStateListener(final IContinuityTaskListener listener) {
        HwLog.info(TAG, "registerDeviceStateListener");
        ContinuityManager.getInstance().registerContinuityTaskListener(DISTRIBUTED_CAMERA, listener);
    }

    /**
     * 设置控制中心 设备变化监听
     */
    public static void registerDevicesInfoChange() {
        // Each call refreshes the local device id and rebinds the camera status service if it is
        // disconnected; the device manager and continuity callback start only once until
        // unregisterDevicesInfoChange resets the flag.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            HwLog.info(TAG, "sIsRegisterDeviceInfoChange:", isRegisterDeviceInfoChange);
            sLocalDeviceId = DeviceManagerProxy.getInstance().getLocalDeviceId();
            if (!CameraDeviceStatusUtil.isServiceConnected(HiPlayApplication.getContext())) {
                CameraDeviceStatusUtil.bindService(HiPlayApplication.getContext());
            }
            if (isRegisterDeviceInfoChange) {
                return;
            }
            DeviceManagerHelper.start();
            registerContinuityServiceCallback();

            isRegisterDeviceInfoChange = true;
        });
    }

    /**
     * 屏幕状态变化注册
     */
    public static void registerFoldDisplayMode() {
        // Registers sFoldDisplayModeListener at most once until unregisterFoldDisplayMode.
        if (!isRegisterFoldDisplayMode) {
            HwFoldScreenManagerEx.registerFoldDisplayMode(sFoldDisplayModeListener);
            isRegisterFoldDisplayMode = true;
        }
    }

    /**
     * Super-terminal calls also get a continuity task listener; the camera connect-state callback
     * is always registered.
     */
    private static void registerTrustDeviceStateCallback() {
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            sAllConnectStateCallback = new AllConnectStateCallback();
            registerDeviceStateListener(sAllConnectStateCallback);
        }

        sTrustedConnectStateCallback = new TrustDeviceStateCallback();
        CameraDeviceStatusUtil.registerCameraCallback(HiPlayApplication.getContext(), sTrustedConnectStateCallback);
    }

    /**
     * Removes an untrusted device from the list and its row from the view; returns false if the
     * view is not shown or the device is not listed.
     */
    private static boolean removeMoreDevice(final Device device) {
        HwLog.debug(TAG, "removeMoreDevice", device);
        if (sFloatCameraView == null) {
            HwLog.info(TAG, "removeMoreDevice--->device list is not showing");
            return false;
        }

        if (device == null || !sMoreDeviceLists.contains(device)) {
            HwLog.info(TAG, "sMoreDeviceLists.contains(device) is false.");
            return false;
        }

        if (!sMoreDeviceLists.remove(device)) {
            return false;
        }

        return sFloatCameraView.removeMoreDevice(makeDeviceToAdapterItem(device));
    }

    /**
     * The row's position in the view is included in the report; it stays 0 when no view is shown.
     */
    private static void reportClickEvent(final CameraDeviceItem deviceItem, final Device device) {
        if (deviceItem == null || device == null) {
            HwLog.error(TAG, "reportClickEvent para is invalid");
            return;
        }

        int deviceIdx = 0;
        if (sFloatCameraView != null) {
            deviceIdx = sFloatCameraView.getDeviceIndex(deviceItem);
        }

        ReporterUtil.reportUserOperation("CATEGORY_SINGLE_CAMERA", "start-action", device, 4);
        ReporterUtil.reportContinueDevice("CATEGORY_SINGLE_CAMERA", device, 4, deviceIdx);
    }

    /**
     * Window type and flags depend on where the call came from: super-terminal calls from the
     * control center get type 2017 and a system UI visibility and keep whatever flags were set
     * before; all other calls get an application overlay type and a fixed flag set.
     */
    private static void resetLayoutParamType() {
        if (KitCameraConnectUtil.isCallBySuperTerminal() && (SuperTerminalViewManager.getInstance().isFromCtrlCtr())) {
            sFloatLayoutParams.type = 2017;
            sFloatLayoutParams.systemUiVisibility = 5894;
        } else {
            sFloatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            sFloatLayoutParams.flags = -1946156256;
        }
    }

    /**
     * 设置浮窗消失回调
     * @param dismissRunnable  参数
     */
    public static void setDismissRunnable(Runnable dismissRunnable) {
        // Stored until replaced; dismissWithoutAnimation(true) runs it.
        sDismissRunnable = dismissRunnable;
    }

    /**
     * Needs the list view shown. The new trusted list replaces the old one as a copy, and each
     * trusted device first removes any duplicate entry from the untrusted section.
     */
    private static void setMyDeviceList(List<Device> deviceList) {
        if (sFloatCameraView == null) {
            HwLog.error(TAG, "setMyDeviceList error,floatCameraView is null");
            return;
        }
        sMyDeviceLists = deviceList == null ? new ArrayList<>(NORMAL_SIZE) : new ArrayList<>(deviceList);

        for (Device trustedDevice : sMyDeviceLists) {
            filterDuplicates(trustedDevice);
            ReporterUtil.cameraDeviceList(trustedDevice, isExternalCall);
        }

        // The cache holds the ids of trusted devices already turned into items. An empty cache
        // means the first list since the view opened, so every item is set at once. A cache no
        // larger than the new list takes the online path, which removes items of devices that left
        // and adds items only for ids not cached yet. A larger cache means devices have left.
        // Example: cache {A, B, C} and new list [A, B] gives 3 <= 2, which is false, so the offline
        // path removes C's items.
        boolean isAddAll = sMyDeviceCacheDeviceIds.size() <= 0;
        boolean isTrustDeviceOnline = sMyDeviceCacheDeviceIds.size() <= sMyDeviceLists.size();
        if (isTrustDeviceOnline) {
            // Offline handling runs before online handling, so ids of departed devices leave the
            // cache before makeDeviceToAdapterItem checks it.
            handleDeviceStateOffline();
            handleDeviceStateOnline(isAddAll);
        } else {
            handleDeviceStateOffline();
        }
    }

    /**
     * 创建浮窗
     *
     * @param isExternalCall 参数
     * @param cameraStatus 参数
     */
    public static void showCameraDialog(boolean isExternalCall, String cameraStatus) {
        // Returns at once if a list view exists. Without overlay permission, and unless the call
        // comes from the super terminal, it opens the permission settings screen and returns
        // without showing anything.
        HwLog.debug(TAG, "showFloat device View");
        if (sFloatCameraView != null) {
            HwLog.info(TAG, "float view already shown");
            return;
        }

        Context context = HiPlayApplication.getContext();
        // judge whether have the permission
        if (!Settings.canDrawOverlays(context) && !KitCameraConnectUtil.isCallBySuperTerminal()) {
            HwLog.info(TAG, "Please enable the permission.");
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (SecurityException | ActivityNotFoundException error) {
                HwLog.error(TAG, "start activity failed or no permission");
            }
            return;
        }
        // Fields are set before posting, so the posted choice and later list updates see the new
        // caller origin and camera status.
        sCameraStatus = cameraStatus;
        FloatCameraViewManager.isExternalCall = isExternalCall;
        isNeedStartDeviceDiscovery = true;
        // The window shown depends on the global stage: ALL_READY shows the list,
        // HW_ACCOUNT_NOT_READY shows the login dialog, and any other stage shows the
        // Wi-Fi/Bluetooth dialog.
        sHandler.post(() -> {
            final SystemStatus systemStatus = SystemStatUtil.getGlobalSysStage();
            if (SystemStatus.ALL_READY.equals(systemStatus)) {
                showCameraView();
            } else if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(systemStatus)) {
                showHwAccountLoginDialog();
            } else {
                showWifiBluetoothDialog();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private static void showCameraView() {
        HwLog.info(TAG, "showCameraView begin");
        synchronized (LOCK) {
            if (sFloatCameraView != null && sFloatCameraView.isAttachedToWindow()) {
                HwLog.error(TAG, "init sFloatCameraView failed, mMainView is not null.");
                return;
            }

            Context context = HiPlayApplication.getContext();
            sFloatCameraView = new FloatCameraView(context, sCameraStatus);

            sFloatCameraView.setOnDeviceClickListener(sOnCameraClickListener);
            // Every touch on the view is consumed and closes the tips window.
            sFloatCameraView.setOnTouchListener((view, event) -> {
                FloatDeviceTipsWindow.dismiss();
                return true;
            });

            initLayoutParams();
            resetLayoutParamType();
            sCameraViewWindowManager = HiPlayApplication.getContext().getSystemService(WindowManager.class);
            if (sCameraViewWindowManager == null) {
                HwLog.error(TAG, "showCameraView failed");
                return;
            }
            sCameraViewWindowManager.addView(sFloatCameraView, sFloatLayoutParams);
            try {
                if (CameraRegisterService.getDialogStateChangeListener() != null) {
                    // 1: dialog opened
                    CameraRegisterService.getDialogStateChangeListener().onDialogStateChange(1);
                }
                checkCameraViewAvailable();
            } catch (RemoteException error) {
                HwLog.warn(TAG, "addView view RemoteException" + error.getMessage());
            }
        }
    }

    /**
     * show hwAccount login pop view
     */
    private static void showHwAccountLoginDialog() {
        // Cancel only closes the dialog; login closes it, exits the super terminal view with
        // animation and then starts the account login.
        HwLog.info(TAG, "showAccountLoginDialog");
        Context context = HiPlayApplication.getContext();
        sAccountLoginDialog = new AccountLoginSensorDialog(context, true);
        sAccountLoginDialog.setOnCancelClickListener(view -> {
            dismissHwAccountLoginDialog();
        });
        sAccountLoginDialog.setOnLoginClickListener(view -> {
            dismissHwAccountLoginDialog();
            SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
            ContinuityServiceUtil.startHmsLogin();
        });

        WindowManager.LayoutParams lp = WindowManagerUtil.getWindowLayoutParams(true);

        WindowManagerUtil.addViewToWindow(sAccountLoginDialog, lp);
    }

    /**
     * show no device view
     */
    public static void showNoDeviceDialog() {
        // The retry callback closes the list and this view, then calls showCameraDialog again with
        // the saved origin and camera status. The sensor callback registered here is unregistered
        // in dismissNoDeviceDialog.
        Context context = HiPlayApplication.getContext();
        sNoDeviceFoundView = new NoDeviceFoundView(context, () -> {
            if (isShowing()) {
                dismissInUiThread();
            }
            if (isShowNoDeviceDialog()) {
                dismissNoDeviceDialog();
            }
            showCameraDialog(isExternalCall, sCameraStatus);
        });
        sNoDeviceFoundView.registerSensorCallback();

        resetLayoutParamType();
        WindowManager.LayoutParams lp = WindowManagerUtil.getWindowLayoutParams(true);

        WindowManagerUtil.addViewToWindow(sNoDeviceFoundView, lp);
    }

    /**
     * show wifi bluetooth pop view
     */
    private static void showWifiBluetoothDialog() {
        // Open does nothing while the hotspot is on (a toast is shown) or when enabling Wi-Fi and
        // Bluetooth fails; on success it closes the dialog and shows the list directly, without
        // showCameraDialog's checks.
        HwLog.info(TAG, "showWifiBluetoothDialog");
        Context context = HiPlayApplication.getContext();
        sWifiBluetoothDialog = new WifiBluetoothSensorDialog(context, true);
        sWifiBluetoothDialog.setOnCancelClickListener(view -> {
            dismissWifiBluetoothDialog();
        });
        sWifiBluetoothDialog.setOnOpenClickListener(view -> {
            if (SystemStatUtil.isWifiApEnabled(HiPlayApplication.getContext())) {
                ToastUtil.showToast(AppContextUtil.getContext(), 7301);
                return;
            }
            if (!SystemStatUtil.isEnableBlueAndWifiSuccess()) {
                HwLog.error(TAG, "open wife blue failed.");
                return;
            }
            dismissWifiBluetoothDialog();
            showCameraView();
        });
        WindowManager.LayoutParams lp = WindowManagerUtil.getWindowLayoutParams(true);

        WindowManagerUtil.addViewToWindow(sWifiBluetoothDialog, lp);
    }

    /**
     * Builds fresh rows for the current list without touching the id cache and returns the cached
     * rows that are not among them, compared by equals. Example: cache [A-front, A-back, B-front]
     * and list [A] returns [B-front].
     */
    private static List<CameraDeviceItem> truDeviceOffline(List<Device> deviceList) {
        if (deviceList == null) {
            return new ArrayList<CameraDeviceItem>(NORMAL_SIZE);
        }
        List<CameraDeviceItem> deviceHistoryItem = new ArrayList<>(deviceList.size());
        List<CameraDeviceItem> itemsDevice = new ArrayList<>();
        for (Device device : deviceList) {
            if (!isExternalCall) {
                deviceHistoryItem.addAll(makeDeviceToAdapterItemList(device));
            } else {
                deviceHistoryItem.add(makeDeviceToAdapterItem(device));
            }
        }

        for (CameraDeviceItem deviceItem : sCacheDevicesFromDm) {
            if (!deviceHistoryItem.contains(deviceItem)) {
                itemsDevice.add(deviceItem);
            }
        }

        return itemsDevice;
    }

    /**
     * The service is stopped after a 30000 ms delay, and the callback is removed immediately.
     */
    private static void unregisterContinuityServiceCallback() {
        HwLog.info(TAG, "unregisterContinuityServiceCallback");
        ContinuityServiceUtil.stopDelay("com.huawei.controlcenter4", 30000L);
        ContinuityServiceUtil.unregisterCallback(TAG);
    }

    private static void unregisterDeviceStateListener() {
        HwLog.info(TAG, "unregisterDeviceStateListener");
        ContinuityManager.getInstance().unregisterContinuityTaskListener(DISTRIBUTED_CAMERA);
    }

    private static void unregisterDevicesInfoChange() {
        // Runs on a pool thread and does nothing unless registration happened. Callbacks and
        // flags are reset here and the lists are cleared on the main thread, so that the next
        // registerDevicesInfoChange starts clean.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            if (isRegisterDeviceInfoChange) {
                UntrustedDeviceManager.getInstance().release();
                unregisterContinuityServiceCallback();
                if (sTrustedConnectStateCallback != null) {
                    CameraDeviceStatusUtil.unRegisterCameraCallback(HiPlayApplication.getContext(),
                        sTrustedConnectStateCallback);
                }

                if (sAllConnectStateCallback != null) {
                    unregisterDeviceStateListener();
                }
                // Lists and caches are cleared on the main thread, and only while no view is shown.
                sHandler.post(() -> {
                    if (sFloatCameraView == null) {
                        clearListAndState();
                    }
                });
                // Drops queued device-list updates on the main thread, so they cannot run against
                // cleared state.
                sHandler.removeCallbacksAndMessages(DEVICE_LIST_TOKEN);

                DeviceManagerHelper.stop();
                // Both flags are reset last, so the next registerDevicesInfoChange runs setup
                // again and the next first device list registers the camera callbacks again.
                isRegisterDeviceInfoChange = false;
                isRegisterSuccess = false;
            }
        });
    }

    /**
     * 屏幕状态变化取消注册
     */
    public static void unregisterFoldDisplayMode() {
        // Unregisters only if registerFoldDisplayMode has registered the listener.
        if (isRegisterFoldDisplayMode) {
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(sFoldDisplayModeListener);
            isRegisterFoldDisplayMode = false;
        }
    }

    /**
     * 更新设备状态
     *
     * @param cameraDeviceItem 当前设备item
     * @param cameraState 设备状态
     */
    public static void updateDeviceStateByDeviceId(CameraDeviceItem cameraDeviceItem, CameraState cameraState) {
        // Reports a state for each trusted device that matches the row by isSameDevice, then
        // passes the row and state to the view; nothing happens while no view is shown.
        if (sFloatCameraView == null || cameraDeviceItem == null) {
            HwLog.info(TAG, "updateDeviceStateByDeviceId-->float view or deviceItem is null ");
            return;
        }
        for (Device device : sMyDeviceLists) {
            if (isSameDevice(device, cameraDeviceItem)) {
                ReporterUtil.returnCameraDevice(cameraDeviceItem.getConnectState().getStateCode(),
                    device.getDeviceType(), device.isSameHwAccount());
            }
        }
        if (sFloatCameraView != null) {
            sFloatCameraView.updateStateByDeviceId(cameraDeviceItem, cameraState);
        }
    }

    /**
     * Called under LOCK right after the view is removed; it drops the view, the window manager and
     * the clicked item, releases the untrusted callback and empties the lists and caches.
     */
    private static void variableClear() {
        sFloatCameraView = null;
        sCameraViewWindowManager = null;
        sCameraDeviceItem = null;
        UnTrustCameraManager.releaseCallback();
        clearListAndState();
    }

    /**
     * 监听折叠屏显示模式变化
     */
    private static class FoldDisplayModeChangeListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        /**
         * 回调监听
         *
         * @param displayMode 参数
         */
        public void onScreenDisplayModeChange(int displayMode) {
            // On a foldable device a display-mode change closes the login, Wi-Fi/Bluetooth and
            // no-device windows but leaves the list window open.
            if (UiUtil.isIsFoldAble()) {
                if (FloatCameraViewManager.isShowLoginHwId()) {
                    FloatCameraViewManager.dismissHwAccountLoginDialog();
                }
                if (FloatCameraViewManager.isShowWifiBluetooth()) {
                    FloatCameraViewManager.dismissWifiBluetoothDialog();
                }
                if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                    FloatCameraViewManager.dismissNoDeviceDialog();
                }
            }
        }
    }

    /**
     * Forwards camera-kit connect events for normal calls; error tips are forwarded in every case.
     */
    private static final class TrustDeviceStateCallback extends CameraConnectStateCallback.DefaultCallback {

        @Override
        public void onEventCallback(String deviceId, String facingType, int eventCode) {
            HwLog.info(TAG, "onEventCallback deviceId:", StringUtils.mask(deviceId), "facingType:", facingType,
                "eventCode:", eventCode);
            // Only codes that map to a connect-error tip go further; the matching row is reset to
            // NONE and carries that tip.
            TipsState tipsState = TipsState.getConnectState(eventCode);
            if (tipsState == null) {
                return;
            }
            if (!TipsState.CONNECT_ERROR_STATES.contains(tipsState)) {
                return;
            }
            if (sCameraDeviceItem != null) {
                sCameraDeviceItem.setTipsState(tipsState);
            }

            CameraDeviceItem deviceItem = new CameraDeviceItem(deviceId, null, null, facingType);
            deviceItem.setTipsState(tipsState);
            updateDeviceStateByDeviceId(deviceItem, CameraState.NONE);
        }

        @Override
        public void onSimpleConnectStateChange(String deviceId, int state, String facingType, String msg) {
            HwLog.info(TAG, "onSimpleConnectStateChange deviceId:", StringUtils.mask(deviceId), "state:", state,
                "facingType:", facingType, "msg:", msg);
            // Super-terminal calls get their state from AllConnectStateCallback, so these updates
            // are skipped to avoid applying states twice.
            if (KitCameraConnectUtil.isCallBySuperTerminal()) {
                HwLog.info(TAG, "onSimpleConnectStateChange, is ExternalCall, return");
                return;
            }

            CameraState cameraState = CameraState.getConnectState(state);
            // A DIS_CONNECTED for some other device while the clicked device is still CONNECTING
            // is dropped, so it cannot override the connect in progress.
            if (sCameraDeviceItem != null && !TextUtils.isEmpty(deviceId)
                    && !deviceId.equals(sCameraDeviceItem.getDeviceId()) && cameraState == CameraState.DIS_CONNECTED
                    && sCameraDeviceItem.getConnectState() == CameraState.CONNECTING) {
                HwLog.info(TAG, "onSimpleConnectStateChange, cur is CONNECTING, last is DIS_CONNECTED, do nothing");
                return;
            }

            // The recorded clicked item follows the state only when the event is for its own
            // device id.
            if (sCameraDeviceItem != null && !TextUtils.isEmpty(deviceId)
                    && deviceId.equals(sCameraDeviceItem.getDeviceId())) {
                sCameraDeviceItem.setConnectState(cameraState);
            }

            CameraDeviceItem deviceItem = new CameraDeviceItem(deviceId, null, null, facingType);
            deviceItem.setConnectState(cameraState);
            updateDeviceStateByDeviceId(deviceItem, cameraState);
        }

        @Override
        public void onDeviceOffline(String deviceId) {

        }

        @Override
        public void onDeviceEvent(String deviceId, int eventCode) {

        }
    }

    /**
     * Passes only distributed-camera tasks on to onContinuityDeviceStateChange; empty or null task
     * lists are ignored.
     */
    private static final class AllConnectStateCallback implements IContinuityTaskListener {

        @Override
        public void onContinuityTaskChange(List<ContinuityTask> tasks, int changeType) {
            HwLog.info(TAG, "AllConnectStateCallback onContinuityTaskChange");
            if (tasks == null || tasks.size() == 0) {
                HwLog.warn(TAG, "onContinuityTaskChange tasks = null or tasks.size() = 0");
                return;
            }
            for (ContinuityTask continuityTask : tasks) {
                if (DISTRIBUTED_CAMERA.equals(continuityTask.getServiceType())) {
                    onContinuityDeviceStateChange(continuityTask);
                }
            }
        }

        @Override
        public void onReportDeviceListChange(List<Device> list) {
            HwLog.info(TAG, "onReportDeviceListChange");
        }
    }
}

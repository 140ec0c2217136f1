/*
 * Manages two overlay views that are added straight to the window: a list of devices that can be
 * bound and, when discovery finds nothing, a "no device" view that offers cancel and retry.
 * Showing the list replaces any earlier list view. A worker thread then initializes the device
 * manager proxy, which starts untrusted-device discovery once it is ready, and registers with the
 * continuity service. Discovery and service callbacks forward online, offline and trusted-list
 * changes into the current list view. Dismissing runs an exit animation when the view is visible,
 * removes the view, and releases discovery, the proxy and the service registration in the
 * background. All state lives in static fields shared by every call.
 */
package com.huawei.controlcenter.authorize.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.authorize.utils.DeviceAuthorizeReportUtil;
import com.huawei.controlcenter.authorize.view.dialog.DeviceListSensorDialog;
import com.huawei.controlcenter.authorize.view.dialog.NoDeviceSensorDialog;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.fatransfer.devicemanager.IDeviceChangedCallback;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.List;

/**
 * 负责绑定其他设备弹窗逻辑
 */
public final class DeviceBindDialogManager {
    private static final String TAG = DeviceBindDialogManager.class.getSimpleName();
    /**
     * Type codes passed as the filter to untrusted-device discovery in
     * startUnTrustDeviceDiscovery.
     */
    private static final List<String> BIND_DEVICE_TYPES =
            Arrays.asList("011", "00E", "09C");
    /**
     * The list view currently in the window, or null when none is shown; callbacks can arrive
     * after removal, so each one checks it.
     */
    private static DeviceListSensorDialog sDeviceListDialog;
    /**
     * Set from outside through setDeviceAuthorizeManager and cleared by stopAuthorizeDialog.
     */
    private static DeviceAuthorizeManager sDeviceAuthorizeManager;
    /**
     * Run on the UI handler each time removeDeviceListDialog drops the list view.
     */
    private static Runnable sOnDeviceListDismissListener;
    private static NoDeviceSensorDialog sNoDeviceDialog;
    /**
     * Receives discovery events and drops them when no list view exists.
     */
    private static IDeviceChangedCallback sUnTrustDeviceCallback = new IDeviceChangedCallback() {
        @Override
        public void deviceOnline(Device device) {
            if (sDeviceListDialog == null) {
                HwLog.error(TAG, "deviceOnline failed. sCameraListDialog is null.");
                return;
            }
            sDeviceListDialog.deviceOnline(device);
        }

        @Override
        public void deviceOffline(Device device) {
            if (sDeviceListDialog == null) {
                HwLog.error(TAG, "deviceOffline failed. sCameraListDialog is null.");
                return;
            }

            sDeviceListDialog.deviceOffline(device);
        }
    };
    /**
     * Of the continuity service callbacks, only onDeviceListChange does work: it pushes the
     * trusted device list into the list view.
     */
    private static IContinuityServiceCallback sCallback = new IContinuityServiceCallback.Stub() {

        @Override
        public void showToast(int res) {
        }

        @Override
        public void onTaskChange(List<ContinuityTask> continuityDevList, int devType) {
        }

        @Override
        public void onDeviceListChange(String taskNumber, List<Device> devices) {
            if (sDeviceListDialog == null) {
                HwLog.error(TAG, "deviceOnline failed. sCameraListDialog is null.");
                return;
            }
            sDeviceListDialog.updateTrustDevices(devices);
        }

        @Override
        public void onProcessDone(Device userAcceptDevice, ContinuityTask task) {
        }
    };

    private DeviceBindDialogManager() {

    }

    public static void setDeviceListDialogVisible(boolean visible) {
        // Posted to the UI handler so the animation runs on the main thread whatever thread calls
        // this; the null check sits inside the runnable because the view may be removed between
        // posting and running.
        ThreadPoolManager.getInstance().getUiHandler().post(() -> {
            if (sDeviceListDialog == null) {
                return;
            }

            if (visible) {
                // Fading in makes the view VISIBLE at the start so the fade can be seen; fading
                // out sets INVISIBLE only after alpha reaches 0. Both fades last 300 ms.
                sDeviceListDialog.animate().alpha(1).withStartAction(() -> {
                    if (sDeviceListDialog != null) {
                        sDeviceListDialog.setVisibility(View.VISIBLE);
                    }
                }).setDuration(300L).start();
            } else {
                sDeviceListDialog.animate().alpha(0).withEndAction(() -> {
                    if (sDeviceListDialog != null) {
                        sDeviceListDialog.setVisibility(View.INVISIBLE);
                    }
                }).setDuration(300L).start();
            }
        });
    }

    public static boolean isAuthorizingDevice() {
        // False when no authorize manager is registered.
        return sDeviceAuthorizeManager != null && sDeviceAuthorizeManager.isAuthorizingDevice();
    }

    /**
     * 匹配设备列表。
     */
    public static void showDeviceBindDialog() {
        showDeviceListDialog();
    }

    public static boolean isDialogAttached() {
        // True if either the list view or the no-device view is attached.
        return WindowManagerUtil.isViewGroupAttached(sDeviceListDialog) ||
            WindowManagerUtil.isViewGroupAttached(sNoDeviceDialog);
    }

    /**
     * 关闭匹配设备弹窗。
     */
    public static void dismissDeviceBindDialog() {
        // Closes both overlay views and any dialog held by DialogAppCompatUtil.
        dismissDeviceListDialog();
        dismissNoDeviceDialog();
        DialogAppCompatUtil.dismissDialog();
    }

    //****************************设备列表弹窗***********************************//
    private static void showDeviceListDialog() {
        HwLog.info(TAG, "showDeviceListDialog");
        // Removing the old view first keeps a second call from stacking two list views in the
        // window.
        if (sDeviceListDialog != null) {
            WindowManagerUtil.removeViewFromWindow(sDeviceListDialog);
        }

        sDeviceListDialog = new DeviceListSensorDialog(HiPlayApplication.getContext(), false);
        // Layout params and the reported page source (SETTING or GALAXY) both depend on
        // AuthorizeDialogManager.isFromApp().
        WindowManager.LayoutParams params = WindowManagerUtil.getWindowLayoutParams(AuthorizeDialogManager.isFromApp());
        WindowManagerUtil.addViewToWindow(sDeviceListDialog, params);
        DeviceAuthorizeReportUtil.reportOpenDeviceList(AuthorizeDialogManager.isFromApp() ? DeviceAuthorizeReportUtil.PageFrom.SETTING :
                DeviceAuthorizeReportUtil.PageFrom.GALAXY);

        // Discovery starts only from the init-done callback, but service registration on the next
        // line does not wait for that callback.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceManagerProxy.IOnInitDoneCallback initDoneCallback = () -> startUnTrustDeviceDiscovery();
            DeviceManagerProxy.getInstance().initDeviceManager(TAG, initDoneCallback);
            registerContinuityServiceCallback();
        });
    }

    public static void setOnDeviceListDismissListener(Runnable runnable) {
        sOnDeviceListDismissListener = runnable;
    }

    public static void dismissDeviceListDialog() {
        HwLog.info(TAG, "dismissDeviceListDialog");
        // A visible view is removed when its exit animation ends; otherwise it is removed at once.
        if (WindowManagerUtil.isViewGroupVisible(sDeviceListDialog)) {
            sDeviceListDialog.startExitAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeDeviceListDialog();
                }
            });
        } else {
            removeDeviceListDialog();
        }
        // Cancels a pending no-device task on the background handler so that it cannot fire after
        // the list is gone.
        ThreadPoolManager.getBackgroundHandler().removeCallbacks(DeviceListSensorDialog.SHOW_NO_DEVICE_TASK);

        // Releases discovery and the proxy and unregisters from the service off the calling
        // thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            releaseDeviceManagerProxy();
            unregisterContinuityServiceCallback();
        });
    }

    private static void removeDeviceListDialog() {
        HwLog.info(TAG, "removeDeviceListDialog");
        // Returns early when the view has already been removed, which makes repeated dismissal
        // harmless.
        if (sDeviceListDialog == null) {
            return;
        }

        if (sDeviceAuthorizeManager != null) {
            sDeviceAuthorizeManager.hideKeyboard();
        }

        // Reports the dismissal with the largest device count the view saw, before the reference
        // is dropped.
        DeviceAuthorizeReportUtil.reportDismissDeviceList(0, sDeviceListDialog.getDeviceFoundMaxNum());
        WindowManagerUtil.removeViewFromWindow(sDeviceListDialog);
        // Cleared before the listener is posted, so the listener and any late callback see no list
        // view.
        sDeviceListDialog = null;
        ThreadPoolManager.getInstance().getUiHandler().post(() -> {
            if (sOnDeviceListDismissListener != null) {
                sOnDeviceListDismissListener.run();
            }
        });
    }

    public static void setDeviceAuthorizeManager(DeviceAuthorizeManager deviceAuthorizeManager) {
        sDeviceAuthorizeManager = deviceAuthorizeManager;
    }

    public static void stopAuthorizeDialog(Runnable onAnimationEnd) {
        // Runs on a worker thread. After stopping, it clears the reference, so isAuthorizingDevice
        // returns false until a new manager is set.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            if (sDeviceAuthorizeManager == null) {
                HwLog.info(TAG, "no authorizing device, ignore.");
            } else {
                HwLog.info(TAG, "stopAuthorizeDialog begin");
                sDeviceAuthorizeManager.stopAuthorizeDialog(onAnimationEnd);
                sDeviceAuthorizeManager = null;
            }
        });
    }

    public static void updateItemStatus(Device device, ContinuityTask task) {
        if (sDeviceListDialog == null) {
            HwLog.error(TAG, "updateItemStatus failed, sDeviceListDialog is null.", device, task);
            return;
        }

        sDeviceListDialog.updateItemStatus(device, task);
    }

    //*************************未找到新设备弹窗*********************
    public static void showNoDeviceDialog() {
        // When the list is null, isNoDeviceFound returns true, so the visibility check below
        // decides.
        if (!isNoDeviceFound()) {
            HwLog.info(TAG, "ignores,already found device.");
            return;
        }

        if (!WindowManagerUtil.isViewGroupVisible(sDeviceListDialog)) {
            HwLog.info(TAG, "ignores,device list dialog do not visible.");
            return;
        }

        // When the exit animation ends, it removes the list, releases discovery and the proxy in
        // the background, and then adds the no-device view in its place.
        sDeviceListDialog.startExitAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeDeviceListDialog();
                ThreadPoolManager.getInstance().executeRunnable(() -> releaseDeviceManagerProxy());
                HwLog.info(TAG, "onAnimationEnd showNoCameraDialog");
                addNoDeviceDialogToWindow();
            }
        });
    }

    private static boolean isNoDeviceFound() {
        // A missing list view counts as no device found.
        return sDeviceListDialog == null || sDeviceListDialog.isNoDeviceFound();
    }

    private static void addNoDeviceDialogToWindow() {
        sNoDeviceDialog = new NoDeviceSensorDialog(HiPlayApplication.getContext(), false);
        // Cancel only dismisses. Retry dismisses and then rebuilds the list view, which starts
        // proxy init and discovery again.
        sNoDeviceDialog.setOnCancelClickListener(v -> dismissNoDeviceDialog());
        sNoDeviceDialog.setOnRetryClickListener(v -> {
            dismissNoDeviceDialog();
            showDeviceBindDialog();
        });
        WindowManager.LayoutParams params = WindowManagerUtil.getWindowLayoutParams(AuthorizeDialogManager.isFromApp());
        WindowManagerUtil.addViewToWindow(sNoDeviceDialog, params);
    }

    public static void dismissNoDeviceDialog() {
        HwLog.info(TAG, "dismissNoDeviceDialog");
        // A visible view clears its field when the exit animation ends; otherwise it is removed
        // from the window and cleared at once.
        if (WindowManagerUtil.isViewGroupVisible(sNoDeviceDialog)) {
            sNoDeviceDialog.startExitAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sNoDeviceDialog = null;
                }
            });
        } else {
            removeNoDeviceDialog();
        }
    }

    private static void removeNoDeviceDialog() {
        WindowManagerUtil.removeViewFromWindow(sNoDeviceDialog);
        sNoDeviceDialog = null;
    }

    private static void startUnTrustDeviceDiscovery() {
        HwLog.info(TAG, "startUnTrustDeviceDiscovery begin.");
        // Runs discovery on a worker thread with both flags true, the type filter and the
        // untrusted-device callback.
        ThreadPoolManager.getInstance().executeRunnable(() ->
                UntrustedDeviceManager.getInstance().startDeviceDiscovery(true, true, BIND_DEVICE_TYPES, sUnTrustDeviceCallback));
    }

    private static void registerContinuityServiceCallback() {
        HwLog.info(TAG, "registerContinuityServiceCallback");
        // Initializes the plugin, starts the service under CATEGORY_DEFAULT and registers the
        // callback. Each step is keyed by TAG, which unregisterContinuityServiceCallback uses to
        // stop and unregister.
        ContinuityServiceUtil.pluginInit(AppContextUtil.getHiPlayContext());
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", TAG);
        ContinuityServiceUtil.registerCallback(TAG, sCallback);
    }

    private static void unregisterContinuityServiceCallback() {
        HwLog.info(TAG, "unregisterContinuityServiceCallback");
        ContinuityServiceUtil.stop(TAG);
        ContinuityServiceUtil.unregisterCallback(TAG);
    }

    private static void releaseDeviceManagerProxy() {
        // Stops any authorize dialog without an end action but, unlike stopAuthorizeDialog, keeps
        // the reference.
        if (sDeviceAuthorizeManager != null) {
            sDeviceAuthorizeManager.stopAuthorizeDialog(null);
        }
        UntrustedDeviceManager.getInstance().release();
        // Released under the same TAG that initDeviceManager used.
        DeviceManagerProxy.getInstance().release(TAG);
    }

}

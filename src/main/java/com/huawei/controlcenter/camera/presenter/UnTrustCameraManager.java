/*
 * Runs the camera connection flow for a device that is not yet trusted. A click pauses discovery,
 * starts authorization and marks the item as waiting, and the authentication listener carries the
 * flow on from there. After a successful authentication it waits for a device to come online under
 * the returned network id, resolves which id to use, and hands the item to TrustCameraManager. A
 * camera event callback registered in the meantime shows at most one unsupported-camera dialog and
 * resets the item state, and it is unregistered after a fixed timeout. The latest authorization
 * manager and the discovery callback are kept in static fields shared across calls.
 */
package com.huawei.controlcenter.camera.presenter;

import android.text.TextUtils;

import deps.shared.camera.remote.callback.CameraControllerCallback;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.camera.CameraDeviceStatusUtil;
import com.huawei.controlcenter.camera.model.CameraDeviceItem;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.constant.DecisionConstants;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.TipsState;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Collections;

/**
 * 非信任设备相机
 */
public final class UnTrustCameraManager {
    private static final String TAG = UnTrustCameraManager.class.getSimpleName();

    /**
     * Delay in ms (60000, one minute) after a successful authentication before the camera event
     * callback is unregistered.
     */
    private static final int CONNECTION_TIME_OUT = 60000;

    /**
     * Created lazily by getCallback and cleared by releaseCallback, so discovery and release refer
     * to the same instance.
     */
    private static UnTrustDeviceChangedCallback sUntrustedCallback;

    /**
     * Name of the last successfully authenticated item, inserted into the unsupported-camera
     * dialog text.
     */
    private static String sLastDeviceName = "";

    /**
     * Holds only the most recent authorization manager; each click replaces it, so
     * dismissPinDialog reaches only the latest one.
     */
    private static DeviceAuthorizeManagerCamera sDeviceAuthorizeManager;

    private UnTrustCameraManager() {
        // do nothing
    }

    /**
     * 关闭pin弹窗
     */
    public static void dismissPinDialog() {
        // Null until the first untrusted click, in which case there is no dialog to close.
        if (sDeviceAuthorizeManager != null) {
            sDeviceAuthorizeManager.dismissPinDialog();
        }
    }

    /**
     * Builds the listener that continues the flow after authorization; the device, the item and
     * the paused device manager are captured for the success path.
     */
    private static AuthenticationResultListenerCamera getAuthenticationResultListener(final Device device,
        final CameraDeviceItem item, final SoftBusDeviceManager deviceManager) {
        return new AuthenticationResultListenerCamera() {
            @Override
            public void onFailedAuthentication(String udid, CameraState connectState) {
                // Shows the failure state reported by authorization on the item.
                FloatCameraViewManager.updateDeviceStateByDeviceId(item, connectState);
            }

            @Override
            public void onSucceedAuthentication(String connectDeviceUdid) {
                HwLog.info(TAG, "new udid of network id:", StringUtils.mask(connectDeviceUdid),
                    "deviceItem.getDeviceId():", StringUtils.mask(item.getDeviceId()));
                // The returned udid is stored as the device's network id, and the online callback
                // below compares new devices against that same value.
                device.setNetworkId(connectDeviceUdid);
                sLastDeviceName = item.getDeviceName();
                device.setTargetScenes(Collections.singletonList("CATEGORY_DEFAULT"));
                // The supplied reset sets the item back to NONE when the remote side reports the
                // camera as unsupported.
                CameraControllerCallback callback = getHmCameraControllerInterfaceCallback(() -> {
                    FloatCameraViewManager.updateDeviceStateByDeviceId(item, CameraState.NONE);
                });
                CameraDeviceStatusUtil.registerCameraCallback(HiPlayApplication.getContext(), callback);
                // The start time is used only to log how long matching the device took.
                long startTime = System.currentTimeMillis();

                // 设备上线后按网络ID匹配同一设备，再按信任设备流程连接
                deviceManager.updateDeviceOnlineCallback(deviceInfo -> {
                    // Devices that come online with another network id are ignored, so the
                    // callback keeps waiting for the matching one.
                    if (deviceInfo.getNetworkId().equals(connectDeviceUdid)) {
                        // Ids are tried in priority order: the hash id mapping kept by
                        // UnTrustDeviceChangedCallback, then the udid looked up by network id,
                        // then the device's own id. For example, with no hash id mapping and an
                        // empty lookup, the original device id is used.
                        String matchDeviceHashId = UnTrustDeviceChangedCallback.getDeviceUdid(item.getDeviceId());
                        String matchDeviceUdid = DeviceManagerHelper.getUdid(deviceInfo.getNetworkId());
                        String realDeviceId = TextUtils.isEmpty(matchDeviceUdid) ? device.getDeviceId() :
                            matchDeviceUdid;
                        realDeviceId = TextUtils.isEmpty(matchDeviceHashId) ? realDeviceId : matchDeviceHashId;
                        CameraDeviceItem usedDeviceItem = new CameraDeviceItem(realDeviceId, item.getDeviceName(),
                            item.getDeviceType(), item.getFloatCamera());
                        HwLog.info(TAG, "device match succeed, cost time:", System.currentTimeMillis() - startTime,
                            "ms, try connect device");
                        // Reuses the trusted-device connection path with a new item that carries
                        // the resolved id but keeps the name, type and float camera.
                        TrustCameraManager.processTrustDeviceClick(device, usedDeviceItem, true);
                        // Releases the manager created for this click once the matched device has
                        // been handed over.
                        deviceManager.release();
                    }
                });

                // 超时后注销相机回调
                ThreadPoolManager.getBackgroundHandler().postDelayed(() -> {
                    // Runs whether or not the connection succeeded, so the event callback stays
                    // registered for at most the 60-second timeout.
                    CameraDeviceStatusUtil.unRegisterCameraCallback(HiPlayApplication.getContext(), callback);
                }, CONNECTION_TIME_OUT);
            }

            @Override
            public void onRemoteAgreeAuthentication() {
                // The remote side agreed, so the floating camera view closes at once, without
                // animation.
                FloatCameraViewManager.dismissWithoutAnimation(true);
            }
        };
    }

    /**
     * 获取非信任设备变化回调
     *
     * @return 非信任设备变化回调
     */
    public static UnTrustDeviceChangedCallback getCallback() {
        if (sUntrustedCallback == null) {
            sUntrustedCallback = new UnTrustDeviceChangedCallback();
        }
        return sUntrustedCallback;
    }

    private static CameraControllerCallback getHmCameraControllerInterfaceCallback(Runnable callback) {
        return new CameraControllerCallback.EventCallback() {
            // Each callback instance has its own flag, so the dialog appears at most once per
            // registration even if the failure event repeats.
            boolean dialogShown = false;

            @Override
            public void onDataCallback(String deviceId, int state, String facingType, String msg) {
            }

            @Override
            public void onStateCallback(String deviceId, int state) {
            }

            @Override
            public void onEventCallback(String deviceId, String reason, int eventCode) {
                HwLog.info(TAG, "onEventCallback, deviceId:", StringUtils.mask(deviceId), " eventCode:", eventCode);
                // Only event codes that map to CONNECTIONFAILED_231 trigger the dialog; all other
                // events are only logged.
                if (TipsState.getConnectState(eventCode) == TipsState.CONNECTIONFAILED_231 && !dialogShown) {
                    DialogAppCompatUtil.showDialog(HiPlayApplication.getContext()
                        .getString(R.string.not_support_remote_camera, sLastDeviceName));
                    dialogShown = true;
                    // Runs the reset supplied by the caller, which here sets the item back to
                    // NONE.
                    callback.run();
                }
            }

            @Override
            public void onDeviceNotify(String deviceId) {
            }
        };
    }

    /**
     * 处理非信任流程
     *
     * @param device 设备对象
     * @param item 设备item对象
     */
    public static void processUnTrustDeviceClick(final Device device, final CameraDeviceItem item) {
        HwLog.info(TAG, "processUnTrustDeviceClick device : ", device, " deviceItem " + item);
        SoftBusDeviceManager deviceManager = new SoftBusDeviceManager();
        // Discovery is paused while authorization runs; this same manager is the one the success
        // path releases after the match.
        deviceManager.pauseDiscovery();
        AuthenticationResultListenerCamera authenticationResultListener = getAuthenticationResultListener(device, item,
            deviceManager);
        // Replaces any previous authorization manager, so only this one can be dismissed or
        // cancelled afterwards.
        sDeviceAuthorizeManager = new DeviceAuthorizeManagerCamera(authenticationResultListener);
        sDeviceAuthorizeManager.authorize(device);
        // Dismissing the floating view cancels this authorization.
        FloatCameraViewManager.setDismissRunnable(sDeviceAuthorizeManager::cancel);
        // The item shows the waiting state right away, before any authorization result arrives.
        FloatCameraViewManager.updateDeviceStateByDeviceId(item, CameraState.CONNECTION_WAIT);
        HwLog.info(TAG, "direct update device state-->CONNECTING");
    }

    /**
     * 释放非信任设备变化回调
     */
    public static void releaseCallback() {
        if (sUntrustedCallback != null) {
            // Clears the static offline runnable before dropping the instance, so the next
            // getCallback call creates a fresh object.
            UnTrustDeviceChangedCallback.release();
            sUntrustedCallback = null;
        }
    }

    /**
     * 开始发现不信任设备
     */
    public static void startUnTrustDeviceDiscovery() {
        // Discovery starts on a pool thread and uses the camera device types together with the
        // shared callback.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            UntrustedDeviceManager.getInstance().startDeviceDiscovery(true, true, DecisionConstants.CAMERA_DEV_TYPES,
                getCallback());
        });
    }
}

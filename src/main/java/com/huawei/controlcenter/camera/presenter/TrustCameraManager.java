/*
 * Starts a single-camera continuity session with a trusted device the user picks. It first has a
 * fresh SoftBusDeviceManager change the discovery mode and reports the selection. It then builds
 * an option map from the device item and caller state, refreshes the device's JSON form, and hands
 * both to ContinuityServiceUtil, whose callback only logs.
 */
package com.huawei.controlcenter.camera.presenter;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.camera.CameraDeviceStatusUtil;
import com.huawei.controlcenter.camera.model.CameraDeviceItem;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The TrustCameraManager deal with the trust device click.
 */

public final class TrustCameraManager {
    private static final String TAG = "TrustCameraManager";

    private static final String BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION = "first_time_authentication";

    private TrustCameraManager() {
    }

    /**
     * Process trust device click.
     *
     * @param device     target device
     * @param deviceItem target device item
     */
    public static void processTrustDeviceClick(Device device, CameraDeviceItem deviceItem) {
        // Delegates with firstTimeAuthentication false, so the item's float camera type is sent.
        processTrustDeviceClick(device, deviceItem, false);
    }

    /**
     * Process trust device click.
     *
     * @param device                  target device
     * @param deviceItem              target device item
     * @param firstTimeAuthentication whether the device was just authenticated
     */
    public static void processTrustDeviceClick(Device device, CameraDeviceItem deviceItem,
            boolean firstTimeAuthentication) {
        // Each call uses a new manager, so its mode change waits for that manager's own service
        // connection.
        new SoftBusDeviceManager().pauseDiscovery();
        HwLog.info(TAG, "processTrustDeviceClick device : ", device, "deviceItem : ", deviceItem);
        ReporterUtil.cameraSelectDeviceType(device, FloatCameraViewManager.isExternalCall(), false);
        boolean value = FloatCameraViewManager.isExternalCall();
        String currentCameraType = deviceItem.getFloatCamera();
        String cameraType = CameraDeviceStatusUtil.getCurrentConnectedCameraType(HiPlayApplication.getContext());
        // Example: after a first-time authentication, the connected camera type from
        // CameraDeviceStatusUtil is sent; otherwise the item's floatCamera is sent, which may be
        // null.
        String cameraTypeStr = firstTimeAuthentication ? cameraType : currentCameraType;
        Map mapValues = new HashMap<>();
        mapValues.put("isFirstTimeAuthentication", firstTimeAuthentication);
        mapValues.put("deviceItemId", deviceItem.getDeviceId());
        mapValues.put("isExternalCall", value);
        mapValues.put("cameraType", cameraTypeStr);
        // The first-time flag is stored under a second key with the same value.
        mapValues.put(BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION, firstTimeAuthentication);
        device.refreshJsonStr();
        ContinuityServiceUtil.startContinuity(device, "CATEGORY_SINGLE_CAMERA",
            4, mapValues,
            isCalled -> HwLog.info(TAG, "startContinuity isCalled:", isCalled));
    }
}

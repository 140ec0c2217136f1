/*
 * Handles a recommendation notification action on the IntentService worker thread. It rebuilds the
 * target Device from the intent extras, marks its target scene and screen-on state, and unless the
 * action is a delete and Wi-Fi, Bluetooth and account login are all ready, starts continuity by
 * showing the bubble window. The recommendation notification is cancelled at the end in every path
 * past the null-intent check.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.app.IntentService;
import android.content.Intent;

import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.utils.RecommendNotificationUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;

/**
 * recommend notification service
 */
public class RecommendNotificationService extends IntentService {

    private static final String TAG = "RecommendNotificationService";

    /**
     * constructor
     */
    public RecommendNotificationService() {
        super("RecommendNotificationService");
    }

    /**
     * Missing extras come back as null fields on the Device; the fourth constructor argument is
     * always the empty string.
     */
    private Device getDevice(Intent intent) {
        String deviceName = intent.getStringExtra("deviceName");
        String deviceType = intent.getStringExtra("devType");
        String deviceId = intent.getStringExtra("deviceId");
        String networkId = intent.getStringExtra("networkId");
        String stereoMode = intent.getStringExtra("stereoMode");
        String prodId = intent.getStringExtra("prodId");

        Device device = new Device(deviceId, deviceName, deviceType, "");
        device.setNetworkId(networkId);
        device.setStereoMode(stereoMode);
        device.setProductId(prodId);
        return device;
    }

    /**
     * An existing bubble is dismissed first. FA scenes show the bubble immediately without the
     * suppression check; other scenes start the continuity service and show the bubble only if
     * Suppressor, answering about 500 ms later on the application looper, reports no active task
     * for this device.
     */
    private void startContinuity(String scene, Device device, int token, String packageName) {
        HwLog.info(TAG, "startContinuity device:", device, ", scene:", scene, ",packageName:", packageName);

        if (FloatWindowViewManager.isShowing()) {
            FloatWindowViewManager.dismiss();
        }

        if ("CATEGORY_FA".equals(scene)) {
            FloatWindowViewManager.show(Arrays.asList(device), scene, token, packageName, true);
            return;
        }

        ContinuityServiceUtil.popUpInit();
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", "com.huawei.controlcenter2");

        Suppressor.check(isNeedSuppress -> {
            HwLog.info(TAG, "showFloatBubble,isNeedSuppress:", isNeedSuppress);
            if (!isNeedSuppress) {
                FloatWindowViewManager.show(Arrays.asList(device), scene, token, packageName, true);
            }
        }, device.getDeviceId());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            HwLog.error(TAG, "onHandleIntent, intent is null");
            return;
        }

        String scene = intent.getStringExtra("scene");
        String packageName = intent.getStringExtra("packageName");
        // A missing token defaults to 0.
        int token = intent.getIntExtra("token", 0);
        boolean isDelete = intent.getBooleanExtra("isDelete", false);
        HwLog.info(TAG, "onHandleIntent, isDelete:", isDelete, ",token:", token);

        Device device = getDevice(intent);
        device.setTargetScenes(Arrays.asList(scene));
        // Screen-on only for device type "09C" with a music scene: "09C" with CATEGORY_MUSIC gives
        // true, "09C" with any other scene gives false.
        boolean isScreenOn = "09C".equals(device.getDeviceType()) && (
                "CATEGORY_HW_MUSIC".equals(scene) || "CATEGORY_MUSIC".equals(scene));
        device.setScreenOn(isScreenOn);

        if (!isDelete) {
            // All three of Wi-Fi, Bluetooth and account login must hold; otherwise nothing is
            // shown and only the warning is logged.
            if (SystemStatUtil.isWifiEnable() && SystemStatUtil.isBtEnable() && SystemStatUtil.isHwAccountLogin()) {
                startContinuity(scene, device, token, packageName);
            } else {
                HwLog.warn(TAG, "startContinuity, wifi or bt or account not ready");
            }
        }

        // Delete actions cancel with type 1 and all others with type 2, whether or not continuity
        // started.
        int notificationType = isDelete ? 1 : 2;
        RecommendNotificationUtil.cancelRecommend(notificationType);
    }
}

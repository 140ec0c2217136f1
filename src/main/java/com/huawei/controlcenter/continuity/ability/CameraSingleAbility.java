/*
 * Switches the camera source used by a camera controller service by sending it an explicit
 * ACTION_SET_SELECTED_CAMERA intent through Context.startService. initialize stores the context
 * that both start paths need, and setContinuityParams stores a shared parameter map that the next
 * start or stop call reads. startContinuity with a remote device sends that device's ids, network
 * id, type, model and name. With a null device, and on every stopContinuity, it sends a request to
 * use the local camera instead. Each call returns true once the service start is requested, or
 * false when the context is missing or the start throws.
 */
package com.huawei.controlcenter.continuity.ability;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.result.ResultUtil;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Map;

public class CameraSingleAbility implements ContinuityAbility {
    public static final String TAG = "CameraSingleAbility";

    private static final String BUNDLE_DEVICE_FROM_TYPE = "deviceFrom";

    private static final String BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE = "dmsdpCameraType";

    private static final String BUNDLE_OPTION_NAME_DMSDP_DEVICE_ID = "dmsdpDeviceId";

    private static final String BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE = "dmsdpDeviceType";

    private static final String BUNDLE_OPTION_NAME_DMSDP_NETWORK_ID = "dmsdpNetworkId";

    private static final String HW_HI_PALY_TYPE = "hyperTerminal";

    private static final String HW_CAMERA_TYPE = "hwCamera";

    private static final String BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION = "first_time_authentication";

    private static final String CAMERA_DEVICE_NAME = "deviceName";

    private static final String CAMERA_MODEL_NAME = "model";

    /**
     * One map is held across calls for all devices: getContinuityParams returns it for any device
     * argument, and both intent builders read cameraType from it.
     */
    private Map<String, Object> mParams;

    private Context mContext;

    private String mScene;

    CameraSingleAbility() {
    }

    @Override
    public void initialize(Context context) {
        this.mContext = context;
    }

    @Override
    public void deInitialize(Context context) {
        this.mContext = null;
    }

    /**
     * Initialization means only that a context is held; deInitialize clears it, after which start
     * and stop return false.
     */
    @Override
    public boolean isInitialized() {
        return mContext != null;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void setContinuityParams(Device device, Map<String, Object> params) {
        // Logs only the size of the map, 0 when it is null; the caller's map reference is stored
        // as is.
        HwLog.debug(TAG, "setContinuityParams params.size:", params != null ? params.size() : 0);
        mParams = params;
    }

    @Override
    public Map<String, Object> getContinuityParams(Device device) {
        return mParams;
    }

    @Override
    public boolean startContinuity(Device device, String scene) {
        // Checked before anything else so no intent is built without a context; stopContinuity
        // makes the same check.
        if (mContext == null) {
            HwLog.error(TAG, "startContinuity error.mContext is null.");
            return false;
        }
        // a null device selects the local camera.
        if (isStartSelfCamera(device)) {
            return startSelfCameraContinuity(mParams);
        }
        return startCameraContinuity(device, mParams);
    }

    @Override
    public boolean stopContinuity(Device device) {
        if (mContext == null) {
            HwLog.error(TAG, "stopContinuity error.mContext is null.");
            return false;
        }
        // Stopping does not address the given device: it asks the service to return to the local
        // camera, using the same stored parameters as a start.
        return startSelfCameraContinuity(mParams);
    }

    private boolean isStartSelfCamera(Device device) {
        return device == null;
    }

    private boolean startCameraContinuity(Device device, Map<String, Object> params) {
        try {
            HwLog.info(TAG, "startCameraContinuity");
            String deviceId = device.getDeviceId();
            // A non-empty deviceItemId parameter replaces the device's own id in the intent; e.g.
            // device id A with deviceItemId B sends B as dmsdpDeviceId.
            String deviceItemId = ResultUtil.getStringParam(params, "deviceItemId");
            if (!StringUtils.isEmpty(deviceItemId)) {
                deviceId = deviceItemId;
            }
            Boolean isFirstTimeAuthentication = ResultUtil.getBooleanParam(params, "isFirstTimeAuthentication");
            Boolean isExternalCall = ResultUtil.getBooleanParam(params, "isExternalCall");

            String netWorkId = device.getNetworkId();
            String deviceType = getDeviceTypeName(device.getDeviceType());
            String cameraType = ResultUtil.getStringParam(params, "cameraType");
            String modelName = device.getModelName();
            String deviceName = device.getDeviceName();
            Intent intent = new Intent();
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_DEVICE_ID, deviceId);
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_NETWORK_ID, netWorkId);
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE, deviceType);
            // An external call marks the request as coming from hyperTerminal, otherwise from
            // hwCamera; the local-camera path always uses hyperTerminal.
            intent.putExtra(BUNDLE_DEVICE_FROM_TYPE, isExternalCall ? HW_HI_PALY_TYPE : HW_CAMERA_TYPE);
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE, cameraType);
            intent.putExtra(CAMERA_MODEL_NAME, modelName);
            intent.putExtra(CAMERA_DEVICE_NAME, deviceName);
            intent.putExtra(BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION, isFirstTimeAuthentication);
            intent.setAction("ACTION_SET_SELECTED_CAMERA");
            intent.setClassName("com.huawei.camera", "com.huawei.camera.controller.hm.HmCameraControllerService");
            // Logs the extras read back from the intent, with the device and network ids passed
            // through Device.maskId.
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                HwLog.info(TAG, "startCameraContinuity params: isExternalCall", isExternalCall,
                    BUNDLE_OPTION_NAME_DMSDP_DEVICE_ID, Device.maskId(bundle.getString(BUNDLE_OPTION_NAME_DMSDP_DEVICE_ID)),
                    BUNDLE_OPTION_NAME_DMSDP_NETWORK_ID, Device.maskId(bundle.getString(BUNDLE_OPTION_NAME_DMSDP_NETWORK_ID)),
                    BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE, bundle.getString(BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE),
                    BUNDLE_DEVICE_FROM_TYPE, bundle.getString(BUNDLE_DEVICE_FROM_TYPE),
                    BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE, bundle.getString(BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE),
                    CAMERA_MODEL_NAME, bundle.getString(CAMERA_MODEL_NAME),
                    CAMERA_DEVICE_NAME, bundle.getString(CAMERA_DEVICE_NAME),
                    BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION, bundle.getBoolean(BUNDLE_OPTION_FIRST_TIME_AUTHENTICATION));
            }
            mContext.startService(intent);
            return true;
        } catch (SecurityException e) {
            HwLog.error(TAG, "SecurityException occurred when starting HmCameraControllerService");
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "IllegalStateException occurred when starting HmCameraControllerService");
        }
        return false;
    }

    private boolean startSelfCameraContinuity(Map<String, Object> params) {
        try {
            HwLog.info(TAG, "startSelfCameraContinuity");
            // The local request carries only device type self, the camera type and the from-type;
            // no device or network id is added.
            String deviceType = getDeviceTypeName("self");
            String cameraType = ResultUtil.getStringParam(params, "cameraType");
            Intent intent = new Intent();
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_DEVICE_TYPE, deviceType);
            intent.putExtra(BUNDLE_OPTION_NAME_DMSDP_CAMERA_TYPE, cameraType);
            intent.putExtra(BUNDLE_DEVICE_FROM_TYPE, HW_HI_PALY_TYPE);
            intent.setAction("ACTION_SET_SELECTED_CAMERA");
            intent.setClassName("com.huawei.camera", "com.huawei.camera.controller.hm.HmCameraControllerService");
            HwLog.info(TAG, "stopContinuity params dmsdpDeviceType:", deviceType,
                "dmsdpCameraType:", cameraType);
            mContext.startService(intent);
            return true;
        } catch (SecurityException e) {
            HwLog.error(TAG, "SecurityException occurred when starting HmCameraControllerService");
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "IllegalStateException occurred when starting HmCameraControllerService");
        }
        return false;
    }

    /**
     * Maps the device type code to the name the service expects: 00E gives phone, 011 gives pad,
     * self gives self. An empty or unlisted code gives an empty string, and the unlisted case is
     * also logged.
     */
    private String getDeviceTypeName(String deviceType) {
        if (deviceType.isEmpty()) {
            return "";
        }
        switch (deviceType) {
            case "00E":
                return "phone";
            case "011":
                return "pad";
            case "self":
                return "self";
            default:
                HwLog.error(TAG, "getCameraDeviceTypeName error. do not support deviceType."
                    + "deviceType:", deviceType);
                return "";
        }
    }
}

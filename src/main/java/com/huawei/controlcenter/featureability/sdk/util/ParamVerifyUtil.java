package com.huawei.controlcenter.featureability.sdk.util;

import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.controlcenter.featureability.sdk.IConnectCallback;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;

/**
 * Checks the arguments an FA caller passes to IRemoteRegisterService. The package name and the
 * masking follow the device-list SDK's rules (devicelist.util.ParamVerifyUtil); a description may
 * be 256 characters long and the JSON parameters 4 KB, like that SDK's desc and json limits.
 */
public final class ParamVerifyUtil {
    private static final String TAG = "FA: ParamVerify";

    private static final int MAX_LENGTH_OF_DEFAULT = 128;

    private static final int MAX_LENGTH_OF_DESC = 256;

    private static final int MAX_LENGTH_OF_JSON = 4 * 1024;

    private ParamVerifyUtil() {
    }

    /**
     * Checks a device (network) id: not empty and at most 128 characters.
     *
     * @param deviceId device id
     * @return true if valid
     */
    public static boolean isDeviceIdValid(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || deviceId.length() > MAX_LENGTH_OF_DEFAULT) {
            Log.e(TAG, "Param Verify: deviceId is empty or too long");
            return false;
        }
        return true;
    }

    /**
     * Checks the extra parameters. Null is valid; a target package present must be a valid
     * package name, a description at most 256 and JSON parameters at most 4096 characters.
     *
     * @param extras extra parameters
     * @return true if valid
     */
    public static boolean isExtrasValid(ExtraParams extras) {
        if (extras == null) {
            return true;
        }
        if (extras.getTargetPkgName() != null
            && !com.huawei.controlcenter.devicelist.util.ParamVerifyUtil.isPkgNameValid(extras.getTargetPkgName())) {
            Log.e(TAG, "Param Verify: extras.targetPkgName is invalid");
            return false;
        }
        if (extras.getDescription() != null && extras.getDescription().length() > MAX_LENGTH_OF_DESC) {
            Log.e(TAG, "Param Verify: extras.description is too long");
            return false;
        }
        if (extras.getJsonParams() != null && extras.getJsonParams().length() > MAX_LENGTH_OF_JSON) {
            Log.e(TAG, "Param Verify: extras.jsonParams is too long");
            return false;
        }
        return true;
    }

    /**
     * Checks a token returned by register: register answers a positive token or a negative error
     * code.
     *
     * @param token token
     * @return true if positive
     */
    public static boolean isTokenValid(int token) {
        if (token <= 0) {
            Log.e(TAG, "Param Verify: token is invalid");
            return false;
        }
        return true;
    }

    /**
     * Checks the register arguments: a valid package name, an activity token, valid extras and a
     * callback.
     *
     * @param pkgName         package name
     * @param activityToken   activity token
     * @param extras          extra parameters
     * @param connectCallback connect callback
     * @return true if all are valid
     */
    public static boolean isValid(String pkgName, IBinder activityToken, ExtraParams extras,
        IConnectCallback connectCallback) {
        return com.huawei.controlcenter.devicelist.util.ParamVerifyUtil.isPkgNameValid(pkgName)
            && com.huawei.controlcenter.devicelist.util.ParamVerifyUtil.isNotNull(activityToken, "activityToken")
            && isExtrasValid(extras)
            && com.huawei.controlcenter.devicelist.util.ParamVerifyUtil.isNotNull(connectCallback, "callback");
    }

    /**
     * Masks a value for logging: only the last six characters are kept.
     *
     * @param value value
     * @return masked value
     */
    public static String mask(String value) {
        return com.huawei.controlcenter.devicelist.util.ParamVerifyUtil.mask(value);
    }
}

/*
 * Validates the arguments that arrive through the device list binder calls, and masks them for
 * logs. Strings go through isValueValid, which rejects empty values, applies a length cap chosen
 * by parameter name and, for package names and keys, a dotted identifier pattern. The isValid
 * overloads chain these checks with null checks or with DeviceFilter and DeviceState checks,
 * stopping at the first failure.
 */
package com.huawei.controlcenter.devicelist.util;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.devicelist.IConnectCallback;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;

import java.util.regex.Pattern;

/**
 * 参数校验工具类
 */
public final class ParamVerifyUtil {
    private static final String TAG = "DL: ParamVerify";

    private static final String PARAM_PKG_NAME = "packageName";

    private static final String PARAM_KEY = "key";

    private static final String PARAM_JSON = "json";

    private static final String PARAM_DESC = "desc";

    private static final String PARAM_DEVICE_ID = "deviceId";

    /**
     * Each dot-separated segment must start with one or more letters, followed by letters, digits
     * or underscores, and matches() requires the whole string to fit. For example, a.b_2 matches,
     * while a.2b, .a and a..b do not. The pattern applies to keys as well as package names.
     */
    private static final String PACKAGE_NAME_REGEX = "[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*";

    private static final Pattern PATTERN = Pattern.compile(PACKAGE_NAME_REGEX);

    private static final int MAX_LENGTH_OF_DEFAULT = 128;

    private static final int MAX_LENGTH_OF_KEY = 256;

    private static final int MAX_LENGTH_OF_JSON = 4 * 1024;

    private static final int MASK_KEEP_LENGTH = 6;

    private ParamVerifyUtil() {
    }

    /**
     * 获取参数字符串的最大长度配置
     *
     * @param tag paramName
     * @return int
     */
    private static int getMaxLength(String tag) {
        // Package names and unknown tags, including deviceId, get 128 characters; key and desc get
        // 256; json gets 4096.
        switch (tag) {
            case PARAM_PKG_NAME:
                return MAX_LENGTH_OF_DEFAULT;
            case PARAM_KEY:
            case PARAM_DESC:
                return MAX_LENGTH_OF_KEY;
            case PARAM_JSON:
                return MAX_LENGTH_OF_JSON;
            default:
                return MAX_LENGTH_OF_DEFAULT;
        }
    }

    /**
     * 校验DeviceFilter参数
     *
     * @param filter DeviceFilter
     * @return boolean
     */
    public static boolean isDeviceFilterValid(DeviceFilter filter) {
        // A null filter is accepted, so callers that need a filter must check for null themselves.
        // Only the target package and ability names are checked, and only when set; each must pass
        // the package-name length and pattern rules.
        if (filter == null) {
            Log.i(TAG, "Param Verify: filter is null");
            return true;
        }
        if (filter.getTargetPkgName() != null && !isPkgNameValid(filter.getTargetPkgName())) {
            Log.e(TAG, "Param Verify: filter.targetPkgName is too long");
            return false;
        }
        if (filter.getTargetAbilityName() != null && !isPkgNameValid(filter.getTargetAbilityName())) {
            Log.e(TAG, "Param Verify: filter.targetAbilityName is too long");
            return false;
        }
        return true;
    }

    /**
     * 检验DeviceState参数
     *
     * @param state DeviceState
     * @return boolean
     */
    public static boolean isDeviceStateValid(DeviceState state) {
        if (state == null) {
            Log.e(TAG, "Param Verify: state is null");
            return false;
        }
        String deviceId = state.getDeviceId();
        // deviceId gets the default 128-character cap and no pattern check, because
        // isNeedMatchPattern covers only package names and keys.
        if (TextUtils.isEmpty(deviceId) || !isValueValid(state.getDeviceId(), PARAM_DEVICE_ID)) {
            Log.e(TAG, "Param Verify: state.deviceId is too long");
            return false;
        }
        // valid connection states are 0..3
        if (state.getState() < 0 || state.getState() > 3) {
            Log.e(TAG, "Param Verify: state.state is error");
            return false;
        }
        return true;
    }

    /**
     * check key
     *
     * @param key key
     * @return boolean
     */
    public static boolean isKeyValid(String key) {
        return isValueValid(key, PARAM_KEY);
    }

    /**
     * 是否针对该参数作正则校验
     *
     * @param fieldName fieldName
     * @return boolean
     */
    private static boolean isNeedMatchPattern(String fieldName) {
        return PARAM_PKG_NAME.equals(fieldName) || PARAM_KEY.equals(fieldName);
    }

    /**
     * 校验参数非空
     *
     * @param param param
     * @param paramName paramName
     * @return 为空则不合法返回false
     */
    public static boolean isNotNull(Object param, String paramName) {
        if (param == null) {
            Log.e(TAG, "Param Verify: " + paramName + " is null.");
            return false;
        }
        return true;
    }

    /**
     * check package name
     *
     * @param pkgName pkgName
     * @return boolean
     */
    public static boolean isPkgNameValid(String pkgName) {
        return isValueValid(pkgName, PARAM_PKG_NAME);
    }

    /**
     * 校验DeviceState参数
     *
     * @param pkgName pkgName
     * @param key     key
     * @param state   DeviceState
     * @return boolean
     */
    public static boolean isValid(String pkgName, String key, DeviceState state) {
        // Short-circuits in order, so a bad package name fails without the key or the state being
        // checked.
        return isPkgNameValid(pkgName)
                && isKeyValid(key)
                && isDeviceStateValid(state);
    }

    /**
     * eg: paramName: key,  value: "abc"
     *
     * @param value     参数值
     * @param paramName 参数名
     * @return boolean
     */
    private static boolean isValueValid(String value, String paramName) {
        // Checks run in the order empty, length, pattern, and each failure logs the parameter name
        // and returns false. For example, a 300-character key fails on length before the pattern
        // is tried, since keys are capped at 256.
        if (TextUtils.isEmpty(value)) {
            Log.e(TAG, "Param Verify:" + paramName + " is empty.");
            return false;
        }
        if (value.length() > getMaxLength(paramName)) {
            Log.e(TAG, "Param Verify: " + paramName + "'length is too long");
            return false;
        }
        if (isNeedMatchPattern(paramName) && !PATTERN.matcher(value).matches()) {
            Log.e(TAG, "Param Verify: " + paramName + " not matched regex");
            return false;
        }
        return true;
    }

    /**
     * key脱敏
     *
     * @param key 原始key
     * @return 脱敏后key
     */
    public static String mask(String key) {
        // Null or empty input gives an empty string, and keys shorter than six characters are
        // returned unchanged. Longer keys keep only their last six characters behind six
        // asterisks; for example, abcdefgh (length 8) starts at 2 and becomes ******cdefgh. A key
        // of exactly six characters comes back whole behind the asterisks.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int len = key.length();
        if (len < MASK_KEEP_LENGTH) {
            return key;
        }
        int start = len - MASK_KEEP_LENGTH;
        String segment = key.substring(start, len);
        return "******" + segment;
    }

    /**
     * 校验DeviceFilter参数
     *
     * @param pkgName pkgName
     * @param key     key
     * @param filter  DeviceFilter
     * @return boolean
     */
    public static boolean isValid(String pkgName, String key, DeviceFilter filter) {
        return isPkgNameValid(pkgName)
                && isKeyValid(key)
                && isDeviceFilterValid(filter);
    }

    /**
     * 检验connectCallback参数
     *
     * @param pkgName         pkgName
     * @param key             key
     * @param connectCallback connectCallback
     * @return boolean
     */
    public static boolean isValid(String pkgName, String key, IConnectCallback connectCallback) {
        // The callback only has to be non-null; nothing else about it is inspected.
        return isPkgNameValid(pkgName)
                && isKeyValid(key)
                && isNotNull(connectCallback, "callback");
    }

    /**
     * 检验authCallback参数
     *
     * @param pkgName  pkgName
     * @param callback callback
     * @return boolean
     */
    public static boolean isValid(String pkgName, IAuthCallback callback) {
        // Takes no key, so only the package name rules and a non-null callback apply.
        return isPkgNameValid(pkgName) && isNotNull(callback, "callback");
    }

    /**
     * key合法性校验
     *
     * @param pkgName pkgName
     * @param key     key
     * @return boolean
     */
    public static boolean isValid(String pkgName, String key) {
        // Used by dismiss and unregister, which carry no extra object to check beyond package name
        // and key.
        return isPkgNameValid(pkgName) && isKeyValid(key);
    }
}

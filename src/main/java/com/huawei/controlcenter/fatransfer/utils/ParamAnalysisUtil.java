/*
 * Turns the JSON string that a caller passes in ExtraParams into device-filter JSON and display
 * settings for a transfer. getFilter and getRecommendSiftFilter take the "filter" object from that
 * JSON and rewrite its devType list. When the JSON is missing or malformed, they fall back to a
 * default filter of supported device types. getRecommendSiftFilter also wraps its result as
 * {"filters":[...]} text. The isSameOrDiffAccount and isSupportWifiOrBt helpers read single
 * options from a filter's commonFilter and default to true. setActivityInfo copies
 * remote-authentication, transfer-scene and description fields into an ActivityInfo. Wherever
 * devType is rebuilt, it is narrowed to Constants.SUPPORTED_DEV_TYPES.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.controlcenter.fatransfer.common.Constants;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parameters analysis util
 *
 */
public class ParamAnalysisUtil {
    private static final String TAG = "ParamAnalysisUtil";

    private ParamAnalysisUtil() {}

    /**
     * 获取筛选条件
     *
     * @param extraParams FA传参
     * @return JSONObject 筛选条件json
     */
    public static Optional<JSONObject> getFilter(ExtraParams extraParams) {
        HwLog.info(TAG, "getFilter, extraParams:", extraParams);
        if (extraParams == null) {
            // With no params at all, the default filter is {"commonFilter":{"devType":[every
            // supported type]}}.
            return getDefaultFilter(Optional.empty());
        }

        if (TextUtils.isEmpty(extraParams.getJsonParams())) {
            // With params but no JSON, only the caller's devType array is used, filtered against
            // the supported list. A null array means all supported types.
            return getDefaultFilter(Optional.ofNullable(extraParams.getDevType()));
        }

        try {
            JSONObject jsonObject = new JSONObject(extraParams.getJsonParams());
            // getFilter(JSONObject) uses getJSONObject. A JSON string without a "filter" object
            // therefore throws, lands in the catch below and yields the default filter.
            Optional<JSONObject> optional = getFilter(jsonObject);
            // devType is rewritten only when the filter has commonFilter. A filter without
            // commonFilter is returned unchanged, whereas getRecommendSiftFilter adds devType at
            // the filter's top level in that case.
            if (optional.isPresent() && optional.get().has("commonFilter")) {
                optional.get().getJSONObject("commonFilter")
                    .put("devType", getDevType(extraParams.getDevType(), optional));
            }
            return optional;
        } catch (JSONException exception) {
            HwLog.warn(TAG, "getFilter exception");
            return getDefaultFilter(Optional.ofNullable(extraParams.getDevType()));
        }
    }

    /**
     * 获取筛选条件
     *
     * @param jsonObject FA传入的userParam
     * @return JSONObject 筛选条件json
     */
    public static Optional<JSONObject> getFilter(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return Optional.empty();
        }
        // This returns empty only for a null argument. A missing or non-object "filter" throws
        // JSONException, which the caller must handle.
        return Optional.ofNullable(jsonObject.getJSONObject("filter"));
    }

    /**
     * 获取推荐位筛选条件
     *
     * @param extraParams FA传参
     * @return JSONObject 筛选条件json
     */
    public static String getRecommendSiftFilter(ExtraParams extraParams) {
        if (extraParams == null) {
            return getDefaultSiftFilter(Optional.empty());
        }

        if (TextUtils.isEmpty(extraParams.getJsonParams())) {
            return getDefaultSiftFilter(Optional.ofNullable(extraParams.getDevType()));
        }

        try {
            JSONObject jsonObject = new JSONObject(extraParams.getJsonParams());
            // A JSON string without a filter object throws here. The catch below then returns ""
            // instead of a default filter.
            Optional<JSONObject> optional = getFilter(jsonObject);
            if (!optional.isPresent()) {
                return getDefaultSiftFilter(Optional.ofNullable(extraParams.getDevType()));
            }
            // The caller's devType array takes priority over the filter's own list. For example,
            // caller ["a","b"] with only "a" supported gives ["a"], whatever commonFilter.devType
            // held.
            JSONArray devType = getDevType(extraParams.getDevType(), optional);
            if (optional.get().has("commonFilter")) {
                optional.get().getJSONObject("commonFilter").put("devType", devType);
            } else {
                // Without commonFilter, the narrowed list is placed at the filter's top level
                // instead.
                optional.get().put("devType", devType);
            }
            JSONArray filters = new JSONArray();
            filters.put(optional.get());
            JSONObject result = new JSONObject();
            result.put("filters", filters);
            // The result has the shape {"filters":[<filter>]}.
            return result.toString();
        } catch (JSONException exception) {
            HwLog.warn(TAG, "getRecommendSiftFilter exception");
            return "";
        }
    }

    /**
     * This wraps the default filter in the same {"filters":[...]} shape. An empty string signals
     * failure.
     */
    private static String getDefaultSiftFilter(Optional<String[]> optionalDevType) {
        Optional<JSONObject> optional = getDefaultFilter(optionalDevType);
        if (!optional.isPresent()) {
            HwLog.warn(TAG, "getSiftFilter not present");
            return "";
        }

        try {
            JSONArray filters = new JSONArray();
            filters.put(optional.get());
            JSONObject value = new JSONObject();
            value.put("filters", filters);
            return value.toString();
        } catch (JSONException exception) {
            HwLog.warn(TAG, "getDefaultSiftFilter exception");
            return "";
        }
    }

    /**
     * 获取设备过滤条件
     *
     * @param optionalDevType FA传入的设备类型
     * @return JSONObject 筛选条件json
     */
    private static Optional<JSONObject> getDefaultFilter(Optional<String[]> optionalDevType) {
        try {
            JSONObject devTypeJsonObject = new JSONObject();
            List<String> list;
            if (!optionalDevType.isPresent()) {
                list = Constants.SUPPORTED_DEV_TYPES;
            } else {
                // Unsupported caller types are dropped silently. An array that holds only
                // unsupported types therefore yields an empty devType array, not the full default
                // list.
                list = new ArrayList<>(optionalDevType.get().length);
                for (String devType : optionalDevType.get()) {
                    if (Constants.SUPPORTED_DEV_TYPES.contains(devType)) {
                        list.add(devType);
                    }
                }
            }

            JSONArray jsonArray = new JSONArray();
            for (String devType : list) {
                jsonArray.put(devType);
            }
            devTypeJsonObject.put("devType", jsonArray);
            JSONObject resultJsonObject = new JSONObject();
            // devType is nested under commonFilter, the same place where getDevType(Optional) and
            // the isSameOrDiffAccount and isSupportWifiOrBt helpers read.
            resultJsonObject.put("commonFilter", devTypeJsonObject);
            HwLog.info(TAG, "getDefaultFilter:", resultJsonObject.toString());
            return Optional.ofNullable(resultJsonObject);
        } catch (JSONException exception) {
            HwLog.warn(TAG, "getDefaultSiftFilter exception");
            return Optional.empty();
        }
    }

    /**
     * 获取支持的设备类型
     *
     * @param optional 筛选条件中设备类型
     * @return List 支持的设备类型
     */
    public static List<String> getDevType(Optional<JSONObject> optional) {
        // A missing filter or missing commonFilter means no restriction, so every supported type
        // is returned. The returned list is the shared constant itself.
        if (!optional.isPresent() || !optional.get().has("commonFilter")) {
            return Constants.SUPPORTED_DEV_TYPES;
        }

        try {
            JSONObject commonFilterObject = optional.get().getJSONObject("commonFilter");
            if (commonFilterObject != null && commonFilterObject.has("devType")) {
                JSONArray devType = commonFilterObject.getJSONArray("devType");
                // An explicit empty devType array yields an empty list, whereas an absent devType
                // key yields all supported types.
                if (devType == null || devType.length() == 0) {
                    return Collections.emptyList();
                }
                List<String> list = new ArrayList<>(devType.length());
                for (int i = 0; i < devType.length(); i++) {
                    // optString turns non-string entries into their text form. Empty entries and
                    // unsupported entries are both skipped and logged by index.
                    String type = devType.optString(i);
                    if (!TextUtils.isEmpty(type) && Constants.SUPPORTED_DEV_TYPES.contains(type)) {
                        list.add(type);
                    } else {
                        HwLog.warn(TAG, "devType is empty, index:", i);
                    }
                }
                return list;
            } else {
                return Constants.SUPPORTED_DEV_TYPES;
            }
        } catch (JSONException exception) {
            HwLog.warn(TAG, "getDevType exception", exception.getMessage());
            // A devType value that is not an array throws, and the result is an empty list, which
            // allows no device type.
            return Collections.emptyList();
        }
    }

    /**
     * Keeps the caller types that appear in the supported list, in the caller's order. Duplicates
     * are kept.
     */
    private static List<String> getDevType(String[] devType) {
        if (devType == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>(devType.length);
        for (String type : devType) {
            if (Constants.SUPPORTED_DEV_TYPES.contains(type)) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * Chooses where devType comes from. The caller's array is used when present, otherwise the
     * filter's own commonFilter.devType. Either way the list is narrowed to supported types and
     * returned as a JSONArray.
     */
    private static JSONArray getDevType(String[] extraParamsDevType, Optional<JSONObject> optionalJSONObject) {
        List<String> list;
        if (extraParamsDevType == null) {
            list = getDevType(optionalJSONObject);
        } else {
            list = getDevType(extraParamsDevType);
        }
        JSONArray jsonArray = new JSONArray();
        for (String devType : list) {
            jsonArray.put(devType);
        }
        return jsonArray;
    }

    /**
     * 是否和其他设备同账号或者不同账号
     *
     * @param optionalJSONObject 筛选条件json
     * @return boolean true 同账号或不同账号，false 否
     */
    public static boolean isSameOrDiffAccount(Optional<JSONObject> optionalJSONObject) {
        // No filter means no account restriction, so the method returns true.
        if (!optionalJSONObject.isPresent()) {
            return true;
        }

        try {
            // getJSONObject throws when commonFilter is missing. The catch then falls through to
            // true.
            JSONObject commonFilterJsonObject = optionalJSONObject.get().getJSONObject("commonFilter");
            if (commonFilterJsonObject.has("groupType")) {
                // Only the exact groupType string "1|256" counts. Any other value, for example
                // "1", gives false.
                return "1|256".equals(commonFilterJsonObject.optString("groupType"));
            }
        } catch (JSONException exception) {
            HwLog.warn(TAG, "isSameOrDiffAccount exception");
        }
        return true;
    }

    /**
     * 是否支持wifi或者蓝牙
     *
     * @param optionalJSONObject 筛选条件json
     * @return boolean true 是，false 否
     */
    public static boolean isSupportWifiOrBt(Optional<JSONObject> optionalJSONObject) {
        if (!optionalJSONObject.isPresent()) {
            return true;
        }

        try {
            JSONObject commonFilterJsonObject = optionalJSONObject.get().getJSONObject("commonFilter");
            if (commonFilterJsonObject.has("curComType")) {
                // The value is compared to 0x30004 as a whole, not as a bitmask. A present but
                // non-numeric value reads as 0 and gives false.
                return commonFilterJsonObject.optInt("curComType") == 0x30004;
            }
        } catch (JSONException exception) {
            HwLog.warn(TAG, "isSupportWifiOrBt exception");
        }
        return true;
    }

    /**
     * 是否关闭设备推荐
     *
     * @param extraParams FA传参
     * @return boolean true 是，false 否
     */
    public static boolean isTurnOffRecommend(ExtraParams extraParams) {
        if (extraParams == null || TextUtils.isEmpty(extraParams.getJsonParams())) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(extraParams.getJsonParams());
            // A missing key, or JSON that fails to parse, gives false.
            return jsonObject.optBoolean("isTurnOffRecommend", false);
        } catch (JSONException exception) {
            HwLog.warn(TAG, "isTurnOffRecommend exception");
            return false;
        }
    }

    /**
     * 获取显示描述
     *
     * @param jsonObject FA入参
     * @return 显示描述
     */
    public static String getDisplayDesc(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.optString("displayDescription", "");
    }

    /**
     * 获取远程验证描述
     *
     * @param jsonObject FA入参
     * @return 远程验证描述
     */
    public static String getRemoteAuthDesc(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.optString("remoteAuthenticationDescription", "");
    }

    /**
     * 获取流转场景
     *
     * @param jsonObject FA入参
     * @return 流转场景
     */
    public static int getTransferScene(JSONObject jsonObject) {
        if (jsonObject == null) {
            return 0;
        }
        return jsonObject.optInt("transferScene", 0);
    }

    /**
     * 获取远程验证的设备的当前应用/组件图片
     *
     * @param jsonObject FA入参
     * @return 远程验证的设备的当前应用/组件图片
     */
    public static byte[] getRemoteAuthPic(JSONObject jsonObject) {
        byte[] remoteAuthPic = new byte[0];
        if (jsonObject == null) {
            return remoteAuthPic;
        }
        String picStr = jsonObject.optString("remoteAuthenticationPicture", "");
        if (StringUtils.isEmpty(picStr)) {
            return remoteAuthPic;
        }

        try {
            // Invalid Base64 throws IllegalArgumentException, and the empty array is kept. The
            // result is therefore never null.
            remoteAuthPic = Base64.decode(picStr, Base64.DEFAULT);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "remoteAuthenticationPicture is invalid");
        }
        return remoteAuthPic;
    }

    /**
     * 设置Activity
     *
     * @param activityInfo 获取应用信息
     * @param extraParams FA入参
     */
    public static void setActivityInfo(ActivityInfoUtil.ActivityInfo activityInfo, ExtraParams extraParams) {
        // When there is no JSON, nothing is set, so the remote-authentication fields and the scene
        // keep their earlier values.
        if (activityInfo == null || extraParams == null || TextUtils.isEmpty(extraParams.getJsonParams())) {
            HwLog.warn(TAG, "activityInfo is null or extraParams is null");
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(extraParams.getJsonParams());
            String remoteAuthDesc = getRemoteAuthDesc(jsonObject);
            byte[] remoteAuthPic = getRemoteAuthPic(jsonObject);
            String displayDesc = getDisplayDesc(jsonObject);
            int transferScene = getTransferScene(jsonObject);

            // These fields are always overwritten. Absent keys write "", an empty array and 0
            // respectively.
            activityInfo.setRemoteAuthDesc(remoteAuthDesc);
            activityInfo.setRemoteAuthPic(remoteAuthPic);
            activityInfo.setTransferScene(transferScene);

            // The display description only fills a gap. A description already taken from
            // ExtraParams.getDescription in ActivityInfoUtil.getActivityInfo wins.
            if (TextUtils.isEmpty(activityInfo.getActivityDesc())) {
                activityInfo.setActivityDesc(displayDesc);
            }
        } catch (JSONException exception) {
            HwLog.warn(TAG, "setActivityInfo exception:", exception.getMessage());
        }
    }
}

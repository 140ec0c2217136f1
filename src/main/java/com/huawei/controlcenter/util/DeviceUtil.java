/*
 * Derives a Device's trust groups, rule list and connection-related flags from JSON and bit
 * fields, and answers yes/no questions about the device from them. fillDeviceRuleList turns the
 * JSON "ruleList" array into DeviceRuleType values. fillDeviceVisibilityInfo asks
 * HichainAuthManager for the groups that hold the device, clears and re-adds the device's group
 * types through addGroupType, and sets its same-account flag. The is… predicates read what these
 * fill methods store: isHasAbility and the open-Bluetooth/WiFi checks depend on the rule list, and
 * the visibility checks depend on the group types. Bit tests on device source and connection
 * capability go through isSupportAbility and isSupportType.
 */
package com.huawei.controlcenter.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceRuleType;
import com.huawei.security.deviceauth.HichainAuthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分布式设备对象相关方法封装
 *
 */
public final class DeviceUtil {
    /**
     * 未知设备类型
     */
    public static final int DEVICE_FROM_UNKNOWN = 0;

    /**
     * 设备类型为通过华为互联WIFI发现类型
     */
    private static final int DEVICE_FROM_HI_LINK_WIFI = 4;

    /**
     * 设备类型为软总线
     */
    private static final int DEVICE_FROM_SOFT_BUS = 8;

    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * groupId的可见性,值为-1表示整个组内可见
     */
    private static final String GROUP_VISIBILITY_KEY = "groupVisibility";

    /**
     * Json对象中的组名称字段名
     */
    private static final String GROUP_NAME_KEY = "groupName";

    /**
     * 设备组类型
     * 1：相同账号类型
     */
    private static final String GROUP_TYPE_KEY = "groupType";

    /**
     * Json对象中的组ID字段名
     */
    private static final String GROUP_ID_KEY = "groupId";

    /**
     * hichain中的extInfo字段的trustCycle字段
     */
    private static final String TRUST_CYCLE_TYPE = "trustCycle";

    /**
     * 相同账号类型
     */
    private static final int GROUP_TYPE_SAME_ACCOUNT = 1;

    /**
     * -1表示整个组内可见
     */
    private static final int GROUP_VISIBILITY_ALL = -1;

    /**
     * Private constructor: the class only holds static helpers and is never instantiated.
     */
    private DeviceUtil() {
    }

    /**
     * 根据组信息为设备添加组类型
     *
     * @param context 上下文
     * @param groupObj 组信息对象
     * @param device  设备信息
     */
    private static void addGroupType(Context context, JSONObject groupObj, Device device) {
        // optInt falls back to 0, so a group with no visibility key takes the private branch
        // below.
        int groupVisibility = groupObj.optInt(GROUP_VISIBILITY_KEY, 0);

        String groupName = groupObj.optString(GROUP_NAME_KEY);
        if (groupVisibility == GROUP_VISIBILITY_ALL) {
            // This case is checked before the generic control-center case: a "00C" device in a
            // pcassistant group gets VISIBILITY_PUBLIC_HI_PLAY only when isAlwaysTrusted reports
            // trustCycle 1; otherwise no group type is added and only the log line runs.
            if ("00C".equals(device.getDeviceType()) && groupName.contains(
                    "com.huawei.pcassistant")) {
                String groupId = groupObj.optString(GROUP_ID_KEY);
                if (isAlwaysTrusted(context, device.getDeviceId(), groupId)) {
                    device.addGroupType(Device.GroupType.VISIBILITY_PUBLIC_HI_PLAY);
                }
                HwLog.info(TAG, "single trust pc.", device);
            } else if (groupName.contains("com.huawei.controlcenter")) {
                device.addGroupType(Device.GroupType.VISIBILITY_PUBLIC_HI_PLAY);
            } else {
                // Any other group name visible to the whole group still counts as public, under
                // the other-app type.
                device.addGroupType(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP);
            }
        } else { //私有可见的情况下
            // In the private branch a control-center group is checked first, then a camera group,
            // then pcassistant.
            if (groupName.contains("com.huawei.controlcenter")) {
                device.addGroupType(Device.GroupType.VISIBILITY_PRIVATE_HI_PLAY);
            } else if (groupName.contains("com.huawei.camera")) {
                device.addGroupType(Device.GroupType.VISIBILITY_PRIVATE_OTHER_APP);
            } else {
                String groupId = groupObj.optString(GROUP_ID_KEY);
                // A private pcassistant group that is always trusted is promoted to the public
                // Hi-play type for any device type; any other private group adds nothing.
                if (groupName.contains("com.huawei.pcassistant") && isAlwaysTrusted(context,
                        device.getDeviceId(), groupId)) {
                    device.addGroupType(Device.GroupType.VISIBILITY_PUBLIC_HI_PLAY);
                } else {
                    HwLog.info(TAG, "addGroupType not support");
                }
            }
        }
    }

    /**
     * 获取设备的能力列表
     *
     * @param device device
     * @param deviceObj 需要解析的设备对象相关信息
     */
    public static void fillDeviceRuleList(Device device, JSONObject deviceObj) {
        // A null device or object, or a missing "ruleList" key, leaves the device's rule list
        // unchanged.
        if (device == null || deviceObj == null) {
            HwLog.error(TAG, "device or deviceObj is null");
            return;
        }
        if (!deviceObj.has("ruleList")) {
            HwLog.error(TAG, "deviceObj do not have ruleList");
            return;
        }
        List<DeviceRuleType> ruleList = new ArrayList<>();
        try {
            JSONArray jsonArray = deviceObj.getJSONArray("ruleList");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // A JSONException while reading an element ends the loop, but rules collected
                // before it are still applied below.
                String ruleName = jsonArray.getString(i);
                // Names that DeviceRuleType does not map are skipped. For example, ["A", "X"]
                // where only "A" maps gives a list with just that one rule.
                Optional<DeviceRuleType> ruleTypeOp = DeviceRuleType.getRuleType(ruleName);
                if (!ruleTypeOp.isPresent()) {
                    HwLog.info(TAG, "skip ruleType is null. ruleName:", ruleName,
                            StringUtils.mask(device.getDeviceId()), device.getDeviceName());
                    continue;
                }
                ruleList.add(ruleTypeOp.get());
            }
        } catch (JSONException e) {
            HwLog.info(TAG, "no ruleList");
        }

        // An empty result does not overwrite the device's existing rule list, so a device with no
        // recognised rules keeps whatever list it already had.
        if (ruleList.isEmpty()) {
            HwLog.warn(TAG, "skip device with no ruleList ", device);
            return;
        }
        device.setRuleList(ruleList);
    }

    /**
     * 填充设备的Group信息
     *
     * @param context 上下文
     * @param device  设备对象
     * @param deviceObj 设备属性信息
     * @return 成功或者失败
     */
    public static boolean fillDeviceVisibilityInfo(Context context, Device device, JSONObject deviceObj) {
        // Device types "00A" and "A15" return true before any group lookup, so their group types
        // and group info are left untouched.
        if (context == null || device == null) {
            HwLog.error(TAG, "isSupportHiPlay error.context or device is null.");
            return false;
        }
        // 这两类设备直接视为同账号
        boolean isSpeaker = "00A".equals(device.getDeviceType());
        boolean isSpeakerHost = "A15".equals(device.getDeviceType());
        if (isSpeaker || isSpeakerHost) {
            device.setSameHwAccount(true);
            return true;
        }

        String deviceId = device.getDeviceId();
        // Each entry is a JSON string describing one group that the authentication manager relates
        // to this device ID.
        List<String> relatedGroupInfo = HichainAuthManager.getInstance(context).getRelatedGroupInfo(deviceId);
        // 清除历史，取当前最新值
        device.clearGroupType();
        device.setGroupInfo(relatedGroupInfo);
        // With no groups the method still sets the same-account flag and adds
        // VISIBILITY_PUBLIC_OTHER_APP, but returns false so the caller can tell the lookup found
        // nothing.
        if (CollectionUtil.isEmpty(relatedGroupInfo)) {
            HwLog.error(TAG, "fillDeviceVisibilityInfo relatedGroupInfo is empty.", device);
            // When there are no groups, the same-account flag comes from deviceObj; a null
            // deviceObj or a missing key gives false.
            boolean isSameHwAccount = deviceObj != null && deviceObj.optBoolean("isSameHwAccount", false);
            device.setSameHwAccount(isSameHwAccount);
            device.addGroupType(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP);
            return false;
        }

        HwLog.info(TAG, "relatedGroupInfo ", relatedGroupInfo, "device info ", device);
        // Groups are processed in order, and the loop stops at the first one with visibility -1
        // and group type 1. For groups [private control-center, public same-account, public
        // other], only the first two add group types.
        for (String groupInfo : relatedGroupInfo) {
            try {
                JSONObject groupObj = new JSONObject(groupInfo);
                addGroupType(context, groupObj, device);
                int groupVisibility = groupObj.optInt(GROUP_VISIBILITY_KEY, 0);
                int groupType = groupObj.optInt(GROUP_TYPE_KEY, 0);
                if (groupVisibility == GROUP_VISIBILITY_ALL && groupType == GROUP_TYPE_SAME_ACCOUNT) {
                    device.setSameHwAccount(true);
                    break;
                }
            } catch (JSONException e) {
                // Malformed group JSON returns false at once; group types already added from
                // earlier entries stay on the device.
                HwLog.error(TAG, "isRelatedGroup JSONException", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否为分布式全能力
     *
     * @param device 待判断设备
     * @return 是否是一碰传分布式全能力
     */
    public static boolean isAllAbilityVisibility(Device device) {
        if (device == null) {
            return false;
        }
        return device.isPublicVisibility();
    }

    /**
     * Reads the device's extInfo for one group and returns true only when it parses and trustCycle
     * equals 1. Empty extInfo, a missing key (default 0), any other value or a parse error all
     * give false.
     */
    private static boolean isAlwaysTrusted(Context context, String deviceId, String groupId) {
        String extInfo = HichainAuthManager.getInstance(context).getDeviceExtInfo(deviceId, groupId);

        HwLog.info(TAG, "deviceId:", StringUtils.mask(deviceId), ", extInfo:", extInfo);
        if (TextUtils.isEmpty(extInfo)) {
            HwLog.info(TAG, "extInfo is empty, deviceId:", StringUtils.mask(deviceId));
            return false;
        }

        try {
            JSONObject extInfoObj = new JSONObject(extInfo);
            int trustCycle = extInfoObj.optInt(TRUST_CYCLE_TYPE, 0);
            return trustCycle == 1;
        } catch (JSONException jsonException) {
            HwLog.error(TAG, "phrase extInfo exception.");
        }

        return false;
    }

    /**
     * 判断是否音箱类
     *
     * @param device 待判断设备
     * @return 是否为音频类
     */
    public static boolean isAudioDevice(Device device) {
        if (device == null) {
            return false;
        }

        // "00A" and "A15" match whatever the screen state; "09C" matches only while its screen is
        // off.
        return "00A".equals(device.getDeviceType())
                || ("09C".equals(device.getDeviceType()) && !device.isScreenOn())
                || "A15".equals(device.getDeviceType());
    }

    /**
     * 判断是否是指定设备类型
     *
     * @param device 待判断设备
     * @return 是否是对应的设备类型
     */
    public static boolean isBluetoothSpeaker(Device device) {
        if (device == null) {
            return false;
        }

        // mDeviceSource使用bit位标识不同的值
        return "00A".equals(device.getDeviceType()) && ((device.getDeviceSource() & DEVICE_FROM_SOFT_BUS)
                == DEVICE_FROM_SOFT_BUS);
    }

    /**
     * 支持蓝牙通道
     *
     * @param device 待判断设备
     * @return 支持or不支持蓝牙通道
     */
    public static boolean isBtComType(Device device) {
        if (device == null) {
            HwLog.debug(TAG, "isBtComType device is null");
            return false;
        }
        int connCap = device.getCurConnCap();
        // True when bit 1 or bit 2 of the current connection capability is set. For example, 3
        // matches, 4 does not, and 0 or a negative value never matches because of the > 0 guard.
        return isSupportType(connCap, 1)
                || isSupportType(connCap, 2);
    }

    /**
     * 判断分布式相机组能力可见性
     *
     * @param device 待判断设备
     * @return 是否是一碰传分布式相机持有能力
     */
    public static boolean isCameraAbilityVisibility(Device device) {
        if (device == null) {
            return false;
        }
        // Any one of the camera temporary trust, public visibility or Hi-play temporary trust is
        // enough.
        return device.isTempTrustCamera() || isAllAbilityVisibility(device) || device.isTempTrustHiPlay();
    }

    /**
     * 是否存在有BrMac地址
     *
     * @param device record
     * @return 是否存在BrMac
     */
    public static boolean isExistBrMac(Device device) {
        if (device == null || TextUtils.isEmpty(device.getBrMac())) {
            HwLog.info(TAG, "device is Not  exist Br Mac or device is null ");
            return false;
        }
        return true;
    }

    /**
     * 是否拥有能力
     *
     * @param device record
     * @return 是否拥有能力
     */
    public static boolean isHasAbility(Device device) {
        if (device == null) {
            HwLog.error(TAG, "isHasAbility, device is null");
            return false;
        }

        // Both target scenes and the rule list must be non-empty before the type-specific rules
        // are tried.
        if (CollectionUtil.isEmpty(device.getTargetScenes()) || CollectionUtil.isEmpty(device.getRuleList())) {
            HwLog.error(TAG, "isHasAbility, targetScenes is null");
            return false;
        }

        // "011" has no return, so it falls through and shares the "00E" rule.
        switch (device.getDeviceType()) {
            case "011":
                // pad和phone规则的判断方式一样
            case "00E":
                return isHasPhonePadAbility(device);
            case "09C":
                // TV规则
                return isHasTvAbility(device);
            // Any other type counts as having ability once both lists are present.
            default:
                HwLog.info("has default ability, device type:", device.getDeviceType());
                return true;
        }
    }

    private static boolean isHasPhonePadAbility(Device device) {
        HwLog.info(TAG, "PadCollaboration:", device.isSupportPadCollaboration(), ", Camera:",
                device.isSupportDistributedCamera());
        // When the display-mode camera bit is set, distributed camera support no longer counts,
        // and only pad collaboration with public visibility qualifies.
        if (DisplayModeUtil.disableCameraInSuperDeviceCard()) {
            return device.isSupportPadCollaboration() && isAllAbilityVisibility(device);
        }
        return (device.isSupportPadCollaboration() && isAllAbilityVisibility(device)) || (device
                .isSupportDistributedCamera() && isCameraAbilityVisibility(device));
    }

    private static boolean isHasTvAbility(Device device) {
        HwLog.info(TAG, "HwCastMirror:", device.isSupportHwCastMirror(), ", DvDmsdp:", device.isSupportDvDmsdp());
        // Any one of mirror cast, DvDmsdp or a non-empty rule list is enough.
        return device.isSupportHwCastMirror() || device.isSupportDvDmsdp() || (device.getRuleList() != null
                && !device.getRuleList().isEmpty());
    }

    /**
     * 是否需要打开蓝牙设备类型判断
     *
     * @param device 设备对象
     * @return 返回值
     */
    public static boolean isNeedOpenBluetoothDeviceType(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceType())) {
            HwLog.error(TAG, "checkBluetoothDeviceType Device type is empty");
            return false;
        }

        String deviceType = device.getDeviceType();
        List<DeviceRuleType> ruleList = device.getRuleList();
        boolean isSuit;
        // 需要支持蓝牙才可以打开
        if (ruleList != null && ruleList.size() > 0) {
            isSuit = "011".equals(deviceType) && ruleList.contains(DeviceRuleType.PHONE_PAD_EXTEND_1);
            return isSuit;
        }
        return false;
    }

    /**
     * 是否需要打开蓝牙wifi设备类型判断
     *
     * @param device 设备对象
     * @return 返回值
     */
    public static boolean isNeedOpenWifiAndBTDeviceType(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceType())) {
            HwLog.error(TAG, "checkWifiAndBTDeviceType Device type is empty");
            return false;
        }

        String deviceType = device.getDeviceType();
        // 这些设备类型需要强制打开蓝牙和wifi
        if ("083".equals(deviceType) || "00E".equals(deviceType)
                || "A0F".equals(deviceType)) {
            return true;
        }

        List<DeviceRuleType> ruleList = device.getRuleList();
        // 需要支持蓝牙且需要连接WiFi才可以打开WiFi
        boolean isSuit = false;
        // Otherwise only a "011" device with PHONE_PAD_EXTEND_2 in its rule list qualifies.
        if (ruleList != null && ruleList.size() > 0) {
            isSuit = ruleList.contains(DeviceRuleType.PHONE_PAD_EXTEND_2);
            return "011".equals(deviceType) && isSuit;
        }
        return false;
    }

    /**
     * 是否需要打开WiFi设备类型判断
     *
     * @param device 设备对象
     * @return 返回值
     */
    public static boolean isNeedOpenWifiDeviceType(Device device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceType())) {
            HwLog.error(TAG, "checkWifiDeviceType Device type is empty");
            return false;
        }
        String deviceType = device.getDeviceType();
        boolean isSuitCamera = false;
        // getActualScene is given "CATEGORY_DEFAULT" as its fallback. In the single-camera scene
        // the answer depends only on the two camera rule types, and the type-code check below is
        // skipped.
        if ("CATEGORY_SINGLE_CAMERA".equals(device.getActualScene("CATEGORY_DEFAULT"))) {
            if (!CollectionUtil.isEmpty(device.getRuleList()) && (device.getRuleList()
                    .contains(DeviceRuleType.BOTH_PAD_CAMERA_1) || device.getRuleList()
                    .contains(DeviceRuleType.BOTH_PHONE_CAMERA_1))) {
                isSuitCamera = true;
            }

            return isSuitCamera;
        }

        // Outside the single-camera scene only the "09C" and "A02" type codes qualify.
        return "09C".equals(deviceType) || "A02".equals(
                deviceType);
    }

    /**
     * 是否为私有临时信任没有能力的设备
     *
     * @param device 设备
     * @return 是否为私有临时信任没有能力的设备
     */
    public static boolean isPrivateTempTrustedWithNoProfiles(Device device) {
        if (device == null) {
            HwLog.error(TAG, "isTempTrustedPadAndEmptyScene, device is null");
            return false;
        }

        // Only devices with HmOS2 temporary trust go on to the checks below.
        if (!device.isTempTrustToHmOs2()) {
            HwLog.info(TAG, "not tempTrustToHmOs2, device:", device);
            return false;
        }

        // The expected peer type depends on the local mode: in pad mode the peer must be "00E",
        // and otherwise it must be "011".
        if (CommonUtil.isPadMode() && !"00E".equals(device.getDeviceType())) {
            HwLog.info(TAG, "source is pad, sink is not phone, deviceType:", device.getDeviceType());
            return false;
        }

        if (!CommonUtil.isPadMode() && !"011".equals(device.getDeviceType())) {
            HwLog.info(TAG, "source is phone, sink is not pad, deviceType:", device.getDeviceType());
            return false;
        }

        List<String> targetScenes = device.getTargetScenes();
        if (targetScenes == null || targetScenes.isEmpty()) {
            HwLog.error(TAG, "isTempTrustedPadAndEmptyScene Device type is empty");
            return false;
        }
        // Only the first target scene is checked, so "CATEGORY_EMPTY" at any other position does
        // not count.
        return "CATEGORY_EMPTY".equals(targetScenes.get(0));
    }

    /**
     * 是否为临时信任并且没有当前能力的设备
     *
     * @param device 设备
     * @return 是否为临时信任并且没有当前能力的设备
     */
    public static boolean isTempTrustedAndNoAbility(Device device) {
        // Same-account devices never count. For the rest, the result is the inverse of
        // isHasAbility, so a temporarily trusted device with empty scenes or rules returns true.
        if (device == null || device.isSameHwAccount()) {
            HwLog.error(TAG, "isTempTrustedAndNotSupported, device is null or is same account");
            return false;
        }
        return !DeviceUtil.isHasAbility(device);
    }

    public static boolean isUnKnowDevice(String deviceName) {
        // Exact, case-sensitive match; Objects.equals makes a null name give false.
        return Objects.equals(deviceName, "unknown");
    }

    /**
     * 判断是否为穿戴设备
     *
     * @param device 本地或者远端device
     * @return 是否是穿戴设备
     */
    public static boolean isWearDevice(Device device) {
        // Matches only the three type codes "06D", "06E" and "A12".
        return device.getDeviceType().equals("06D") || device.getDeviceType()
                .equals("06E") || device.getDeviceType()
                .equals("A12");
    }

    /**
     * 是否为wifi设备
     *
     * @param device 设备
     * @return 是否为wifi设备
     */
    public static boolean isWifiOpen(Device device) {
        if (device == null) {
            HwLog.debug(TAG, " isWifiOpen device is null");
            return false;
        }
        int connCap = device.getCurConnCap();
        // Tests bit 4 of the current connection capability; for example, 6 matches and 2 does not.
        boolean isResult = isSupportAbility(connCap, DEVICE_FROM_HI_LINK_WIFI);
        HwLog.info(TAG, "isWifiOpen = ", isResult, "curConnCap = ", connCap);
        return isResult;
    }

    /**
     * 判断是否是指定Wifi设备类型
     *
     * @param device 待判断设备
     * @return 是否是对应的设备类型
     */
    public static boolean isWifiSpeaker(Device device) {
        if (device == null) {
            return false;
        }

        // mDeviceSource使用bit位标识不同的值
        if ("00A".equals(device.getDeviceType()) && ((device.getDeviceSource()
                & DEVICE_FROM_HI_LINK_WIFI) == DEVICE_FROM_HI_LINK_WIFI)) {
            return true;
        }

        // A "09C" device matches whenever its screen is off, whatever its source bits.
        if ("09C".equals(device.getDeviceType()) && !device.isScreenOn()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否支持能力
     *
     * @param abilities 本端支持能力值
     * @param ability   判断能力
     * @return 是否支持能力
     */
    public static boolean isSupportAbility(int abilities, int ability) {
        // All bits of ability must be set. For example, 6 with 4 gives true, 6 with 3 gives false
        // (6 & 3 = 2), and a zero or negative value on either side gives false.
        return abilities > 0 && ability > 0 && (abilities & ability) == ability;
    }

    /**
     * 判断类型是否支持
     *
     * @param type      判断类型
     * @param supporter 支持类型
     * @return 判断类型是否存在
     */
    public static boolean isSupportType(int supporter, int type) {
        // Same all-bits test as isSupportAbility, with the combined value as the first argument.
        return supporter > 0 && type > 0 && (supporter & type) == type;
    }
}

/*
 * Turns model objects into DeviceItem list entries for the settings screens and decides which list
 * section each device belongs to. The Device overloads either use a caller-supplied ItemType or
 * classify the device through getDeviceItemType. They then copy the network, stereo, icon and
 * product fields and, for my and shared devices, pull sn and wise id from the ProfileClientProxy
 * cache. The DeviceProfile overload always yields an always-trusted OTHER_DEVICE entry with a
 * fallback name. Null or unclassifiable input returns an empty Optional.
 */
package com.huawei.controlcenter.settings.utils;

import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.profile.profile.DeviceProfile;

import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建列表项工具类
 */
public class CreateItemUtil {
    private static final String TAG = "ST:CreateItemUtil";

    private static final String DEFAULT_DEVICE_NAME = "UnKnow";

    private CreateItemUtil() {
    }

    /**
     * Copies sn and wise device id from the cached entry with the same id; when nothing is cached
     * the item keeps whatever the constructor set and only an error with the masked id is logged.
     */
    private static void addCacheInfo(DeviceItem item) {
        Optional<DeviceItem> cachedOpt = ProfileClientProxy.getInstance()
                .getCachedDevice(item.getId());
        if (cachedOpt.isPresent()) {
            item.setSn(cachedOpt.get().getSn());
            item.setWiseDeviceId(cachedOpt.get().getWiseDeviceId());
        } else {
            HwLog.error(TAG, "cached device not found, deviceId:", StringUtils.mask(item.getId()),
                    ", deviceName:", item.getName());
        }
    }

    /**
     * 根据{@link Device}创建{@link DeviceItem}对象
     *
     * @param device 设备
     * @return optional
     */
    public static Optional<DeviceItem> createDeviceItem(Device device) {
        // Passing a null type makes the two-argument overload classify the device itself.
        return createDeviceItem(null, device);
    }

    /**
     * The checks run in priority order and the first match wins: a same-account device, or one
     * whose type code is in isMyDevice's list, is MY_DEVICE even if it also carries trusted group
     * types. A device matching none of the four rules is logged and yields empty, so
     * createDeviceItem drops it.
     */
    private static Optional<ItemType> getDeviceItemType(Device device) {
        if (isMyDevice(device)) {
            return Optional.of(ItemType.MY_DEVICE);
        }
        if (isAlwaysTrustedDevice(device)) {
            return Optional.of(ItemType.ALWAYS_TRUSTED_DEVICE);
        }
        if (isTempTrustedDevice(device)) {
            return Optional.of(ItemType.TEMP_TRUSTED_DEVICE);
        }
        if (isSharedDevice(device)) {
            return Optional.of(ItemType.SHARED_DEVICE);
        }
        HwLog.error(TAG, "getDeviceItemType error, device:", device);
        return Optional.empty();
    }

    /**
     * Requires a non-empty group list that contains VISIBILITY_PUBLIC_OTHER_APP, on a different
     * account; an empty list short-circuits before contains is reached.
     */
    private static boolean isAlwaysTrustedDevice(Device device) {
        return !CollectionUtil.isEmpty(device.getGroupTypes())
                && device.getGroupTypes().contains(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP)
                && !device.isSameHwAccount();
    }

    private static boolean isMyDevice(Device device) {
        // 音箱、耳机、手表设备纳入我的设备
        return "00A".equals(device.getDeviceType())
                || "082".equals(device.getDeviceType())
                || "06D".equals(device.getDeviceType())
                || device.isSameHwAccount();
    }

    /**
     * Walks deviceProfileMap.trustGroupInfo inside the device's JSON string, where trustGroupInfo
     * is itself a JSON array stored as a string and parsed a second time. It returns true at the
     * first entry whose groupType equals 1282; a missing key, wrong type or malformed JSON throws
     * JSONException, which is logged and falls through to false.
     */
    private static boolean isSharedDevice(Device device) {
        // 非同账号的智慧屏设备, 需检查其信任组信息
        if ("09C".equals(device.getDeviceType()) && !device.isSameHwAccount()
                && !TextUtils.isEmpty(device.getJsonStr())) {
            try {
                JSONObject ext = new JSONObject(device.getJsonStr());
                JSONObject deviceProfileMap = ext.getJSONObject("deviceProfileMap");
                if (deviceProfileMap == null) {
                    HwLog.warn(TAG, "deviceProfileMap is null, ", device);
                    return false;
                }
                String trustGroupJArray = deviceProfileMap.getString("trustGroupInfo");
                if (TextUtils.isEmpty(trustGroupJArray)) {
                    HwLog.warn(TAG, "trustGroupInfo is empty, ", device);
                    return false;
                }
                JSONArray jsonArray = new JSONArray(trustGroupJArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int groupType = jsonObject.getInt("groupType");
                    if (groupType == 1282) {
                        // 有共享组,才可以纳入共享设备
                        return true;
                    }
                }

            } catch (JSONException e) {
                HwLog.error(TAG, "phrase jsonStr err:", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Matches either HiPlay visibility group, private or public, and again only for devices on a
     * different account.
     */
    private static boolean isTempTrustedDevice(Device device) {
        return !CollectionUtil.isEmpty(device.getGroupTypes())
                && (device.getGroupTypes().contains(Device.GroupType.VISIBILITY_PRIVATE_HI_PLAY)
                || device.getGroupTypes().contains(Device.GroupType.VISIBILITY_PUBLIC_HI_PLAY))
                && !device.isSameHwAccount();
    }

    /**
     * 根据{@link Device}和{@link ItemType}创建{@link DeviceItem}对象
     *
     * @param itemType item type
     * @param device   device
     * @return optional
     */
    public static Optional<DeviceItem> createDeviceItem(ItemType itemType, Device device) {
        if (device == null) {
            return Optional.empty();
        }
        // A non-null itemType is used as given, without checking it against the device's groups or
        // account.
        ItemType type = itemType;
        if (itemType == null) {
            Optional<ItemType> typeOpt = getDeviceItemType(device);
            if (!typeOpt.isPresent()) {
                return Optional.empty();
            }
            type = typeOpt.get();
        }
        HwLog.info(TAG, "deviceName:", device.getDeviceName(), "itemType:", type);
        DeviceItem item;
        // Both trusted kinds are stored as OTHER_DEVICE and kept apart only by the isAlwaysTrusted
        // flag, so TEMP_TRUSTED_DEVICE gives an OTHER_DEVICE item with the flag false; every other
        // type is stored unchanged.
        switch (type) {
            case TEMP_TRUSTED_DEVICE:
            case ALWAYS_TRUSTED_DEVICE:
                item = new DeviceItem(device.getDeviceId(), device.getDeviceName(),
                        ItemType.OTHER_DEVICE, device.getDeviceType());
                item.setIsAlwaysTrusted(type == ItemType.ALWAYS_TRUSTED_DEVICE);
                break;
            default:
                item = new DeviceItem(device.getDeviceId(), device.getDeviceName(),
                        type, device.getDeviceType());
                break;
        }
        item.setNetworkId(device.getNetworkId());
        item.setStereoMode(device.getStereoMode());
        item.setIconId(device.getIconId());
        item.setProduceId(device.getProductId());
        // Tests the resolved type, whether passed by the caller or derived from the device.
        // Cache info is added for MY_DEVICE and SHARED_DEVICE items.
        if (type == ItemType.MY_DEVICE || type == ItemType.SHARED_DEVICE) {
            addCacheInfo(item);
        }
        // Both switch branches assign item from a constructor, so the Optional returned here is
        // always present.
        return Optional.ofNullable(item);
    }

    /**
     * 根据{@link DeviceProfile}创建{@link DeviceItem}对象
     *
     * @param profile profile
     * @return optional
     */
    public static Optional<DeviceItem> createDeviceItem(DeviceProfile profile) {
        if (profile == null) {
            return Optional.empty();
        }
        String deviceId = profile.c();
        String deviceType = profile.e();
        // Stays "UnKnow" when the map is null or has no deviceName entry; any non-null value is
        // converted with toString.
        String deviceName = DEFAULT_DEVICE_NAME;
        Map<String, Object> profileMap = profile.d();
        if (profileMap == null) {
            HwLog.error(TAG, "profiles is null, deviceId:", StringUtils.mask(deviceId),
                    ", deviceType: ", deviceType);

        } else {
            Object temObject = profileMap.get("deviceName");
            if (temObject != null) {
                deviceName = temObject.toString();
            }
        }
        HwLog.info(TAG, "deviceId: ", StringUtils.mask(deviceId), ", deviceName: ",
                deviceName, ", deviceType: ", deviceType);
        DeviceItem item = new DeviceItem(deviceId, deviceName, ItemType.OTHER_DEVICE, deviceType);
        // Profiles get no classification: every item built here is an always-trusted OTHER_DEVICE,
        // whatever its account or groups.
        item.setIsAlwaysTrusted(true);
        return Optional.ofNullable(item);
    }
}

/*
 * Builds a device model from a JSON record and carries its capabilities, trust groups, scenes and
 * icon state, including across processes as a Parcelable. Static parseDevice reads the JSON: types
 * in REPORT_BY_OTHER_SOURCE get a minimal device, while other types have their profile map,
 * service profiles, rules, single scenes and extras applied in a fixed order. HiPlay
 * temporary-trust devices that lack service profiles also get per-type default scenes. Capability
 * checks for camera, pad collaboration and dv are derived from the rule list and the group-type
 * set, and the icon type and single-icon flags are recomputed from them and from continuity tasks.
 * Parcelling writes the source JSON plus the mutable state, CREATOR reparses that JSON and
 * restores the state, and equality depends on the device ID alone.
 */
package com.huawei.controlcenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HashIdUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StateInfoUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable. The constructor sets only the four core values and the hash ID; every
 * other field keeps its default until parseDevice or a setter changes it.
 */
public class Device implements Parcelable {
    /**
     * 默认
     */
    public static final int ICON_TYPE_DEFAULT = 0;
    /**
     * 端侧分割图
     */
    public static final int ICON_TYPE_FULL_SCENARIO = 1;
    /**
     * 大图
     */
    public static final int ICON_TYPE_BIG_FULL_IMAGE = 2;

    private static final String TAG = "CcDevice";
    /**
     * Number of characters maskId keeps at each end of an identifier.
     */
    private static final int MASK_KEEP_LENGTH = 3;
    /**
     * Device types listed here skip profile parsing and go through getReportDevice; isReportByDs
     * is true for every other type.
     */
    private static final List<String> REPORT_BY_OTHER_SOURCE = Arrays.asList("082", "06D", "06E");

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            // The JSON string is written first by writeToParcel and is reparsed into a new device
            // here. The reads that follow must match writeToParcel's order and types exactly. If
            // the string is empty or unparsable, getDevice returns null, the remaining values stay
            // unread and null is returned.
            Device device = Device.getDevice(in.readString());
            if (device != null) {
                device.setSupportContinuityStatus(in.readInt());
                // setIconId also resets the icon type from whether the ID is empty, so the
                // parcelled icon type must be applied after it to take effect.
                device.setIconId(in.readString());
                device.setIconType(in.readInt());
                Map<String, Boolean> singleIconShowMap = new HashMap<>();
                // readMap fills the fresh map, and the map then replaces the one built by parsing,
                // so the single-icon flags match the sender's rather than those recomputed by
                // fillSingleScenes.
                in.readMap(singleIconShowMap, HashMap.class.getClassLoader());
                device.setSingleIconShow(singleIconShowMap);
                device.setExpandedParams(in.readString());
                device.setSupportMusicType(in.readInt());
                // The value read here is the one written from getSpatialAudioState, which may have
                // come from StateInfoUtil rather than from the sender's field.
                device.setSpatialAudioState(in.readInt());
            }
            HwLog.info(TAG, "createFromParcel", device);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * PUBLIC values make isPublicVisibility true. VISIBILITY_PRIVATE_HI_PLAY is what
     * isTempTrustHiPlay checks, and VISIBILITY_PRIVATE_OTHER_APP is what isTempTrustCamera checks.
     */
    public enum GroupType {
        VISIBILITY_PRIVATE_HI_PLAY, VISIBILITY_PRIVATE_OTHER_APP, VISIBILITY_PUBLIC_HI_PLAY, VISIBILITY_PUBLIC_OTHER_APP
    }

    /**
     * Sole key for equals and hashCode, and the input for mHashId.
     */
    private final String mDeviceId;
    private final String mDeviceName;

    private final String mDeviceType;
    private long mReportTime = 0;
    /**
     * Raw JSON this device was parsed from. It is the first value parcelled, so any state that is
     * neither in it nor in the extra parcelled values is lost after a parcel round trip.
     * refreshJsonStr rebuilds it only when it is null or empty.
     */
    private String mJsonStr;
    private String mComId = "";

    /**
     * Defaults to an empty string, which is why isSameDevice rejects empty input before comparing.
     */
    private String mBrMac = "";
    private String mAccessVersion = "";
    private String mStereoMode = "";

    /**
     * Final list, replaced only through clear-then-addAll in setTargetScenes, so a reference
     * returned by getTargetScenes stays the same object and sees later changes.
     */
    private final List<String> mTargetScenes = new ArrayList<>();
    /**
     * Same replace-in-place rule as mTargetScenes. Most capability checks in this class read this
     * list through anyMatchRules.
     */
    private final List<DeviceRuleType> mRuleList = new ArrayList<>();
    private String mHashId = "";

    /**
     * When true, isTempTrustToHmOs2 and isHiPlayAuthTempTrust both return false whatever the group
     * types are.
     */
    private boolean mIsSameHwAccount = false;
    private boolean mIsSupportHwCastMirror = false;
    private boolean mIsSupportDvDmsdp = false;
    private boolean mIsScreenOn = false;
    /**
     * Returned as-is by isSupportMusic; it is parcelled separately because parsing does not set
     * it.
     */
    private int mSupportMusicType = 0;

    /**
     * Group memberships that drive every temporary-trust and public-visibility check below; an
     * empty set makes all of them false.
     */
    private Set<GroupType> mGroupTypes = new HashSet<>();

    private String mIconId = "";
    /**
     * Holds one of the ICON_TYPE_ constants; it changes only through setIconId,
     * updateIconTypeByState and CREATOR.
     */
    private int mIconType = 0;

    private ContinuityState mContinuityState = ContinuityState.DEFAULT;
    /**
     * Filled only through addSingleScenes, which keeps entries unique.
     */
    private List<String> mSingleScenes = new ArrayList<>(); // 混排端侧单屏显示在端列表
    /**
     * Maps a scene key such as "CATEGORY_SINGLE_CAMERA" to whether its single icon shows;
     * isSingleIconShow reads missing keys as false.
     */
    private Map<String, Boolean> mSingleIconShow = new HashMap<>();

    private CameraState mCameraState = CameraState.NONE;
    /**
     * Zero means continuity is supported per isSupportContinuity, so a new device counts as
     * supported until another value is set.
     */
    private int mSupportContinuityStatus = 0;

    /**
     * Cached value; getSpatialAudioState overwrites it whenever StateInfoUtil holds an entry for
     * this device ID.
     */
    private int mSpatialAudioState = 0;

    private String mFloatCamera;
    private String mRearCamera;
    private List<String> cameraList;

    private String mUdid;
    private int mShareStatus = 0;

    private String mProduceId;
    private String mModelName;

    private int mDeviceSource;

    private List<String> mGroupInfo;
    private String mExpandedParams;
    /**
     * Read from the top-level "networkId" key, so it is an empty string rather than null when the
     * key is absent; toString prints it only masked.
     */
    private String mNetworkId;

    /**
     * connection capability type
     */
    private int mCurComType;
    /**
     * current connection capability
     */
    private int mCurConnCap;

    /**
     * The hash ID is computed once here. Because mDeviceId is final, it cannot go out of step with
     * the ID.
     */
    public Device(String deviceId, String deviceName, String deviceType, String jsonStr) {
        this.mDeviceId = deviceId;
        this.mDeviceName = deviceName;
        this.mDeviceType = deviceType;
        this.mJsonStr = jsonStr;
        this.mHashId = HashIdUtil.transToHashId(deviceId);
    }

    /**
     * 根据设备ID/BrMac/HashID进行过滤
     *
     * @param id 设备ID/BrMac/HashID
     * @return 是相同设备返回true 否则返回false
     */
    public boolean isSameDevice(String id) {
        // Null or empty never matches. Without this check, an empty id would equal the default
        // empty mBrMac.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // A match on any one of the three identifiers is enough; for example, passing a device's
        // BR MAC returns true even if its ID differs.
        return id.equals(mDeviceId) || id.equals(mBrMac) || id.equals(mHashId);
    }

    /**
     * 获取实际工作场景，yoyo盒子未连Pad，协同场景保持不变，其余均为单端场景，协同优先
     *
     * @param scene 场景
     * @return 实际场景
     */
    public String getActualScene(String scene) {
        // A device without either camera rule always keeps the requested scene.
        if (!isSupportDistributedCamera()) {
            return scene;
        }
        // The tethering scene passes through unchanged. The scene must not be null, since equals
        // is called on it.
        if (scene.equals("CATEGORY_SINGLE_HW_TETHERING")) {
            return "CATEGORY_SINGLE_HW_TETHERING";
        }
        // When DeviceUtil reports all abilities visible, a device that also has a
        // pad-collaboration rule keeps the scene; a camera-only device is switched to the
        // single-camera scene.
        if (DeviceUtil.isAllAbilityVisibility(this)) {
            return isSupportPadCollaboration() ? scene : "CATEGORY_SINGLE_CAMERA";
        }
        // Otherwise, temporary trust for camera or HiPlay forces single camera. Example: rule
        // BOTH_PHONE_CAMERA_1, group VISIBILITY_PRIVATE_OTHER_APP, not all visible, scene
        // "CATEGORY_DEFAULT" gives "CATEGORY_SINGLE_CAMERA".
        return isTempTrustCamera() || isTempTrustHiPlay() ? "CATEGORY_SINGLE_CAMERA" : scene;
    }

    public void updateSingleIconShow(String key, boolean value) {
        // Overwrites any earlier value stored for the same key.
        mSingleIconShow.put(key, value);
    }

    public void updateSingleIconShowByTask(ContinuityTask continuityTask) {
        // Only tasks whose target device equals this one by device ID apply; anything else leaves
        // both the flags and the icon untouched.
        if (continuityTask == null || !this.equals(continuityTask.getTargetDevice())) {
            return;
        }
        // Only types "011" and "00E" change single-icon flags, but the icon type below is
        // recomputed for every matching task.
        if ("011".equals(this.mDeviceType) || "00E".equals(this.mDeviceType)) {
            // With pad collaboration and all abilities visible, each flag is true only while a
            // task of its own service type is CONTINUING. Any other status or service clears it,
            // so a continuing camera task clears the tethering flag.
            if (isSupportPadCollaboration() && DeviceUtil.isAllAbilityVisibility(this)) {
                if (ContinuityState.CONTINUING.equals(continuityTask.getStatus())
                        && "DistributedCamera".equals(continuityTask.getServiceType())) {
                    updateSingleIconShow("CATEGORY_SINGLE_CAMERA", true);
                } else {
                    updateSingleIconShow("CATEGORY_SINGLE_CAMERA", false);
                }
                if (ContinuityState.CONTINUING.equals(continuityTask.getStatus())
                        && "DistributedVirtualModem".equals(continuityTask.getServiceType())) {
                    updateSingleIconShow("CATEGORY_SINGLE_HW_TETHERING", true);
                } else {
                    updateSingleIconShow("CATEGORY_SINGLE_HW_TETHERING", false);
                }
            } else if (isSupportDistributedCamera()) {
                // Camera-only device: the camera icon is shown whatever the task state is.
                updateSingleIconShow("CATEGORY_SINGLE_CAMERA", true);
            } else {
                HwLog.error(TAG, "Pad info error.");
            }
        }
        // 状态更新过后icon要同步更新
        updateIconTypeByState(continuityTask.getServiceType(), continuityTask.getStatus());
    }

    /**
     * The checks run in order of precedence: speaker product IDs, then a continuing camera or
     * modem service, then camera-only devices, then whether an icon ID exists.
     */
    public void updateIconTypeByState(String serviceType, ContinuityState status) {
        HwLog.debug(TAG, "updateIconTypeByState", mDeviceName, serviceType, status, mIconId);
        // Both speaker product families always use the full-scenario icon, even while a service is
        // continuing.
        if (SpeakerProductId.isGgrtSpeaker(mProduceId) || SpeakerProductId.isSklkSpeaker(mProduceId)) {
            setIconType(ICON_TYPE_FULL_SCENARIO);
        } else if (("DistributedCamera".equals(serviceType)
                                || "DistributedVirtualModem".equals(serviceType))
                        && ContinuityState.CONTINUING == status) {
            setIconType(ICON_TYPE_BIG_FULL_IMAGE);
        } else {
            // Example: type "00B" with an empty icon ID and no camera rule is in the full-scenario
            // list, so it gets ICON_TYPE_FULL_SCENARIO rather than the default.
            if (isSupportDistributedCamera() && isOnlySupportDistributedCamera()) {
                setIconType(ICON_TYPE_BIG_FULL_IMAGE);
            } else if (TextUtils.isEmpty(mIconId) && !isDeviceIconUseFullScenario()) {
                setIconType(ICON_TYPE_DEFAULT);
            } else {
                setIconType(ICON_TYPE_FULL_SCENARIO);
            }
        }
    }

    @Override
    public String toString() {
        // Type "00A" uses a format with access version, stereo mode, source and product ID. The ID
        // and BR MAC appear only masked through maskId.
        if ("00A".equals(mDeviceType)) {
            return String.format(Locale.ENGLISH, "Device:[id|%s,mac|%s，" + "name|%s,type|%s,scenes|%s,acv|%s,mode"
                            + "|%s,source|%d,prodId|%s]",
                    getMaskedId(), getMaskBrMac(), mDeviceName, mDeviceType, String.join(".", mTargetScenes),
                    mAccessVersion, mStereoMode, mDeviceSource, mProduceId);
        } else {
            StringBuilder ruleBuilder = new StringBuilder();
            if (!CollectionUtil.isEmpty(mRuleList)) {
                for (DeviceRuleType deviceRuleType : mRuleList) {
                    ruleBuilder.append(deviceRuleType.getRuleName());
                    ruleBuilder.append(",");
                }
                // Drops the trailing comma. This runs only for a non-empty list, since deleting at
                // index -1 would throw.
                ruleBuilder.deleteCharAt(ruleBuilder.length() - 1);
            }
            StringBuilder groupTypeBuilder = new StringBuilder();
            if (!CollectionUtil.isEmpty(mGroupTypes)) {
                for (GroupType groupType : mGroupTypes) {
                    groupTypeBuilder.append(groupType.toString());
                    groupTypeBuilder.append(",");
                }
                groupTypeBuilder.deleteCharAt(groupTypeBuilder.length() - 1);
            }
            // The device ID, BR MAC and network ID are masked; rules and group types print as
            // comma-joined names inside brackets.
            return String.format(Locale.ENGLISH, "Device:[id|%s,name|%s,mac|%s," + "type|%s,sce|%s," +
                            "sa|%s,on|%s,cast|%s,dv|" + "%s,nId|%s,cam|%s,st|%s," + "rl|[%s],gt|[%s],Ss|[%s]]",
                    getMaskedId(), mDeviceName, getMaskBrMac(), mDeviceType, String.join(".", mTargetScenes),
                    mIsSameHwAccount, mIsScreenOn, mIsSupportHwCastMirror, isSupportDvDmsdp(), getMaskedNetworkId(),
                    isSupportDistributedCamera(), isSupportPadCollaboration(), ruleBuilder.toString(),
                    groupTypeBuilder.toString(), mShareStatus);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel. Values derived from the JSON are rebuilt by
        // reparsing, not written separately.
        dest.writeString(mJsonStr);
        dest.writeInt(mSupportContinuityStatus);
        dest.writeString(mIconId);
        dest.writeInt(mIconType);
        dest.writeMap(mSingleIconShow);
        dest.writeString(mExpandedParams);
        dest.writeInt(mSupportMusicType);
        // Writes the getter's value, so a state held in StateInfoUtil is carried instead of a
        // stale field value.
        dest.writeInt(getSpatialAudioState());
    }

    /**
     * Does nothing if JSON already exists. Otherwise it builds the minimum that parseDevice reads:
     * deviceId and deviceType at the top, devName inside deviceProfileMap, and extras.targetScenes
     * holding "CATEGORY_DEFAULT".
     */
    public void refreshJsonStr() {
        if (mJsonStr != null && !mJsonStr.isEmpty()) {
            return;
        }
        try {
            HwLog.info(TAG, "mJsonStr is empty");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", mDeviceId);
            jsonObject.put("deviceType", mDeviceType);

            JSONObject jsonObjectProfile = new JSONObject();
            jsonObjectProfile.put("devName", mDeviceName);

            JSONArray jsonArrayExtra = new JSONArray();
            jsonArrayExtra.put("CATEGORY_DEFAULT");

            JSONObject jsonObjectExtras = new JSONObject();
            jsonObjectExtras.put("targetScenes", jsonArrayExtra);

            jsonObject.put("extras", jsonObjectExtras);
            jsonObject.put("deviceProfileMap", jsonObjectProfile);
            mJsonStr = jsonObject.toString();
        } catch (final JSONException e) {
            // On failure mJsonStr stays null or empty, so a later parcel makes CREATOR return
            // null.
            HwLog.error(TAG, "construct device jsonStr failed");
        }
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }

    public Set<GroupType> getGroupTypes() {
        return mGroupTypes;
    }

    public void addGroupType(GroupType groupType) {
        mGroupTypes.add(groupType);
    }

    public void clearGroupType() {
        mGroupTypes.clear();
    }

    public boolean isSingleIconShow(String item) {
        // Keys never set read as false.
        return mSingleIconShow.getOrDefault(item, false);
    }

    /**
     * 判断是否为临时信任设备，鸿蒙1.0或者音频设备
     *
     * @return boolean true:鸿蒙2.0设备 false:非鸿蒙2.0设备
     */
    public boolean isTempTrustToHmOs2() {
        HwLog.info(TAG, "isPrivateTempTrust, sameHwAccount:", mIsSameHwAccount, ",mPublicGroupType:",
                new Gson().toJson(mGroupTypes));
        // True only when the account differs, no public group is present and the private HiPlay
        // group is present.
        return !mIsSameHwAccount && !isPublicVisibility() && isTempTrustHiPlay();
    }

    /**
     * 判断是否为临时信任设备，鸿蒙2.0设备
     *
     * @return boolean true:鸿蒙2.0设备 false:非鸿蒙2.0设备
     */
    public boolean isHiPlayAuthTempTrust() {
        HwLog.info(TAG, "isTempTrust, sameHwAccount:", mIsSameHwAccount, ",mPublicGroupType:",
                new Gson().toJson(mGroupTypes));
        // Either HiPlay group counts here, public or private, unlike isTempTrustToHmOs2, which
        // rejects any public group.
        return !mIsSameHwAccount && (mGroupTypes.contains(GroupType.VISIBILITY_PRIVATE_HI_PLAY)
                || mGroupTypes.contains(GroupType.VISIBILITY_PUBLIC_HI_PLAY));
    }

    public boolean isTempTrustHiPlay() {
        return mGroupTypes.contains(GroupType.VISIBILITY_PRIVATE_HI_PLAY);
    }

    public boolean isTempTrustCamera() {
        return mGroupTypes.contains(GroupType.VISIBILITY_PRIVATE_OTHER_APP);
    }

    private boolean isPublicVisibility(GroupType groupType) {
        return Arrays
                .asList(GroupType.VISIBILITY_PUBLIC_HI_PLAY, GroupType.VISIBILITY_PUBLIC_OTHER_APP)
                .contains(groupType);
    }

    public boolean isPublicVisibility() {
        // True when any group is one of the two public kinds; an empty set gives false.
        return !CollectionUtil.isEmpty(mGroupTypes) && mGroupTypes.stream()
                .anyMatch(groupType -> isPublicVisibility(groupType));
    }

    /**
     * 临时信任设备，仅支持分布式相机
     *
     * @return boolean true:仅支持相机 false:其他
     */
    private boolean isOnlySupportDistributedCamera() {
        // No pad-collaboration rule means camera only. Callers check isSupportDistributedCamera
        // first, since this method does not check the camera rules.
        if (!isSupportPadCollaboration()) {
            return true;
        }
        // A public group means the device counts as not camera-only.
        if (isPublicVisibility()) {
            return false;
        }
        // With pad collaboration and no public group, temporary trust for camera or HiPlay still
        // limits the device to camera.
        return isTempTrustCamera() || isTempTrustHiPlay();
    }

    /**
     * 是否支持持续互联
     *
     * @return 是否支持持续互联
     */
    public boolean isSupportContinuity() {
        // Only the exact value 0 counts as supported; any other value returns false.
        return mSupportContinuityStatus == 0;
    }

    /**
     * 是否支持投屏
     *
     * @return 是否支持投屏
     */
    public boolean isSupportHwCastMirror() {
        return mIsSupportHwCastMirror;
    }

    /**
     * 是否支持dv dmsdp
     *
     * @return 是否支持dv dmsdp
     */
    public boolean isSupportDvDmsdp() {
        // True from an active dvDmsdpService profile or from either TV rule. For example, a "09C"
        // device given BOTH_TV_CAST_2 by setDefaultTargetScene reports true without any profile.
        return mIsSupportDvDmsdp || anyMatchRules(Arrays.asList(DeviceRuleType.BOTH_TV_CAST_2,
                DeviceRuleType.BOTH_TV_SOUND_2));
    }

    /**
     * Used by CREATOR; it returns null for an empty or unparsable string instead of throwing.
     */
    private static Device getDevice(final String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            HwLog.error(TAG, "get device from empty string");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parseDevice(jsonObject);
        } catch (JSONException err) {
            HwLog.error(TAG, "get device from string failed");
        }
        return null;
    }

    /**
     * Returns the music type code as-is, not a boolean.
     */
    public int isSupportMusic() {
        return mSupportMusicType;
    }

    public static Device parseDevice(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing; the catch below turns that into null. Keys
            // that are present but empty also return null.
            String deviceId = jsonObject.getString("deviceId");
            String deviceType = jsonObject.getString("deviceType");
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceType)) {
                HwLog.info(TAG, "skip empty deviceId or deviceType, deviceType:", deviceType);
                return null;
            }
            // Types listed in REPORT_BY_OTHER_SOURCE take the short path and skip profiles, rules
            // and extras.
            if (!isReportByDs(deviceType)) {
                return getReportDevice(deviceId, deviceType, jsonObject);
            }
            // optJSONObject gives null when the map is absent or not an object; the private
            // overload then builds a nameless device.
            JSONObject deviceProfileMap =
                    jsonObject.optJSONObject("deviceProfileMap");
            return parseDevice(deviceId, deviceType, jsonObject, deviceProfileMap);
        } catch (JSONException err) {
            HwLog.error(TAG, "parse device failed");
            return null;
        }
    }

    private static Device getReportDevice(String deviceId, String deviceType, JSONObject jsonObject) {
        // The name and BR MAC come from top-level keys, unlike the profile-map keys used for other
        // types. The device is marked as same account, so its temporary-trust checks are false.
        String deviceName = jsonObject.optString("devName");
        Device otherDevice = new Device(deviceId, deviceName, deviceType, jsonObject.toString());
        otherDevice.setTargetScenes(Arrays.asList("CATEGORY_DEFAULT"));
        otherDevice.setBrMac(jsonObject.optString("brMac"));
        otherDevice.setSameHwAccount(true);
        return otherDevice;
    }

    private static boolean isReportByDs(String deviceType) {
        return !REPORT_BY_OTHER_SOURCE.contains(deviceType);
    }

    /**
     * Order matters here. Rules are filled before fillSingleScenes and the temporary-trust block,
     * which both read them. parseExtra replaces the target scenes, so the defaults are applied
     * after it.
     */
    private static Device parseDevice(String deviceId, String deviceType, JSONObject jsonObject,
            JSONObject deviceProfileMap) {
        Device device;
        if (deviceProfileMap == null) {
            HwLog.info(TAG, "parse device profile is null");
            device = new Device(deviceId, "", deviceType, jsonObject.toString());
        } else {
            String deviceName = deviceProfileMap.optString("devName");
            device = new Device(deviceId, deviceName, deviceType, jsonObject.toString());
            // A missing "devListType" gives source 0; without a profile map the source also stays
            // 0.
            device.setDeviceSource(jsonObject.optInt("devListType", 0));
            device.setReportTime(deviceProfileMap.optLong("devReportTime"));
            device.setBrMac(deviceProfileMap.optString("brMac"));
            device.setAccessVersion(deviceProfileMap.optString("accessVersion"));
            device.setStereoMode(deviceProfileMap.optString("stereoMode"));
            device.setProductId(deviceProfileMap.optString("prodId"));
            device.setScreenOn(deviceProfileMap.optBoolean("on"));
            device.setModelName(deviceProfileMap.optString("model"));
            device.setCurConnCap(deviceProfileMap.optInt("curConnCap", 0));
            device.setCurComType(deviceProfileMap.optInt("curComType", 0));
            // Sets cast mirror, dv, share status and camera fields from "serviceProfiles" before
            // any later step reads them.
            checkServiceProfiles(device, deviceProfileMap);
            // Runs before fillSingleScenes and the temporary-trust block, which read the group
            // types.
            DeviceUtil.fillDeviceVisibilityInfo(AppContextUtil.getHiPlayContext(), device,
                    deviceProfileMap);
        }
        // Read from the top-level object whether or not a profile map exists.
        device.setNetworkId(jsonObject.optString("networkId"));
        DeviceUtil.fillDeviceRuleList(device, jsonObject);
        if (deviceProfileMap != null) {
            fillSingleScenes(device);
        }
        // An absent extras object still clears the target scenes to an empty list.
        boolean isParsedExtra = parseExtra(device, jsonObject.optJSONObject("extras"));
        if (!isParsedExtra) {
            HwLog.error(TAG, "parseExtra error.");
        }
        // Devices with HiPlay temporary trust and no service profiles get per-type defaults. If
        // the scenes are still empty, CATEGORY_EMPTY is used, so such a device leaves parsing with
        // a non-empty scene list.
        if (deviceProfileMap != null && device.isHiPlayAuthTempTrust()) {
            if (isServiceProfilesEmpty(deviceProfileMap)) {
                HwLog.info(TAG, "TempTrustHiPlay and serviceProfiles is empty,", device);
                setDefaultTargetScene(device);
            }
            if (CollectionUtil.isEmpty(device.getTargetScenes())) {
                HwLog.info(TAG, "TempTrustHiPlay and targetScene is empty,", device);
                device.setTargetScenes(Arrays.asList("CATEGORY_EMPTY"));
            }
        }
        return device;
    }

    /**
     * Picks scenes and rules from the device type and whether the local side is in pad mode.
     * Example: type "011", not pad mode, isTempTrustToHmOs2 true gives CATEGORY_EMPTY with rules
     * left unchanged. Other types are only logged.
     */
    private static void setDefaultTargetScene(Device device) {
        switch (device.getDeviceType()) {
            case "00E":
                if (CommonUtil.isPadMode()) {
                    if (device.isTempTrustToHmOs2()) {
                        device.setTargetScenes(Arrays.asList("CATEGORY_EMPTY"));
                    } else {
                        device.setTargetScenes(Arrays.asList("CATEGORY_DEFAULT"));
                        device.setRuleList(Collections.singletonList(DeviceRuleType.PAD_PHONE_EXTEND_1));
                    }
                } else {
                    device.setTargetScenes(Arrays.asList("CATEGORY_SINGLE_CAMERA"));
                    device.setRuleList(Collections.singletonList(DeviceRuleType.BOTH_PHONE_CAMERA_1));
                }
                break;
            case "011":
                if (CommonUtil.isPadMode()) {
                    device.setTargetScenes(Arrays.asList("CATEGORY_SINGLE_CAMERA"));
                    device.setRuleList(Collections.singletonList(DeviceRuleType.BOTH_PAD_CAMERA_1));
                } else if (device.isTempTrustToHmOs2()) {
                    device.setTargetScenes(Arrays.asList("CATEGORY_EMPTY"));
                } else {
                    device.setTargetScenes(Arrays.asList("CATEGORY_DEFAULT"));
                    device.setRuleList(Collections.singletonList(DeviceRuleType.PHONE_PAD_EXTEND_2));
                }
                break;
            case "09C":
                // Type "09C" is marked screen on and mirror capable with the TV cast rule, which
                // also makes isSupportDvDmsdp true.
                device.setScreenOn(true);
                device.setTargetScenes(Collections.singletonList("CATEGORY_DEFAULT"));
                device.setRuleList(Collections.singletonList(DeviceRuleType.BOTH_TV_CAST_2));
                device.setSupportHwCastMirror(true);
                break;
            default:
                HwLog.error(TAG, "ServiceProfiles is Empty, deviceType:", device.getDeviceType());
        }
    }

    /**
     * A missing or non-array "targetScenes" is caught and leaves an empty list. Empty entries are
     * skipped, so ["A","","B"] gives [A, B].
     */
    private static boolean parseExtra(Device device, JSONObject jsonObject) {
        List<String> targetScenes = new ArrayList<>();
        if (jsonObject != null) {
            // A missing "deviceComId" gives an empty string.
            device.setComId(jsonObject.optString("deviceComId", ""));
            try {
                JSONArray jsonArrayExtra = jsonObject.getJSONArray("targetScenes");
                int extraNumber = jsonArrayExtra.length();
                for (int i = 0; i < extraNumber; i++) {
                    String targetScene = jsonArrayExtra.getString(i);
                    if (TextUtils.isEmpty(targetScene)) {
                        HwLog.info(TAG, "skip device with empty scene " + device.toString());
                        continue;
                    }
                    targetScenes.add(targetScene);
                }
            } catch (JSONException err) {
                HwLog.info(TAG, "no target scenes");
            }
        }
        // Always replaces the scenes, even when the extras object is null.
        device.setTargetScenes(targetScenes);
        return true;
    }

    /**
     * True when the key is missing, when its value is not an array (the catch leaves the flag
     * false), or when the array is empty.
     */
    private static boolean isServiceProfilesEmpty(JSONObject deviceProfileMap) {
        if (!deviceProfileMap.has("serviceProfiles")) {
            HwLog.info(TAG, "not has serviceProfiles");
            return true;
        }
        boolean isServiceProfilesNotEmpty = false;
        try {
            JSONArray jsonArrayServiceProfile =
                    deviceProfileMap.getJSONArray("serviceProfiles");
            if (jsonArrayServiceProfile != null && jsonArrayServiceProfile.length() > 0) {
                isServiceProfilesNotEmpty = true;
            }
        } catch (JSONException err) {
            HwLog.error(TAG, "deviceProfileMap not have serviceProfiles");
        }
        return !isServiceProfilesNotEmpty;
    }

    /**
     * Dispatches on serviceId. Camera services are matched by substring; each match is added to
     * cameraList and overwrites the front or rear camera, so the last one of each kind wins.
     */
    private static void checkServiceProfiles(Device device, JSONObject jsonDeviceProfile) {
        if (!jsonDeviceProfile.has("serviceProfiles")) {
            HwLog.debug(TAG, "no sp");
            return;
        }
        try {
            JSONArray jsonArrayServiceProfile =
                    jsonDeviceProfile.getJSONArray("serviceProfiles");
            int serviceProfileNumber = jsonArrayServiceProfile.length();
            List<String> cameraList = new ArrayList<>();
            for (int i = 0; i < serviceProfileNumber; i++) {
                JSONObject jsonService = jsonArrayServiceProfile.getJSONObject(i);
                // optString gives an empty string when serviceId is absent, so the contains checks
                // below cannot hit null.
                final String serviceId = jsonService.optString("serviceId");
                if ("wirelessProjectionService".equals(serviceId)) {
                    checkCastMirror(device, jsonService);
                } else if ("dvDmsdpService".equals(serviceId)) {
                    checkDvDmsdp(device, jsonService);
                } else if ("DistributeModemService".equals(serviceId)) {
                    checkModemState(device, jsonService);
                } else if (serviceId.contains("cameraFront")) {
                    cameraList.add(serviceId);
                    device.setFloatCamera(serviceId);
                } else if (serviceId.contains("cameraRear")) {
                    device.setRearCamera(serviceId);
                    cameraList.add(serviceId);
                } else {
                    HwLog.debug(TAG, "skip check svc", serviceId);
                }
            }
            // The camera list is set whenever the array parses, even to an empty list; without the
            // key it stays null.
            device.setCameraList(cameraList);
            // For an empty profile array, only type "A02" gains cast mirror support.
            if (serviceProfileNumber == 0) {
                checkSmartDisplayCapability(device);
            }
        } catch (JSONException err) {
            HwLog.error(TAG, "check service profiles failed");
        }
    }

    private static void checkDvDmsdp(Device device, JSONObject jsonDv) {
        HwLog.verbose(TAG, "dv", jsonDv.toString());
        // A missing or false status leaves the flag untouched; this method can only set it to
        // true.
        final boolean serviceStatus = jsonDv.optBoolean("status");
        if (!serviceStatus) {
            HwLog.debug(TAG, "dv off");
            return;
        }
        device.setSupportDvDmsdp(true);
    }

    private static void checkCastMirror(Device device, JSONObject jsonWirelessProjection) {
        HwLog.verbose(TAG, "wp", jsonWirelessProjection.toString());
        final boolean serviceStatus = jsonWirelessProjection.optBoolean("status");
        if (!serviceStatus) {
            HwLog.debug(TAG, "wp off");
            return;
        }
        final int mode = jsonWirelessProjection.optInt("projectionSinkMode");
        // Mirror support needs projectionSinkMode exactly 2; any other mode, including a missing
        // one read as 0, leaves it unset.
        if (mode == 2) {
            HwLog.debug(TAG, "wp mirror");
            device.setSupportHwCastMirror(true);
        }
    }

    private static void checkModemState(Device device, JSONObject serviceProfile) {
        HwLog.verbose(TAG, "DistributeModemService", serviceProfile.toString());
        // A missing "shareStatus" stores 0.
        device.setShareStatus(serviceProfile.optInt("shareStatus"));
    }

    private static void checkSmartDisplayCapability(Device device) {
        if (device.getDeviceType().equals("A02")) {
            device.setSupportHwCastMirror(true);
        }
    }

    /**
     * Only camera-capable "00E" and "011" devices get the single-camera scene. The pad-mode test
     * is inverted between the two types: "00E" shows the icon when not in pad mode, "011" when in
     * pad mode, and both show it for camera-only devices.
     */
    private static void fillSingleScenes(Device curDevice) {
        if (!curDevice.isSupportDistributedCamera()) {
            return;
        }
        switch (curDevice.getDeviceType()) {
            case "00E":
                curDevice.addSingleScenes("CATEGORY_SINGLE_CAMERA");
                if (!CommonUtil.isPadMode() || curDevice.isOnlySupportDistributedCamera()) {
                    curDevice.updateSingleIconShow("CATEGORY_SINGLE_CAMERA", true);
                }
                break;
            case "011":
                curDevice.addSingleScenes("CATEGORY_SINGLE_CAMERA");
                if (CommonUtil.isPadMode() || curDevice.isOnlySupportDistributedCamera()) {
                    curDevice.updateSingleIconShow("CATEGORY_SINGLE_CAMERA", true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 端侧组装科技感图，大图渲染，正常图标均走传入端图标
     *
     * @return true:属于不走端图标，走场景分割图 false:仍然仅会走传入的端图标
     */
    private boolean isDeviceIconUseFullScenario() {
        // Type "00A" uses the full-scenario image unless it is one of the two speaker families;
        // the listed types always use it, and all other types never do.
        switch (this.getDeviceType()) {
            case "00A":
                return !SpeakerProductId.isSklkSpeaker(this.getProductId())
                        && !SpeakerProductId.isGgrtSpeaker(this.getProductId());
            case "00B":
            case "00C":
            case "00E":
            case "011":
            case "083":
            case "09C":
                return true;
            default:
                return false;
        }
    }

    private boolean anyMatchRules(List<DeviceRuleType> matchRuleList) {
        // False when either list is empty; otherwise true when any rule of this device is in the
        // given list.
        return !CollectionUtil.isEmpty(mRuleList) && !CollectionUtil.isEmpty(matchRuleList) && mRuleList.stream()
                .anyMatch(matchRuleList::contains);
    }

    public boolean isSupportDistributedCamera() {
        return anyMatchRules(Arrays.asList(DeviceRuleType.BOTH_PAD_CAMERA_1,
                DeviceRuleType.BOTH_PHONE_CAMERA_1));
    }

    public boolean isSupportPadCollaboration() {
        return anyMatchRules(Arrays.asList(DeviceRuleType.PHONE_PAD_EXTEND_1,
                DeviceRuleType.PHONE_PAD_EXTEND_2, DeviceRuleType.PAD_PHONE_EXTEND_1));
    }

    public String getUdid() {
        return mUdid;
    }

    public void setUdid(String udid) {
        this.mUdid = udid;
    }

    public void setContinuityState(ContinuityState continuityStatus) {
        mContinuityState = continuityStatus;
    }

    public String getComId() {
        return this.mComId;
    }

    private void setComId(String comId) {
        this.mComId = comId;
    }

    public long getReportTime() {
        return mReportTime;
    }

    private void setReportTime(long reportTime) {
        this.mReportTime = reportTime;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getHashId() {
        return mHashId;
    }

    public String getMaskedId() {
        return maskId(mDeviceId);
    }

    public String getMaskBrMac() {
        return maskId(mBrMac);
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getBrMac() {
        return mBrMac;
    }

    public void setBrMac(String brMac) {
        this.mBrMac = brMac;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getAccessVersion() {
        return mAccessVersion;
    }

    private void setAccessVersion(String accessVersion) {
        // Null or empty is stored as an empty string, so toString and callers never see null.
        this.mAccessVersion = TextUtils.isEmpty(accessVersion) ? "" : accessVersion;
    }

    public String getJsonStr() {
        return mJsonStr;
    }

    public void setStereoMode(String stereoMode) {
        this.mStereoMode = TextUtils.isEmpty(stereoMode) ? "" : stereoMode;
    }

    public String getStereoMode() {
        return mStereoMode;
    }

    public List<String> getTargetScenes() {
        return mTargetScenes;
    }

    public void setTargetScenes(List<String> targetScenes) {
        this.mTargetScenes.clear();
        // Copies elements into the device's own list, so later changes to the argument do not
        // reach the device; a null argument throws.
        this.mTargetScenes.addAll(targetScenes);
    }

    public List<String> getBusinessRuleList() {
        // Devices with HiPlay temporary trust that is not public expose no rules; otherwise the
        // rule names come back in list order.
        return isTempTrustToHmOs2() ? Collections.emptyList() :
                mRuleList.stream().map(DeviceRuleType::getRuleName).collect(Collectors.toList());
    }

    public List<DeviceRuleType> getRuleList() {
        return this.mRuleList;
    }

    public void setRuleList(List<DeviceRuleType> deviceRuleList) {
        this.mRuleList.clear();
        this.mRuleList.addAll(deviceRuleList);
    }

    public void setSameHwAccount(boolean isSameHwAccount) {
        this.mIsSameHwAccount = isSameHwAccount;
    }

    public boolean isSameHwAccount() {
        return this.mIsSameHwAccount;
    }

    public int getSpatialAudioState() {
        // Prefers the StateInfoUtil value for this device ID and caches it in the field; otherwise
        // the stored value is returned.
        if (StateInfoUtil.getInstance().isContainsKey(this.getDeviceId())) {
            mSpatialAudioState = StateInfoUtil.getInstance().getSpatialAudioState(this.getDeviceId());
        }
        return mSpatialAudioState;
    }

    public void setSpatialAudioState(int spatialAudioState) {
        this.mSpatialAudioState = spatialAudioState;
    }

    private void setSupportDvDmsdp(boolean supportDvDmsdp) {
        mIsSupportDvDmsdp = supportDvDmsdp;
    }

    private void setSupportHwCastMirror(boolean supportHwCastMirror) {
        mIsSupportHwCastMirror = supportHwCastMirror;
    }

    public void setScreenOn(boolean screenOn) {
        this.mIsScreenOn = screenOn;
    }

    public ContinuityState getContinuityState() {
        return mContinuityState;
    }

    public List<String> getCameraList() {
        return cameraList;
    }

    public void setCameraList(List<String> cameraList) {
        this.cameraList = cameraList;
    }

    public void setFloatCamera(String floatCamera) {
        this.mFloatCamera = floatCamera;
    }

    public void setRearCamera(String rearCamera) {
        this.mRearCamera = rearCamera;
    }

    public String getRearCamera() {
        return mRearCamera;
    }

    public String getFloatCamera() {
        return mFloatCamera;
    }

    public CameraState getCameraState() {
        return mCameraState;
    }

    public void setCameraState(CameraState cameraState) {
        this.mCameraState = cameraState;
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    public String getMaskedNetworkId() {
        return maskId(mNetworkId);
    }

    public void setNetworkId(String networkId) {
        this.mNetworkId = networkId;
    }

    public String getIconId() {
        return mIconId;
    }

    public void setIconId(String iconId) {
        this.mIconId = iconId;
        // An empty or null icon ID gives ICON_TYPE_DEFAULT and any other gives
        // ICON_TYPE_FULL_SCENARIO, replacing any type set earlier.
        setIconType(TextUtils.isEmpty(iconId)
                ? ICON_TYPE_DEFAULT : ICON_TYPE_FULL_SCENARIO);
    }

    /**
     * 获取icon type
     *
     * @return icon type
     */
    public int getIconType() {
        return mIconType;
    }

    /**
     * 设置icon type
     *
     * @param type icon type
     */
    private void setIconType(int type) {
        this.mIconType = type;
    }

    public int getSupportContinuityStatus() {
        return mSupportContinuityStatus;
    }

    public void setSupportContinuityStatus(int supportContinuityStatus) {
        this.mSupportContinuityStatus = supportContinuityStatus;
    }

    private void setSingleIconShow(Map<String, Boolean> singleIconShow) {
        this.mSingleIconShow = singleIconShow;
    }

    public void addSingleScenes(String scenes) {
        // Adding a scene that is already present is ignored, so the list holds no duplicates.
        if (!mSingleScenes.contains(scenes)) {
            mSingleScenes.add(scenes);
        }
    }

    public String getProductId() {
        return mProduceId;
    }

    public void setProductId(String productId) {
        this.mProduceId = productId;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setShareStatus(int shareStatus) {
        mShareStatus = shareStatus;
    }

    public int getShareStatus() {
        return mShareStatus;
    }

    public int getDeviceSource() {
        return mDeviceSource;
    }

    public void setDeviceSource(int mDeviceSource) {
        this.mDeviceSource = mDeviceSource;
    }

    public List<String> getGroupInfo() {
        return mGroupInfo;
    }

    public void setGroupInfo(List<String> groupInfo) {
        this.mGroupInfo = groupInfo;
    }

    public String getExpandedParams() {
        return mExpandedParams;
    }

    public void setExpandedParams(String expandedParams) {
        this.mExpandedParams = expandedParams;
    }

    public void setSupportMusicType(int supportMusic) {
        this.mSupportMusicType = supportMusic;
    }

    public int getCurComType() {
        return mCurComType;
    }

    private void setCurComType(int mCurComType) {
        this.mCurComType = mCurComType;
    }

    public int getCurConnCap() {
        return mCurConnCap;
    }

    private void setCurConnCap(int mCurConnCap) {
        this.mCurConnCap = mCurConnCap;
    }

    /**
     * Null or empty gives an empty string, and inputs shorter than three characters come back
     * unchanged. Example: "ABCDEFGH" gives "ABC***FGH".
     */
    public static String maskId(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return "";
        }
        int length = cipherText.length();
        if (length >= MASK_KEEP_LENGTH) {
            cipherText = cipherText.substring(0, MASK_KEEP_LENGTH) + "***"
                    + cipherText.substring(length - MASK_KEEP_LENGTH);
        }
        return cipherText;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Device)) {
            return false;
        }
        // Compares only device IDs, so two devices with different names but the same ID are equal,
        // and two devices with null IDs are also equal.
        return Objects.equals(this.mDeviceId, ((Device) obj).mDeviceId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null ID hashes to 0, and otherwise the ID's own hash is used.
        return this.mDeviceId == null ? 0 : this.mDeviceId.hashCode();
    }
}

/*
 * Answers whether this device can join pad or TV collaboration and remembers each answer for the
 * life of the process. Pad support depends on role: in pad mode both the PC assistant and
 * associate assistant packages must be installed. Otherwise the PC assistant must be installed,
 * the cast-mode property true and the collaboration property non-zero. TV support depends only on
 * the air-sharing package being installed. Each result is stored once under its key in a shared
 * map and read back from there afterwards.
 */
package com.huawei.controlcenter.util;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.HashMap;
import java.util.Map;

public final class SelfDeviceAbilityUtil {
    private static final String TAG = SelfDeviceAbilityUtil.class.getSimpleName();

    private static final String RO_CONFIG_HW_EMUI_CAST_MODE = "ro.config.hw_emui_cast_mode";

    private static final String HW_MC_MULTISCREEN_PAD_COLLABORATION_VALUE
            = "hw_mc.multiscreen.padcollaboration.value";

    private static final String PACKAGE_NAME_PC_ASSISTANT = "com.huawei.pcassistant";

    private static final String PACKAGE_NAME_ASSOCIATE_ASSISTANT = "com.huawei.associateassistant";

    private static final String PACKAGE_NAME_AIR_SHARING = "com.huawei.android.airsharing";

    private static final String PAD_COLLABORATION_KEY = "PadCollaboration";

    private static final String TV_COLLABORATION_KEY = "TvCollaboration";

    /**
     * Holds one computed Boolean per ability key, and a missing key means that check has not run
     * yet.
     */
    private static final Map<String, Boolean> ABILITY_SUPPORT_MAP = new HashMap<>();

    private SelfDeviceAbilityUtil() {

    }

    private static boolean isPadSupportPadCollaboration() {
        if (!AppInfoUtil.isAppExist(AppContextUtil.getHiPlayContext(), PACKAGE_NAME_PC_ASSISTANT)) {
            return false;
        }

        if (!AppInfoUtil.isAppExist(AppContextUtil.getHiPlayContext(), PACKAGE_NAME_ASSOCIATE_ASSISTANT)) {
            return false;
        }

        return true;
    }

    private static boolean isPhoneSupportPadCollaboration() {
        if (!AppInfoUtil.isAppExist(AppContextUtil.getHiPlayContext(), PACKAGE_NAME_PC_ASSISTANT)) {
            return false;
        }

        if (!SystemPropertiesEx.getBoolean(RO_CONFIG_HW_EMUI_CAST_MODE, /* def */ false)) {
            return false;
        }

        // An unset property reads as 3, which counts as supported, and only an explicit 0 disables
        // it.
        int padCollaborationValue = SystemPropertiesEx.getInt(HW_MC_MULTISCREEN_PAD_COLLABORATION_VALUE, /* def */ 3);
        return padCollaborationValue != 0;
    }

    /**
     * Whether support pad collaboration or not.
     *
     * @return true if support, otherwise false
     */
    public static boolean isSupportPadCollaboration() {
        // Because the result is stored on first use, later package installs or property changes
        // are not picked up by these methods.
        if (ABILITY_SUPPORT_MAP.get(PAD_COLLABORATION_KEY) == null) {
            boolean isSupport;
            if (CommonUtil.isPadMode()) {
                isSupport = isPadSupportPadCollaboration();
            } else {
                isSupport = isPhoneSupportPadCollaboration();
            }

            HwLog.info(TAG, "PadCollaboration", "isSupport:", isSupport);
            ABILITY_SUPPORT_MAP.put(PAD_COLLABORATION_KEY, isSupport);
        }
        return ABILITY_SUPPORT_MAP.get(PAD_COLLABORATION_KEY);
    }

    /**
     * Whether support TV collaboration or not.
     *
     * @return true if support, otherwise false
     */
    public static boolean isSupportTvCollaboration() {
        if (ABILITY_SUPPORT_MAP.get(TV_COLLABORATION_KEY) == null) {
            // Unlike the pad check, this needs neither a device role nor any system property, only
            // the air-sharing package.
            boolean isSupport = AppInfoUtil.isAppExist(AppContextUtil.getContext(), PACKAGE_NAME_AIR_SHARING);
            HwLog.info(TAG, "TvCollaboration", "isSupport:", isSupport);
            ABILITY_SUPPORT_MAP.put(TV_COLLABORATION_KEY, isSupport);
        }
        return ABILITY_SUPPORT_MAP.get(TV_COLLABORATION_KEY);
    }
}

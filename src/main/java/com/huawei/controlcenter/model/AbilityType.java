/*
 * Converts ability name strings into integer type codes through a lookup table that is filled once
 * when the class loads. getAbilityType logs an error for an empty or unknown name and returns
 * TYPE_ABILITY_OTHER (6). The class holds only constants and that lookup, and its private
 * constructor prevents instances.
 */
package com.huawei.controlcenter.model;

import android.text.TextUtils;

import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;

public final class AbilityType {
    public static final String AUDIO_SWITCH_ABILITY = "DistributedAbility";
    public static final String CAMERA_SINGLE_ABILITY = "CameraSingleAbility";
    public static final String DMSDP_ABILITY = "Dmsdp";
    public static final String FEATURE_ABILITY = "FeatureAbility";
    public static final String BELRERIA_ABILITY = "BelreRia";
    public static final String PAD_COLLABORATION_ABILITY = "PadCollaboration";
    public static final String PC_COLLABORATION_ABILITY = "PcCollaboration";
    public static final String PRINTER_ABILITY = "PrinterAbility";
    public static final String PROJECTION_ABILITY = "Projection";
    public static final String SMART_BOOK_COLLABORATION_ABILITY = "SmartBookCollaboration";
    public static final String SUPER_LAUNCHER_ABILITY = "SuperLauncherAbility";
    private static final String TAG = "AbilityType";
    public static final String TETHERING_ABILITY = "TetheringAbility";
    public static final int TYPE_ABILITY_AUDIO_SWITCH = 7;
    public static final int TYPE_ABILITY_CAMERA_SINGLE = 10;
    public static final int TYPE_ABILITY_DMSDP_CONTINUITY = 2;
    public static final int TYPE_ABILITY_FEATURE_ABILITY = 8;
    public static final int TYPE_ABILITY_BELRERIA = 1;
    /**
     * Value 6 is the fallback result and has no name string in ABILITY_PAIRS, so no ability name
     * maps to it directly.
     */
    public static final int TYPE_ABILITY_OTHER = 6;
    public static final int TYPE_ABILITY_PAD_COLLABORATION = 4;
    public static final int TYPE_ABILITY_PC_COLLABORATION = 5;
    public static final int TYPE_ABILITY_PROJECTION = 3;
    public static final int TYPE_ABILITY_SUPER_LAUNCHER = 11;
    public static final int TYPE_PRINTER_DEVICE_ABILITY = 12;
    public static final int TYPE_SMART_BOOK_COLLABORATION = 9;
    public static final int TYPE_TETHERING_ABILITY = 13;
    /**
     * The static block fills this table with twelve name-to-code pairs, and no shown code changes
     * it afterwards. Any new ability constant needs its own put call, or lookups for it fall back
     * to TYPE_ABILITY_OTHER.
     */
    private static final Map<String, Integer> ABILITY_PAIRS = new HashMap();

    static {
        ABILITY_PAIRS.put(FEATURE_ABILITY, TYPE_ABILITY_FEATURE_ABILITY);
        ABILITY_PAIRS.put(BELRERIA_ABILITY, TYPE_ABILITY_BELRERIA);
        ABILITY_PAIRS.put(DMSDP_ABILITY, TYPE_ABILITY_DMSDP_CONTINUITY);
        ABILITY_PAIRS.put(PROJECTION_ABILITY, TYPE_ABILITY_PROJECTION);
        ABILITY_PAIRS.put(PAD_COLLABORATION_ABILITY, TYPE_ABILITY_PAD_COLLABORATION);
        ABILITY_PAIRS.put(PC_COLLABORATION_ABILITY, TYPE_ABILITY_PC_COLLABORATION);
        ABILITY_PAIRS.put(SMART_BOOK_COLLABORATION_ABILITY, TYPE_SMART_BOOK_COLLABORATION);
        ABILITY_PAIRS.put(CAMERA_SINGLE_ABILITY, TYPE_ABILITY_CAMERA_SINGLE);
        ABILITY_PAIRS.put(AUDIO_SWITCH_ABILITY, TYPE_ABILITY_AUDIO_SWITCH);
        ABILITY_PAIRS.put(SUPER_LAUNCHER_ABILITY, TYPE_ABILITY_SUPER_LAUNCHER);
        ABILITY_PAIRS.put(PRINTER_ABILITY, TYPE_PRINTER_DEVICE_ABILITY);
        ABILITY_PAIRS.put(TETHERING_ABILITY, TYPE_TETHERING_ABILITY);
    }

    private AbilityType() {
    }

    /**
     * Lookups are exact and case-sensitive on the String key. For example, "Projection" returns 3,
     * "projection" logs "not founded" and returns 6, and null or "" logs the empty-input error and
     * returns 6.
     */
    public static int getAbilityType(String ability) {
        if (TextUtils.isEmpty(ability)) {
            HwLog.error(TAG, "getAbilityType input is empty");
            return TYPE_ABILITY_OTHER;
        } else if (ABILITY_PAIRS.containsKey(ability)) {
            // The containsKey check guarantees that get returns a non-null Integer, so intValue
            // cannot be called on null.
            return ABILITY_PAIRS.get(ability).intValue();
        } else {
            HwLog.error(TAG, ability, "not founded");
            return TYPE_ABILITY_OTHER;
        }
    }
}

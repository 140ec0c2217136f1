/*
 * Maps device type codes to icon resource ids for the settings screens. Most codes resolve a named
 * drawable through DeviceSetIconUtil.getResIdFormRom, a few return app drawables directly, and
 * unknown or empty codes fall back to the launcher icon. Speakers and headsets take extra routes:
 * speaker icons depend on the product id and stereo mode, and headset icons are looked up by a
 * name built from the product id, with a fallback chain. The DeviceItem overload chooses which
 * item fields feed those routes.
 */
package com.huawei.controlcenter.settings.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.model.SpeakerProductId;

/**
 * 设置应用中获取设备图标工具类
 */
public final class SettingDeviceIconUtil {
    /**
     * Resource names, not ids; getResIdFormRom turns them into ids at runtime.
     */
    public static final String IC_DEVICE_PAD = "ic_device_pad";

    public static final String IC_DEVICE_CAR = "ic_public_car";

    public static final String IC_PUBLIC_DEVICES_PHONE = "ic_public_devices_phone";

    public static final String IC_DEVICE_SMART_SCREEN = "ic_device_smartscreen";

    private static final String IC_DEVICE_EARPHONE = "ic_device_earphone";

    private static final String IC_DEVICE_EARPHONE_MERMAID = "ic_device_earphone_mermaid";

    private static final String IC_DEVICE_EARPHONE_H_2 = "ic_device_earphone_h2";

    private static final String IC_DEVICE_EARPHONE_BLUETOOTH = "ic_device_earphone_bluetooth";

    private static final String IC_DEVICE_EARPHONE_ROC = "ic_device_earphone_roc";

    private static final String IC_DEVICE_EARPHONE_HERO = "ic_device_earphone_hero";

    private static final String IC_PUBLIC_PRINTER = "ic_public_printer";

    private static final String IC_DEVICE_SOUNDX = "ic_device_soundx";

    private static final String IC_DEVICE_SOUNDX_GROUP = "ic_device_soundx_group";

    private static final String IC_DEVICE_PC = "ic_device_aio_pc";

    private static final String IC_DEVICE_WATCH = "ic_device_watch";

    private static final String IC_DEVICE_WATCH_FIT = "ic_device_watch_fit";

    private static final String IC_DEVICE_KIDS_WATCH = "ic_device_kidswatch";

    private static final String IC_DEVICE_MATE_BOOK = "ic_device_matebook";

    private static final String IC_DEVICE_SOUND = "ic_device_sound";

    private static final String IC_DEVICE_SOUND_AI = "ic_device_sound_ai";

    private static final String IC_DEVICE_SOUND_AI_GROUP = "ic_device_sound_ai_group";

    private static final String IC_DEVICE_SOUND_SKYLARK = "ic_device_skylark";

    private static final String IC_DEVICE_SOUND_SKYLARK_GROUP = "ic_device_skylark_group";

    private static final String IC_DEVICE_SOUND_EGRETTA = "ic_device_egretta";

    private static final String IC_DEVICE_SOUND_EGRETTA_GROUP = "ic_device_egretta_group";

    private static final String IC_DEVICE_SOUND_CM_530 = "ic_device_sound_cm530";

    private static final String IC_DEVICE_MONITOR = "ic_device_monitor";

    private static final String TAG = "SettingDeviceIconUtil";

    private SettingDeviceIconUtil() {
    }

    /**
     * 根据设备类型获取图标
     *
     * @param context    上下文对象
     * @param deviceType 设备类型
     * @return 图标资源Id
     */
    public static int getDeviceIconRes(Context context, String deviceType) {
        // With stereoMode null a speaker always gets a single, not group, variant, and with
        // productId null a headset goes straight to the mermaid fallback.
        return getDeviceIconRes(context, deviceType, null, null);
    }

    /**
     * Tries up to three names in order: resName, then the mermaid earphone, then the generic
     * earphone, stopping at the first id above zero; the generic lookup is returned as is, even if
     * it is not positive. For example, a name that does not resolve followed by a resolvable
     * mermaid name returns the mermaid id.
     */
    private static int getEarphoneIcon(Context context, String resName) {
        int resIdFormRom = DeviceSetIconUtil.getResIdFormRom(context, resName);
        HwLog.info(TAG, "resIdFormRom:", resIdFormRom);
        if (resIdFormRom <= 0) { //如果耳机ID资源获取不到，则获取默认耳机资源
            int resIdEarphoneMermaid = DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_EARPHONE_MERMAID);
            HwLog.info(TAG, "resIdEarphoneMermaid:", resIdEarphoneMermaid);
            if (resIdEarphoneMermaid <= 0) {
                int resIdEarphone = DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_EARPHONE);
                HwLog.info(TAG, "reidEarphones:", resIdEarphone);
                return resIdEarphone;
            } else {
                return resIdEarphoneMermaid;
            }
        }
        return resIdFormRom;
    }

    /**
     * sn receives the productId argument, which for DeviceItem headsets is the icon id, so "xyz"
     * looks up "ic_device_xyz"; the "unknown" or empty case starts at mermaid, so mermaid is tried
     * twice before the generic earphone.
     */
    private static int getHeadsetIcon(Context context, String sn) {
        int earphoneRes;
        if ("unknown".equals(sn) || TextUtils.isEmpty(sn)) { //未上报时使用默认兜底图标
            earphoneRes = getEarphoneIcon(context, IC_DEVICE_EARPHONE_MERMAID);
        } else {
            earphoneRes = getEarphoneIcon(context, "ic_device_" + sn);
        }
        return earphoneRes;
    }

    private static int getSpeakerIcon(Context context, String productId, String stereoMode) {
        // A null, empty or "0" stereo mode counts as a single speaker; any other value, such as
        // "1", selects the group drawable.
        boolean isSingle = TextUtils.isEmpty(stereoMode) || "0".equals(stereoMode);
        // Skylark is checked before egretta, so a product id passing both checks gets the skylark
        // icon; matching neither falls through to the soundx names looked up from ROM.
        if (SpeakerProductId.isSklkSpeaker(productId)) {
            return isSingle ? R.drawable.ic_device_skylark : R.drawable.ic_device_skylark_group;
        }
        if (SpeakerProductId.isGgrtSpeaker(productId)) {
            return isSingle ? R.drawable.ic_device_egretta : R.drawable.ic_device_egretta_group;
        }
        return DeviceSetIconUtil.getResIdFormRom(context, isSingle ? IC_DEVICE_SOUNDX : IC_DEVICE_SOUNDX_GROUP);
    }

    /**
     * 根据设备类型获取图标
     *
     * @param context    应用上下文
     * @param deviceType 设备类型
     * @param productId  型号Id
     * @param stereoMode 立体声模式
     * @return 图标资源id
     */
    public static int getDeviceIconRes(Context context, String deviceType, String productId, String stereoMode) {
        // This guard also keeps a null deviceType away from the string switch, which would throw
        // on null.
        if (context == null || TextUtils.isEmpty(deviceType)) {
            return R.drawable.ic_launcher_superterminal;
        }
        // "02E" and "09C" share one icon, as do "00B" and "00C"; "A02" and "A0F" use app drawables
        // instead of ROM lookups.
        switch (deviceType) {
            case "011":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_PAD);
            case "00E":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_PUBLIC_DEVICES_PHONE);
            case "02E":
            case "09C":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_SMART_SCREEN);
            case "A09":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_PUBLIC_PRINTER);
            case "00A":
                return getSpeakerIcon(context, productId, stereoMode);
            case "A02":
                return R.drawable.ic_device_monitor;
            case "A0F":
                return R.drawable.ic_device_smartbook;
            case "083":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_CAR);
            case "082":
                return getHeadsetIcon(context, productId);
            case "06D":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_WATCH);
            case "085":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_KIDS_WATCH);
            case "00B":
            case "00C":
                return DeviceSetIconUtil.getResIdFormRom(context, IC_DEVICE_MATE_BOOK);
            default:
                return R.drawable.ic_launcher_superterminal;
        }
    }

    /**
     * 根据Item类型获取图标
     *
     * @param context  上下文对象
     * @param deviceItem item
     * @return 图标资源Id
     */
    public static int getDeviceIconRes(Context context, DeviceItem deviceItem) {
        if (context == null || deviceItem == null) {
            return R.drawable.ic_launcher_superterminal;
        }
        // Headsets ("082") pass the item's icon id as productId and no stereo mode; every other
        // type passes the product id and stereo mode, which only the speaker branch reads.
        String deviceType = deviceItem.getDeviceType();
        if ("082".equals(deviceItem.getDeviceType())) {
            return getDeviceIconRes(context, deviceType, deviceItem.getIconId(), null);
        } else {
            return getDeviceIconRes(context, deviceType, deviceItem.getProduceId(), deviceItem.getStereoMode());
        }
    }
}

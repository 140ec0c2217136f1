package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;

/**
 * This class HeadsetIconUtil to get icon of headset.
 */
public class HeadsetIconUtil {
    public static final String UNKNOWN = "unknown";

    private static final String TAG = "HeadsetIconUtil";

    private static final String PUBLIC_BLUETOOTH_ICON = "ic_public_bluetooth";

    private static final String ANDROID_HW_EXT = "androidhwext";

    private static final String PREFIX_DEVICE_NAME = "ic_device_";

    private static final String END_DEVICE_NAME = "_filled";

    private static final String DRAWABLE = "drawable";

    /**
     * Caches the resolved drawable id for each device type. Only ids greater than 0 are stored, so
     * types that fail to resolve are looked up again on every call.
     */
    private static final Map<String, Integer> ICON_MAPS = new HashMap<>();

    /**
     * get headset icon from resource
     *
     * @param deviceType deviceType
     * @return headset icon resource id
     */
    public static int getHeadsetIcon(Context context, String deviceType) {
        // The lock covers only map access. Two threads may both resolve the same type and store
        // the same id, which is harmless.
        synchronized (ICON_MAPS) {
            if (ICON_MAPS.containsKey(deviceType)) {
                return ICON_MAPS.get(deviceType);
            }
        }
        // "unknown" is never cached and always gets the default earphone icon.
        if (UNKNOWN.equals(deviceType)) {
            //Handling unknown devices
            HwLog.info(TAG, "unknown type headset, return default");
            return R.drawable.ic_device_earphone_filled;
        }
        // For example, deviceType "watch" gives "ic_device_watch_filled".
        String iconName = new StringBuilder().append(PREFIX_DEVICE_NAME).append(deviceType).
                append(END_DEVICE_NAME).toString();
        int resId = getResIdFormRom(context, iconName);
        if (resId > 0) {
            synchronized (ICON_MAPS) {
                ICON_MAPS.put(deviceType, resId);
            }
            return resId;
        }
        //Default return to earphone icon
        return R.drawable.ic_device_earphone_filled;
    }

    /**
     * get resource id from ROM by resource name
     *
     * @param resName resource type name
     * @return resource id
     */
    private static int getResIdFormRom(Context context, String resName) {
        if (context == null || TextUtils.isEmpty(resName)) {
            HwLog.warn(TAG, "getResIdFormRom input is invalid");
            return 0;
        }

        // getIdentifier returns 0 when no drawable has that name. The caller treats 0 as not
        // found.
        int resId = context.getResources().
                getIdentifier(resName, DRAWABLE, ANDROID_HW_EXT);
        HwLog.debug(TAG, "getResIdFormRom resId", resId, resName);
        return resId;
    }
}

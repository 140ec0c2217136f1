/*
 * Resolves drawable resources by name, first from the androidhwext package and then from the app's
 * own package, and wraps the result as an Optional Drawable. Positive ids are cached in a shared
 * map, and device images take their theme color from colorPrimaryDark or colorPrimary.
 */
package com.huawei.controlcenter.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * DeviceSetIconUtil
 */
public class DeviceSetIconUtil {
    /**
     * Resource names for the lookups below; some names differ from their constant names, such as
     * the band and car icons.
     */
    public static final String IC_DEVICES_WATCH_FILLED = "ic_device_watch_filled";
    public static final String IC_PUBLIC_DEVICES_BAND_FILLED = "ic_device_watch_fit_filled";
    public static final String IC_DEVICE_PAD_FILLED = "ic_device_pad_filled";
    public static final String IC_DEVICE_MATEBOOK_FILLED = "ic_device_matebook_filled";
    public static final String IC_DEVICE_SMARTSCREEN_FILLED = "ic_device_smartscreen_filled";
    public static final String IC_DEVICE_SOUNDX_FILLED = "ic_device_soundx_filled";
    public static final String IC_DEVICE_SOUNDX_GROUP_FILLED = "ic_device_soundx_group_filled";
    public static final String IC_PUBLIC_DEVICES_PHONE_FILLED = "ic_public_devices_phone_filled";
    public static final String IC_PUBLIC_MORE_FILLED = "ic_public_more_filled";
    public static final String IC_DEVICE_CAR_FILLED = "ic_public_car_filled";

    private static final String TAG = "DeviceSetIconUtil";

    private static final String DRAWABLE = "drawable";

    // Drawables with huawei packageName
    private static final String ANDROID_HW_EXT = "androidhwext";

    /**
     * Name-to-id cache that holds only ids above zero; every access synchronizes on the map
     * itself.
     */
    private static final Map<String, Integer> ICON_MAPS = new HashMap<>();

    /**
     * 获取设备图片颜色
     *
     * @param context context
     * @param isDark  isDark
     * @return color
     */
    public static int getDeviceImageColor(Context context, Boolean isDark) {
        // isDark is unboxed here, so it must not be null.
        return UiUtil.getThemeColor(context
            , isDark ? android.R.attr.colorPrimaryDark : android.R.attr.colorPrimary);
    }

    /**
     * 获取设备图片
     *
     * @param context context
     * @param resName resName
     * @return Drawable
     */
    @SuppressLint ("UseCompatLoadingForDrawables")
    public static Optional<Drawable> getDrawableFormRom(Context context, String resName) {
        // Zero covers both invalid arguments and a name found in neither package; either way an
        // empty Optional is returned and getDrawable is not called.
        int resId = getResIdFormRom(context, resName);
        if (resId == 0) {
            HwLog.error(TAG, "getDrawableFormRom error. resName:", resName);
            return Optional.empty();
        }
        return Optional.ofNullable(context.getDrawable(resId));
    }

    /**
     * 获取设备图片资源ID
     *
     * @param context context
     * @param resName resName
     * @return ResId
     */
    public static int getResIdFormRom(Context context, String resName) {
        if (context == null || TextUtils.isEmpty(resName)) {
            HwLog.error(TAG, "getResIdFormRom resId is invalid");
            return 0;
        }
        // Lookup and store take the lock separately, so two threads may both resolve the same name
        // and store the same id.
        synchronized (ICON_MAPS) {
            if (ICON_MAPS.containsKey(resName)) {
                return ICON_MAPS.get(resName);
            }
        }
        // Example: a name missing from androidhwext yields 0, so the app package is tried next; if
        // that also yields 0, the 0 is returned uncached, so later calls retry the lookup.
        int resId = context.getResources().getIdentifier(resName, DRAWABLE, ANDROID_HW_EXT);
        if (resId <= 0) {
            resId = context.getResources().getIdentifier(resName, DRAWABLE, context.getPackageName());
        }
        if (resId > 0) {
            synchronized (ICON_MAPS) {
                ICON_MAPS.put(resName, resId);
            }
        }
        return resId;
    }
}

/*
 * Reads the control-center display-mode system property once, when the class is loaded, and
 * exposes each of its bits as a boolean switch. Every public method passes one single-bit mask to
 * isFeatureDisable, which reports whether that bit is set. The value is cached in a static final
 * field, so later changes to the property are not seen by this process. When the property is
 * absent the default 0 makes every method return false.
 */
package com.huawei.controlcenter.util;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * DisplayModeUtil
 *
 */
public class DisplayModeUtil {
    private static final String TAG = "DisplayModeUtil";

    private static final int DISPLAY_MODE_SMART_COLLABORATION = 1;

    private static final int DISPLAY_MODE_DISABLE_CONTROLCENTER_PLUGIN = 2;

    private static final int DISPLAY_MODE_DISABLE_RADAR_PAGE = 4;

    private static final int DISPLAY_MODE_DISABLE_CAMERA_IN_SUPERTER_DEVICE = 8;

    private static final int DISPLAY_MODE_DISABLE_MYNEARBY_DEVICE = 16;

    private static final int DISPLAY_MODE_DISABLE_LOCAL_CAMERA_MIC = 32;

    private static final int DISPLAY_MODE_DISABLE_SUGGEST_DEVICE = 64;

    private static final int DISPLAY_MODE_DISABLE_FA = 128;

    private static final int DISPLAY_MODE_DISABLE_FA_BUBBLEPOP = 256;

    private static final int DISPLAY_MODE_DISABLE_PLATE_ANIMATION = 512;

    private static final int DISPLAY_MODE_SHOW_DEVICEADD = 1024;

    /**
     * Bit field read from "hw_mc.controlcenter.displaymode"; each DISPLAY_MODE_ constant above
     * selects one bit of it.
     */
    private static final int CONTROLCENTER_DISPLAY_MODE =
            SystemPropertiesEx.getInt("hw_mc.controlcenter.displaymode", 0);

    private DisplayModeUtil() {
    }

    /**
     * 判断显示模式属性中是否设置了指定的位
     *
     * @param displayMode 显示模式位
     * @return 是否设置
     */
    public static boolean isFeatureDisable(int displayMode) {
        // True if any bit of the mask is set in the property. For example, a property value of 40
        // (32 + 8) makes disableLocalCameraMic and disableCameraInSuperDeviceCard return true and
        // every other method return false.
        return (displayMode & CONTROLCENTER_DISPLAY_MODE) > 0;
    }

    /**
     * A set bit here turns the smart-collaboration display on, even though the check goes through
     * the same isFeatureDisable test.
     */
    public static boolean displayAsSmartCollaboration() {
        return isFeatureDisable(DISPLAY_MODE_SMART_COLLABORATION);
    }

    public static boolean disableCameraInSuperDeviceCard() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_CAMERA_IN_SUPERTER_DEVICE);
    }

    public static boolean disableControlCenterPlugin() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_CONTROLCENTER_PLUGIN);
    }

    public static boolean disableFaBubblePop() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_FA_BUBBLEPOP);
    }

    public static boolean disableFaFeature() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_FA);
    }

    public static boolean disableLocalCameraMic() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_LOCAL_CAMERA_MIC);
    }

    public static boolean disableNearByDevice() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_MYNEARBY_DEVICE);
    }

    public static boolean disablePlateAnimation() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_PLATE_ANIMATION);
    }

    public static boolean disableRadarPage() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_RADAR_PAGE);
    }

    public static boolean disableSuggestDevice() {
        return isFeatureDisable(DISPLAY_MODE_DISABLE_SUGGEST_DEVICE);
    }

    /**
     * 判断是否需要展示以DeviceAddCard形式
     *
     * @return 是否以DeviceAddCard形式展示
     */
    public static boolean displayAsDeviceAdd() {
        // Likewise, bit 1024 turns the device-add display on rather than disabling anything.
        return isFeatureDisable(DISPLAY_MODE_SHOW_DEVICEADD);
    }
}

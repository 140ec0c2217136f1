/*
 * Picks resource ids for the settings cards, choosing between two visual variants by a system
 * feature flag read once when the class loads. Every style, color and drawable getter branches on
 * isSmartScreen(), and the list divider also checks layout direction, which gives four possible
 * drawables. getPadIcon and getPhoneIcon build a throwaway DeviceItem and route it through
 * SettingDeviceIconUtil to reuse its type-code mapping. Nothing changes after class
 * initialization, so results depend only on that flag, the layout direction and the app context.
 */
package com.huawei.controlcenter.settings.utils;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.util.AppContextUtil;

/**
 * CardUtil
 */
public class CardUtil {
    /**
     * Icon opacity for the default variant; the flagged variant uses the fully opaque value below,
     * so getIconAlpha returns either 0.6 or 1.0.
     */
    private static final float ICON_ALPHA_LIGHT = 0.6f;

    private static final float ICON_ALPHA_DARK = 1.0f;

    /**
     * Read once in the static initializer, so every getter keeps returning the value seen at class
     * load.
     */
    private static final boolean IS_SMART_SCREEN
            = PackageManagerEx.hasHwSystemFeature("com.huawei.hardware.screen.type.eink");

    private CardUtil() {

    }

    /**
     * 获取蓝色按钮样式
     *
     * @return 按钮样式
     */
    public static int getBlueButtonStyle() {
        return isSmartScreen() ? R.style.ButtonDarkStyle : R.style.ButtonStyle;
    }

    /**
     * 获取卡片状态文本样式
     *
     * @return 文本样式
     */
    public static int getCardStatusStyle() {
        return isSmartScreen() ? R.style.SummaryDarkStyle : R.style.SummaryStyle;
    }

    /**
     * 获取卡片辅助内容文本样式
     *
     * @return 文本样式
     */
    public static int getCardSummaryStyle() {
        return isSmartScreen() ? R.style.SummaryDarkStyle : R.style.SummaryStyle;
    }

    /**
     * 获取卡片标题文本样式
     *
     * @return 文本样式
     */
    public static int getCardTitleStyle() {
        return isSmartScreen() ? R.style.TitleDarkStyle : R.style.TitleStyle;
    }

    /**
     * 根据设备项获取设备图标
     *
     * @param item 设备项
     * @return 设备图标资源Id
     */
    public static int getDeviceIconRes(DeviceItem item) {
        return SettingDeviceIconUtil.getDeviceIconRes(AppContextUtil.getHiPlayContext(), item);
    }

    /**
     * 获取分割线资源ID
     *
     * @return 分割线资源ID
     */
    public static int getDeviceListDivider() {
        // Two independent checks: the flag picks the smartbook or plain family, then RTL picks the
        // mirrored drawable, so flag off with RTL on yields list_divider_mirror.
        return isSmartScreen()
                ? (UiUtil.isRtlLayout() ? R.drawable.list_divider_mirror_smartbook : R.drawable.list_divider_smartbook)
                : (UiUtil.isRtlLayout() ? R.drawable.list_divider_mirror : R.drawable.list_divider);
    }

    /**
     * 获取全圆角卡片背景资源
     *
     * @return 全圆角卡片背景资源
     */
    public static int getFullCornerCardBackground() {
        return isSmartScreen() ? R.drawable.card_full_coner_bg_smartbook : R.drawable.card_full_coner_bg;
    }

    /**
     * 获取卡片图标透明度
     *
     * @return 图标透明度
     */
    public static float getIconAlpha() {
        return IS_SMART_SCREEN ? ICON_ALPHA_DARK : ICON_ALPHA_LIGHT;
    }

    /**
     * 获取Pad小图标
     *
     * @return Pad小图标资源id
     */
    public static int getPadIcon() {
        // Only the type code matters here: "011" hits the pad case in SettingDeviceIconUtil, which
        // never reads the empty id and name; a null HiPlay context gives the launcher icon
        // instead.
        return getDeviceIconRes(new DeviceItem("", "", null, "011"));
    }

    /**
     * 获取手机小图标
     *
     * @return 手机小图标资源id
     */
    public static int getPhoneIcon() {
        // Same route as getPadIcon, but "00E" selects the phone icon lookup.
        return getDeviceIconRes(new DeviceItem("", "", null, "00E"));
    }

    /**
     * 获取移除按钮背景
     *
     * @return 移除按钮背景
     */
    public static int getRemovedButtonBackground() {
        return isSmartScreen() ? R.drawable.card_summary_round_corner_bg_smartbook : R.drawable.card_summary_round_corner_bg;
    }

    /**
     * 获取移除按钮样式
     *
     * @return 移除按钮样式
     */
    public static int getRemovedButtonStyle() {
        return isSmartScreen() ? R.style.SummaryActivatedDarkStyle : R.style.SummaryActivatedStyle;
    }

    /**
     * 获取设置Item表分割线
     *
     * @return 设置Item表分割线
     */
    public static int getSettingListDivider() {
        return isSmartScreen() ? R.drawable.list_smart_divider_smartbook : R.drawable.list_smart_divider;
    }

    /**
     * 获取卡片按钮和文字激活色
     *
     * @return 激活色
     */
    public static int getSuitableActivatedColor() {
        return isSmartScreen() ? R.color.emui_black : R.color.emui_functional_blue;
    }

    /**
     * 获取次级文字颜色
     *
     * @return 次级文字色
     */
    public static int getSuitableTextSecondaryColor() {
        return isSmartScreen() ? R.color.emui_black : R.color.emui_color_text_secondary;
    }

    /**
     * 判断是否为墨水屏设备
     *
     * @return 是否为墨水屏设备
     */
    public static boolean isSmartScreen() {
        return IS_SMART_SCREEN;
    }
}

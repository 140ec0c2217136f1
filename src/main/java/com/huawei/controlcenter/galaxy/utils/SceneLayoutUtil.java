/*
 * Picks layouts, drawables, sizes and radii for the galaxy scene by device form, and computes the
 * cyclic scale of planets. Most getters ask UiUtil.isPhone() and return the phone resource or
 * value, otherwise the pad one; dp constants are turned into pixels through ScreenUtil. Orbit
 * radii depend on whether a PositionInfo is on the single path, the inner path or otherwise the
 * outer path. The single path adds a random jitter so planets spread out. doRunnableByCurMode runs
 * one of four callbacks, chosen from foldable state, pad mode, phone and orientation.
 */
package com.huawei.controlcenter.galaxy.utils;

import android.content.Context;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.model.PositionInfo;
import com.huawei.controlcenter.util.HwLog;

/**
 * 布局工具类.
 */
public final class SceneLayoutUtil {
    private static final String TAG = "SceneLayoutUtil";
    // 波纹扩散最大半径平板，单位为dp
    private static final int CIRCLE_WAVE_RADIUS_MAX_DP_PAD = 380;
    // 波纹扩散最大半径手机，单位为dp
    private static final int CIRCLE_WAVE_RADIUS_MAX_DP_PHONE = 340;
    // 行星吸附半径手机，单位为dp
    private static final int PLANET_ADSORPTION_RADIUS_PHONE = 110;
    // 行星吸附半径平板，单位为dp
    private static final int PLANET_ADSORPTION_RADIUS_PAD = 130;
    // 用于行星位置调试,调整单圈构型
    private static final int PLANET_RADIUS_PAD_SINGLE_BASE = 180;
    // 用于行星位置调试,调整单圈构型
    private static final int PLANET_SINGLE_RADIUS_RANGE_PHONE = 5;

    // 用于行星位置调试,调整双圈内圈构型
    private static final int PLANET_RADIUS_PAD_DOUBLE_INNER = 150;
    // 用于行星位置调试,调整双圈外圈构型
    private static final int PLANET_RADIUS_PAD_DOUBLE_OUTER = 210;

    // 用于行星位置调试,调整单圈构型
    private static final int PLANET_RADIUS_PHONE_SINGLE_BASE = 135;

    // 用于行星位置调试,调整双圈内圈构型
    private static final int PLANET_RADIUS_PHONE_DOUBLE_INNER = 114;
    // 用于行星位置调试,调整双圈外圈构型
    private static final int PLANET_RADIUS_PHONE_DOUBLE_OUTER = 174;

    // 用于单圈行星位置调试,数值越大,行星环绕时分布范围越大
    private static final int PLANET_RADIUS_RANGE_PAD = 20;

    // 星系设备大图绘制最小的缩放比例
    private static final float PLANET_BIG_SCALE_MIN = 0.9f;
    // 星系设备大图绘制最大的缩放比例
    private static final float PLANET_BIG_SCALE_MAX = 1.04f;
    // 星系设备小图绘制最小的缩放比例
    private static final float PLANET_SMALL_SCALE_MIN = 0.84f;
    // 星系设备小图绘制最大的缩放比例
    private static final float PLANET_SMALL_SCALE_MAX = 0.94f;
    // 设备缩放动画的总时长
    private static final int PLANET_SCALE_CHANGE_DURATION = 9000;

    /**
     * The class cannot be instantiated; all its members are static.
     */
    private SceneLayoutUtil() {
    }

    /**
     * 根据当前的形态执行不同的回调.
     * @param context context
     * @param phonePortraitRunnable phonePortraitRunnable
     * @param phoneLandRunnable phoneLandRunnable
     * @param padPortraitRunnable padPortraitRunnable
     * @param padLandRunnable padLandRunnable
     */
    public static void doRunnableByCurMode(Context context, Runnable phonePortraitRunnable,
        Runnable phoneLandRunnable, Runnable padPortraitRunnable, Runnable padLandRunnable) {
        // The foldable full-screen check comes first. Such a device always gets the pad portrait
        // callback whatever its orientation, and the pad and phone checks are skipped.
        if (UiUtil.isIsFoldAble() && UiUtil.isFoldingScreenFull()) {
            // 当前是其他类型的折叠屏，暂作为pad处理
            padPortraitRunnable.run();
            return;
        }
        // Exactly one callback runs on each path. Pad mode is checked before phone, so a device
        // that reports both is treated as a pad.
        if (UiUtil.isPadMode()) {
            if (UiUtil.isLand(context)) {
                padLandRunnable.run();
            } else {
                padPortraitRunnable.run();
            }
        } else if (UiUtil.isPhone()) {
            if (UiUtil.isLand(context)) {
                phoneLandRunnable.run();
            } else {
                phonePortraitRunnable.run();
            }
        } else {
            HwLog.warn(TAG, "do not support current scene,pls check it.");
            // 不支持的形态，暂作为手机竖屏处理
            phonePortraitRunnable.run();
        }
    }

    /**
     * 获取中心设备内圈图标.
     *
     * @return 中心设备内圈图标
     */
    public static int getCenterDeviceInnerDrawable() {
        // Anything that isPhone() rejects gets the pad resource, here and in the other resource
        // getters.
        return UiUtil.isPhone() ? R.drawable.ic_icon_collaboration_phone_inner :
            R.drawable.ic_icon_collaboration_pad_inner;
    }

    /**
     * 获取中心设备布局.
     *
     * @return 中心设备布局
     */
    public static int getCenterDeviceLayout() {
        return UiUtil.isPhone() ? R.layout.layout_super_terminal_center_device :
            R.layout.layout_super_terminal_center_device_pad;
    }

    /**
     * 获取中心设备背景.
     *
     * @return 中心设备背景
     */
    public static int getCenterDeviceOuterDrawable() {
        return UiUtil.isPhone() ? R.drawable.ic_icon_collaboration_phone_outer :
            R.drawable.ic_icon_collaboration_pad_outer;
    }

    /**
     * 获取中心图标大小.
     *
     * @param context context
     * @return 中心图标大小
     */
    public static int getCenterIconSize(Context context) {
        // getDimensionPixelSize rounds the dimension to whole pixels. The item width and height
        // getters use getDimension and keep the fraction.
        return context.getResources().getDimensionPixelSize(UiUtil.isPhone() ?
            R.dimen.default_layout_center_icon_size : R.dimen.default_layout_center_icon_size_pad);
    }

    /**
     * 获取中心点亮尺寸.
     *
     * @param context context
     * @return 中心点亮尺寸
     */
    public static int getCenterPointLightSize(Context context) {
        return context.getResources().getDimensionPixelSize(UiUtil.isPhone() ?
            R.dimen.default_layout_center_icon_light_size : R.dimen.default_layout_center_icon_light_size_pad);
    }

    /**
     * 获取波纹扩散半径.
     *
     * @param context context
     * @return 波纹扩散半径
     */
    public static float getCircleWaveMaxRadius(Context context) {
        // The dp radius (340 for phone, 380 for pad) is converted to pixels for the current
        // display density.
        return ScreenUtil
            .convertDipToPx(context, UiUtil.isPhone() ? CIRCLE_WAVE_RADIUS_MAX_DP_PHONE : CIRCLE_WAVE_RADIUS_MAX_DP_PAD);
    }

    /**
     * 计算当前播放的大小图切换动画，文件夹中的行星大小缩放规律是大-小-大-小的周期性变化.
     *
     * @param startTime 进行时间
     * @param planetPosition 文件夹内设备的位置信息
     * @return 当前播放的大小缩放系数
     */
    public static float getCurPlanetScale(long startTime, PositionInfo planetPosition) {
        // Without position info the scale stays at 1.0, so there is no pulse.
        if (planetPosition == null) {
            // 防止出现空指针，当空指针的时候大小图切换没关系
            return 1.0f;
        }
        // 将1个周期均分为两份，进度0f->1f为前半周期，进度1f->2f为后半周期
        float progress = (startTime % PLANET_SCALE_CHANGE_DURATION)
            * 2.0f / (float) PLANET_SCALE_CHANGE_DURATION;

        // 单图和内圈采取大图缩放动画曲线，范围=PLANET_BIG_SCALE_MAX - PLANET_BIG_SCALE_MIN
        final float range = PLANET_BIG_SCALE_MAX - PLANET_BIG_SCALE_MIN;
        // 外圈采取小图缩放动画曲线，范围=PLANET_SMALL_SCALE_MAX - PLANET_SMALL_SCALE_MIN
        final float rangeOuter = PLANET_SMALL_SCALE_MAX - PLANET_SMALL_SCALE_MIN;
        // Single and inner paths rise from 0.9 to 1.04 in the first half and fall back in the
        // second. At a progress of 0.5 or 1.5 both halves give 0.9 + 0.14 × 0.5 = 0.97.
        if (planetPosition.isSinglePlanetPath() || planetPosition.isInnerPlanetPath()) {
            return progress < 1.0f ? PLANET_BIG_SCALE_MIN + range * progress
                : PLANET_BIG_SCALE_MAX - range * (progress - 1.0f);
        }
        // Every other path uses the smaller curve from 0.84 to 0.94, so at a progress of 0.5 the
        // scale is 0.84 + 0.10 × 0.5 = 0.89. Both curves are continuous at a progress of 1, where
        // they reach their maximum.
        return progress < 1.0f ? PLANET_SMALL_SCALE_MIN + rangeOuter * progress
            : PLANET_SMALL_SCALE_MAX - rangeOuter * (progress - 1.0f);
    }

    /**
     * 获取设备图标大小.
     *
     * @param context context
     * @return 设备图标大小
     */
    public static int getDeviceIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(UiUtil.isPhone() ?
            R.dimen.default_layout_icon_size : R.dimen.default_layout_icon_size_pad);
    }

    /**
     * 获取透明占位设备item高度.
     *
     * @param context context
     * @return 透明占位设备item大小
     */
    public static float getDeviceItemHeight(Context context) {
        return context.getResources().getDimension(UiUtil.isPhone() ?
            R.dimen.device_item_total_height_size_phone : R.dimen.device_item_total_height_size_pad);
    }

    /**
     * 获取周围设备布局.
     *
     * @return 周围设备布局
     */
    public static int getDeviceItemLayout() {
        return UiUtil.isPhone() ? R.layout.layout_super_terminal_device :
            R.layout.layout_super_terminal_device_pad;
    }

    /**
     * 获取透明占位设备item宽度.
     *
     * @param context context
     * @return 透明占位设备item大小
     */
    public static float getDeviceItemWidth(Context context) {
        return context.getResources().getDimension(UiUtil.isPhone() ?
            R.dimen.device_item_total_width_size_phone : R.dimen.device_item_total_width_size_pad);
    }

    /**
     * Returns the pad orbit radius in pixels, or 0 when the context or position is missing. On the
     * single path the jitter lies strictly between −20 dp and +20 dp in pixels, because
     * getRandomFloat scales a signed integer below the bound by a fraction in [0, 1).
     */
    private static float getPadPlanetMoveRadius(Context context, PositionInfo planetPositionInfo) {
        if (context == null || planetPositionInfo == null) {
            return 0f;
        }
        // Each call draws a fresh random value, so repeated calls for the same planet give
        // different radii.
        if (planetPositionInfo.isSinglePlanetPath()) {
            // 单圈构型，最外圈机构 Pad半径=PLANET_RADIUS_PAD_SINGLE_BASE + 随机范围
            return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PAD_SINGLE_BASE) + Utils
                .getRandomFloat(ScreenUtil.convertDipToPx(context, PLANET_RADIUS_RANGE_PAD));
        }
        if (planetPositionInfo.isInnerPlanetPath()) {
            // 双圈构型，内圈 Pad半径 = PLANET_RADIUS_PAD_DOUBLE_INNER
            return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PAD_DOUBLE_INNER);
        }
        // 双圈构型，外圈 Pad半径 = PLANET_RADIUS_PAD_DOUBLE_OUTER
        return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PAD_DOUBLE_OUTER);
    }

    /**
     * Phone counterpart with the same 0 fallback: the single path is 135 dp with a jitter within
     * ±5 dp, the inner ring 114 dp and the outer ring 174 dp, which puts the two rings 60 dp
     * apart.
     */
    private static float getPhonePlanetMoveRadius(Context context, PositionInfo planetPositionInfo) {
        if (context == null || planetPositionInfo == null) {
            return 0f;
        }
        if (planetPositionInfo.isSinglePlanetPath()) {
            // 单圈构型，最外圈机构 Phone半径=PLANET_RADIUS_PHONE_SINGLE_BASE + 随机范围
            return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PHONE_SINGLE_BASE) + Utils
                .getRandomFloat(ScreenUtil.convertDipToPx(context, PLANET_SINGLE_RADIUS_RANGE_PHONE));
        }
        if (planetPositionInfo.isInnerPlanetPath()) {
            // 双圈构型，内圈 Phone半径 = PLANET_RADIUS_PHONE_DOUBLE_INNER
            return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PHONE_DOUBLE_INNER);
        }
        // 双圈构型，外圈 Phone半径 = PLANET_RADIUS_PHONE_DOUBLE_OUTER
        return ScreenUtil.convertDipToPx(context, PLANET_RADIUS_PHONE_DOUBLE_OUTER);
    }

    /**
     * 获取行星吸附半径.
     *
     * @param context context
     * @return 行星吸附半径
     */
    public static float getPlanetAdsorptionRadius(Context context) {
        // The result is in pixels, like the orbit radii, so the two can be compared directly.
        return ScreenUtil
            .convertDipToPx(context, UiUtil.isPhone() ? PLANET_ADSORPTION_RADIUS_PHONE : PLANET_ADSORPTION_RADIUS_PAD);
    }

    /**
     * 获取每个点的半径.
     *
     * @param context context
     * @param planetPositionInfo 当前点的位置
     * @return 点的半径
     */
    public static float getPlanetMoveRadius(Context context, PositionInfo planetPositionInfo) {
        // The device form only picks the helper; the path kind inside the PositionInfo picks the
        // radius.
        return UiUtil.isPhone() ? getPhonePlanetMoveRadius(context, planetPositionInfo)
            : getPadPlanetMoveRadius(context, planetPositionInfo);
    }

    /**
     * 获取布局基类.
     *
     * @return 基础布局
     */
    public static int getSuperTerminalBaseLayout() {
        return UiUtil.isPhone() ? R.layout.layout_super_terminal_base : R.layout.layout_super_terminal_base_pad;
    }
}

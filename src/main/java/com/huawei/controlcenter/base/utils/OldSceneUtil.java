/*
 * Chooses values for the large-font mode from the system font scale. isOldScene treats any scale
 * of at least 1.45 as that mode. getOldSceneValue then matches the exact scale against four known
 * steps and returns one of four caller-supplied values; the two resource-id getters use it to pick
 * text-size dimens. updateResScale separately caps a Resources object's font scale at a
 * caller-chosen maximum.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

/**
 * 老人模式的工具类
 */
public final class OldSceneUtil {
    /**
     * super big 0 text scale
     */
    private static final float SUPER_BIG_0_TEXT_SCALE = 1.45f;

    /**
     * super big 1 text scale
     */
    private static final float SUPER_BIG_1_TEXT_SCALE = 1.75f;

    /**
     * super big 2 text scale
     */
    private static final float SUPER_BIG_2_TEXT_SCALE = 2.0f;

    /**
     * super big 3 text scale
     */
    private static final float SUPER_BIG_3_TEXT_SCALE = 3.2f;

    /**
     * normal text scale
     */
    private static final float NORMAL_TEXT_SCALE = 1.0f;

    private static final String TAG = OldSceneUtil.class.getSimpleName();

    private OldSceneUtil() {
    }

    /**
     * 获取老人模式下，控制中心文本大小dimenId
     * @param context context
     * @return 内容大小 R.dimen.collaboration_text_size_body3_145
     * R.dimen.collaboration_text_size_body3_175
     * R.dimen.collaboration_text_size_body3_200
     */
    public static int getContentTextViewSizeResId(Context context) {
        // The same mapping as getTitleTextViewSizeResId, applied to the body text dimens.
        return getOldSceneValue(context, R.dimen.collaboration_text_size_body3,
                R.dimen.collaboration_text_size_body3_145, R.dimen.collaboration_text_size_body3_175,
                R.dimen.collaboration_text_size_body3_200);
    }

    /**
     * 获取老人模式适配的值.
     *
     * @param context context对象
     * @param normalValue 非老人模式值
     * @param superBig0 超级大字体1.45对应的值
     * @param superBig1 超级大字体1.75对应的值
     * @param superBig3 超级大字体2.0和3.2对应的值
     * @param <T> 参数
     * @return 对应的参数
     */
    public static <T> T getOldSceneValue(Context context,
        T normalValue, T superBig0, T superBig1, T superBig3) {
        // isOldScene already handles a null context, resources or configuration, so the
        // dereference on the next line only runs when all three exist.
        if (!isOldScene(context)) {
            return normalValue;
        }
        float scale = context.getResources().getConfiguration().fontScale;
        // Only exact steps match: 1.45 gives superBig0 and 1.75 gives superBig1. Any other large
        // scale, such as 1.6 or 2.5, falls through to normalValue.
        if (isFloatNumEquals(scale, SUPER_BIG_0_TEXT_SCALE)) {
            return superBig0;
        }
        if (isFloatNumEquals(scale, SUPER_BIG_1_TEXT_SCALE)) {
            return superBig1;
        }
        // Both 2.0 and 3.2 share the largest value, so callers supply only four values for five
        // scales.
        if (isFloatNumEquals(scale, SUPER_BIG_2_TEXT_SCALE)
                || isFloatNumEquals(scale, SUPER_BIG_3_TEXT_SCALE)) {
            return superBig3;
        }
        return normalValue;
    }

    /**
     * 获取老人模式下，控制中心文本大小dimenId
     *
     * @param context context
     * @return 标题大小dimenId R.dimen.collaboration_text_size_subtitle3_145
     * R.dimen.collaboration_text_size_subtitle3_175
     * R.dimen.collaboration_text_size_subtitle3_200
     */
    public static int getTitleTextViewSizeResId(Context context) {
        return getOldSceneValue(context, R.dimen.collaboration_text_size_subtitle3,
                R.dimen.collaboration_text_size_subtitle3_145, R.dimen.collaboration_text_size_subtitle3_175,
                R.dimen.collaboration_text_size_subtitle3_200);
    }

    private static boolean isFloatNumEquals(float num1, float num2) {
        float diff = num1 - num2;
        // The tolerance is 1e-7, so fontScale must equal a constant almost exactly to match.
        return Math.abs(diff) < 0.0000001;
    }

    /**
     * isOldScene
     *
     * @param context 上下文.
     * @return 是否老人模式.
     */
    public static boolean isOldScene(Context context) {
        if (context == null) {
            HwLog.error(TAG, "isOldScene failed. context is null.");
            return false;
        }
        if (context.getResources() == null) {
            HwLog.error(TAG, "isOldScene failed. getResources is null.");
            return false;
        }
        if (context.getResources().getConfiguration() == null) {
            HwLog.error(TAG, "isOldScene failed. getConfiguration is null.");
            return false;
        }
        // The threshold is inclusive: 1.45 counts as large-font mode, while 1.3 does not.
        return context.getResources().getConfiguration().fontScale >= SUPER_BIG_0_TEXT_SCALE;
    }

    /**
     * 更新资源文件的fontScale.
     *
     * @param context       context
     * @param resources     资源文件
     * @param expectedScale 期望使用的fontScale
     * @return 处理后的资源文件
     */
    public static Resources updateResScale(Context context, Resources resources, float expectedScale) {
        if (context == null) {
            return resources;
        }
        // Reads the system-wide font_scale setting, defaulting to 1.0, rather than the scale
        // already held in the passed Resources.
        float baseScale = Settings.System.getFloat(context.getContentResolver(), "font_scale", NORMAL_TEXT_SCALE);
        // Only lowers the scale. For example, a setting of 2.0 with an expected 1.75 rewrites
        // fontScale to 1.75, while a setting of 1.0 leaves it unchanged. The Resources object is
        // changed in place and the same instance is returned.
        if (baseScale > expectedScale) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = expectedScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}

/*
 * Runs spring-driven scale animations on a view's scaleX and scaleY through the static
 * scaleAnimateTo entry point. The area type picks a COEFFICIENTS row of stiffness, damping,
 * initial velocity and two target scales. For a SuperTerminalDeviceItemView, the chosen target is
 * multiplied by that view's max scale. Each axis gets its own ObjectAnimator, timed by a
 * SpringInterpolator and stored in a view tag, so a new call cancels the previous one first.
 */
package com.huawei.controlcenter.plugincard.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import base.anim.spring.SpringInterpolator;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.galaxy.view.SuperTerminalDeviceItemView;

/*
 * 弹簧缩放动画
 *
 */
public class SpringScaleAnimator {
    /**
     * 小区域类型
     */
    public static final int TYPE_SMALL_AREA = 0;

    /**
     * 中等区域类型
     */
    public static final int TYPE_MIDDLE_AREA = 1;

    /**
     * 大区域类型
     */
    public static final int TYPE_BIG_AREA = 2;

    private static final String TAG = "SpringScaleAnimator";

    /**
     * 精度，用于判断两个浮点数是否相等
     */
    private static final float PRECISION = 1e-6f;

    /**
     * 弹簧效果的系数数组, 分别对应系数如下:刚度、阻尼、初速度、中间缩放倍数、结束缩放倍数.
     */
    private static final float[][] COEFFICIENTS = new float[][] {
        {410f, 38f, 1f, 0.9f, 1f},
        {350f, 35f, 0.5f, 0.95f, 1f},
        {240f, 28f, 0f, 0.95f, 1f},
    };

    /**
     * 默认缩放倍数
     */
    private static final float DEFAULT_SCALE = 1.0f;

    /**
     * 刚度在弹簧效果的系数数组中对应下标
     */
    private static final int INDEX_STIFFNESS = 0;

    /**
     * 阻尼在弹簧效果的系数数组中对应下标
     */
    private static final int INDEX_DAMPING = 1;

    /**
     * 初速度在弹簧效果的系数数组中对应下标
     */
    private static final int INDEX_VELOCITY = 2;

    /**
     * 缩放中间倍率在弹簧效果的系数数组中对应下标
     */
    private static final int INDEX_SCALE_MIDDLE = 3;

    /**
     * 缩放结束倍率在弹簧效果的系数数组中对应下标
     */
    private static final int INDEX_SCALE_ENDING = 4;

    /**
     * 动画级别高
     */
    private static final int SYSTEMUI_ANIMATION_LEVEL_HIGH = 0;

    /**
     * 系统界面动画效果级别
     */
    private static final int SYSTEMUI_ANIMATION_LEVEL =
            SystemPropertiesEx.getInt("hw_sc.systemui.animation_level", SYSTEMUI_ANIMATION_LEVEL_HIGH);

    /**
     * Static-only utility, so the constructor is private.
     */
    private SpringScaleAnimator() {}

    /**
     * 获取弹簧效果的插值器
     *
     * @param coefficient 系数：刚度、阻尼、初速度等。
     * @param currentScale 当前缩放比率
     * @param scale 目标缩放比率
     * @return SpringInterpolator 弹簧效果的插值器
     */
    private static SpringInterpolator getSpringInterpolator(float[] coefficient, float currentScale, float scale) {
        // Example: a current scale of 1.0 and a target of 0.9 give a distance of 0.1.
        float distance = Math.abs(currentScale - scale);
        // When the view is already at the target, distance falls back to 1 minus the middle scale
        // (0.1 for the small area, 0.05 otherwise), so the interpolator never gets a zero distance.
        distance = distance < PRECISION ? 1 - coefficient[INDEX_SCALE_MIDDLE] : distance;
        return new SpringInterpolator(coefficient[INDEX_STIFFNESS], coefficient[INDEX_DAMPING],
                distance, coefficient[INDEX_VELOCITY]);
    }

    /**
     * SpringScale动画的入口方法
     *
     * @param targetAreaType 用于选取缩放动画曲线参数，取值范围： SmallArea , MiddleArea 和 BigArea.
     * @param targetView 目标要执行弹簧缩放的View
     * @param zoomInToScaleContent true 缩放到中间倍率, false 缩放到结束倍率
     */
    public static synchronized void scaleAnimateTo(int targetAreaType, View targetView,
            boolean zoomInToScaleContent) {
        // The animation level property is read once when the class loads; any value other than 0
        // turns these animations off. The type range check also keeps COEFFICIENTS indexing in
        // bounds.
        if (SYSTEMUI_ANIMATION_LEVEL != SYSTEMUI_ANIMATION_LEVEL_HIGH
                || targetView == null || targetAreaType < TYPE_SMALL_AREA
                || targetAreaType > TYPE_BIG_AREA) {
            return;
        }

        // Example: TYPE_MIDDLE_AREA gives 0.95 when zooming in and 1.0 when zooming out.
        float scaleEndingRate = zoomInToScaleContent
                ? COEFFICIENTS[targetAreaType][INDEX_SCALE_MIDDLE]
                : COEFFICIENTS[targetAreaType][INDEX_SCALE_ENDING];

        // Device item views scale relative to their own maximum; a max scale of 1.1 with a target
        // of 0.95 gives 1.045.
        if (targetView instanceof SuperTerminalDeviceItemView) {
            scaleEndingRate *= ((SuperTerminalDeviceItemView) targetView).getMaxScale();
        }

        // X and Y use identical coefficients, but each axis computes its own spring distance and
        // duration from its current scale.
        startScaleXAnimator(COEFFICIENTS[targetAreaType], targetView, scaleEndingRate);
        startScaleYAnimator(COEFFICIENTS[targetAreaType], targetView, scaleEndingRate);
    }

    /**
     * 动画执行的逻辑
     *
     * @param coefficient 系数：刚度、阻尼、初速度等。
     * @param targetView 需要执行动画的targetView
     * @param scale 执行动画后缩放大小
     */
    private static void startScaleXAnimator(final float[] coefficient,
            final View targetView, float scale) {
        // 如果有残留的动画,取消掉
        Object runningAnimator = targetView.getTag(R.id.scale_x_spring_animator_tag);
        // If the leftover animator had started, cancelling it also fires its end listener, which
        // clears the tag before it is set again below.
        if (runningAnimator instanceof ObjectAnimator) {
            ((ObjectAnimator) runningAnimator).cancel();
        }

        // These start values are replaced by setFloatValues below, so the animation actually runs
        // from the current scaleX to the target.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX",
                coefficient[INDEX_SCALE_MIDDLE], coefficient[INDEX_SCALE_ENDING]);
        // The interpolator is built from the same current scaleX and target as the animated range,
        // so the spring distance matches the motion.
        final SpringInterpolator springInterpolator =
                getSpringInterpolator(coefficient, targetView.getScaleX(), scale);
        scaleXAnimator.setFloatValues(targetView.getScaleX(), scale);
        // The value from getDuration() is truncated to whole milliseconds.
        scaleXAnimator.setDuration((long) springInterpolator.getDuration());
        scaleXAnimator.setInterpolator(springInterpolator);
        // Clearing the tag on end means the next call finds no animator to cancel.
        scaleXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setTag(R.id.scale_x_spring_animator_tag, null);
            }
        });
        scaleXAnimator.start();
        // The tag is stored after start, so a later call can find and cancel this animator while
        // it runs.
        targetView.setTag(R.id.scale_x_spring_animator_tag, scaleXAnimator);
    }

    /**
     * Mirrors startScaleXAnimator for scaleY, using its own tag so the two axes never cancel each
     * other.
     */
    private static void startScaleYAnimator(final float[] coefficient,
            final View targetView, float scale) {
        // 如果有残留的动画,取消掉
        Object runningAnimator = targetView.getTag(R.id.scale_y_spring_animator_tag);
        if (runningAnimator instanceof ObjectAnimator) {
            ((ObjectAnimator) runningAnimator).cancel();
        }

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY",
                coefficient[INDEX_SCALE_MIDDLE], coefficient[INDEX_SCALE_ENDING]);
        final SpringInterpolator springInterpolator =
                getSpringInterpolator(coefficient, targetView.getScaleY(), scale);
        // Starting from the view's current scaleY lets an interrupted animation continue from
        // where it stopped.
        scaleYAnimator.setFloatValues(targetView.getScaleY(), scale);
        scaleYAnimator.setDuration((long) springInterpolator.getDuration());
        scaleYAnimator.setInterpolator(springInterpolator);
        scaleYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setTag(R.id.scale_y_spring_animator_tag, null);
            }
        });
        scaleYAnimator.start();
        targetView.setTag(R.id.scale_y_spring_animator_tag, scaleYAnimator);
    }
}

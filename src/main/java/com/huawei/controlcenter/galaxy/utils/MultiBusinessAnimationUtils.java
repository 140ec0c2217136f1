/*
 * Plays a press-and-fade sequence on a layout's more area and then on the whole layout, and tells
 * a listener once the layout has faded out. Three animators start together: a 340 ms scale pulse
 * on the more area, a fade of that area delayed by 170 ms, and a fade of the base layout delayed
 * by 250 ms. The callback is attached only to the last fade, which ends at about 400 ms, after the
 * other two.
 */
package com.huawei.controlcenter.galaxy.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.continuity.IMultiBusinessAnimationListener;
import com.huawei.controlcenter.galaxy.view.BaseLayoutView;
import com.huawei.controlcenter.util.HwLog;

/**
 * MultiBusinessAnimationUtils.
 */
public class MultiBusinessAnimationUtils {
    private static final String TAG = MultiBusinessAnimationUtils.class.getSimpleName();
    /**
     * Serves both as the resting scale and as the last control-point value of the path curve.
     */
    private static final float MORE_LAYOUT_F = 1.0f;
    /**
     * Lowest scale of the pulse, which runs 1.0 → 0.9 → 1.0 over the set's duration.
     */
    private static final float MORE_LAYOUT_N = 0.90f;
    /**
     * Together with Y, Z and F these give the cubic curve control points (0.2, 0) and (0.2, 1).
     */
    private static final float MORE_LAYOUT_X = 0.2f;
    private static final float MORE_LAYOUT_Y = 0.0f;
    private static final float MORE_LAYOUT_Z = 0.2f;
    private static final int MORE_LAYOUT_DURATION = 340;
    private static final int MORE_LAYOUT_ALPHA_TIME = 180;
    private static final int MORE_LAYOUT_DELAY_ALPHA = 170;
    private static final int BASE_VIEW_DELAY = 250;
    private static final int ALPHA_ONE = 1;
    private static final int ALPHA_ZERO = 0;
    private static final int BASE_VIEW_TIME = 150;

    /**
     * playMoreLayoutClickAnima.
     *
     * @param context context
     * @param baseLayoutView BaseLayoutView
     * @param listener IMultiBusinessAnimationListener
     */
    public static void playMoreLayoutClickAnima(Context context, BaseLayoutView baseLayoutView,
        IMultiBusinessAnimationListener listener) {
        // With no layout there is nothing to animate, and the listener is never called.
        if (baseLayoutView == null) {
            return;
        }
        View moreLayout = baseLayoutView.getMoreLayout();
        if (moreLayout == null) {
            HwLog.warn(TAG, "moreLayout is null");
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator pathInterpolator = new PathInterpolator(MORE_LAYOUT_X, MORE_LAYOUT_Y, MORE_LAYOUT_Z,
            MORE_LAYOUT_F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(moreLayout, "scaleX", MORE_LAYOUT_F, MORE_LAYOUT_N, MORE_LAYOUT_F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(moreLayout, "scaleY", MORE_LAYOUT_F, MORE_LAYOUT_N, MORE_LAYOUT_F);
        // The duration and interpolator are set on the set, so they apply to both scale animators
        // and keep X and Y in step.
        animatorSet.setDuration(MORE_LAYOUT_DURATION);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(moreLayout, "alpha", ALPHA_ONE, ALPHA_ZERO);
        alphaAnimation.setDuration(MORE_LAYOUT_ALPHA_TIME);
        alphaAnimation.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        alphaAnimation.setStartDelay(MORE_LAYOUT_DELAY_ALPHA);
        alphaAnimation.start();

        ObjectAnimator baseLayoutAlpha = ObjectAnimator.ofFloat(baseLayoutView, "alpha", ALPHA_ONE, ALPHA_ZERO);
        baseLayoutAlpha.setDuration(BASE_VIEW_TIME);
        baseLayoutAlpha.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        baseLayoutAlpha.setStartDelay(BASE_VIEW_DELAY);
        baseLayoutAlpha.start();

        // Only the base layout fade carries the listener because it finishes last: 250 + 150 = 400
        // ms, against 340 ms for the scale and 170 + 180 = 350 ms for the more area fade.
        baseLayoutAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator, boolean isReverse) {
                HwLog.info(TAG, "executeCallBack playMoreLayoutClickAnima "
                    + "show multi business dialog");
                listener.animationFinishCallBack();
            }
        });
    }
}

/*
 * Builds and plays the appear animation for a ContentDeviceItemView. setTarget must run first: it
 * builds an AnimatorSet on the item's inner layout view, and start and end then act on that set.
 * The scale rises from 80% to 105% of the item's maximum scale, then settles at 100%, in two 250
 * ms steps. Meanwhile alpha fades from 0 to the item's maximum alpha over the full 500 ms. When
 * the set ends, the item refreshes its alpha.
 */
package com.huawei.controlcenter.plugincard.animation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.plugincard.view.ContentDeviceItemView;
import com.huawei.controlcenter.util.HwLog;

/*
 * 设备插卡里面的item出现动画
 *
 */
public class ContentDeviceAppearAnimator extends Animator {
    private static final float DEFAULT_ALPHA_VALUE = 0.0f;

    private static final float START_DEVICE_SCALE_PERCENT = 0.80f;

    private static final float MIDDLE_DEVICE_SCALE_PERCENT = 1.05f;

    private static final float END_DEVICE_SCALE_PERCENT = 1.00f;

    private static final int APPEAR_ANIMATOR_TIME_STEP1 = 250;

    private static final int APPEAR_ANIMATOR_TIME_STEP2 = 250;

    /**
     * Evaluates to 500 ms. It is used both as the alpha fade length and as the value getDuration
     * reports.
     */
    private static final int APPEAR_ANIMATOR_TIME_TOTAL =
            APPEAR_ANIMATOR_TIME_STEP1 + APPEAR_ANIMATOR_TIME_STEP2;

    private static final String TAG = "AppearAnimator";

    /**
     * Built by setTarget and null until then; in that case start and end only log an error.
     */
    private AnimatorSet mAnimatorSet;


    /**
     * Kept only for getStartDelay; the set built in setTarget is started without it.
     */
    private long mStartDelay;

    /**
     * Plays scaleX and scaleY together with the same range and duration, so the view scales evenly
     * on both axes.
     */
    private AnimatorSet getScaleAnimator(View target, float startScale, float endScale,
            long time) {
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(target, "scaleX", startScale, endScale)
                .setDuration(time);

        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(target, "scaleY", startScale, endScale)
                .setDuration(time);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimatorX).with(scaleAnimatorY);
        return animatorSet;
    }

    /**
     * End animation.
     */
    @Override
    public void end() {
        if (mAnimatorSet == null) {
            HwLog.error(TAG, "end: mAnimatorSet is null.");
            return;
        }
        // Only a running set is ended, so calling end on an idle or finished set does nothing.
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
    }

    /**
     * Get duration
     *
     * @return duration
     */
    @Override
    public long getDuration() {
        return APPEAR_ANIMATOR_TIME_TOTAL;
    }

    /**
     * getStartDelay
     *
     * @return delay
     */
    @Override
    public long getStartDelay() {
        return mStartDelay;
    }

    /**
     * Is running.
     *
     * @return Is running.
     */
    @Override
    public boolean isRunning() {
        HwLog.debug(TAG, "isRunning");
        return false;
    }

    /**
     * Set duration.
     *
     * @param duration Cell animation duration.
     * @return animator.
     */
    @Override
    public Animator setDuration(long duration) {
        return this;
    }

    /**
     * Set interpolator.
     *
     * @param interpolator TimeInterpolator.
     */
    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        HwLog.debug(TAG, "setInterpolator");
    }

    /**
     * Set start delay.
     *
     * @param delay Delay start.
     */
    @Override
    public void setStartDelay(long delay) {
        mStartDelay = delay;
    }

    /**
     * Must be called before start. Each valid call replaces mAnimatorSet with a new set. A target
     * that is not a ContentDeviceItemView is logged and leaves any earlier set in place.
     */
    @Override
    public void setTarget(Object target) {
        if (!(target instanceof ContentDeviceItemView)) {
            HwLog.error(TAG, "target not item view");
            return;
        }
        final ContentDeviceItemView itemView = (ContentDeviceItemView) target;
        float maxScale = itemView.getMaxScale();
        // The three scale levels are the percentage constants combined with the item's max scale
        // through Utils.getMultiplyNum, so the bounce is relative to that item's own size.
        float startScale = Utils.getMultiplyNum(START_DEVICE_SCALE_PERCENT, maxScale);
        float middleScale = Utils.getMultiplyNum(MIDDLE_DEVICE_SCALE_PERCENT, maxScale);
        float endScale = Utils.getMultiplyNum(END_DEVICE_SCALE_PERCENT, maxScale);
        // The animations act on the inner layout_device_item view, not on the item view that
        // receives refreshAlpha when the set ends.
        View contentView = itemView.findViewById(R.id.layout_device_item);
        AnimatorSet scaleAnimatorStep1 =
                getScaleAnimator(contentView, startScale, middleScale, APPEAR_ANIMATOR_TIME_STEP1);

        AnimatorSet scaleAnimatorStep2 =
                getScaleAnimator(contentView, middleScale, endScale, APPEAR_ANIMATOR_TIME_STEP2);

        // Alpha ends at the item's getMaxAlpha rather than a fixed 1. The fade uses
        // fast-out-slow-in easing, while the scale steps keep the default interpolator.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                contentView, "alpha",
                new float[] {DEFAULT_ALPHA_VALUE, itemView.getMaxAlpha()})
                .setDuration(APPEAR_ANIMATOR_TIME_TOTAL);
        alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());

        mAnimatorSet = new AnimatorSet();
        // Step 2 starts only after step 1 ends, giving the overshoot-then-settle shape.
        mAnimatorSet.play(scaleAnimatorStep1).before(scaleAnimatorStep2);
        // The fade starts together with step 1; at 500 ms long, it spans both 250 ms scale steps.
        mAnimatorSet.play(scaleAnimatorStep1).with(alphaAnimator);
        // The listener also fires when end() cuts the set short, so refreshAlpha runs whether the
        // animation finishes or is ended early.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                itemView.refreshAlpha();
            }
        });
    }

    /**
     * Start animation.
     */
    @Override
    public void start() {
        if (mAnimatorSet == null) {
            HwLog.error(TAG, "start: mAnimatorSet is null.");
            return;
        }
        mAnimatorSet.start();
        HwLog.debug(TAG, "start ");
    }
}

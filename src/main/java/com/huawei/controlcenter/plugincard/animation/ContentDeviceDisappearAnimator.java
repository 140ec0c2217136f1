/*
 * Builds and plays the fade-out for a ContentDeviceItemView. setTarget creates an AnimatorSet that
 * animates the whole item's alpha from its current value to 0 over 250 ms with fast-out-slow-in
 * easing, and start plays it. If setTarget has not produced a set, start and end only log an
 * error. Unlike the appear animator, the fade acts on the item view itself and has no end
 * listener.
 */
package com.huawei.controlcenter.plugincard.animation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

import com.huawei.controlcenter.plugincard.view.ContentDeviceItemView;
import com.huawei.controlcenter.util.HwLog;

/*
 * 设备插卡里面的item消失动画
 *
 */
public class ContentDeviceDisappearAnimator extends Animator {
    private static final float DEFAULT_ALPHA_VALUE = 0.0f;

    private static final int ANIMATOR_TIME_STEP_FIRST = 250;

    /**
     * This is the value getDuration reports; the fade itself lasts ANIMATOR_TIME_STEP_FIRST.
     */
    private static final int ANIMATOR_TIME_STEP_ALL = 500;

    private static final String TAG = "DisappearAnimator";

    private AnimatorSet mAnimatorSet;


    private long mStartDelay;

    /**
     * End animation.
     */
    @Override
    public void end() {
        if (mAnimatorSet == null) {
            HwLog.error(TAG, "end: mAnimatorSet is null.");
            return;
        }
        // Only a running set is ended, so repeated end calls do nothing.
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
    }

    /**
     * Get Duration
     *
     * @return Duration
     */
    @Override
    public long getDuration() {
        return ANIMATOR_TIME_STEP_ALL;
    }


    /**
     * Get start delay
     *
     * @return delay
     */
    @Override
    public long getStartDelay() {
        return mStartDelay;
    }

    /**
     * 动画是否正在执行
     *
     * @return false
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * Set duration.
     *
     * @param duration AnimationDuration.
     * @return Animator.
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
     * Each valid call builds a new set. A wrong target type is logged and keeps the previous set.
     */
    @Override
    public void setTarget(Object target) {
        if (!(target instanceof ContentDeviceItemView)) {
            HwLog.error(TAG, "error target instanceof");
            return;
        }
        ContentDeviceItemView itemView = (ContentDeviceItemView) target;

        mAnimatorSet = new AnimatorSet();

        // The fade starts from the item's current alpha rather than a fixed value, so an item that
        // is only partly visible fades out without a jump.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(itemView, "alpha", itemView.getAlpha(),
                DEFAULT_ALPHA_VALUE).setDuration(ANIMATOR_TIME_STEP_FIRST);
        alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mAnimatorSet.play(alphaAnimator);
    }

    /**
     * Start Animator
     */
    @Override
    public void start() {
        if (mAnimatorSet == null) {
            HwLog.error(TAG, "start: mAnimatorSet is null ");
            return;
        }
        mAnimatorSet.start();
        HwLog.debug(TAG, "start ");
    }

}

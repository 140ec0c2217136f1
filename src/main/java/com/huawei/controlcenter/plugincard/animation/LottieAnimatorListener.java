/*
 * Animator listener that only logs start and repeat events under the tag given at construction;
 * end and cancel keep AnimatorListenerAdapter's empty defaults.
 */
package com.huawei.controlcenter.plugincard.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.huawei.controlcenter.util.HwLog;

/*
 * LottieAnimator监听器
 *
 */
public class LottieAnimatorListener extends AnimatorListenerAdapter {
    private String mTag;

    public LottieAnimatorListener(String tag) {
        mTag = tag;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        HwLog.info(mTag, "onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        HwLog.info(mTag, "onAnimationStart");
    }
}

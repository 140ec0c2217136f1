/*
 * Builds fade-in and fade-out AlphaAnimations and applies them to views while switching their
 * visibility. The get methods all lead to getAlphaAnimation, which sets only the range, the
 * duration and an optional listener. Each hide or show method returns early if the view already
 * has the target visibility, sets the new visibility at once, then starts the fade. The fade uses
 * a wrapper listener that can block clicks while it runs and forwards every event to the caller's
 * listener. The one-argument forms use 250 ms, no click blocking and no listener.
 */
package com.huawei.controlcenter.galaxy.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 控件动画工具类.
 */
public class ViewAnimationUtils {
    /**
     * Used only by the one-argument hide and show forms.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 250L;

    /**
     * 获取alpha动画对象.
     *
     * @param startAlpha 动画起始值
     * @param endAlpha 动画结束值
     * @param duration 动画总时长
     * @param animationListener 动画监听
     * @return 动画对象
     */
    public static AlphaAnimation getAlphaAnimation(
            float startAlpha, float endAlpha, long duration, Animation.AnimationListener animationListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        // A null listener means none is attached.
        if (animationListener != null) {
            alphaAnimation.setAnimationListener(animationListener);
        }
        return alphaAnimation;
    }

    /**
     * 获取隐藏alpha动画对象.
     *
     * @param duration 动画总时长
     * @return 隐藏动画对象
     */
    public static AlphaAnimation getHiddenAlphaAnimation(long duration) {
        // Passing null gives a fade from 1 to 0 with no listener.
        return getHiddenAlphaAnimation(duration, null);
    }

    /**
     * 获取隐藏alpha动画对象.
     *
     * @param duration 动画总时长
     * @param animationListener 动画监听
     * @return 隐藏动画对象
     */
    public static AlphaAnimation getHiddenAlphaAnimation(long duration, Animation.AnimationListener animationListener) {
        // Fades from full opacity to fully transparent; the caller's listener is attached
        // directly, not wrapped.
        return getAlphaAnimation(1f, 0f, duration, animationListener);
    }

    /**
     * 获取显示alpha动画对象.
     *
     * @param duration 动画总时长
     * @return 显示动画对象
     */
    public static AlphaAnimation getShowAlphaAnimation(long duration) {
        // No overload of the show fade takes a listener; visibleViewByAlpha attaches its own
        // wrapper.
        return getAlphaAnimation(0f, 1f, duration, null);
    }

    /**
     * 隐藏控件，显示为 gone.
     *
     * @param view 控件对象
     */
    public static void goneViewByAlpha(View view) {
        goneViewByAlpha(view, DEFAULT_ANIMATION_DURATION, false, null);
    }

    /**
     * 隐藏控件，显示为 gone.
     *
     * @param view 控件对象
     * @param duration 动画时长
     * @param clickable 动画执行时是否可以点击
     * @param animationListener 动画监听
     */
    public static void goneViewByAlpha(View view, long duration, boolean clickable,
            Animation.AnimationListener animationListener) {
        // Returning early stops a repeated call from restarting the fade on a view that is already
        // gone. In that case the caller's listener gets no events.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // Visibility changes before the fade starts, so getVisibility() already reports GONE while
        // the fade plays.
        view.setVisibility(View.GONE);
        // The fade is created without a listener because the wrapper set next handles both the
        // click blocking and the forwarding.
        AlphaAnimation hiddenAnimation = getHiddenAlphaAnimation(duration);
        hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When clickable is true, the view is made unclickable for the fade and clickable
                // at its end, even if it was unclickable before. When it is false, clickability is
                // not touched.
                if (clickable) {
                    view.setClickable(false);
                }
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (clickable) {
                    view.setClickable(true);
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Repeat events are forwarded but never change clickability.
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(hiddenAnimation);
    }

    /**
     * 隐藏控件，显示为 invisible.
     *
     * @param view 控件对象
     */
    public static void invisibleViewByAlpha(View view) {
        invisibleViewByAlpha(view, DEFAULT_ANIMATION_DURATION, false, null);
    }

    /**
     * 隐藏控件，显示为 invisible.
     *
     * @param view 控件对象
     * @param duration 动画时长
     * @param clickable 动画执行时是否可以点击
     * @param animationListener 动画监听
     */
    public static void invisibleViewByAlpha(View view, long duration, boolean clickable,
            Animation.AnimationListener animationListener) {
        // Same flow as goneViewByAlpha with INVISIBLE as the target. Unlike GONE, the view keeps
        // its layout space.
        if (view.getVisibility() == View.INVISIBLE) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        AlphaAnimation hiddenAnimation = getHiddenAlphaAnimation(duration);
        hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (clickable) {
                    view.setClickable(false);
                }
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (clickable) {
                    view.setClickable(true);
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(hiddenAnimation);
    }

    /**
     * 显示控件.
     *
     * @param view 控件对象
     */
    public static void visibleViewByAlpha(View view) {
        visibleViewByAlpha(view, DEFAULT_ANIMATION_DURATION, false, null);
    }

    /**
     * 显示控件.
     *
     * @param view 控件对象
     * @param duration 动画时长
     * @param clickable 动画执行时是否可以点击
     * @param animationListener 动画监听
     */
    public static void visibleViewByAlpha(View view, long duration, boolean clickable,
            Animation.AnimationListener animationListener) {
        // Showing mirrors the hide methods: it skips the call if the view is already VISIBLE, sets
        // VISIBLE, then fades from 0 to 1 with the same click-blocking and forwarding wrapper.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation showAnimation = getShowAlphaAnimation(duration);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Here too, when clickable is true the view ends up clickable after the fade, even
                // if it was not clickable before the call.
                if (clickable) {
                    view.setClickable(false);
                }
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (clickable) {
                    view.setClickable(true);
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(showAnimation);
    }
}

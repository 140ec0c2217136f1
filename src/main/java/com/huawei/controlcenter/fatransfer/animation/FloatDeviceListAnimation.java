/*
 * Animates the floating device-list window in two ways. First, a paired fade-and-scale transition
 * of the device card and the search-result card. Second, a vertical slide of the background card
 * when the list's item count changes. The constructor caps the card height from the screen size;
 * updateDeviceListCardAnimation uses that cap to compute a start offset and passes it to
 * translationAnimation, which reports every frame to an OnDeviceCardTranslationListener.
 * mAnimationSet holds the current slide so that a new slide cancels the old one, and
 * mTotalItemSize keeps the last item count so that an unchanged list is not animated again.
 */
package com.huawei.controlcenter.fatransfer.animation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.fatransfer.view.FloatDeviceAdapter;
import com.huawei.controlcenter.util.HwLog;

/**
 * floatdevice list card float animation
 */
public class FloatDeviceListAnimation {
    private static final String TAG = "FloatDeviceListAnimation";
    // fade and scale animation duration
    private static final int LAYOUT_ANIM_DURATION = 350;
    // List View height / ScreenHeight must less than it
    private static final float MAX_HEIGHT_RATIO = 0.8f;
    // card translation animation duration
    private static final int ITEM_ANIM_DURATION = 400;

    /**
     * Used only when expanding, so the search-result card starts 100 ms after the device card.
     */
    private static final int LAYOUT_ANIM_DELAY = 100;

    /**
     * Small end of the scale animators: a shown view grows from 0.85 to 1, and a hidden view
     * shrinks from 1 to 0.85.
     */
    private static final float VIEW_ANIM_SCALE = 0.85f;
    private static final int HALF = 2;

    private Context mContext;
    private Interpolator mAnimInterpolator;
    private AnimatorSet mAnimationSet;
    /**
     * Upper bound in pixels for the target card height, set once in the constructor.
     */
    private int mMaxHeight;

    /**
     * Item count seen by the last update call; it starts at 0 and is stored on both branches of
     * updateDeviceListCardAnimation.
     */
    private int mTotalItemSize;

    /**
     * init float device list card object
     *
     * @param context Context
     */
    public FloatDeviceListAnimation(Context context) {
        mContext = context;
        int height = ScreenUtil.getScreenHeightByDisplayMetrics(mContext);
        int statusBarHeight = UiUtil.getStatusBarHeight(context);
        int navBarHeight = UiUtil.getNavigationBarHeight(context);
        // Example: a screen height of 2400 with a 100 px status bar and a 140 px navigation bar
        // gives (2400 - 100 - 140) * 0.8 = 1728.
        mMaxHeight = (int) ((height - statusBarHeight - navBarHeight) * MAX_HEIGHT_RATIO);
    }

    /**
     * 底卡/设备列表的view出现隐藏时view的渐变透明动画
     *
     * @param visible 底卡/设备列表的view的状态
     * @return 执行设备信息view交替的渐变透明动画
     */
    private ValueAnimator getFadeInAlphaAnimator(boolean visible) {
        // visible gives 0 to 1 and hidden gives 1 to 0; the animator only produces values, and the
        // caller's update listener applies them to a view.
        ValueAnimator valueAnimator = ValueAnimator
                .ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
        valueAnimator.setDuration(LAYOUT_ANIM_DURATION);
        return valueAnimator;
    }

    /**
     * 缩放效果出现的显示view的放大效果
     * 要隐藏的view的缩小动画
     *
     * @param isShowAnim 底卡/设备列表的view的状态
     * @return 执行设备信息view交替的缩放动画
     */
    private ValueAnimator getScaleEnlargeAnimator(boolean isShowAnim) {
        ValueAnimator valueAnimator = ValueAnimator
                .ofFloat(isShowAnim ? VIEW_ANIM_SCALE : 1f,
                        isShowAnim ? 1f : VIEW_ANIM_SCALE);
        valueAnimator.setDuration(LAYOUT_ANIM_DURATION);
        return valueAnimator;
    }

    /**
     * translationAnimation animation
     *
     * @param view                  view
     * @param from                  from
     * @param to                    to
     * @param translationListener   listener
     */
    private void translationAnimation(final View view, final float from, float to, final OnDeviceCardTranslationListener translationListener) {
        // A zero start offset is rejected; the only caller always slides to 0, so there would be
        // nothing to move.
        if (view == null || from == 0) {
            HwLog.error(TAG, "error:translationAnimation view is null or from = 0.");
            return;
        }
        HwLog.info(TAG, "translationAnimation");
        // Cancelling stops the old set's updates before it is replaced, so two slides never write
        // translationY at the same time; cancel also ends that set, so its end listener still
        // fires.
        if (mAnimationSet != null && mAnimationSet.isRunning()) {
            mAnimationSet.cancel();
            HwLog.info(TAG, "isRunning cancel.");
        }
        mAnimationSet = new AnimatorSet();
        // Every frame reports the same "from" to the listener. Both values are truncated to int.
        ValueAnimator translationAnimator = ObjectAnimator.ofFloat(from, to);
        translationAnimator.addUpdateListener(animator -> {
            float currentValue = (float) translationAnimator.getAnimatedValue();
            view.setTranslationY(currentValue);
            if (translationListener != null) {
                translationListener.onDeviceCardTranslate((int)from,(int) currentValue);
            }
        });
        mAnimationSet.playTogether(translationAnimator);
        mAnimationSet.setDuration(ITEM_ANIM_DURATION);
        // Loaded from resources on the first slide and reused for later slides.
        if (mAnimInterpolator == null) {
            mAnimInterpolator = AnimationUtils.loadInterpolator(mContext,
                    R.anim.cubic_bezier_interpolator_type_20_80);
        }
        mAnimationSet.setInterpolator(mAnimInterpolator);
        mAnimationSet.start();
        // Fires onDeviceListAnimationEnd once this set ends, whether it finished or was cancelled
        // by a newer slide.
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (translationListener != null) {
                    translationListener.onDeviceListAnimationEnd();
                }
            }
        });
    }

    public void clear() {
        mContext = null;
        mAnimInterpolator = null;
        mAnimationSet = null;
    }

    /**
     * startDeviceListLayoutAnimation
     *
     * @param floatWindowBgCard           floatWindowBgCard
     * @param floatDeviceCard             floatDeviceCard
     * @param floatDeviceSearchResultCard floatDeviceSearchResultCard
     * @param toExpand toExpand
     * @param listener listener
     */
    public void startDeviceListLayoutAnimation(final View floatWindowBgCard, final View floatDeviceCard,
            final View floatDeviceSearchResultCard, boolean toExpand, AnimatorListenerAdapter listener) {
        // All three views must be non-null, although floatWindowBgCard itself is not animated
        // here.
        if (floatWindowBgCard == null || floatDeviceCard == null || floatDeviceSearchResultCard == null) {
            return;
        }
        HwLog.info(TAG, "startDeviceListLayoutAnimation");
        // Two pairs of animators, one driving floatDeviceCard and one driving
        // floatDeviceSearchResultCard; expanding fades in and grows both cards, and collapsing
        // fades out and shrinks both.
        ValueAnimator deviceInfoFadeAlphaAnim = getFadeInAlphaAnimator(toExpand);
        ValueAnimator deviceInfoScaleAnim = getScaleEnlargeAnimator(toExpand);
        ValueAnimator deviceBgFadeAlphaAnim = getFadeInAlphaAnimator(toExpand);
        ValueAnimator deviceBgScaleAnim = getScaleEnlargeAnimator(toExpand);
        deviceInfoFadeAlphaAnim
                .addUpdateListener(animation -> floatDeviceCard.setAlpha((float) animation.getAnimatedValue()));
        deviceInfoScaleAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            floatDeviceCard.setScaleX(value);
            floatDeviceCard.setScaleY(value);
        });
        deviceBgFadeAlphaAnim.addUpdateListener(
                animation -> floatDeviceSearchResultCard.setAlpha((float) animation.getAnimatedValue()));
        deviceBgScaleAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            floatDeviceSearchResultCard.setScaleX(value);
            floatDeviceSearchResultCard.setScaleY(value);
        });
        // Both cards are made transparent before the start, so the delayed card does not show at
        // full alpha while it waits; with the delay the whole set lasts 450 ms instead of 350.
        if (toExpand) {
            floatDeviceCard.setAlpha(0);
            floatDeviceSearchResultCard.setAlpha(0);
            deviceBgFadeAlphaAnim.setStartDelay(LAYOUT_ANIM_DELAY);
            deviceBgScaleAnim.setStartDelay(LAYOUT_ANIM_DELAY);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // The set-level interpolator is applied to every child animator.
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(deviceInfoFadeAlphaAnim, deviceInfoScaleAnim, deviceBgFadeAlphaAnim,
                deviceBgScaleAnim);
        // Only onAnimationEnd is passed on to the caller's listener; its other callbacks are never
        // called.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * updateDeviceListCardAnimation
     *
     * @param floatWindowBgCard card
     * @param rvDeviceList       rv
     * @param adapter            adapter
     * @param listener           listener
     */
    public void updateDeviceListCardAnimation(View floatWindowBgCard, View rvDeviceList, FloatDeviceAdapter adapter, final OnDeviceCardTranslationListener listener) {
        if (floatWindowBgCard == null || rvDeviceList == null || adapter == null) {
            return;
        }
        HwLog.info(TAG, "updateDeviceListCardAnimation");
        // A height of 0 means the list has not been laid out yet, so no target height can be
        // computed.
        int listHeight = rvDeviceList.getHeight();
        if (listHeight == 0) {
            HwLog.error(TAG, "layout is not finished.");
            return;
        }
        // The target is the list's current height plus the adapter's reported list height, capped
        // at mMaxHeight.
        float toExtend = listHeight + adapter.getListHeight();
        float height = Math.min(mMaxHeight, toExtend);
        int curHeight = 0;
        ViewGroup.LayoutParams layoutParams = floatWindowBgCard.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            curHeight = ((FrameLayout.LayoutParams) layoutParams).height;
        }
        // Layout params can hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of a pixel height,
        // so a non-positive value falls back to the measured height.
        if (curHeight <= 0) {
            // 如果获取不到对应的值，则退化获取当前view容器的高，并尝试进行动画展示。
            curHeight = floatWindowBgCard.getHeight();
        }
        // Half the height difference; a target of 1200 and a current height of 800 give (1200 -
        // 800) / 2 = 200, so the card starts 200 px down and slides back to 0; a shrinking list
        // gives a negative start.
        final int finalTranslation = ((int) height - curHeight) / HALF;
        if (curHeight > 0 && adapter.isLayoutReady()) {
            // An unchanged item count since the last call means there is nothing to slide.
            if (mTotalItemSize == adapter.getItemCount()) {
                HwLog.info(TAG, "item size not changed, animation ignore");
                return;
            }
            mTotalItemSize = adapter.getItemCount();
            // The count is stored before the call, so even when finalTranslation is 0 and no slide
            // starts, the same count will not trigger a slide later.
            translationAnimation(floatWindowBgCard, finalTranslation, 0, listener);
        } else {
            // The count is still recorded when the card is not ready, so a later ready call with
            // the same count does not animate.
            mTotalItemSize = adapter.getItemCount();
            HwLog.info(TAG, "not ready, animation ignore");
        }
    }

    /**
     * Gets the integer start offset and the current translation on every frame, then one end
     * notification for each slide set.
     */
    public interface OnDeviceCardTranslationListener {
        void onDeviceCardTranslate(int from, int to);

        void onDeviceListAnimationEnd();
    }
}

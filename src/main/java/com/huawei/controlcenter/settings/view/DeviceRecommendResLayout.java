/*
 * Hosts a looping Lottie animation. Each constructor inflates the device recommendation resource
 * layout into this view and keeps its LottieAnimationView. The animation restarts from the first
 * frame every time the view is attached to a window and is cancelled on detach, so it only runs
 * while the view is attached. A size adjustment through UiUtil is deferred with post.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

public class DeviceRecommendResLayout extends FrameLayout {
    private static final String TAG = "DeviceRecommendResLayout";

    /**
     * Null when the context was null or the layout has no resource_view; the attach and detach
     * hooks then skip the animation.
     */
    private LottieAnimationView mLottieAnimationView;

    public DeviceRecommendResLayout(Context context) {
        super(context);
        initResLayout(context);
    }

    public DeviceRecommendResLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResLayout(context);
    }

    public DeviceRecommendResLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResLayout(context);
    }

    public DeviceRecommendResLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initResLayout(context);
    }

    private void initResLayout(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "initResLayout context is null");
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this FrameLayout itself, not the inflated root,
        // so resLayout is this view.
        View resLayout = inflater.inflate(R.layout.layout_device_recommend_resource, this, true);

        // Runs later from the UI message queue, not inside the constructor; it resizes this view,
        // since resLayout is this view.
        post(() -> UiUtil.adjustViewSize(context, resLayout, true));

        mLottieAnimationView = resLayout.findViewById(R.id.resource_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mLottieAnimationView != null) {
            mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            // Resetting progress to 0 makes every attach start the loop from the beginning instead
            // of where it was cancelled.
            mLottieAnimationView.setProgress(0);
            mLottieAnimationView.playAnimation();
            HwLog.info(TAG, "play lottie animation");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mLottieAnimationView != null) {
            // Cancelling on detach stops the infinite repeat from running while the view is off
            // the window.
            mLottieAnimationView.cancelAnimation();
            HwLog.info(TAG, "cancel lottie animation");
        }
    }
}

/*
 * Drives the connect and disconnect visuals of one device item: two looping Lottie views for the
 * connecting and interrupted states, a grow-in of the static device image when a loop stops, and a
 * fade of the status text. The constructor loads the interpolator and creates the animator sets.
 * buildAnimators must then bind views from an inflated layout, load the Lottie files and fill the
 * sets before mIsInitialized becomes true; every public start and stop call returns early until
 * then. Switching from one loop to the other carries the cancelled loop's progress into the new
 * one. clearAnimators drops the views and turns the flag back off, so a later build is needed
 * before anything plays again.
 */
package com.huawei.controlcenter.base.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.plugincard.animation.LottieAnimatorListener;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * animator controller of continuity library
 */
public class ContinuityAnimator {
    /**
     * loop animation of during start-continue process
     */
    public static final String START_CONTINUE_LOOP_JSON_FILE_NAME = "Pairing_loop_48dp.json";
    private static final String TAG = "ContinuityAnimator";
    /**
     * Shared by every AnimatorSet through getAnimatorSet, so each fade and each grow lasts 250 ms.
     */
    private static final long ANIMATOR_DURATION_TIME = 250;
    /**
     * The scale animators run from 0.8 to 1, so the device image grows back to full size when a
     * loop stops; resetDeviceScale snaps it to 1 if that grow is cancelled.
     */
    private static final float CONTINUE_START_SCALE = .8f;
    private static final float CONTINUE_END_SCALE = 1f;
    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";
    /**
     * loop animation of during stop-continue process
     */
    private static final String STOP_CONTINUE_LOOP_JSON_FILE_NAME = "Disconnected_loop_48dp.json";
    /**
     * Line limit the device name gets back once the status text has faded out;
     * startStatusAppearAnimator drops it to 1 while the status is shown.
     */
    private static final int DEVICE_NAME_MAX_LANE = 2;
    /**
     * Checked by every public start and stop method and by all animator listeners, so callbacks
     * that fire after clearAnimators leave the nulled views alone.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Used only in log messages.
     */
    private String mMaskDeviceId;
    /**
     * Chooses the device image: 2 means mFullBigDeviceImage, 1 means mFullDeviceImage, and any
     * other value means the inner icon together with its border.
     */
    private int mIconType;
    private Interpolator mFrictionCurveInterpolator;
    private AnimatorSet mStatusAppearAnimators;
    private AnimatorSet mStatusDisappearAnimators;
    private AnimatorSet mDeviceAnimators;
    private LottieAnimationView mConnectAnimation;
    private LottieAnimationView mInterruptAnimation;
    private ImageView mDeviceIcon;
    private ImageView mDeviceBorder;
    private TextView mDeviceStatus;
    private ImageView mFullDeviceImage;
    private ImageView mFullBigDeviceImage;
    private LottieAnimatorListener mConnectLottieAnimatorListener;
    private LottieAnimatorListener mInterruptLottieAnimatorListener;
    private TextView mDeviceNameView;

    /**
     * constructor
     *
     * @param contextType int
     */
    public ContinuityAnimator(int contextType) {
        // context type 1 uses the application context, others the HiPlay context
        Context animationContext = contextType == 1
            ? AppContextUtil.getContext()
            : AppContextUtil.getHiPlayContext();
        // The interpolator is loaded by resource id from the chosen context; if the result is
        // null, only an error is logged and the sets below are given that null interpolator.
        mFrictionCurveInterpolator = AnimationUtils.loadInterpolator(animationContext, 34078893);
        if (mFrictionCurveInterpolator == null) {
            HwLog.error(TAG, "mFrictionCurveInterpolator is null " + contextType);
        }
        // Creating the sets here means the set fields are non-null from construction, before
        // buildAnimators refills them.
        initDeviceStatusAnimators();
        initDeviceScaleAnimators();
    }

    /**
     * Binds the view fields by layout kind: 2 uses the recommend-item ids and leaves both
     * full-device image fields untouched, while 1 and 3 share ids and also bind the two
     * full-device images. It returns true even when findViewById finds nothing, which is why
     * buildAnimators checks isViewInitialized afterwards.
     */
    private boolean initAnimatorViews(View contentView, int viewType) {
        if (contentView == null) {
            HwLog.warn(TAG, "the input view is null");
            return false;
        }
        switch (viewType) {
            case 2:
                mConnectAnimation = contentView.findViewById(R.id.recommend_device_connect_loop);
                mInterruptAnimation = contentView.findViewById(R.id.recommend_device_interrupt_loop);
                mDeviceIcon = contentView.findViewById(R.id.recommend_device_icon_inner);
                mDeviceBorder = contentView.findViewById(R.id.recommend_device_icon_outer);
                mDeviceStatus = contentView.findViewById(R.id.recommend_layout_text);
                mDeviceNameView = contentView.findViewById(R.id.device_name);
                break;
            case 1:
            case 3:
                mConnectAnimation = contentView.findViewById(R.id.ic_start_continue_loop);
                mInterruptAnimation = contentView.findViewById(R.id.ic_stop_continue_loop);
                mDeviceIcon = contentView.findViewById(R.id.ic_continue_front_pic_inner);
                mDeviceBorder = contentView.findViewById(R.id.ic_continue_front_pic_outer);
                mDeviceStatus = contentView.findViewById(R.id.device_status);
                mDeviceNameView = contentView.findViewById(R.id.device_name);
                mFullDeviceImage = contentView.findViewById(R.id.ic_full_device_pic);
                mFullBigDeviceImage = contentView.findViewById(R.id.ic_full_device_big_pic);
                break;
            default:
                HwLog.warn(TAG, "the input viewType is null " + viewType);
                return false;
        }
        return true;
    }

    /**
     * Creates fresh appear and disappear sets; their end listeners set the final state of the
     * status text, whether the fade ran to completion or was cancelled.
     */
    private void initDeviceStatusAnimators() {
        mStatusAppearAnimators = getAnimatorSet();
        mStatusAppearAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mIsInitialized.get()) {
                    return;
                }
                if (mDeviceStatus != null) {
                    // Forces full opacity and visibility, so a cancelled fade-in does not leave
                    // the text half transparent.
                    mDeviceStatus.setAlpha(1f);
                    mDeviceStatus.setVisibility(View.VISIBLE);
                }
            }
        });

        mStatusDisappearAnimators = getAnimatorSet();
        mStatusDisappearAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mIsInitialized.get()) {
                    return;
                }

                // A loop counts as running while it animates or is still VISIBLE, so the status
                // text stays in the layout whenever a loop is on screen.
                if (mDeviceStatus != null
                    && !isLottieAnimatorRunning(mConnectAnimation)
                    && !isLottieAnimatorRunning(mInterruptAnimation)) {
                    mDeviceStatus.setVisibility(View.GONE);
                }
                if (mDeviceNameView != null) {
                    mDeviceNameView.setMaxLines(DEVICE_NAME_MAX_LANE);
                }
            }
        });
    }

    /**
     * The scale set's listeners restore full size on cancel and re-hide the device image if a loop
     * started while the grow was running.
     */
    private void initDeviceScaleAnimators() {
        mDeviceAnimators = getAnimatorSet();
        mDeviceAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (!mIsInitialized.get()) {
                    return;
                }
                resetDeviceScale();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mIsInitialized.get()) {
                    return;
                }

                // Both stop paths make the device visible while the grow runs; if a new loop has
                // begun in the meantime, the image must be hidden again under it.
                if (isLottieAnimatorRunning(mConnectAnimation) || isLottieAnimatorRunning(mInterruptAnimation)) {
                    setDeviceVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * AnimatorSet.setDuration applies to every child animator, so the children need no duration of
     * their own.
     */
    private AnimatorSet getAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(mFrictionCurveInterpolator);
        animatorSet.setDuration(ANIMATOR_DURATION_TIME);
        return animatorSet;
    }

    private ObjectAnimator getAlphaObjectAnimator(View view, float start, float end) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, start, end);
    }

    private ObjectAnimator getScaleObjectAnimator(View view, String property) {
        return ObjectAnimator.ofFloat(view, property, CONTINUE_START_SCALE, CONTINUE_END_SCALE);
    }

    /**
     * Loads both loop files with infinite repeat and attaches listeners, reusing a listener that
     * still exists. The stop paths null these listener fields, so a later rebuild creates new
     * ones. The interrupt loop is tinted from a color resource for view type 3 and from
     * colorPrimary otherwise.
     */
    private void initLottieAnimators(int viewType) {
        UiUtil.setLottieAnimationViewJsonFile(mConnectAnimation, START_CONTINUE_LOOP_JSON_FILE_NAME);
        mConnectAnimation.setRepeatCount(ValueAnimator.INFINITE);
        if (mConnectLottieAnimatorListener == null) {
            mConnectLottieAnimatorListener = new LottieAnimatorListener(TAG);
        }
        mConnectAnimation.addAnimatorListener(mConnectLottieAnimatorListener);
        UiUtil.fillAnimationColorByAttrId(AppContextUtil.getContext(), mConnectAnimation, 33620227);

        UiUtil.setLottieAnimationViewJsonFile(mInterruptAnimation, STOP_CONTINUE_LOOP_JSON_FILE_NAME);
        mInterruptAnimation.setRepeatCount(ValueAnimator.INFINITE);
        if (mInterruptLottieAnimatorListener == null) {
            mInterruptLottieAnimatorListener = new LottieAnimatorListener(TAG);
        }
        mInterruptAnimation.addAnimatorListener(mInterruptLottieAnimatorListener);
        if (viewType == 3) {
            UiUtil.fillAnimationColorByColorId(
                AppContextUtil.getContext(), mInterruptAnimation, R.color.super_terminal_device_item_color);
        } else {
            UiUtil.fillAnimationColorByAttrId(AppContextUtil.getContext(), mInterruptAnimation,
                android.R.attr.colorPrimary);
        }
    }

    private void startLottieAnimator(LottieAnimationView lottieAnimationView, float progress) {
        if (lottieAnimationView == null) {
            HwLog.warn(TAG, mMaskDeviceId + " startLottieAnimator view is null");
            return;
        }

        // hide the base device while the loop animation plays
        setDeviceVisibility(View.INVISIBLE);
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        // Progress is set after playAnimation so the handed-over value, for example 0.4 from a
        // cancelled loop, is applied to the running loop rather than to its start position.
        lottieAnimationView.setProgress(progress);
    }

    /**
     * Returns the loop's progress read after cancelling, or 0 when the view is null. Hiding the
     * view makes isLottieAnimatorRunning report false for it afterwards.
     */
    private float cancelLottieAnimator(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView == null) {
            HwLog.warn(TAG, mMaskDeviceId + " cancelLottieAnimator view is null");
            return 0f;
        }

        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.INVISIBLE);
        HwLog.debug(TAG, mMaskDeviceId + " cancelLottieAnimator");
        return lottieAnimationView.getProgress();
    }

    private void cancelDeviceAnimator() {
        if (mDeviceAnimators.isRunning()) {
            // Cancelling fires the scale listener's onAnimationCancel, which resets the device
            // image to full size.
            mDeviceAnimators.cancel();
        }
    }

    private void setStatusAnimators() {
        // Recreates the sets so a rebuild starts from empty sets rather than adding children to
        // those from the constructor or an earlier build. When mDeviceStatus is null, both sets
        // stay without children.
        initDeviceStatusAnimators();
        if (mDeviceStatus != null) {
            mStatusAppearAnimators.play(getAlphaObjectAnimator(mDeviceStatus, 0, 1));

            mStatusDisappearAnimators.play(getAlphaObjectAnimator(mDeviceStatus, 1, 0));
        }
    }

    private void setDeviceScaleAnimators() {
        // All four possible device images grow together from 0.8 to 1; only the ones shown by
        // setDeviceVisibility can be seen.
        initDeviceScaleAnimators();
        mDeviceAnimators.playTogether(getScaleObjectAnimator(mDeviceIcon, SCALE_X),
            getScaleObjectAnimator(mDeviceIcon, SCALE_Y), getScaleObjectAnimator(mDeviceBorder, SCALE_X),
            getScaleObjectAnimator(mDeviceBorder, SCALE_Y), getScaleObjectAnimator(mFullDeviceImage, SCALE_X),
            getScaleObjectAnimator(mFullDeviceImage, SCALE_Y), getScaleObjectAnimator(mFullBigDeviceImage, SCALE_X),
            getScaleObjectAnimator(mFullBigDeviceImage, SCALE_Y));
    }

    /**
     * Uses the same icon-type choice as setDeviceVisibility, so only the image in use is reset.
     */
    private void resetDeviceScale() {
        if (mIconType == 2) {
            if (mFullBigDeviceImage != null) {
                mFullBigDeviceImage.setScaleX(CONTINUE_END_SCALE);
                mFullBigDeviceImage.setScaleY(CONTINUE_END_SCALE);
            }
        } else if (mIconType == 1) {
            if (mFullDeviceImage != null) {
                mFullDeviceImage.setScaleX(CONTINUE_END_SCALE);
                mFullDeviceImage.setScaleY(CONTINUE_END_SCALE);
            }
        } else {
            mDeviceIcon.setScaleX(CONTINUE_END_SCALE);
            mDeviceIcon.setScaleY(CONTINUE_END_SCALE);
            mDeviceBorder.setScaleX(CONTINUE_END_SCALE);
            mDeviceBorder.setScaleY(CONTINUE_END_SCALE);
        }
    }

    private void setDeviceVisibility(int visibility) {
        if (mIconType == 2) {
            if (mFullBigDeviceImage != null) {
                mFullBigDeviceImage.setVisibility(visibility);
            }
        } else if (mIconType == 1) {
            if (mFullDeviceImage != null) {
                mFullDeviceImage.setVisibility(visibility);
            }
        } else {
            mDeviceIcon.setVisibility(visibility);
            mDeviceBorder.setVisibility(visibility);
        }
    }

    /**
     * A visible but stopped loop still counts as running, which covers the moment between
     * playAnimation and the first frame.
     */
    private boolean isLottieAnimatorRunning(LottieAnimationView lottieAnimationView) {
        return lottieAnimationView != null && (lottieAnimationView.isAnimating()
            || lottieAnimationView.getVisibility() == View.VISIBLE);
    }

    /**
     * True once all three sets exist; they are created in the constructor and again during each
     * build.
     */
    private boolean isAnimatorInitialized() {
        return mDeviceAnimators != null && mStatusAppearAnimators != null && mStatusDisappearAnimators != null;
    }

    /**
     * Covers only the views the loops and the default device image need; the status, name and
     * full-device images may be absent.
     */
    private boolean isViewInitialized() {
        return mConnectAnimation != null && mInterruptAnimation != null && mDeviceIcon != null
            && mDeviceBorder != null;
    }

    /**
     * build animators from view
     *
     * @param contentView View
     * @param viewType int
     */
    public void buildAnimators(View contentView, int viewType) {
        // On failure mIsInitialized is left unchanged and nothing is loaded.
        if (!initAnimatorViews(contentView, viewType) || !isViewInitialized()) {
            HwLog.warn(TAG, "build some of view failed");
            return;
        }
        initLottieAnimators(viewType);
        setStatusAnimators();
        setDeviceScaleAnimators();

        // The flag is set only after the loops and the sets are filled, so no listener or public
        // call can act on a half-built state.
        boolean result = isViewInitialized() && isAnimatorInitialized();
        mIsInitialized.set(result);
        HwLog.info(TAG, "build continuity animator, viewType:" + viewType + " result " + result);
    }

    /**
     * set continuity info
     *
     * @param maskDeviceId String
     * @param iconType int
     */
    public void setContinuityDeviceInfo(String maskDeviceId, int iconType) {
        // Not gated by the flag; a new icon type takes effect on the next visibility change or
        // scale reset.
        this.mMaskDeviceId = maskDeviceId;
        this.mIconType = iconType;
    }

    /**
     * clear the animator
     */
    public void clearAnimators() {
        HwLog.info(TAG, "clear continuity animator " + mMaskDeviceId);
        // Turned off first so that any listener still firing returns before touching the fields
        // nulled below. The full-device image fields and the animator sets are kept.
        mIsInitialized.set(false);
        mConnectAnimation = null;
        mInterruptAnimation = null;
        mDeviceIcon = null;
        mDeviceBorder = null;
        mDeviceStatus = null;
        mDeviceNameView = null;
    }

    public boolean isInitialized() {
        return mIsInitialized.get();
    }

    /**
     * start connect continuity animation
     *
     * @param state ContinuityState
     */
    public void startConnectAnimator(ContinuityState state) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " startConnectAnimator, not initialized");
            return;
        }

        if (isLottieAnimatorRunning(mConnectAnimation)) {
            HwLog.debug(TAG, mMaskDeviceId + " connect animator is running");
            return;
        }

        // Stops a grow in progress, whose cancel listener restores full scale, before the device
        // image is hidden under the loop.
        cancelDeviceAnimator();
        float progress = 0;
        if (isLottieAnimatorRunning(mInterruptAnimation)) {
            // if it from disconnect to connect, we need to record progress
            progress = cancelLottieAnimator(mInterruptAnimation);
            setDeviceVisibility(View.INVISIBLE);
        }

        HwLog.debug(TAG, mMaskDeviceId + " startConnectAnimator " + state);
        startLottieAnimator(mConnectAnimation, progress);
    }

    /**
     * stop connect continuity animation
     *
     * @param state ContinuityState
     * @param isActive boolean
     */
    public void stopConnectAnimator(ContinuityState state, boolean isActive) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " stopConnectAnimator, not initialized");
            return;
        }

        if (!isLottieAnimatorRunning(mConnectAnimation)) {
            HwLog.debug(TAG, mMaskDeviceId + " connect animator is not running");
            return;
        }
        HwLog.debug(TAG, mMaskDeviceId + " stopConnectAnimator " + state + " " + isActive);
        cancelDeviceAnimator();
        // While continuing on an active device, the image stays hidden and only the loop is
        // removed, with no grow and no listener removal.
        if (state == ContinuityState.CONTINUING && isActive) {
            setDeviceVisibility(View.INVISIBLE);
            cancelLottieAnimator(mConnectAnimation);
        } else {
            // Otherwise the grow from 0.8 to 1 starts, the image is shown, and the loop is hidden.
            // Its listener is detached and the field is cleared, so the next initLottieAnimators
            // attaches a new one.
            mDeviceAnimators.start();
            setDeviceVisibility(View.VISIBLE);
            cancelLottieAnimator(mConnectAnimation);
            if (mConnectAnimation != null && mConnectLottieAnimatorListener != null) {
                mConnectAnimation.removeAnimatorListener(mConnectLottieAnimatorListener);
                mConnectLottieAnimatorListener = null;
            }
        }
    }

    /**
     * start status appear animation
     */
    public void startStatusAppearAnimator() {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " startStatusAppearAnimator, not initialized");
            return;
        }

        // Cancelling the fade-out runs its end listener, which may set the status to GONE; the
        // lines below run after it and make the status visible at alpha 0 again.
        if (mStatusDisappearAnimators.isRunning()) {
            mStatusDisappearAnimators.cancel();
        }

        if (mDeviceNameView != null) {
            // Restricts the name to one line while the status text is visible; the disappear end
            // listener restores two lines.
            mDeviceNameView.setMaxLines(1);
        }

        if (mDeviceStatus != null) {
            mDeviceStatus.setAlpha(0);
            mDeviceStatus.setVisibility(View.VISIBLE);
        }

        mStatusAppearAnimators.start();
    }

    /**
     * start status disappear animation
     */
    public void startStatusDisappearAnimator() {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " startStatusDisappearAnimator, not initialized");
            return;
        }

        // A cancelled fade-in ends at alpha 1 through its end listener, so the fade-out that
        // follows starts from a fully opaque status text.
        if (mStatusAppearAnimators.isRunning()) {
            mStatusAppearAnimators.cancel();
        }

        mStatusDisappearAnimators.start();
    }

    /**
     * start stop continuity animation
     *
     * @param state ContinuityState
     */
    public void startInterruptAnimator(ContinuityState state) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " startInterruptAnimator, not initialized");
            return;
        }

        if (isLottieAnimatorRunning(mInterruptAnimation)) {
            HwLog.debug(TAG, mMaskDeviceId + " interrupt animator is running");
            return;
        }

        cancelDeviceAnimator();
        float progress = 0;
        if (isLottieAnimatorRunning(mConnectAnimation)) {
            // if it from connect to disconnect, we need to record progress
            progress = cancelLottieAnimator(mConnectAnimation);
            setDeviceVisibility(View.INVISIBLE);
        }

        startLottieAnimator(mInterruptAnimation, progress);
        HwLog.debug(TAG, mMaskDeviceId + " startInterruptAnimator " + state);
    }

    /**
     * stop stop continuity animation
     *
     * @param state ContinuityState
     */
    public void stopInterruptAnimator(ContinuityState state) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, " stopInterruptAnimator, not initialized");
            return;
        }

        if (!isLottieAnimatorRunning(mInterruptAnimation)) {
            HwLog.debug(TAG, mMaskDeviceId + " interrupt animator is not running");
            return;
        }

        cancelDeviceAnimator();
        cancelLottieAnimator(mInterruptAnimation);
        if (mInterruptAnimation != null && mInterruptLottieAnimatorListener != null) {
            mInterruptAnimation.removeAnimatorListener(mInterruptLottieAnimatorListener);
            mInterruptLottieAnimatorListener = null;
        }
        // Started after the loop is hidden so the scale end listener does not see a running loop
        // and re-hide the device.
        mDeviceAnimators.start();
        setDeviceVisibility(View.VISIBLE);
        HwLog.debug(TAG, mMaskDeviceId + " stopInterruptAnimator " + state);
    }

    /**
     * Returns false before buildAnimators completes or after clearAnimators, whatever the sets are
     * doing.
     */
    public boolean isStatusAnimatorRunning() {
        if (!mIsInitialized.get()) {
            return false;
        }
        return mStatusAppearAnimators.isRunning() || mStatusDisappearAnimators.isRunning();
    }
}

/*
 * Sensor dialog that fades and scales its rotation view in when attached and out on request. It
 * removes itself from the window when back or home is released and on keyguard and home key
 * broadcasts. Both animation sets are built once in the constructor from the rotation view. The
 * enter set starts 100 ms after attach, once the view is sized to the display rectangle. Sensor
 * rotation is animated only after the enter animation ends; before that the base class resizes
 * directly, and the resetDialogSize override restarts a running enter animation around that
 * resize.
 */
package com.huawei.controlcenter.base.view.sensor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.broadcast.HomeKeyBroadcastManager;
import com.huawei.controlcenter.broadcast.KeyguardBroadcastManager;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.util.HwLog;

public abstract class AbstractTranspositionSensorDialog extends AbstractSensorDialog {
    private static final String TAG = AbstractTranspositionSensorDialog.class.getSimpleName();

    private static final float ENTER_ALPHA_BEGIN = 0F;

    private static final float ENTER_ALPHA_END = 1F;

    private static final float ENTER_SCALE_BEGIN = 0.8F;

    private static final float ENTER_SCALE_END = 1F;

    private static final long DURATION = 250;

    /**
     * Set when the enter set ends and never cleared, so sensor rotation stays animated for the
     * rest of this view's life.
     */
    private boolean isEnterAnimationFinished = false;

    private AnimatorSet mEnterAnimatorSet;

    private AnimatorSet mExitAnimatorSet;

    public AbstractTranspositionSensorDialog(Context context, boolean isSupportSensorEvent) {
        super(context, isSupportSensorEvent);
        initAnimation();
    }

    private void resetAndStartEnterAnimation() {
        resetDialogSize();
        startEnterAnimation();
    }

    private void initAnimation() {
        initEnterAnimation();
        initExitAnimation();
    }

    /**
     * The view starts fully transparent, so nothing shows before the enter set runs. It fades from
     * 0 to 1 and scales from 0.8 to 1 on both axes over 250 ms with a linear curve.
     */
    private void initEnterAnimation() {
        ViewGroup rotationView = getRotationView();
        if (rotationView == null) {
            HwLog.warn(TAG, "initEnterAnimation error.");
            return;
        }
        rotationView.setAlpha(ENTER_ALPHA_BEGIN);

        mEnterAnimatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(rotationView, "alpha", ENTER_ALPHA_BEGIN, ENTER_ALPHA_END);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotationView, "scaleX", ENTER_SCALE_BEGIN, ENTER_SCALE_END);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotationView, "scaleY", ENTER_SCALE_BEGIN, ENTER_SCALE_END);

        mEnterAnimatorSet.playTogether(alpha, scaleX, scaleY);
        mEnterAnimatorSet.setDuration(DURATION);
        mEnterAnimatorSet.setInterpolator(InterpolatorUtil.getInterpolator(getContext(), InterpolatorType.LINEAR_CURVE));
        mEnterAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                AbstractTranspositionSensorDialog.this.onEnterAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isEnterAnimationFinished = true;
            }
        });
    }

    protected void onEnterAnimationStart() {
        HwLog.debug(TAG, "onEnterAnimationStart");
    }

    /**
     * Both broadcasts remove the view at once, without the exit animation.
     */
    private void onKeyguardNotified(NotifiedMsg msg) {
        WindowManagerUtil.removeViewFromWindow(this);
    }

    private void onHomeKeyNotified(NotifiedMsg msg) {
        WindowManagerUtil.removeViewFromWindow(this);
    }

    /**
     * Each call adds the given listener to the same set, so listeners from earlier calls stay
     * attached and fire again on later runs.
     */
    private void runExitAnimation(AnimatorListenerAdapter listener) {
        if (mExitAnimatorSet == null) {
            HwLog.warn(TAG, "startExitWithAnimation error. mExitAnimatorSet is null.");
            return;
        }
        if (listener != null) {
            mExitAnimatorSet.addListener(listener);
        }
        mExitAnimatorSet.start();
    }

    /**
     * Unlike the base resize, this sets no rotation. In a right-to-left layout the X position is
     * the negated left edge.
     */
    private void resetDialogSize() {
        ViewGroup rotationView = getRotationView();
        if (rotationView == null) {
            HwLog.warn(TAG, "resetDialogSize error.");
            return;
        }

        Rect rect = getCalDisplayRect();

        ViewGroup.LayoutParams params = rotationView.getLayoutParams();
        params.height = rect.height();
        params.width = rect.width();

        if (UiUtil.isRtlLayout()) {
            rotationView.setX(-rect.left);
        } else {
            rotationView.setX(rect.left);
        }
        rotationView.setY(rect.top);
        rotationView.setLayoutParams(params);
    }

    /**
     * Replaces the base rule, so a sensor reading before the enter animation ends takes the base
     * class's direct reset path.
     */
    @Override
    protected boolean canRotationDialog() {
        return isEnterAnimationFinished;
    }

    /**
     * On release of back or home, the view is removed without the exit animation, and the event is
     * still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                && event.getAction() == KeyEvent.ACTION_UP) {
            HwLog.debug(TAG, "dispatchKeyEvent");
            WindowManagerUtil.removeViewFromWindow(AbstractTranspositionSensorDialog.this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reverse of the enter set: opacity goes from 1 to 0 and scale from 1 to 0.8 over 250 ms. When
     * it ends, the view removes itself from the window.
     */
    public void initExitAnimation() {
        ViewGroup rotationView = getRotationView();
        if (rotationView == null) {
            HwLog.warn(TAG, "initExitAnimation error.");
            return;
        }
        mExitAnimatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(rotationView, "alpha", ENTER_ALPHA_END, ENTER_ALPHA_BEGIN);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rotationView, "scaleX", ENTER_SCALE_END, ENTER_SCALE_BEGIN);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rotationView, "scaleY", ENTER_SCALE_END, ENTER_SCALE_BEGIN);

        mExitAnimatorSet.setDuration(DURATION);
        mExitAnimatorSet.setInterpolator(InterpolatorUtil.getInterpolator(getContext(), InterpolatorType.LINEAR_CURVE));
        mExitAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                WindowManagerUtil.removeViewFromWindow(AbstractTranspositionSensorDialog.this);
            }
        });
        mExitAnimatorSet.playTogether(scaleX, scaleY, alpha);
    }

    /**
     * Entry is deferred by 100 ms. Both broadcast callbacks are registered under this class's TAG,
     * which is the same key for every subclass, and that key removes them on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttachedToWindow");
        postDelayed(this::resetAndStartEnterAnimation, 100);
        KeyguardBroadcastManager.getInstance().addCallback(TAG, this::onKeyguardNotified);
        HomeKeyBroadcastManager.getInstance().addCallback(TAG, this::onHomeKeyNotified);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardBroadcastManager.getInstance().removeCallback(TAG);
        HomeKeyBroadcastManager.getInstance().removeCallback(TAG);
    }

    public void startEnterAnimation() {
        if (mEnterAnimatorSet == null) {
            HwLog.warn(TAG, "startEnterAnimation error. mExitAnimatorSet is null.");
            return;
        }
        mEnterAnimatorSet.start();
    }

    /**
     * Posted, so the exit set starts on a later pass of the message loop.
     */
    public void startExitAnimation(AnimatorListenerAdapter listener) {
        post(() -> runExitAnimation(listener));
    }

    /**
     * If the enter set is running, it is cancelled, which in Android fires its end callback and so
     * sets isEnterAnimationFinished. The size is then applied and the enter set restarts from its
     * first frame. The size is applied a second time below in every case.
     */
    @Override
    protected void resetDialogSize(int formatDegree, Rect dstRect) {
        // try to reset enter animator
        if (mEnterAnimatorSet != null && mEnterAnimatorSet.isRunning()) {
            mEnterAnimatorSet.cancel();
            super.resetDialogSize(formatDegree, dstRect);
            mEnterAnimatorSet.start();
        }
        super.resetDialogSize(formatDegree, dstRect);
    }
}

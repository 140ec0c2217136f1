/*
 * Draws a faint white disc at a movable centre plus three expanding wave rings whose clocks start
 * 0, 800 and 1600 ms after the layer starts. The AbstractLayer frame callback feeds elapsed time
 * into onUpdate, which stores each wave's own clock. onDraw then turns those clocks into a radius
 * and alpha per ring. Pause and resume fade the waves' peak alpha down or back instead of stopping
 * the frame callback, and playZoomAnimation briefly pulses the disc's radius.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Implementation for CircleWaveLayer.
 *
 */
public class CircleWaveLayer extends AbstractLayer implements ILayer {
    private static final String TAG = "CircleWaveLayer";

    private static final float RADIUS_MAX_VALUE = SceneLayoutUtil
        .getCircleWaveMaxRadius(AppContextUtil.getContext());

    private static final float CENTER_PERCENT = 0.26f;

    /**
     * The centre disc covers 26% of the largest wave radius, and every wave grows outward from
     * this radius.
     */
    private static final float CENTER_RADIUS = RADIUS_MAX_VALUE * CENTER_PERCENT;

    private static final int CENTER_ALPHA = 25;

    private static final int WAVE_COLOR = 0xFFFFFFFF;

    private static final int ANIMATION_ALPHA_MAX_TIME = 2250;

    /**
     * Each wave lives 4500 ms, but a new one starts every 4350 ms (ANIMATION_INTERVAL_TIME), so
     * consecutive waves overlap for 150 ms. Alpha peaks at the 2250 ms midpoint.
     */
    private static final int ANIMATION_RUNNING_TIME = 4500;

    private static final float PERCENTAGE_TEN = 0.1f;

    private static final float PERCENTAGE_THIRTY = 0.3f;

    private static final float CENTER_SCALE_RATE = 1.05f;

    private static final long FADING_RUNNING_TIME = 500L;

    private static final int ANIMATION_INTERVAL_TIME = 4350;

    private static final int WAVE2_DELAY_TIME = 800;

    private static final int WAVE3_DELAY_TIME = 1600;

    private Paint mSolidPaintCenter;

    private Paint mSolidPaintWave;

    private float mCenterX;

    private float mCenterY;

    private float mCenterRadius;

    private Interpolator mFadingInterpolator;

    private ValueAnimator mFadingInAlphaAnimator;

    private ValueAnimator mFadingOutAlphaAnimator;

    /**
     * This is the peak wave alpha, 255 × 0.1 = 25.5 by default. The fading animators move it
     * between 25.5 and 7.65 while the rings keep expanding.
     */
    private float mWaveAlphaMax = 255f * PERCENTAGE_TEN;

    private long mWaveTimeOne = 0L;

    private long mWaveTimeTwo = 0L;

    private long mWaveTimeThree = 0L;

    /**
     * Constructor for CircleWaveLayer.
     *
     * @param x x
     * @param y y
     */
    public CircleWaveLayer(float x, float y) {
        this.mCenterX = x;
        this.mCenterY = y;
        this.mCenterRadius = CENTER_RADIUS;
        init();
    }

    @Override
    public String getLayerName() {
        return TAG;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn while the centre is effectively at (0, 0).
        if (Math.abs(mCenterX) < 1E-7 && Math.abs(mCenterY) < 1E-7) {
            return;
        }

        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeOne);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeTwo);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeThree);
        canvas.drawCircle(mCenterX, mCenterY, mCenterRadius, mSolidPaintCenter);
    }

    @Override
    public boolean onUpdate(long elapsedTime) {
        mWaveTimeOne = elapsedTime;
        // The later waves get clocks shifted back by 800 and 1600 ms. These stay negative, and so
        // undrawn, until elapsed time passes those delays.
        mWaveTimeTwo = elapsedTime - WAVE2_DELAY_TIME;
        mWaveTimeThree = elapsedTime - WAVE3_DELAY_TIME;
        return true;
    }

    @Override
    public void updateCenterPoint(float x, float y) {
        this.mCenterX = x;
        this.mCenterY = y;
    }

    /**
     * Pause CircleWaveLayer.
     */
    @Override
    public void pause() {
        // This only fades the waves and does not call the superclass pause, so onUpdate keeps
        // receiving frames.
        fadingOutCircleWave();
    }

    /**
     * Resume CircleWaveLayer.
     */
    @Override
    public void resume() {
        fadingInCircleWave();
    }

    /**
     * Play animation for the Center Zoom change.
     */
    public void playZoomAnimation() {
        // The disc radius grows from CENTER_RADIUS to the value Utils.getMultiplyNum gives with
        // CENTER_SCALE_RATE in 500 ms, then returns in another 500 ms.
        float castRadius = CENTER_RADIUS;
        float zoomOutRadius = Utils.getMultiplyNum(castRadius, CENTER_SCALE_RATE);
        ValueAnimator zoomOutAnim = ValueAnimator.ofFloat(zoomOutRadius, castRadius);
        zoomOutAnim.setDuration(FADING_RUNNING_TIME);
        zoomOutAnim.setInterpolator(mFadingInterpolator);
        zoomOutAnim.addUpdateListener(this::updateCenterRadiusZoomOut);

        ValueAnimator zoomInAnim = ValueAnimator.ofFloat(castRadius, zoomOutRadius);
        zoomInAnim.setDuration(FADING_RUNNING_TIME);
        zoomInAnim.setInterpolator(mFadingInterpolator);
        zoomInAnim.addUpdateListener(this::updateCenterRadiusZoomIn);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(zoomInAnim).before(zoomOutAnim);
        animatorSet.start();
    }

    private int getWaveAlpha(long value) {
        // Outside a wave's 0 to 4500 ms life it is fully transparent. Inside, alpha rises to
        // mWaveAlphaMax over the first 2250 ms and falls back over the next 2250, both along the
        // friction curve.
        if (value > ANIMATION_RUNNING_TIME || value < 0L) {
            return 0;
        }
        if (value < ANIMATION_ALPHA_MAX_TIME) {
            return (int) (mWaveAlphaMax
                * mFadingInterpolator.getInterpolation(value * 1.0f / ANIMATION_ALPHA_MAX_TIME));
        } else {
            return (int) (mWaveAlphaMax
                - mWaveAlphaMax * mFadingInterpolator
                    .getInterpolation((value - ANIMATION_ALPHA_MAX_TIME) * 1.0f
                        / ANIMATION_ALPHA_MAX_TIME));
        }
    }

    private float getFloatRadius(long value) {
        if (value > ANIMATION_RUNNING_TIME || value < 0L) {
            return 0;
        }
        // The radius runs from CENTER_RADIUS to RADIUS_MAX_VALUE across the whole 4500 ms life, so
        // at time 0 it equals the disc radius.
        return CENTER_RADIUS + (RADIUS_MAX_VALUE - CENTER_RADIUS)
            * mFadingInterpolator.getInterpolation(value * 1.0f / ANIMATION_RUNNING_TIME);
    }

    private void init() {
        mSolidPaintCenter = new Paint();
        mSolidPaintCenter.setStyle(Paint.Style.FILL);
        mSolidPaintCenter.setColor(WAVE_COLOR);
        mSolidPaintCenter.setAlpha(CENTER_ALPHA);

        mSolidPaintWave = new Paint();
        mSolidPaintWave.setStyle(Paint.Style.FILL);
        mSolidPaintWave.setColor(WAVE_COLOR);
        mFadingInterpolator = InterpolatorUtil
            .getInterpolator(AppContextUtil.getHiPlayContext(), InterpolatorType.FRICTION_CURVE);
    }

    private void drawWaveCircle(Canvas canvas, Paint paint, long playAnimTime) {
        // A zero or negative clock means the wave has not started yet.
        if (playAnimTime <= 0L) {
            return;
        }
        // This is the position within the current 4350 ms cycle.
        long drawWaveTimeOne = playAnimTime % ANIMATION_INTERVAL_TIME;
        // In the first 150 ms of a cycle the previous cycle's ring is still alive. For example,
        // playAnimTime 4400 gives 50, so both a new ring at 50 ms and the old one at 4400 ms are
        // drawn, the old one near full radius and almost transparent.
        if (drawWaveTimeOne < (ANIMATION_RUNNING_TIME - ANIMATION_INTERVAL_TIME)) {
            float waveRadiusOne = getFloatRadius(drawWaveTimeOne);
            paint.setAlpha(getWaveAlpha(drawWaveTimeOne));
            canvas.drawCircle(mCenterX, mCenterY, waveRadiusOne, paint);

            // A previous ring exists only after one full cycle has passed.
            if (playAnimTime > ANIMATION_INTERVAL_TIME) {
                long drawWaveTimeTwo = drawWaveTimeOne + ANIMATION_INTERVAL_TIME;
                float waveRadiusTwo = getFloatRadius(drawWaveTimeTwo);
                paint.setAlpha(getWaveAlpha(drawWaveTimeTwo));
                canvas.drawCircle(mCenterX, mCenterY, waveRadiusTwo, paint);
            }
        } else {
            float waveRadiusOne = getFloatRadius(drawWaveTimeOne);
            paint.setAlpha(getWaveAlpha(drawWaveTimeOne));
            canvas.drawCircle(mCenterX, mCenterY, waveRadiusOne, paint);
        }
    }

    private void updateWaveAlphaFadingIn(ValueAnimator animator) {
        mWaveAlphaMax = (float) animator.getAnimatedValue();
    }

    private void updateWaveAlphaFadingOut(ValueAnimator animator) {
        mWaveAlphaMax = (float) animator.getAnimatedValue();
    }

    private void updateCenterRadiusZoomOut(ValueAnimator animator) {
        mCenterRadius = (float) animator.getAnimatedValue();
    }

    private void updateCenterRadiusZoomIn(ValueAnimator animator) {
        mCenterRadius = (float) animator.getAnimatedValue();
    }

    private void fadingInCircleWave() {
        HwLog.debug(TAG, "do fadingInCircleWave");
        // If already fading in, return so the fade does not restart. A running fade-out is
        // cancelled instead, so the two never both drive mWaveAlphaMax.
        if (mFadingInAlphaAnimator != null && mFadingInAlphaAnimator.isRunning()) {
            return;
        }

        if (mFadingOutAlphaAnimator != null && mFadingOutAlphaAnimator.isRunning()) {
            mFadingOutAlphaAnimator.cancel();
        }

        float startWaveAlpha = 255f * PERCENTAGE_TEN;
        // Starting from the current peak lets a fade interrupted halfway continue without a jump.
        mFadingInAlphaAnimator = ValueAnimator.ofFloat(mWaveAlphaMax, startWaveAlpha);
        mFadingInAlphaAnimator.addUpdateListener(this::updateWaveAlphaFadingIn);
        mFadingInAlphaAnimator.setInterpolator(mFadingInterpolator);
        mFadingInAlphaAnimator.setDuration(FADING_RUNNING_TIME);
        mFadingInAlphaAnimator.start();
    }

    private void fadingOutCircleWave() {
        HwLog.debug(TAG, "do fadingOutCircleWave");
        if (mFadingOutAlphaAnimator != null && mFadingOutAlphaAnimator.isRunning()) {
            return;
        }

        if (mFadingInAlphaAnimator != null && mFadingInAlphaAnimator.isRunning()) {
            mFadingInAlphaAnimator.cancel();
        }

        // Fades to 30% of the default peak: 255 × 0.1 × 0.3 = 7.65.
        float endWaveAlpha = 255f * PERCENTAGE_TEN * PERCENTAGE_THIRTY;
        mFadingOutAlphaAnimator = ValueAnimator.ofFloat(mWaveAlphaMax, endWaveAlpha);
        mFadingOutAlphaAnimator.addUpdateListener(this::updateWaveAlphaFadingOut);
        mFadingOutAlphaAnimator.setInterpolator(mFadingInterpolator);
        mFadingOutAlphaAnimator.setDuration(FADING_RUNNING_TIME);
        mFadingOutAlphaAnimator.start();
    }
}

package com.huawei.controlcenter.recommend.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

/**
 * Three point animation class.
 *
 */
public class ThreeDotsView extends View {
    private static final String TAG = ThreeDotsView.class.getName();

    private static final int CIRCLE_RATIO = 16;

    /**
     * This is the stagger between the starts of dots 1, 2 and 3; see DotMessageHandler.
     */
    private static final long DELAY_TIME = 450;

    private static final float END_ALPHA = 0.6f;

    private static final Interpolator NORMAL_INTERPOLATOR = new LinearInterpolator();

    private static final long PAINT_ALPHA_TIME = 900;

    // max alpha value of point
    private static final int MAX_ALPHA = 255;

    private static final float START_ALPHA = 0.3f;

    /**
     * These are the message codes of the dot chain; they only need to be distinct within
     * DotMessageHandler.
     */
    private static final int START_DOT1_ANIMATION = 161;

    private static final int START_DOT2_ANIMATION = 162;

    private static final int START_DOT3_ANIMATION = 163;

    private static final int THREE = 3;

    private static final long THREE_DOT_TIME = 300;

    private static final int TWO = 2;

    // three points animation parameters
    private int mDot1X = 0;

    private int mInitDot1X = 0;

    private int mDot1Y = 0;

    private int mInitDot1Y = 0;

    private int mDot2X = 0;

    private int mDot2Y = 0;

    private int mInitDot2Y = 0;

    private int mDot3X = 0;

    private int mInitDot3X = 0;

    private int mDot3Y = 0;

    private int mInitDot3Y = 0;

    // circle radius
    private int mRadius = 0;

    // interval animation parameters
    private ValueAnimator mDot1AlphaAnimator;

    private ValueAnimator mDot2AlphaAnimator;

    private ValueAnimator mDot3AlphaAnimator;

    /**
     * The handler is bound to the main looper, so the animators it starts, and their invalidate
     * calls, run on the UI thread.
     */
    private DotMessageHandler mHandler = new DotMessageHandler(Looper.getMainLooper());

    // Friction curve
    private Interpolator mFrictionCurveInterpolator;

    private int mHeight;

    private ValueAnimator mThreeDotTiltAnimator;

    private int mOffsetX = 0;

    private int mOffsetY = 0;

    private Paint mPaint1;

    private Paint mPaint2;

    private Paint mPaint3;

    private int mWidth;

    private Context mContext;

    public ThreeDotsView(Context context) {
        this(context, null);
    }

    public ThreeDotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * three points animation class.
     *
     * @param context      Interface to global information about an application environment.
     * @param attrs        The attributes of the defStyleAttr.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not
     *                     look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values
     *                     for the view, used only if defStyleAttr is 0 or can not be found in
     *                     the theme. Can be 0 to not look for defaults.
     */
    public ThreeDotsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The context is stored before initVariables, which reads it for the paint color and the
        // interpolator.
        mContext = context;
        initVariables();
    }

    /**
     * The update dot1 alpha implementation for interval animation.
     *
     * @param animator when the animator update the alpha value.
     */
    private void updateDot1Alpha(ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        mPaint1.setAlpha((int) (animatedValue * MAX_ALPHA));
        invalidate();
    }

    /**
     * The update dot2 alpha implementation for interval animation.
     *
     * @param animator when the animator update the alpha value.
     */
    private void updateDot2Alpha(ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        mPaint2.setAlpha((int) (animatedValue * MAX_ALPHA));
        invalidate();
    }

    /**
     * Cancel the interval animation.
     */
    private void cancelIntervalAnimation() {
        HwLog.info(TAG, "cancelIntervalAnimation--->handler remove all message ");
        // Removing all three codes stops the chain wherever it is. Cancelled animators keep the
        // alpha they had reached.
        mHandler.removeMessages(START_DOT1_ANIMATION);
        mHandler.removeMessages(START_DOT2_ANIMATION);
        mHandler.removeMessages(START_DOT3_ANIMATION);
        if (mDot1AlphaAnimator != null && mDot1AlphaAnimator.isRunning()) {
            mDot1AlphaAnimator.cancel();
        }
        if (mDot2AlphaAnimator != null && mDot2AlphaAnimator.isRunning()) {
            mDot2AlphaAnimator.cancel();
        }
        if (mDot3AlphaAnimator != null && mDot3AlphaAnimator.isRunning()) {
            mDot3AlphaAnimator.cancel();
        }
    }

    /**
     * draw the point1 of three points.
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    private void drawCircle1(Canvas canvas) {
        canvas.drawCircle(mDot1X, mDot1Y, this.mRadius, this.mPaint1);
    }

    /**
     * draw the point2 of three points.
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    private void drawCircle2(Canvas canvas) {
        canvas.drawCircle(mDot2X, mDot2Y, this.mRadius, this.mPaint2);
    }

    /**
     * draw the point3 of three points.
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    private void drawCircle3(Canvas canvas) {
        canvas.drawCircle(mDot3X, mDot3Y, this.mRadius, this.mPaint3);
    }

    /**
     * The update dot3 alpha implementation for interval animation.
     *
     * @param animator when the animator update the alpha value.
     */
    private void updateDot3Alpha(ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        mPaint3.setAlpha((int) (animatedValue * MAX_ALPHA));
        invalidate();
    }

    /**
     * The update three dots tilt animation implementation.
     *
     * @param animator when the animator update the alpha value.
     */
    private void updateThreeDotsTilt(ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        // At value 1 the outer dots reach the middle dot's x. All three move down by half the
        // height plus one radius, so their top edge meets the bottom of the view.
        mDot1X = (int) (mOffsetX * animatedValue + mInitDot1X);
        mDot1Y = (int) (mOffsetY * animatedValue + mInitDot1Y);
        mDot2Y = (int) (mOffsetY * animatedValue + mInitDot2Y);
        mDot3X = (int) (mInitDot3X - mOffsetX * animatedValue);
        mDot3Y = (int) (mOffsetY * animatedValue + mInitDot3Y);

        // Alpha fades from 0.3 * 255 = 76 at value 0 down to 0 at value 1.
        int alpha = (int) ((1.0f - animatedValue) * MAX_ALPHA * START_ALPHA);
        mPaint1.setAlpha(alpha);
        mPaint2.setAlpha(alpha);
        mPaint3.setAlpha(alpha);
        invalidate();
    }

    /**
     * Get paint animator, animated value from 0.3 to 0.6.
     *
     * @param duration get the animator
     */
    private ValueAnimator getAnimator(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(START_ALPHA, END_ALPHA).setDuration(duration);
        if (mFrictionCurveInterpolator != null) {
            animator.setInterpolator(mFrictionCurveInterpolator);
        } else {
            animator.setInterpolator(NORMAL_INTERPOLATOR);
        }
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // Each alpha run goes once from 0.3 to 0.6, which is 76 to 153 of 255. The handler
        // restarts it on the next cycle, and it jumps back to 76.
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * restartIntervalAnimation the interval animation after hideInAnimator.
     */
    private void restartIntervalAnimation() {
        startIntervalAnimation();
    }

    /**
     * Init interval animation.
     */
    private void initAnimation() {
        // friction curve interpolator from the system resources
        this.mFrictionCurveInterpolator =
                AnimationUtils.loadInterpolator(mContext, 34078893);
        // A null result is only logged. getAnimator and initThreeDotsAnimation then fall back to
        // NORMAL_INTERPOLATOR.
        if (mFrictionCurveInterpolator == null) {
            HwLog.error(TAG, "mFrictionCurveInterpolator is null ");
        }
        // This must follow the interpolator load, because each animator takes the interpolator
        // when it is built.
        initDot1Animation();
        initDot2Animation();
        initDot3Animation();
        initThreeDotsAnimation();
    }

    /**
     * set dot1 alpha animation from 30% to 60%.
     */
    private void initDot1Animation() {
        mDot1AlphaAnimator = getAnimator(PAINT_ALPHA_TIME);
        mDot1AlphaAnimator.addUpdateListener(animator -> updateDot1Alpha(animator));
    }

    /**
     * set dot2 alpha animation from 30% to 60%.
     */
    private void initDot2Animation() {
        mDot2AlphaAnimator = getAnimator(PAINT_ALPHA_TIME);
        mDot2AlphaAnimator.addUpdateListener(animator -> updateDot2Alpha(animator));
    }

    /**
     * set the dot3 alpha animation from 30% to 60%.
     */
    private void initDot3Animation() {
        mDot3AlphaAnimator = getAnimator(PAINT_ALPHA_TIME);
        mDot3AlphaAnimator.addUpdateListener(animator -> updateDot3Alpha(animator));
    }

    /**
     * init point paint,color set as color_secondary,alpha set as 0.3.
     */
    private void initPaint() {
        mPaint1 = new Paint();
        mPaint1.setColor(mContext.getColor(R.color.color_secondary));
        // Every dot starts at 30% alpha: 0.3 * 255 = 76.
        mPaint1.setAlpha((int) (START_ALPHA * MAX_ALPHA));

        mPaint2 = new Paint();
        mPaint2.setColor(mContext.getColor(R.color.color_secondary));
        mPaint2.setAlpha((int) (START_ALPHA * MAX_ALPHA));

        mPaint3 = new Paint();
        mPaint3.setColor(mContext.getColor(R.color.color_secondary));
        mPaint3.setAlpha((int) (START_ALPHA * MAX_ALPHA));
    }

    /**
     * init three points animation position field.
     */
    private void initPosition() {
        // Integer division: a width under 16 gives a radius of 0.
        mRadius = mWidth / CIRCLE_RATIO;

        // point1 position, three radii from the left edge, vertically centered
        mInitDot1X = mRadius * THREE;
        mDot1X = mInitDot1X;
        mInitDot1Y = mHeight / TWO;
        mDot1Y = mInitDot1Y;

        // point2 position,center of view
        mDot2X = mWidth / TWO;
        mInitDot2Y = mInitDot1Y;
        mDot2Y = mInitDot2Y;

        // point3 position, three radii from the right edge, vertically centered
        mInitDot3X = mWidth - mInitDot1X;
        mDot3X = mInitDot3X;
        mInitDot3Y = mInitDot1Y;
        mDot3Y = mInitDot3Y;

        mOffsetX = mDot2X - mInitDot1X;
        // With width 160 and height 40, the radius is 10, the dots sit at x 30, 80 and 130 with y
        // 20, and the offsets are 80 - 30 = 50 and 20 + 10 = 30.
        mOffsetY = mInitDot1Y + mRadius;
    }

    /**
     * init three points tilt animationAnimation, run for 300ms,current value is
     * from 0 to 1.
     */
    private void initThreeDotsAnimation() {
        // This runs once from 0 to 1 over 300 ms; reverse() plays it back to 0.
        mThreeDotTiltAnimator = ValueAnimator.ofFloat(0, 1).setDuration(THREE_DOT_TIME);
        if (mFrictionCurveInterpolator != null) {
            mThreeDotTiltAnimator.setInterpolator(mFrictionCurveInterpolator);
        } else {
            mThreeDotTiltAnimator.setInterpolator(NORMAL_INTERPOLATOR);
        }
        mThreeDotTiltAnimator.setRepeatCount(0);
        mThreeDotTiltAnimator.addUpdateListener(animator -> updateThreeDotsTilt(animator));
    }

    /**
     * Init the paints and the animations.
     */
    private void initVariables() {
        initPaint();
        initAnimation();
    }

    /**
     * Start the interval animation.
     */
    private void startIntervalAnimation() {
        if (mDot1AlphaAnimator != null) {
            mDot1AlphaAnimator.start();
            HwLog.info(TAG, "startIntervalAnimation--->handler send START_DOT2_ANIMATION delay message ");
            // This starts the staggered chain. Each message starts one dot and schedules the next,
            // so the chain keeps running until cancelIntervalAnimation removes the pending
            // message.
            mHandler.sendEmptyMessageDelayed(START_DOT2_ANIMATION, DELAY_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The chain starts on attach. Positions come from onSizeChanged, so before the first
        // layout all dots sit at 0, 0 with radius 0.
        startIntervalAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The chain, any posted restart and the tilt are all stopped so no message or update
        // keeps running for a detached view.
        cancelIntervalAnimation();
        mHandler.removeCallbacksAndMessages(null);
        if (mThreeDotTiltAnimator != null) {
            mThreeDotTiltAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle1(canvas);
        drawCircle2(canvas);
        drawCircle3(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        initPosition();
    }

    /**
     * Reverse the three points tilt animationAnimation and restart the interval
     * animation afterwards.
     */
    public void reverseTiltAnimation() {
        if (mThreeDotTiltAnimator != null) {
            mThreeDotTiltAnimator.reverse();
        }
        // The delay equals the tilt duration, so the interval chain restarts once a reverse begun
        // from the end of the tilt has finished.
        mHandler.postDelayed(() -> restartIntervalAnimation(), THREE_DOT_TIME);
    }

    /**
     * This method, which can run animation when called.
     */
    public void startTiltAnimation() {
        // The interval animators and pending messages are stopped first; otherwise their alpha
        // updates would compete with the tilt fade.
        cancelIntervalAnimation();
        if (mThreeDotTiltAnimator == null) {
            initThreeDotsAnimation();
        }
        mThreeDotTiltAnimator.start();
    }

    private class DotMessageHandler extends Handler {
        DotMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_DOT1_ANIMATION:
                    mDot1AlphaAnimator.start();
                    HwLog.info(TAG, "handleMessage--->handler send " +
                            "delay START_DOT2_ANIMATION message ");
                    sendEmptyMessageDelayed(START_DOT2_ANIMATION, DELAY_TIME);
                    break;
                case START_DOT2_ANIMATION:
                    mDot2AlphaAnimator.start();
                    HwLog.info(TAG, "handleMessage--->handler send " +
                            "delay START_DOT3_ANIMATION message ");
                    sendEmptyMessageDelayed(START_DOT3_ANIMATION, DELAY_TIME);
                    break;
                case START_DOT3_ANIMATION:
                    mDot3AlphaAnimator.start();
                    HwLog.info(TAG, "handleMessage--->handler send " +
                            "delay START_DOT1_ANIMATION message ");
                    // Dot 3 waits 900 ms, one full alpha run, before dot 1 restarts. One cycle is
                    // therefore 450 + 450 + 900 = 1800 ms, with dot 1 animating from 0 to 900, dot
                    // 2 from 450 to 1350 and dot 3 from 900 to 1800.
                    sendEmptyMessageDelayed(START_DOT1_ANIMATION, PAINT_ALPHA_TIME);
                    break;
                default:
                    break;
            }
        }
    }
}

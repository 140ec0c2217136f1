package com.huawei.controlcenter.recommend.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * double circle rotating
 *
 */
public class DoubleCircleRotation extends View {
    private static final float BOTTOM_RATIO = 0.5175f;

    private static final int CIRCLE_COLOR = 0xFF3652ED;

    // path fraction between the two circles
    private static final float DISTANCE_BETWEEN_CIRCLE = 0.5f;

    private static final float END_ALPHA_RATIO = 1.0f;

    private static final float FLOAT_TWO = 2.0f;

    private static final float HALF = 0.5f;

    private static final int INT_TWO = 2;

    private static final float LEFT_RATIO = 0.2875f;

    // max alpha is 255
    private static final int MAX_ALPHA = 255;

    // max circle radius ratio
    private static final float MAX_CIRCLE_RATIO = 0.129f;

    // middle circle radius ratio,from max radius to min radius
    private static final float MIDDLE_CIRCLE_RATIO = 0.098f;

    // middle color1 of circle
    private static final int MIDDLE_COLOR1 = 0xFF6077F1;

    // middle color2 of circle
    private static final int MIDDLE_COLOR2 = 0xFF6A7FF2;

    // min circle radius ratio
    private static final float MIN_CIRCLE_RATIO = 0.067f;

    private static final float RIGHT_RATIO = 0.7125f;

    // ms of animation run
    private static final int ROTATE_TIME = 3500;

    // alpha ratio of start animation
    private static final float START_ALPHA_RATIO = 0.5f;

    // initial position angle of animation start
    private static final float START_ANGLE = -90.0f;

    // path fraction by which the first circle starts ahead, a quarter turn
    private static final float START_POSITION_OFFSET = 0.25f;

    /**
     * The negative sweep runs the full turn in the direction of decreasing angle.
     */
    private static final float SWEEP_ANGLE = -360.0f;

    private static final float TOP_RATIO = 0.4775f;

    // radius of circle 1
    private float mCircle1Radius;

    // radius of circle 2
    private float mCircle2Radius;

    // alpha change per unit of path fraction
    private int mDistanceAlpha;

    // interplotor of animation run
    private Interpolator mFrictionCurveInterpolator;

    private int mHeight;

    // max alpha of circle color
    private int mMaxAlpha;

    // min alpha of circle color
    private int mMinAlpha;

    // paint of circle 1
    private Paint mPaint1;

    // paint of circle 2
    private Paint mPaint2;

    // animator of rotation
    private ValueAnimator mRotationAnimator;

    private int mWidth;

    // max radius of two circles
    private float mMaxRadius = 0.0f;

    // min radius of two circles
    private float mMinRadius = 0.0f;

    // radius change per unit of path fraction
    private float mRadiusDistance = 0.0f;

    // path of rotation
    private Path mPath = new Path();

    // length of the rotation path
    private float mPathLength;

    /**
     * two elements: the first is the x-value of rotate circle position, and the
     * second is the y-value.
     */
    private float[] mCircle1Positions = new float[2];

    /**
     * two elements: the first is the x-value of rotate circle position, and the
     * second is the y-value.
     */
    private float[] mCircle2Positions = new float[2];

    // measures the rotation path
    private PathMeasure mPathMeasure;

    public DoubleCircleRotation(Context context) {
        this(context, null);
    }

    public DoubleCircleRotation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleCircleRotation(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * double circle rotate view.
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
    public DoubleCircleRotation(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The paints are created before the animator whose updates write their alpha.
        initVariables();
        initAnimation();
    }

    /**
     * Cancel Animation.
     *
     * @param runningAnimator RunningAnimator.
     */
    private void cancelAnimation(ValueAnimator runningAnimator) {
        // Null-safe; an animator that is not running is left alone.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            runningAnimator.cancel();
        }
    }

    /**
     * draw the rotate circle1.
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    private void drawCircle1(Canvas canvas) {
        canvas.drawCircle(mCircle1Positions[0], mCircle1Positions[1], mCircle1Radius, mPaint1);
    }

    /**
     * draw the rotate circle2.
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    private void drawCircle2(Canvas canvas) {
        canvas.drawCircle(mCircle2Positions[0], mCircle2Positions[1], mCircle2Radius, mPaint2);
    }

    /**
     * Get a float animator.
     *
     * @param animateTime AnimateTime.
     */
    private ValueAnimator getFloatAnimator(long animateTime) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(animateTime);
        animator.setInterpolator(mFrictionCurveInterpolator);
        // The animator repeats without end and is stopped through cancelAnimation.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    /**
     * init the rotate animation.
     */
    private void initAnimation() {
        mFrictionCurveInterpolator = new LinearInterpolator();
        mRotationAnimator = getFloatAnimator(ROTATE_TIME);
        mRotationAnimator.addUpdateListener(
                animator -> updateAnimationFrame(animator));
    }

    /**
     * init the alpha values and the paints.
     */
    private void initVariables() {
        mMinAlpha = MAX_ALPHA / INT_TWO;
        mMaxAlpha = MAX_ALPHA;
        // The slope is doubled so alpha climbs the full range over half the path and falls back
        // over the other half. Integer math gives a min of 255 / 2 = 127 and a slope of (255 -
        // 127) * 2 = 256, so alpha is 127 at fraction 0, 255 at 0.5 and 127 again at 1.
        mDistanceAlpha = (mMaxAlpha - mMinAlpha) * INT_TWO;
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1.setColor(CIRCLE_COLOR);
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setColor(CIRCLE_COLOR);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the rotation when the view returns to a window after being laid out.
        if (mPathMeasure != null && mWidth <= mHeight && !mRotationAnimator.isRunning()) {
            mRotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it does not keep invalidating a detached view.
        cancelAnimation(mRotationAnimator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circle 2 is drawn second and covers circle 1 where they overlap.
        drawCircle1(canvas);
        drawCircle2(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // Initialize the rotate variables
        calculateRotationVariables();

        // Wider than high: show the static transition state instead of rotating
        if (mWidth > mHeight) {
            // The rotation variables are computed first. The positions, radii and paints are then
            // overwritten here with a static side-by-side layout, and the animator is stopped.
            calculateTransitionVariables();
            cancelAnimation(mRotationAnimator);
        } else if (!mRotationAnimator.isRunning()) {
            mRotationAnimator.start();
        }
    }

    /**
     * update filed of alpha when the animation goes each frame.
     *
     * @param pathFraction1 path fraction of circle 1.
     * @param pathFraction2 path fraction of circle 2.
     */
    private void calculateCircleAlpha(float pathFraction1, float pathFraction2) {
        if (pathFraction1 <= HALF) {
            mPaint1.setAlpha((int) (mMinAlpha + mDistanceAlpha * pathFraction1));
        } else {
            mPaint1.setAlpha((int) (mMaxAlpha - mDistanceAlpha * (pathFraction1 - HALF)));
        }
        if (pathFraction2 <= HALF) {
            mPaint2.setAlpha((int) (mMinAlpha + mDistanceAlpha * pathFraction2));
        } else {
            mPaint2.setAlpha((int) (mMaxAlpha - mDistanceAlpha * (pathFraction2 - HALF)));
        }
    }

    /**
     * update filed of rotating position when the animation goes each frame.
     *
     * @param pathFraction1 path fraction of circle 1.
     * @param pathFraction2 path fraction of circle 2.
     */
    private void calculateCirclePosition(float pathFraction1, float pathFraction2) {
        float distance1 = mPathLength * pathFraction1;
        // getPosTan writes x and y into the two-element array; no tangent is needed, so null is
        // passed.
        mPathMeasure.getPosTan(distance1, mCircle1Positions, null);
        float distance2 = mPathLength * pathFraction2;
        mPathMeasure.getPosTan(distance2, mCircle2Positions, null);
    }

    /**
     * update filed of rotating radius when the animation goes each frame.
     *
     * @param pathFraction1 path fraction of circle 1.
     * @param pathFraction2 path fraction of circle 2.
     */
    private void calculateCircleRadius(float pathFraction1, float pathFraction2) {
        // The radius follows the same triangle as alpha: smallest at fractions 0 and 1, largest at
        // 0.5.
        if (pathFraction1 <= HALF) {
            mCircle1Radius = mMinRadius + mRadiusDistance * pathFraction1;
        } else {
            mCircle1Radius = mMaxRadius - mRadiusDistance * (pathFraction1 - HALF);
        }
        if (pathFraction2 <= HALF) {
            mCircle2Radius = mMinRadius + mRadiusDistance * pathFraction2;
        } else {
            mCircle2Radius = mMaxRadius - mRadiusDistance * (pathFraction2 - HALF);
        }
    }

    /**
     * Calculate the rotate variables before starting the rotation.
     */
    private void calculateRotationVariables() {
        // Both radii and the oval scale with the shorter side, so the drawing fits a square
        // centered in the view.
        float standard = Math.min(mWidth, mHeight);

        mMaxRadius = standard * MAX_CIRCLE_RATIO;
        mMinRadius = standard * MIN_CIRCLE_RATIO;
        // The slope is doubled so the radius spans min to max over half the path. A standard of
        // 200 gives max 25.8, min 13.4 and slope 24.8, so fraction 0.5 yields 13.4 + 12.4 = 25.8.
        mRadiusDistance = (mMaxRadius - mMinRadius) * FLOAT_TWO;

        // center the square drawing area
        float wOffset = 0;
        float hOffset = 0;
        if (mWidth > mHeight) {
            // Half the extra length of the longer side centers the square; a 300 x 200 view gives
            // a wOffset of 50.
            wOffset = ((mWidth - mHeight) / FLOAT_TWO);
        } else if (mWidth < mHeight) {
            hOffset = ((mHeight - mWidth) / FLOAT_TWO);
        }

        mPath.reset();
        // The oval is 0.425 of standard wide but only 0.04 high, so the circles travel along a
        // very flat ellipse. The arc starts at the top of the oval and sweeps one full negative
        // turn. With standard 200 and no offset, the box spans x 57.5 to 142.5 and y 95.5 to
        // 103.5.
        mPath.addArc(LEFT_RATIO * standard + wOffset,
                TOP_RATIO * standard + hOffset,
                RIGHT_RATIO * standard + wOffset,
                BOTTOM_RATIO * standard + hOffset,
                START_ANGLE,
                SWEEP_ANGLE);
        // The path is measured as a closed contour, so distance 0 and the full length both land on
        // the start point.
        mPathMeasure = new PathMeasure(mPath, true);
        mPathLength = mPathMeasure.getLength();
    }

    /**
     * calculate the transition filed, make the two circle single without
     * flashing appeared.
     */
    private void calculateTransitionVariables() {
        // start drawing transition animation
        if (mWidth > mHeight) {
            // set radius
            mCircle1Radius = mHeight * MIDDLE_CIRCLE_RATIO;
            // Both circles share one radius taken from the height: height * 0.098, so a height of
            // 200 gives 19.6.
            mCircle2Radius = mCircle1Radius;

            // set color and alpha
            mPaint1.setColor(MIDDLE_COLOR1);
            // setColor also replaces the alpha, so alpha must be set after each color and not
            // before.
            mPaint1.setAlpha(MAX_ALPHA);

            mPaint2.setColor(MIDDLE_COLOR2);
            mPaint2.setAlpha(MAX_ALPHA);

            // reset the init position
            mCircle1Positions[0] = mWidth * LEFT_RATIO;
            mCircle1Positions[1] = mHeight / FLOAT_TWO;
            // The circles sit at 0.2875 and 0.7125 of the full width, not of the centered square.
            // A 400 x 200 view puts them at x 115 and 285, both at y 100.
            mCircle2Positions[0] = mWidth * RIGHT_RATIO;
            mCircle2Positions[1] = mHeight / FLOAT_TWO;
            invalidate();
        }
    }

    /**
     * Update the circles for the current animation frame.
     *
     * @param animator Current animation instance.
     */
    private void updateAnimationFrame(ValueAnimator animator) {
        // The animated fraction runs 0 to 1 every 3500 ms. Circle 1 is shifted a quarter lap and
        // then wrapped back into 0..1, so a fraction of 0.9 gives 1.15, which wraps to 0.15.
        float pathFraction1 = animator.getAnimatedFraction() + START_POSITION_OFFSET;
        while (pathFraction1 > 1) {
            pathFraction1 -= 1;
        }

        // Circle 2 is kept half a lap ahead of circle 1, so 0.15 gives 0.65. The radius and alpha
        // curves are symmetric around 0.5, so the two radii always add up to the min radius plus
        // the max radius.
        float pathFraction2 = pathFraction1 + DISTANCE_BETWEEN_CIRCLE;
        while (pathFraction2 > 1) {
            pathFraction2 -= 1;
        }

        calculateCirclePosition(pathFraction1, pathFraction2);
        calculateCircleRadius(pathFraction1, pathFraction2);
        calculateCircleAlpha(pathFraction1, pathFraction2);

        // refresh current frame
        invalidate();
    }
}

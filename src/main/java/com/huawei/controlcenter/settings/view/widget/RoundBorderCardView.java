/*
 * Draws a card with a rounded border and background, but only when CardUtil.isSmartScreen() was
 * true as the view was built. Constructors that receive attributes read the border color, stroke
 * width and corner radius first, and then set up the stroke Paint from them. On attach, a rounded
 * background is set. In onDraw, the border outline is drawn beneath the children.
 */
package com.huawei.controlcenter.settings.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import android.widget.FrameLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * RoundBorderCardView
 *
 */
public class RoundBorderCardView extends FrameLayout {
    private static final String TAG = "ST:RoundBorderCardView";

    /**
     * Read once per instance as the field initializes, before any constructor body runs; a later
     * change in CardUtil's answer does not reach this view.
     */
    private boolean isSmartScreen = CardUtil.isSmartScreen();

    private int mBorderColor;

    private float mStrokeWidth;

    private float mCornerRadius;

    private RectF mRectF = new RectF();

    private Paint mPaint = new Paint();

    /**
     * In dp; it is converted to pixels only while attributes are parsed, so the one-argument
     * constructor keeps a corner radius of 0.
     */
    private static final int DEFAULT_CORNER_RADIUS = 16;

    private static final int DEFAULT_STROKE_WITH = 0;

    private static final float HALF_VALUE = 0.5f;

    /**
     * Skips attribute parsing, so border color, stroke width and corner radius all stay 0.
     */
    public RoundBorderCardView(Context context) {
        super(context);
        init();
    }

    public RoundBorderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(context, attrs);
        init();
    }

    public RoundBorderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(context, attrs);
        init();
    }

    private float dp2Px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 makes the caller's int cast round to the nearest pixel: 16 dp at density 3.0
        // gives 48.5, which truncates to 48 px.
        return dp * scale + HALF_VALUE;
    }

    private Drawable getNormalDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(mCornerRadius);
        drawable.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.emui_color_bg));
        return drawable;
    }

    private void init() {
        // Replaces the field's Paint and reads mStrokeWidth, so it must run after
        // parseAttributeSet or the width stays 0, which Paint draws as a hairline.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        if (context == null) {
            HwLog.warn(TAG, "parseAttributeSet context is null");
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundBorderCardView);
        if (typedArray != null) {
            // styleable indices: 0 border color, 1 corner radius, 2 stroke width
            mBorderColor = typedArray.getColor(0,
                androidx.core.content.ContextCompat.getColor(context, R.color.emui_black));
            mStrokeWidth = typedArray.getDimensionPixelSize(2,
                DEFAULT_STROKE_WITH);
            // The attribute is read in pixels; when it is absent, 16 dp is converted through
            // dp2Px.
            mCornerRadius = typedArray.getDimensionPixelSize(1,
                (int) dp2Px(DEFAULT_CORNER_RADIUS));
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Rebuilt on every attach, before super; each entry is its own GradientDrawable with the
        // same radius and background color.
        if (isSmartScreen) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {}, getNormalDrawable());
            drawable.addState(new int[] {android.R.attr.state_enabled}, getNormalDrawable());
            setBackground(drawable);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSmartScreen) {
            mPaint.setColor(mBorderColor);
            // The rect is inset by the full stroke width while the stroke is centered on the
            // outline: at width 200 and stroke 4 the rect spans 4 to 196 and the line covers 2 to
            // 198.
            mRectF.left = mStrokeWidth;
            mRectF.top = mStrokeWidth;
            mRectF.right = getMeasuredWidth() - mStrokeWidth;
            mRectF.bottom = getMeasuredHeight() - mStrokeWidth;
            // Drawn before super.onDraw, so anything the superclass draws lands on top of the
            // border.
            canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
        }
        super.onDraw(canvas);
    }
}

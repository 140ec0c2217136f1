/*
 * Stand-in for HwBubbleLayout (com.huawei.uikit.phone.hwbubblelayout.widget) of the vendor's UI widget
 * library, which no registry serves: a FrameLayout that draws a rounded bubble with an arrow on its top
 * edge behind its children, so that layouts and code can use it.
 */
package com.huawei.uikit.phone.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bubble: a rounded rectangle filled with the bubble colour, with an arrow on its top edge. The arrow
 * sits in the middle, or at the arrow position measured from the start edge past the corner.
 */
public class HwBubbleLayout extends FrameLayout {
    private static final int RADIUS_DP = 16;

    private static final int ARROW_WIDTH_DP = 16;

    private static final int ARROW_HEIGHT_DP = 8;

    /** Arrow start location: measured from the left edge. */
    private static final int START_LEFT = 1;

    /** Arrow start location: measured from the right edge. */
    private static final int START_RIGHT = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    private final RectF mRect = new RectF();

    private float mBubbleRadius;

    private float mArrowWidth;

    private float mArrowHeight;

    private int mArrowPosition;

    private boolean mIsArrowCenter = true;

    private int mArrowStartLocation;

    /**
     * Creates the view in code.
     */
    public HwBubbleLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     */
    public HwBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBubbleRadius = RADIUS_DP * density;
        mArrowWidth = ARROW_WIDTH_DP * density;
        mArrowHeight = ARROW_HEIGHT_DP * density;
        mPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) mArrowHeight, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Returns the corner radius of the bubble in pixels.
     */
    public float getBubbleRadius() {
        return mBubbleRadius;
    }

    /**
     * Sets the fill colour of the bubble.
     */
    public void setBubbleColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Returns the arrow position in pixels.
     */
    public int getArrowPosition() {
        return mArrowPosition;
    }

    /**
     * Sets the arrow position in pixels, measured from the start edge past the corner; used when the
     * arrow is not centred.
     */
    public void setArrowPosition(int position) {
        mArrowPosition = position;
        invalidate();
    }

    /**
     * Sets whether the arrow sits in the middle of the top edge.
     */
    public void setArrowPositionCenter(boolean isCenter) {
        mIsArrowCenter = isCenter;
        invalidate();
    }

    /**
     * Sets the edge the arrow position is measured from: 1 the left, 2 the right, otherwise the start
     * edge of the layout direction.
     */
    public void setArrowStartLocation(int location) {
        mArrowStartLocation = location;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        mRect.set(0, mArrowHeight, width, getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mBubbleRadius, mBubbleRadius, Path.Direction.CW);
        float arrowLeft;
        if (mIsArrowCenter) {
            arrowLeft = (width - mArrowWidth) / 2;
        } else {
            boolean fromRight = mArrowStartLocation == START_RIGHT
                || (mArrowStartLocation != START_LEFT && getLayoutDirection() == LAYOUT_DIRECTION_RTL);
            float offset = mBubbleRadius + mArrowPosition;
            arrowLeft = fromRight ? width - offset - mArrowWidth : offset;
        }
        mPath.moveTo(arrowLeft, mArrowHeight);
        mPath.lineTo(arrowLeft + mArrowWidth / 2, 0);
        mPath.lineTo(arrowLeft + mArrowWidth, mArrowHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}

/*
 * Stand-in for HwScrollbarView (com.huawei.uikit.phone.hwscrollbarview.widget) of the vendor's UI widget
 * library, which no registry serves: a View that draws the scroll thumb of the scroll view bound to it
 * (com.huawei.uikit.hwscrollbarview.widget.ScrollbarHelper), so that layouts and code can use it.
 */
package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A vertical scroll bar: a thumb as tall as the visible share of the bound scroll view's content, moved
 * down as far as the content is scrolled. Nothing is drawn when all the content is visible.
 */
public class HwScrollbarView extends View {
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ScrollView mScrollView;

    /**
     * Creates the view in code.
     */
    public HwScrollbarView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     */
    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbPaint.setColor(Color.GRAY);
    }

    /**
     * Binds the scroll view whose position this bar shows.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScrollView == null || mScrollView.getChildCount() == 0) {
            return;
        }
        int visible = mScrollView.getHeight() - mScrollView.getPaddingTop() - mScrollView.getPaddingBottom();
        int content = mScrollView.getChildAt(0).getHeight();
        if (visible <= 0 || content <= visible) {
            return;
        }
        float height = getHeight();
        float thumb = height * visible / content;
        float top = (height - thumb) * mScrollView.getScrollY() / (content - visible);
        float radius = getWidth() / 2.0f;
        canvas.drawRoundRect(0, top, getWidth(), top + thumb, radius, radius, mThumbPaint);
    }
}

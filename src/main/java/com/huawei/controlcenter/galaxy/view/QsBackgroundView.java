/*
 * Draws part of a blurred, downscaled bitmap behind the view's on-screen area, clipped to rounded
 * corners, then lays a cover color and a theme color over it. setBlurBackground stores the bitmap,
 * both colors and the target size, then invalidates; onDraw reads those fields on the next frame.
 * The bitmap is taken to be the screen scaled down by PANEL_BACKGROUND_SCALE, so screen
 * coordinates divided by that factor give bitmap pixels. When there is no usable bitmap, only the
 * theme color is drawn.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

/**
 * QsBackgroundView
 */
public class QsBackgroundView extends ImageView {
    /**
     * Ratio between screen pixels and blurred-bitmap pixels; onDraw divides the view's screen
     * rectangle by it to pick the source region.
     */
    private static final int PANEL_BACKGROUND_SCALE = 20;
    private static final String TAG = QsBackgroundView.class.getSimpleName();
    /**
     * Both colors start at 0, which is fully transparent, so drawColor leaves the canvas unchanged
     * until setBlurBackground supplies real colors.
     */
    private int mBlurBackgroundColor = 0;
    private int mThemeBackgroundColor = 0;
    private Bitmap mBlurBackground;
    private Pair<Integer, Integer> mHeightWidth;

    public QsBackgroundView(Context context) {
        super(context);
    }

    public QsBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QsBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwLog.info(TAG, "canvas is null");
            return;
        }
        super.onDraw(canvas);
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        // A zero-size or off-screen view returns here, so not even the theme color is drawn.
        if (visibleRect.height() <= 0 || visibleRect.width() <= 0) {
            HwLog.warn(TAG, "rect is not right");
            return;
        }
        // The field is read once, so the null and recycled checks and the draw all use the same
        // bitmap; drawing a recycled bitmap throws.
        Bitmap bitmap = mBlurBackground;
        HwLog.info(TAG, "onDraw");
        if (bitmap != null && !bitmap.isRecycled()) {
            int[] locationInWindows = new int[2];
            getLocationOnScreen(locationInWindows);
            // Only for a fully visible view, the rectangle is rebuilt at the screen location so
            // the crop lines up with screen coordinates; a partly clipped rectangle cannot be
            // rebuilt from the location alone.
            if (visibleRect.width() == getWidth()
                && visibleRect.height() == getHeight()
                && (visibleRect.left != locationInWindows[0] || visibleRect.top != locationInWindows[1])) {
                visibleRect = new Rect(locationInWindows[0],
                    locationInWindows[1],
                    locationInWindows[0] + visibleRect.width(),
                    locationInWindows[1] + visibleRect.height());
            }
            // Example: a visible rectangle of left 100, top 400, 1000 wide and 600 high gives
            // source (5, 20, 55, 50). Against a 54-pixel-wide bitmap, right clamps to 54, and left
            // and top clamp to size minus 1, so the region stays inside the bitmap.
            Rect fromRect = new Rect(
                Math.min(visibleRect.left / PANEL_BACKGROUND_SCALE, bitmap.getWidth() - 1),
                Math.min(visibleRect.top / PANEL_BACKGROUND_SCALE, bitmap.getHeight() - 1),
                Math.min((visibleRect.left + visibleRect.width()) / PANEL_BACKGROUND_SCALE, bitmap.getWidth()),
                Math.min((visibleRect.top + visibleRect.height()) / PANEL_BACKGROUND_SCALE, bitmap.getHeight()));
            // mHeightWidth is assigned together with the bitmap in setBlurBackground. first is the
            // destination height and second the width.
            Rect toRect = new Rect(0, 0, mHeightWidth.second, mHeightWidth.first);
            // 设置圆角效果
            Path path = new Path();
            RectF rectF = new RectF(toRect);
            float radiusPx = getContext().getResources().getDimension(R.dimen.layout_margin_16);
            path.addRoundRect(rectF, radiusPx, radiusPx, Path.Direction.CW);
            // The clip is never restored, so both drawColor calls below, including the theme
            // color, stay inside the rounded shape.
            canvas.clipPath(path);

            // FILTER_BITMAP_FLAG smooths the roughly 20x upscale of the small source region into
            // toRect.
            canvas.drawBitmap(bitmap, fromRect, toRect, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // 叠加颜色
            canvas.drawColor(mBlurBackgroundColor);
        }
        canvas.drawColor(mThemeBackgroundColor);
    }

    /**
     * setBlurBackground
     *
     * @param blurBackground blurBackground
     * @param coverColor coverColor
     * @param themeColor themeColor
     * @param heightWidth height and width of the drawn area
     */
    public void setBlurBackground(final Bitmap blurBackground,
        final int coverColor,
        final int themeColor,
        Pair<Integer, Integer> heightWidth) {
        // onDraw reads mHeightWidth whenever the bitmap is non-null, so the two must be set
        // together, as they are here.
        mBlurBackground = blurBackground;
        mBlurBackgroundColor = coverColor;
        mThemeBackgroundColor = themeColor;
        mHeightWidth = heightWidth;
        HwLog.info(TAG, "setBlurBackground coverColor = "
            + coverColor + " themeColor = " + themeColor);
        invalidate();
    }

}

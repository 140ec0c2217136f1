/*
 * Draws a bitmap resource stretched to the drawable's bounds, rotated about the centre of the
 * bounds and faded by a stored alpha. rotationLightDrawable sets the angle and alpha and requests
 * a redraw, and draw applies them. The bitmap is scaled once, on the first draw, so later changes
 * to the bounds do not rescale it.
 */
package com.huawei.controlcenter.galaxy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 *advance: 超能动画 多业务对应的残影效果
 */
public class DeviceLightDrawable extends Drawable {
    private boolean isInit = true;

    private float mAngle;

    private float mAlpha;

    private Bitmap mLightBitmap;

    private final Matrix mMatrix;

    private final Paint mPaint;

    public DeviceLightDrawable(Context context, int laserLightResId) {
        mLightBitmap = BitmapFactory.decodeResource(context.getResources(), laserLightResId);
        mMatrix = new Matrix();
        mPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isInit) {
            mLightBitmap = Bitmap.createScaledBitmap(mLightBitmap, getBounds().width(), getBounds().height(), false);
            isInit = false;
        }
        mMatrix.reset();
        mMatrix.setRotate(mAngle, getBounds().width() / 2.0f, getBounds().height() / 2.0f);
        mPaint.setAlpha((int) mAlpha);
        canvas.drawBitmap(mLightBitmap, mMatrix, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * The angle is -90 minus the device angle. Alpha is slideRatio clamped to 0..1 and scaled to
     * 0..255, so 0.4 gives 102.
     */
    public void rotationLightDrawable(float deviceAngle, float slideRatio) {
        mAngle = -90.0f - deviceAngle;
        if (slideRatio >= 1.0f) {
            mAlpha = 255;
        } else if (slideRatio <= 0.0f) {
            mAlpha = 0;
        } else {
            mAlpha = (int) (255 * slideRatio);
        }
        invalidateSelf();
    }
}

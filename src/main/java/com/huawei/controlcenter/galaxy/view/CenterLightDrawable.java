/*
 * Draws one copy of a light bitmap per registered View, each with its own rotation about the
 * bounds' centre and its own alpha. Callers register a view with addLightLayer and then update its
 * angle and alpha through rotationLightDrawable. Every change invalidates the drawable so the host
 * redraws it.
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
import android.util.ArrayMap;
import android.view.View;

import com.huawei.controlcenter.util.HwLog;

/**
 * Implementation for CenterLightDrawable.
 *
 */
public class CenterLightDrawable extends Drawable {
    private static final String TAG = CenterLightDrawable.class.getSimpleName();

    /**
     * Each value holds {rotation in degrees, alpha 0 to 255}. A new entry starts at {0, 0}, so it
     * stays invisible until rotationLightDrawable sets an alpha.
     */
    private final ArrayMap<View, float[]> mDeviceData;

    private final Paint mPaint;

    private final Matrix mMatrix;

    private Bitmap mLightBitmap;

    private boolean isInit = true;

    /**
     * Constructor for CenterLightDrawable.
     *
     * @param context  Context
     * @param drawable drawable resource
     */
    public CenterLightDrawable(Context context, int drawable) {
        mLightBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        mDeviceData = new ArrayMap<>();
        mMatrix = new Matrix();
        mPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is scaled to the bounds only on the first draw, and later bounds changes keep
        // that size.
        if (isInit) {
            mLightBitmap = Bitmap.createScaledBitmap(mLightBitmap, getBounds().width(),
                    getBounds().height(), false);
            isInit = false;
        }
        for (View view : mDeviceData.keySet()) {
            float[] data = mDeviceData.get(view);
            mMatrix.reset();
            mMatrix.setRotate(data[0], getBounds().width() / 2.0f, getBounds().height() / 2.0f);
            mPaint.setAlpha((int) data[1]);
            canvas.save();
            canvas.drawBitmap(mLightBitmap, mMatrix, mPaint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Alpha comes from each layer's entry, so the drawable-wide alpha and color filter are
     * ignored.
     */
    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    /**
     * Add LightLayer for draw.
     *
     * @param view the view need to draw light
     */
    public void addLightLayer(View view) {
        mDeviceData.put(view, new float[] {
            0f, 0f
        });
        invalidateSelf();
    }

    /**
     * Remove LightLayer.
     *
     * @param view the view need to remove
     */
    public void removeLightLayer(View view) {
        mDeviceData.remove(view);
        invalidateSelf();
    }

    /**
     * Rotation LightDrawable.
     *
     * @param view     view
     * @param rotation rotation
     * @param alpha    alpha
     */
    public void rotationLightDrawable(View view, float rotation, float alpha) {
        if (!mDeviceData.containsKey(view)) {
            // An unregistered view is added on the fly rather than rejected, and an error is
            // logged.
            addLightLayer(view);
            HwLog.error(TAG, "index error, please uses 'addLayer()' first");
        }

        float[] data = mDeviceData.get(view);
        // The stored angle is mirrored and offset by -90, so a rotation of 30 gives -120 degrees.
        data[0] = -90F - rotation;
        // Alpha from 0 to 1 maps to 0 to 255 with clamping, so 0.5 becomes (int) 127.5 = 127.
        if (alpha >= 1f) {
            data[1] = 255;
        } else if (alpha <= 0f) {
            data[1] = 0;
        } else {
            data[1] = (int) (alpha * 255);
        }

        invalidateSelf();
    }
}

/*
 * Draws three filled circles that grow from a shared center and fade in and out, each starting 800
 * ms after the one before. onUpdate takes the passed time, derives a time per wave, and recomputes
 * the peak alpha from the first wave. onDraw sends each wave time to drawWaveCircle, which folds
 * the time into a 4350 ms cycle. getFloatRadius and getWaveAlpha then turn that cycle time into a
 * radius and an alpha, both through the friction-curve interpolator built in init. Nothing is
 * drawn while the center sits at (0, 0).
 */
package com.huawei.controlcenter.plugincard.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.view.AbstractLayer;
import com.huawei.controlcenter.util.AppContextUtil;

/*
 * 文件名：波动图层
 */
public class CircleWaveAnimationLayer extends AbstractLayer implements ILayer {
    /**
     * 波动动画的循环间隔时间
     */
    private static final int ANIMATION_INTERVAL_TIME = 2900 + 1450;

    /**
     * onUpdate subtracts this from the passed time, so the second wave's time stays at zero or
     * below for the first 800 ms and drawWaveCircle skips it.
     */
    private static final int WAVE2_DELAY_TIME = 800;
    
    private static final int WAVE3_DELAY_TIME = 1600;

    /**
     * 圆心x坐标
     */
    private float mCenterX;

    /**
     * 圆心y坐标
     */
    private float mCenterY;
    
    /**
     * 10%
     */
    private static final float PERCENTAGE_TEN = 0.1f;

    /**
     * 30%
     */
    private static final float PERCENTAGE_THIRTY = 0.3f;
    
    /**
     * 直接波圆半径
     */
    private static final float CENTER_RADIUS = 0f;
    
    /**
     * 直接波渐隐的时间
     */
    private static final long FADING_RUNNING_TIME = 500;
    
    /**
     * 圆半径的最大值
     */
    private static final float RADIUS_MAX_VALUE = ScreenUtil.convertDipToPx(AppContextUtil.getContext(), 150);
    /**
     * A wave grows for 4500 ms, which is 150 ms longer than the 4350 ms cycle, so each new wave
     * overlaps the last 150 ms of the previous one.
     */
    private static final int ANIMATION_RUNNING_TIME = 4500;
    
    /**
     * 波动动画 透明度最大值的时间
     */
    private static final int ANIMATION_ALPHA_MAX_TIME = 2250;
    
    /**
     * 波动透明度最大值 对应十进制数值
     */
    private float mWaveAlphaMax = PERCENTAGE_TEN * 255;
    
    /**
     * 波动动画播放的时间
     */
    private long mWaveTimeThree = 0L;
    
    /**
     * 波动动画播放的时间
     */
    private long mWaveTimeTwo = 0L;
    
    /**
     * 波动动画播放的时间
     */
    private long mWaveTimeOne = 0L;
    
    /**
     * 填充波的画笔
     */
    private Paint mSolidPaintWave;
    
    /**
     * 渐隐插值器
     */
    private Interpolator mFadingInterpolator;
    
    public CircleWaveAnimationLayer(float coordinatesX, float coordinatesY) {
        super();
        mCenterX = coordinatesX;
        mCenterY = coordinatesY;
        init();
    }
    
    /**
     * 计算直接波的透明度
     */
    private float calWaveAlphaMax() {
        long waveTime = mWaveTimeOne;
        if (waveTime > 0 && waveTime < FADING_RUNNING_TIME) {
            // Over the first 500 ms of wave one, the peak alpha drops linearly from 25.5: at 100
            // ms it is (1 - 0.14) * 25.5 = 21.93. From 500 ms on, and at time 0, it is 0.1 * 255 =
            // 25.5. All three waves share this value.
            return (1 - waveTime * 0.0014f) * 25.5f;
        } else {
            return PERCENTAGE_TEN * 255;
        }
    }
    
    /**
     * 绘制波动图形
     */
    private void drawWaveCircle(Canvas canvas, Paint paint, long mAnimationRuntime) {
        // Zero or negative times mean this wave has not started yet.
        if (mAnimationRuntime <= 0L) {
            return;
        }
        // Example: a runtime of 4400 folds to 50, which is inside the first 150 ms of a new cycle.
        long waveRuntime = mAnimationRuntime % ANIMATION_INTERVAL_TIME;
        if (waveRuntime < 150L) {
            float radius = getFloatRadius(waveRuntime);
            int alpha = getWaveAlpha(waveRuntime);
            paint.setAlpha(alpha);
            canvas.drawCircle(mCenterX, mCenterY, radius, paint);

            // After the first full cycle, the tail of the previous wave is drawn as well, at the
            // folded time plus 4350. At runtime 4400 that is 4400, still within the 4500 ms growth
            // span.
            if (mAnimationRuntime > ANIMATION_INTERVAL_TIME) {
                long waveRunningTime = waveRuntime + ANIMATION_INTERVAL_TIME;
                float lastRadius = getFloatRadius(waveRunningTime);
                int lastAlpha = getWaveAlpha(waveRunningTime);
                paint.setAlpha(lastAlpha);
                canvas.drawCircle(mCenterX, mCenterY, lastRadius, paint);
            }
        } else {
            // The current wave is drawn at its own time, so 1000 ms into the cycle is drawn as
            // 1000 ms.
            float floatRadius = getFloatRadius(waveRuntime);
            int intAlpha = getWaveAlpha(waveRuntime);
            paint.setAlpha(intAlpha);
            canvas.drawCircle(mCenterX, mCenterY, floatRadius, paint);
        }
    }
    
    /**
     * 获取创建的浮点圆半径
     */
    private float getFloatRadius(long animationTime) {
        float floatRadius = CENTER_RADIUS;
        // Times outside 0..4500 give radius 0. Inside, the interpolated fraction scales up to the
        // 150 dp maximum, so 2250 ms uses the curve's value at 0.5.
        if (animationTime <= ANIMATION_RUNNING_TIME && animationTime >= 0) {
            floatRadius += mFadingInterpolator.getInterpolation(animationTime * 1.0f / ANIMATION_RUNNING_TIME)
                    * (RADIUS_MAX_VALUE - CENTER_RADIUS);
        } else {
            floatRadius = 0;
        }
        return floatRadius;
    }

    /**
     * 波动透明度值
     */
    private int getWaveAlpha(long intTime) {
        int waveAlpha = 0;
        // Times outside 0..4500 keep alpha 0.
        if (intTime <= ANIMATION_RUNNING_TIME && intTime >= 0) {
            // The alpha rises with the curve over the first 2250 ms up to mWaveAlphaMax. Over the
            // next 2250 ms, the curve's fraction of that peak is subtracted again.
            if (intTime < ANIMATION_ALPHA_MAX_TIME) {
                float waveAlphaValue = mFadingInterpolator.getInterpolation(intTime * 1.0f / ANIMATION_ALPHA_MAX_TIME);
                // The cast truncates, so a peak of 25.5 at a curve value of 0.5 gives 12, not 13.
                waveAlpha = (int) (mWaveAlphaMax * waveAlphaValue);
            } else { 
                float fadingguleTime = mFadingInterpolator
                        .getInterpolation((intTime - ANIMATION_ALPHA_MAX_TIME) * 1.0f / ANIMATION_ALPHA_MAX_TIME);
                waveAlpha = (int) (mWaveAlphaMax - mWaveAlphaMax * fadingguleTime);
            }
        }
        return waveAlpha;

    }
    
    private void init() {
        mSolidPaintWave = new Paint();
        // 设置该画笔为实心
        mSolidPaintWave.setStyle(Paint.Style.FILL);
        // The fill color is the theme's colorPrimary, read from the application context rather
        // than from a view context.
        int accentColor = UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.colorPrimary);
        mSolidPaintWave.setColor(accentColor);

        mFadingInterpolator = InterpolatorUtil.getInterpolator(AppContextUtil.getHiPlayContext(),
                InterpolatorType.FRICTION_CURVE);
    }

    @Override
    public String getLayerName() {
        return CircleWaveAnimationLayer.class.getSimpleName();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A center at the origin counts as not set; CircleWaveAnimationView creates this layer at
        // (0, 0), so nothing is drawn until updateCenterPoint supplies another point.
        if (Math.abs(mCenterX) < 0.0000001 && Math.abs(mCenterY) < 0.0000001) {
            return;
        }
        // All three waves share one paint; each drawWaveCircle call sets its own alpha before
        // drawing.
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeOne);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeTwo);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeThree);
    }
    
    @Override
    public boolean onUpdate(long passedTime) {
        // mWaveTimeOne must be set before calWaveAlphaMax runs, because that method reads it.
        mWaveTimeOne = passedTime;
        mWaveAlphaMax = calWaveAlphaMax();
        mWaveTimeTwo = passedTime - WAVE2_DELAY_TIME;
        mWaveTimeThree = passedTime - WAVE3_DELAY_TIME;
        return true;
    }

    /**
     * 更新圆心点
     *
     * @param x 点的x坐标
     * @param y 点的y坐标
     */
    @Override
    public void updateCenterPoint(float x, float y) {
        mCenterX = x;
        mCenterY = y;
    }
}

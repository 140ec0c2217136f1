/*
 * Shows the scanning wave animation inside a view with rounded corners. The view owns a
 * CircleWaveAnimationLayer. In onDraw, it clips the canvas to a rounded rectangle of its own size
 * and then lets the layer draw. playScanningAnimation and stopScanningAnimation set the
 * isPlayScanning flag and start or stop the layer, and updateCenterPoint passes the wave center
 * through to it. The layer starts at (0, 0), which it treats as no center, so waves only appear
 * after updateCenterPoint is called with another point.
 */
package com.huawei.controlcenter.plugincard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/*
 * 文件名：正在扫描卡片波动动画view
 */
public class CircleWaveAnimationView extends View {
    /**
     * 类的字符串表示形式
     */
    private static final String TAG = CircleWaveAnimationView.class.getSimpleName();
    
    private CircleWaveAnimationLayer mCircleWaveAnimationLayer;
    
    private Path mPath = new Path();

    private Rect mDstRect = new Rect();

    private RectF mDstRectF = new RectF();
    
    /**
     * 设置view显示的圆角半径
     */
    private int mRadius;
    
    /**
     * 是否正在播放扫描动画
     */
    private boolean isPlayScanning;
    
    public CircleWaveAnimationView(Context context) {
        this(context, null);
    }
    
    public CircleWaveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 圆角半径的尺寸资源ID
        mRadius = UiUtil.getDimension(AppContextUtil.getContext(), 33620220);
        // 确保onDraw会被调用
        setWillNotDraw(false);
        // The layer's drawing is skipped while this (0, 0) center is kept.
        mCircleWaveAnimationLayer =  new CircleWaveAnimationLayer(0, 0);
    }
    
    /**
     * 裁剪画布，实现圆角效果
     *
     * @param canvas 画布
     */
    private void clipCanvas(Canvas canvas) {
        // The rectangle is rebuilt from the current width and height on every draw, so size
        // changes are picked up without any extra hook.
        updateRect(mDstRect, 0, 0, getWidth(), getHeight());
        mDstRectF.set(mDstRect);
        mPath.reset();
        mPath.addRoundRect(mDstRectF, mRadius, mRadius, Path.Direction.CW);
        // Waves can reach 150 dp, so they are cut off at the view's rounded edges.
        canvas.clipPath(mPath);
    }

    /**
     * 更新矩形
     *
     * @param rect 需要更新的矩形对象
     * @param left 左边坐标值
     * @param top 顶部坐标值
     * @param right 右边坐标值
     * @param bottom 底部坐标值
     */
    private void updateRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * 获得播放扫描动画的状态
     *
     * @return isPlayScanning 播放扫描动画的状态
     */
    public boolean isPlayScanning() {
        return isPlayScanning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip must come before the layer draws, or the waves would spill past the corners.
        clipCanvas(canvas);
        mCircleWaveAnimationLayer.onDraw(canvas);
    }
    
    /**
     * 开始播放扫描动画
     */
    public void playScanningAnimation() {
        HwLog.info(TAG, "playScanningAnimation");
        // The flag only records calls to these two methods; it does not read the layer's state.
        isPlayScanning = true;
        mCircleWaveAnimationLayer.start(0L);
    }

    /**
     * 停止播放扫描动画
     */
    public void stopScanningAnimation() {
        HwLog.info(TAG, "stopScanningAnimation");
        isPlayScanning = false;
        mCircleWaveAnimationLayer.stop();
    }

    /**
     * 更新卡片圆心坐标
     *
     * @param coordinatesX 横坐标
     * @param coordinatesY 纵坐标
     */
    public void updateCenterPoint(float coordinatesX, float coordinatesY) {
        mCircleWaveAnimationLayer.updateCenterPoint(coordinatesX, coordinatesY);
    }
}

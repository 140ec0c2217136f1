/*
 * Paints a background behind a card view from a shared blurred bitmap, cutting out the part of the
 * bitmap that lies under the view on screen. This drawing happens only when BlurUtil reports the
 * blur feature available but not enabled for this context. While the view is attached, it listens
 * for pre-draw on the root view's tree observer. onPreDraw compares the view's screen position and
 * size with the rectangle it last recorded and invalidates when they differ, so the slice follows
 * the view. onDraw maps the visible screen rectangle into a bitmap scaled down by 20, draws that
 * slice clipped to rounded corners, and then lays two theme colors over it.
 */
package com.huawei.controlcenter.plugincard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ResourceUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.plugincard.presenter.DevPlugin;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/*
 * 文件名：用于展示分布式卡片背景图片的视图类
 */
public class CollaborationBgImageView extends ImageView implements ViewTreeObserver.OnPreDrawListener {
    /**
     * 类的字符串表示形式
     */
    private static final String TAG = CollaborationBgImageView.class.getSimpleName();

    /**
     * SystemUI颜色资源名 control_center_card_bg_cover
     */
    private static final String SYSTEM_UI_COLOR_CONTROL_CENTER_CARD_BG = "control_center_card_bg_cover";

    /**
     * SystemUI颜色资源名 qs_customize_background_color1
     */
    private static final String SYSTEM_UI_COLOR_QS_CUSTOMIZE_BACKGROUND = "qs_customize_background_color1";

    /**
     * 获取背景图时，所获得背景图片的缩放尺寸
     */
    private static final int PANEL_BACKGROUND_SCALE = 20;

    /**
     * 要实现的圆角半径
     */
    private int mRadius;

    /**
     * 记录视图当前绘制的区域
     */
    private Rect mCurrentDisplayRect = new Rect();

    /**
     * 记录视图可见的区域
     */
    private Rect mVisibleRect = new Rect();

    /**
     * 记录位图的矩形区域，用于绘制位图，而得到的区域矩形对象
     */
    private Rect mSrcRect = new Rect();

    /**
     * 记录裁剪后的canvas的矩形，
     * 绘制区域的矩形，
     * 以及绘制测量矩形区域，
     * 绘制模糊位图是，匹配绘图视图矩形以及目标位图矩形
     */
    private Rect mDstRect = new Rect();

    /**
     * Float copy of mDstRect, because addRoundRect takes a RectF.
     */
    private RectF mDstRectF = new RectF();

    /**
     * 裁剪圆角的路径区域
     */
    private Path mPath = new Path();

    /**
     * 用于接收视图左上角坐标的数组
     */
    private int[] mLocation =  new int[2];

    /**
     * Bitmap filtering smooths the slice, which is scaled up 20 times, and anti-aliasing smooths
     * the rounded clip edge.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CollaborationBgImageView(Context context) {
        super(context);
        mRadius = UiUtil.getDimension(AppContextUtil.getContext(), 33620220);
    }

    public CollaborationBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = UiUtil.getDimension(AppContextUtil.getContext(), 33620220);
    }

    public CollaborationBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = UiUtil.getDimension(AppContextUtil.getContext(), 33620220);
    }

    /*
     * 更新矩形，
     * @param rect 矩形
     * @param left 顶点的x坐标
     * @param top 顶点的y坐标
     * @param right 底点的x坐标
     * @param bottom 底点的y坐标
     */
    private void updateRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }
    /*
     * 视图是否需要更新背景
     * @return 需要更新背景，返回true
     */
    private boolean isNeedUpdateBg() {
        // A local array keeps this check apart from mLocation, which onDraw fills.
        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);
        boolean changed = false;
        //若绘制区域发生移动，左上角的x或y点发生了改变，需要重新更新背景位图
        if (mCurrentDisplayRect.left != locationOnScreen[0] || mCurrentDisplayRect.top != locationOnScreen[1]) {
            changed = true;
        }
        //视图的宽或高发生了改变，需要重新更新背景位图
        if (getWidth() != mCurrentDisplayRect.width() || getHeight() != mCurrentDisplayRect.height()) {
            changed = true;
        }
        if (!changed) {
            return false;
        }
        // The new screen rectangle is stored, so later checks compare against where the view is
        // now.
        updateRect(mCurrentDisplayRect, locationOnScreen[0], locationOnScreen[1],
                locationOnScreen[0] + getWidth(),
                locationOnScreen[1] + getHeight());
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on the root view's observer and removed the same way in onDetachedFromWindow,
        // so the listener lives only while the view is attached.
        getRootView().getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getRootView().getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwLog.warn(TAG, "canvas is null.");
            return;
        }
        super.onDraw(canvas);
        // The blurred slice is drawn only when the feature is available but not enabled for this
        // context; otherwise only the ImageView's own content is drawn.
        if (BlurUtil.isBlurFeatureEnable() && !BlurUtil.isBlurFeatureEnabled(getContext())) {
            //获取视图可见的矩形区域
            getGlobalVisibleRect(mVisibleRect);
            // A view that is fully off screen or has no size skips the background entirely.
            if (mVisibleRect.height() <= 0 || mVisibleRect.width() <= 0) {
                return;
            }
            Optional<Bitmap> optionalBitmap = DevPlugin.getBlurBitMap();
            if (!optionalBitmap.isPresent() || optionalBitmap.get().isRecycled()) {
                //未获取到背景，需重新更新背景
                postInvalidate();
                return;
            }
            Bitmap bitmap = optionalBitmap.get();
            getLocationOnScreen(mLocation);
            //得到背景图中，位图的所需区域
            if (mVisibleRect.width() == getWidth() && mVisibleRect.height() == getHeight()
                    && (mLocation[0] != mVisibleRect.left || mLocation[1] != mVisibleRect.top)) {
                updateRect(mVisibleRect, mLocation[0], mLocation[1], mLocation[0] + mVisibleRect.width(),
                        mLocation[1] + mVisibleRect.height());
            }

            // Example: a visible rectangle at left 100, top 400, size 600x300 maps to bitmap
            // rectangle (5, 20, 35, 35). Left and top are clamped inside the bitmap, and right and
            // bottom are clamped to its size.
            updateRect(mSrcRect, Math.min(mVisibleRect.left / PANEL_BACKGROUND_SCALE, bitmap.getWidth() - 1),
                    Math.min(mVisibleRect.top / PANEL_BACKGROUND_SCALE, bitmap.getHeight() - 1),
                    Math.min((mVisibleRect.left + mVisibleRect.width()) / PANEL_BACKGROUND_SCALE, bitmap.getWidth()),
                    Math.min((mVisibleRect.top + mVisibleRect.height()) / PANEL_BACKGROUND_SCALE, bitmap.getHeight()));
            //圆角裁剪
            updateRect(mDstRect, 0, 0, getWidth(), getHeight());
            mDstRectF.set(mDstRect);
            mPath.reset();
            mPath.addRoundRect(mDstRectF, mRadius, mRadius, Path.Direction.CW);
            // The bitmap slice is stretched over the whole view rectangle inside this rounded
            // clip.
            canvas.clipPath(mPath);
            //根据图片对应位图区域，绘制图片
            canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mPaint);
            // The colors go on after the bitmap so they tint it instead of hiding under it.
            drawColor(canvas);
        }
    }

    @Override
    public boolean onPreDraw() {
        if (isNeedUpdateBg()) {
            invalidate();
        }
        // Always returns true, so the pending draw is never cancelled.
        return true;
    }
    
    /*
     * 绘制背景色
     */
    private void drawColor(Canvas canvas) {
        // 给卡片叠加SystemUI背景色
        try {
            // Each color is looked up in its own try block, so a missing resource skips only that
            // layer and logs a warning. The card cover goes on first, and the second color is
            // drawn over it.
            int colorId = ResourceUtil.getSystemUiColorId(AppContextUtil.getContext(),
                    SYSTEM_UI_COLOR_CONTROL_CENTER_CARD_BG);
            canvas.drawColor(AppContextUtil.getContext().getColor(colorId));
        } catch (Resources.NotFoundException e) {
            HwLog.warn(TAG, "do onDraw error. control_center_card_bg_cover do not find.");
        }

        try {
            int colorId = ResourceUtil.getSystemUiColorId(AppContextUtil.getContext(),
                    SYSTEM_UI_COLOR_QS_CUSTOMIZE_BACKGROUND);
            canvas.drawColor(AppContextUtil.getContext().getColor(colorId));
        } catch (Resources.NotFoundException e) {
            HwLog.warn(TAG, "do onDraw error. qs_customize_background_color1 do not find.");
        }
    }
}

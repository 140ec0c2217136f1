/*
 * Wraps a status TextView inside a card. After inflation it inflates a right-side text widget,
 * keeps the widget's status TextView in mStatus and hands the widget to the parent card through
 * setWidgetView. The card layout and the widget layout both switch to their _ex variants when
 * UIUtil reports a large font scale. Every setter forwards to mStatus and changes nothing while it
 * is null, so calls made before onFinishInflate are dropped, not queued. Resource-id setters
 * resolve their ids first and log a missing resource instead of throwing.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.controlcenter.appcommon.R;
import com.huawei.controlcenter.settings.utils.HwLog;
import com.huawei.controlcenter.settings.utils.UIUtil;

/**
 * 带状态文本卡片
 */
public class CtrlStatusCardView extends CtrlCardView {
    private static final String TAG = "ST:CtrlStatusCardView";

    /**
     * Found in the inflated widget and null until onFinishInflate runs; every setter tests it
     * before use.
     */
    private TextView mStatus;

    public CtrlStatusCardView(Context context) {
        super(context);
    }

    public CtrlStatusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtrlStatusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The widget layout is picked once, at inflation, so a later font-scale change does not
        // swap an already inflated widget.
        int layoutWidgetId = getWidgetLayout();
        // Inflated with a null root, so the widget root's XML layout params are not applied here;
        // the view goes to setWidgetView instead of being added to this view directly.
        View widgetView = inflate(getContext(), layoutWidgetId, null);
        // If the chosen widget layout has no R.id.status, mStatus stays null and every setter
        // below does nothing.
        mStatus = widgetView.findViewById(R.id.status);
        setWidgetView(widgetView);
    }

    /**
     * 获取布局
     *
     * @return 布局id
     */
    @Override
    public int getLayoutId() {
        // Uses the same large-font test as getWidgetLayout, so the extended card layout and the
        // extended widget layout are always chosen together.
        if (UIUtil.isLargeFontScale(getContext())) {
            return R.layout.layout_ctrl_status_card_view_ex;
        } else {
            return R.layout.layout_ctrl_card_view;
        }
    }

    /**
     * 获取widget的layout
     *
     * @return id
     */
    public int getWidgetLayout() {
        if (UIUtil.isLargeFontScale(getContext())) {
            return R.layout.layout_right_text_widget_ex;
        } else {
            return R.layout.layout_right_text_widget;
        }
    }

    /**
     * 内部的setStatusBackground重载
     *
     * @param background 状态背景
     */
    public void setStatusBackground(int background) {
        if (mStatus != null) {
            mStatus.setBackgroundResource(background);
        }
    }

    /**
     * 内部的setStatusBackground重载
     *
     * @param background 状态背景
     */
    public void setStatusBackground(Drawable background) {
        if (mStatus != null) {
            mStatus.setBackground(background);
        }
    }

    /**
     * 设置状态文本对齐方式
     *
     * @param textAlignment 对齐方式
     */
    public void setStatusAlignment(int textAlignment) {
        if (mStatus != null) {
            mStatus.setTextAlignment(textAlignment);
        }
    }

    /**
     * 设置点击监听
     *
     * @param listener 点击监听
     */
    public void setStatusClickListener(OnClickListener listener) {
        if (mStatus != null) {
            mStatus.setOnClickListener(listener);
        }
    }

    /**
     * 设置内置填充
     *
     * @param include 是否包含
     */
    public void setStatusIncludeFontPadding(boolean include) {
        if (mStatus != null) {
            mStatus.setIncludeFontPadding(include);
        }
    }

    /**
     * 设置外边距
     *
     * @param left 左边距
     * @param top 上边距
     * @param right 右边距
     * @param bottom 底部距
     */
    public void setStatusMargin(int left, int top, int right, int bottom) {
        if (mStatus == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mStatus.getLayoutParams();
        // Margins are set only when the status view sits in FrameLayout params; with any other
        // params type the call has no effect.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            // Callers give margins as start/end; under RTL, left and right are swapped so the
            // first value stays on the leading side.
            if (isLayoutRtl()) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(right, top, left, bottom);
            } else {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(left, top, right, bottom);
            }
        }
    }

    /**
     * 设置状态TextView的最小值
     *
     * @param minWidthRes minWidthRes
     * @param minHeightRes minHeightRes
     */
    public void setStatusMinSize(int minWidthRes, int minHeightRes) {
        try {
            // Both arguments are dimension resource ids, not pixels; getDimension returns pixels
            // as a float and the cast truncates, e.g. 12.7px becomes 12.
            setStatusMinSizeInternal(
                    (int) getResources().getDimension(minWidthRes), (int) getResources().getDimension(minHeightRes));
        } catch (Resources.NotFoundException ignored) {
            HwLog.error(TAG, "Resources not found !");
        }
    }

    /**
     * 设置内置填充
     *
     * @param left 左边距
     * @param top 上边距
     * @param right 右边距
     * @param bottom 底部距
     */
    public void setStatusPadding(int left, int top, int right, int bottom) {
        try {
            // All four arguments are dimension ids; if any one is missing, the exception is thrown
            // before setStatusPaddingInternal runs, so no padding at all is applied.
            setStatusPaddingInternal((int) getResources().getDimension(left),
                    (int) getResources().getDimension(top),
                    (int) getResources().getDimension(right),
                    (int) getResources().getDimension(bottom));
        } catch (Resources.NotFoundException ignored) {
            HwLog.error(TAG, "Resources not found !");
        }
    }

    /**
     * 设置状态是否是单行
     *
     * @param singleLine 是否是单行
     */
    public void setStatusSingleLine(boolean singleLine) {
        if (mStatus != null) {
            mStatus.setSingleLine(singleLine);
            // End truncation is set whichever value is passed, so calling this with false still
            // leaves END ellipsizing in place.
            mStatus.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * 设置状态字符串
     *
     * @param statusStr 状态字符串
     */
    public void setStatusText(String statusStr) {
        if (mStatus != null) {
            mStatus.setText(statusStr);
        }
    }

    /**
     * 设置状态字符串
     *
     * @param statusRes 状态字符串id
     */
    public void setStatusText(int statusRes) {
        try {
            // A zero id counts as no text and leaves the current text unchanged instead of being
            // looked up.
            if (mStatus != null && statusRes != 0) {
                mStatus.setText(getResources().getString(statusRes));
            }
        } catch (Resources.NotFoundException ignore) {
            HwLog.error(TAG, "status res " + statusRes + " not found");
        }
    }

    /**
     * 设置状态字型
     *
     * @param statusStyle 状态字型资源
     */
    public void setStatusTextStyle(int statusStyle) {
        // A zero style id is skipped, so the current text appearance stays.
        if (mStatus != null && statusStyle != 0) {
            mStatus.setTextAppearance(statusStyle);
        }
    }

    private void setStatusMinSizeInternal(int minWidth, int minHeight) {
        if (mStatus != null) {
            mStatus.setMinWidth(minWidth);
            mStatus.setMinHeight(minHeight);
        }
    }

    private void setStatusPaddingInternal(int left, int top, int right, int bottom) {
        if (mStatus != null) {
            // Mirrors left and right under RTL the same way setStatusMargin does, so left means
            // the start side.
            if (isLayoutRtl()) {
                mStatus.setPadding(right, top, left, bottom);
            } else {
                mStatus.setPadding(left, top, right, bottom);
            }
        }
    }
}

/*
 * Root container of the super terminal screen. It inflates its own layout and keeps the inner
 * container, exits the screen when the back key is released, and moves that container below the
 * notch when the phone is in landscape with a notch. setSuperTerminalBackGround colors the inner
 * container and a caller-supplied view with two different blur colors.
 */
package com.huawei.controlcenter.galaxy.view;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.NotchUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.util.HwLog;

/**
 * <p>SmartFrameLayout</p>
 * * SmartFrameLayout
 */

public class SmartFrameLayout extends FrameLayout {
    private static final String TAG = "SmartFrameLayout";

    private FrameLayout mMainContainer;

    public SmartFrameLayout(Context context) {
        this(context, null);
    }

    public SmartFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * * SmartFrameLayout
     * 构造器
     *
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyle 主题编码
     */
    public SmartFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the inflated children right away, so the findViewById
        // on the next line can find the container.
        inflate(context, R.layout.layout_super_terminal_main, this);
        mMainContainer = findViewById(R.id.super_terminal_container);
        UiUtil.setDefaultDisplay(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_UP makes one back press exit once instead of once for the down
        // event and again for the up event. The event still goes to super afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            SuperTerminalViewManager.getInstance().exitSuperTerminal();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The margin is changed after super.onLayout and without requestLayout, so the new top
        // margin takes effect on a later layout pass.
        ViewGroup.LayoutParams layoutParams = mMainContainer.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = UiUtil.isPhoneLandNotchStatus(getContext())
                ? NotchUtil.getNotchHeight() : 0;
        }
    }

    /**
     * 添加各个模块背景色
     *
     * @param background 模块背景色视图
     */
    public void setSuperTerminalBackGround(ViewGroup background) {
        // The container is null if the inflated layout lacks its id; either null skips both color
        // changes.
        if (mMainContainer == null || background == null) {
            HwLog.info(TAG, "view is null");
            return;
        }
        HwLog.info(TAG, "add superTerminal background");
        mMainContainer.setBackgroundColor(ContextCompat
            .getColor(getContext(), R.color.super_terminal_bg_color_blur1));
        background.setBackgroundColor(ContextCompat
            .getColor(getContext(), R.color.super_terminal_bg_color_blur2));
    }
}

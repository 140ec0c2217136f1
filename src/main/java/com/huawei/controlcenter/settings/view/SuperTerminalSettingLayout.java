/*
 * Card holding the super terminal settings content; it always reports itself as supported and has
 * no setup or teardown, so its only logic is choosing which layout to inflate.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.view.base.BaseCardViewLayout;

public class SuperTerminalSettingLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:SuperTerminalSettingLayout";

    @Override
    protected void init() {
    }

    @Override
    protected boolean isSupport() {
        return true;
    }

    @Override
    protected void unInit() {
    }

    @Override
    protected int getChildLayoutId() {
        // The layout is chosen once, at construction. A landscape phone that is not fully unfolded
        // gets the land layout; otherwise the China area without lite mode gets the main layout,
        // and everything else gets the oversea one. For example, portrait, China area and lite on
        // gives the oversea layout.
        if (UiUtil.isPhoneLandMode(getContext()) && !UiUtil.isFoldingScreenFull()) {
            return R.layout.layout_super_terminal_setting_main_land;
        } else if (UiUtil.isChinaArea() && !UiUtil.isLiteEnable()) {
            return R.layout.layout_super_terminal_setting_main;
        } else {
            return R.layout.layout_super_terminal_setting_main_oversea;
        }
    }

    public SuperTerminalSettingLayout(Context context) {
        super(context);
    }

    public SuperTerminalSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTerminalSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}

/*
 * A status card whose widget area uses a right-side text-and-arrow layout, picking one of four
 * layouts by screen type and font scale.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.controlcenter.appcommon.R;
import com.huawei.controlcenter.settings.utils.UIUtil;

public class CtrlStatusArrowCardView extends CtrlStatusCardView {
    public CtrlStatusArrowCardView(Context context) {
        super(context);
    }

    private int getRightArrowFilledLayout() {
        return UIUtil.isLargeFontScale(getContext()) ?
                R.layout.layout_right_text_arrow_widget_filled_ex
                : R.layout.layout_right_text_arrow_widget_filled;
    }

    private int getRightArrowLayout() {
        return UIUtil.isLargeFontScale(getContext()) ?
                R.layout.layout_right_text_arrow_widget_ex
                : R.layout.layout_right_text_arrow_widget;
    }

    /**
     * Get widget layout id.
     *
     * @return widget layout id
     */
    @Override
    public int getWidgetLayout() {
        // Smart screens get the filled variant, and large font scales get the ex variant, so a
        // smart screen at a large font scale gets layout_right_text_arrow_widget_filled_ex.
        return isSmartBook() ? getRightArrowFilledLayout() : getRightArrowLayout();
    }

    public CtrlStatusArrowCardView(Context context, AttributeSet attrs) {
        // The constructors only forward to CtrlStatusCardView.
        super(context, attrs);
    }

    public CtrlStatusArrowCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

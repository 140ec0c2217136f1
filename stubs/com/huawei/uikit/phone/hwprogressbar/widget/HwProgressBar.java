/*
 * Stand-in for HwProgressBar (com.huawei.uikit.phone.hwprogressbar.widget) of the vendor's UI widget
 * library, which no registry serves: a plain android.widget.ProgressBar so that layouts and code can
 * use it.
 */
package com.huawei.uikit.phone.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's progress indicator: Android's ProgressBar.
 */
public class HwProgressBar extends android.widget.ProgressBar {
    /**
     * Creates the view in code.
     */
    public HwProgressBar(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Stand-in for HwTextView (com.huawei.uikit.hwtextview.widget) of the vendor's UI widget library,
 * which no registry serves: a plain android.widget.TextView so that layouts and code can use it.
 */
package com.huawei.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's text view: Android's TextView.
 */
public class HwTextView extends android.widget.TextView {
    /**
     * Creates the view in code.
     */
    public HwTextView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

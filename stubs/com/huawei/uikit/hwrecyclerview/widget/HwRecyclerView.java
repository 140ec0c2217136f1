/*
 * Stand-in for HwRecyclerView (com.huawei.uikit.hwrecyclerview.widget) of the vendor's UI widget
 * library, which no registry serves: a plain androidx.recyclerview.widget.RecyclerView so that layouts
 * and code can use it.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's list view: AndroidX's RecyclerView.
 */
public class HwRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    /**
     * Creates the view in code.
     */
    public HwRecyclerView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

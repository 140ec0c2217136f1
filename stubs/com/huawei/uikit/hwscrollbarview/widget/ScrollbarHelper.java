/*
 * Stand-in for ScrollbarHelper (com.huawei.uikit.hwscrollbarview.widget) of the vendor's UI widget
 * library, which no registry serves: binds a scroll view to the scroll bar that shows its position.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.ScrollView;

import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Scroll-bar binding: only the member the app calls.
 */
public final class ScrollbarHelper {
    private ScrollbarHelper() {
    }

    /**
     * Makes the scroll bar show the scroll view's position, redrawn whenever the view scrolls or is laid
     * out.
     */
    public static void bindScrollView(ScrollView scrollView, HwScrollbarView scrollbarView) {
        if (scrollView == null || scrollbarView == null) {
            return;
        }
        scrollbarView.setScrollView(scrollView);
        scrollView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> scrollbarView.invalidate());
        scrollView.addOnLayoutChangeListener(
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollbarView.invalidate());
    }
}

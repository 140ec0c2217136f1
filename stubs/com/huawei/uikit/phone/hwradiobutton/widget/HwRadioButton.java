/*
 * Stand-in for HwRadioButton (com.huawei.uikit.phone.hwradiobutton.widget) of the vendor's UI widget
 * library, which no registry serves: a plain android.widget.RadioButton so that layouts and code can
 * use it.
 */
package com.huawei.uikit.phone.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's radio button: Android's RadioButton.
 */
public class HwRadioButton extends android.widget.RadioButton {
    /**
     * Creates the view in code.
     */
    public HwRadioButton(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Stand-in for the phone framework's huawei.android.widget.HwToolbar, a widget of the vendor's system
 * image that no registry serves: a plain android.widget.Toolbar so that layouts and code can use it.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vendor's toolbar: Android's Toolbar.
 */
public class HwToolbar extends android.widget.Toolbar {
    /**
     * Creates the view in code.
     */
    public HwToolbar(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

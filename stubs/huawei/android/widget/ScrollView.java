/*
 * Stand-in for the phone framework's huawei.android.widget.ScrollView, a widget of the vendor's system
 * image that no registry serves: a plain android.widget.ScrollView so that layouts and code can use
 * it.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vendor's scroll view: Android's ScrollView.
 */
public class ScrollView extends android.widget.ScrollView {
    /**
     * Creates the view in code.
     */
    public ScrollView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

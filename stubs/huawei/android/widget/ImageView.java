/*
 * Stand-in for the phone framework's huawei.android.widget.ImageView, a widget of the vendor's system
 * image that no registry serves: a plain android.widget.ImageView so that layouts and code can use it.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vendor's image view: Android's ImageView.
 */
public class ImageView extends android.widget.ImageView {
    /**
     * Creates the view in code.
     */
    public ImageView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

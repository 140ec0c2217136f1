/*
 * Stand-in for ProgressBarView (ui.kit.view.progress.widget) of the vendor's UI widget library, which
 * no registry serves: a plain android.widget.ProgressBar so that layouts and code can use it.
 */
package ui.kit.view.progress.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A progress indicator: Android's ProgressBar.
 */
public class ProgressBarView extends android.widget.ProgressBar {
    /**
     * Creates the view in code.
     */
    public ProgressBarView(Context context) {
        super(context);
    }

    /**
     * Creates the view from a layout.
     */
    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from a layout with a default style.
     */
    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Base card that inflates its subclass's layout into itself during construction, runs init and
 * then isSupport when attached to a window, and runs unInit when detached. Since attach and detach
 * can repeat, subclasses undo in unInit what init sets up.
 */
package com.huawei.controlcenter.settings.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseCardViewLayout extends FrameLayout {


    protected abstract void init();

    protected abstract int getChildLayoutId();

    protected abstract boolean isSupport();

    protected abstract void unInit();

    /**
     * Runs from the constructor, before subclass field initialisers, so getChildLayoutId must not
     * rely on subclass instance fields.
     */
    private void inflateXml(Context context) {
        int layoutId = getChildLayoutId();
        inflate(context, layoutId, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
        isSupport();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unInit();
    }

    public BaseCardViewLayout(Context context) {
        this(context, null);
    }

    public BaseCardViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateXml(context);
    }
}

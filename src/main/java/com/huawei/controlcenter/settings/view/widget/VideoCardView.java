/*
 * Plays video while registering a click announcement for accessibility in every constructor.
 * Measuring fills whatever space the parent offers.
 */
package com.huawei.controlcenter.settings.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.huawei.controlcenter.settings.utils.AccessibilityUtil;

/**
 * videoCardView
 *
 */
public class VideoCardView extends VideoView {
    private void initAccessibilityAnnounce() {
        AccessibilityUtil.addClickAnnounce(this);
    }

    public VideoCardView(Context context) {
        super(context);
        initAccessibilityAnnounce();
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAccessibilityAnnounce();
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAccessibilityAnnounce();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a minimum of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED. An AT_MOST 300 px width therefore measures 300 whatever the video's
        // aspect ratio, overriding VideoView's size above.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}

/*
 * A ScrollView whose measured height can be capped. When the maximum is positive, onMeasure swaps
 * the parent's height spec for an AT_MOST spec of that size; otherwise normal measuring applies.
 */
package com.huawei.controlcenter.galaxy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 多设备关联界面滚动器
 *
 */
public class MutilateBusinessScrollView extends ScrollView {
    private static final String TAG = MutilateBusinessScrollView.class.getSimpleName();

    private int mDeviceListMaxHeight;

    public MutilateBusinessScrollView(Context context) {
        this(context, null);
    }

    public MutilateBusinessScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutilateBusinessScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST allows shorter content while never growing past the cap.
        if (mDeviceListMaxHeight > 0) {
            int limitedHeightSpec = MeasureSpec.makeMeasureSpec(
                mDeviceListMaxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, limitedHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A value of zero or less turns the cap off.
     */
    public void setDeviceListMaxHeight(int deviceListMaxHeight) {
        this.mDeviceListMaxHeight = deviceListMaxHeight;
        invalidate();
    }
}

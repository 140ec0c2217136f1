/*
 * A LinearLayout for the camera device list that can cap its measured height at a value set
 * through setDeviceListMaxHeight.
 */
package com.huawei.controlcenter.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 相机设备列表
 */
public class CameraDeviceLinearLayout extends LinearLayout {
    private static final String TAG = CameraDeviceLinearLayout.class.getSimpleName();

    private int mDeviceListMaxHeight;

    public CameraDeviceLinearLayout(Context context) {
        this(context, null);
    }

    public CameraDeviceLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraDeviceLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Description:Update the height of device list
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a cap of 600 the height spec is AT_MOST 600; with no cap, 0 equals an UNSPECIFIED
        // spec, so the parent's height limit is ignored.
        super.onMeasure(widthMeasureSpec, mDeviceListMaxHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(mDeviceListMaxHeight, View.MeasureSpec.AT_MOST) : 0);
    }

    /**
     * Description:Set the height of device list
     */
    void setDeviceListMaxHeight(int maxHeight) {
        // Stored for the next measure pass; invalidate alone only requests a redraw.
        mDeviceListMaxHeight = maxHeight;
        invalidate();
    }
}

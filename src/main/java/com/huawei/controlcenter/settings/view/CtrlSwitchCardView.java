/*
 * Card with a switch: after inflation it inflates a switch widget layout, keeps its Switch in
 * mSwitch and passes the widget to the parent card through setIconFrame. The setters forward
 * checked state, listener and on/off text to that Switch; when it is missing they log an error and
 * return, so calls made before inflation are lost.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.huawei.controlcenter.appcommon.R;
import com.huawei.controlcenter.settings.utils.HwLog;

/**
 * 开关卡片控件
 */
public class CtrlSwitchCardView extends CtrlCardView {
    private static final String TAG = "ST:CtrlSwitchCardView";

    /**
     * Null until onFinishInflate, or for good if the widget layout lacks R.id.switch_widget.
     */
    private Switch mSwitch;

    public CtrlSwitchCardView(Context context) {
        super(context);
    }

    public CtrlSwitchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtrlSwitchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with a null root and handed to setIconFrame instead of being added here
        // directly.
        View iconView = inflate(getContext(), R.layout.layout_switch_widget, null);
        mSwitch = iconView.findViewById(R.id.switch_widget);
        setIconFrame(iconView);
    }

    /**
     * 设置开关状态
     *
     * @param isChecked 是否打开
     */
    public void setSwitchChecked(boolean isChecked) {
        if (mSwitch == null) {
            HwLog.error(TAG, "mSwitch is null!");
            return;
        }
        // setChecked calls any installed OnCheckedChangeListener when the state changes, so set
        // the starting state before attaching the listener if it must not fire.
        mSwitch.setChecked(isChecked);
    }

    /**
     * 设置开关监听
     *
     * @param switchListener 开关监听
     */
    public void setSwitchOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener switchListener) {
        // A null listener is rejected, so this method cannot detach a listener already set.
        if (mSwitch == null || switchListener == null) {
            HwLog.error(TAG, "mSwitch or listener is null");
            return;
        }
        mSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * 设置关闭文本
     *
     * @param textOff 关闭文本
     */
    public void setSwitchTextOff(String textOff) {
        if (mSwitch == null) {
            HwLog.error(TAG, "mSwitch is null");
            return;
        }
        mSwitch.setTextOff(textOff);
    }

    /**
     * 设置打开文本
     *
     * @param textOn 打开文本
     */
    public void setSwitchTextOn(String textOn) {
        if (mSwitch == null) {
            HwLog.error(TAG, "mSwitch is null");
            return;
        }
        mSwitch.setTextOn(textOn);
    }
}

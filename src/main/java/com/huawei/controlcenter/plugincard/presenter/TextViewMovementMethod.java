/*
 * Link movement method shared as one lazily created instance. It lets link spans handle touches,
 * and when a lifted finger is consumed by no link, it sends a click to the TextView's parent so
 * taps on plain text still reach the enclosing view.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.huawei.controlcenter.util.HwLog;

/**
 * Analyze touch events on textviews
 *
 */
public class TextViewMovementMethod extends LinkMovementMethod {
    private static final String TAG =
            TextViewMovementMethod.class.getSimpleName();

    private static TextViewMovementMethod sInstance;

    private TextViewMovementMethod() {
    }

    /**
     * static synchronous method getInstance
     *
     * @return TextViewMovementMethod object
     */
    public static synchronized TextViewMovementMethod getInstance() {
        // Creation happens inside the synchronized method, so concurrent first calls share one
        // instance.
        if (sInstance == null) {
            sInstance = new TextViewMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        boolean isEventConsume = super.onTouchEvent(textView, spannable, event);
        HwLog.debug(TAG, "onTouchEvent isConsume:" + isEventConsume + " event.getAction():"
                + event.getAction());
        // 点到TextView但没点到spannable区域上时，向上传递点击事件
        if (!isEventConsume && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = textView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }
        // The superclass result is returned unchanged, so an unconsumed touch stays unconsumed
        // even after the click is forwarded.
        return isEventConsume;
    }
}

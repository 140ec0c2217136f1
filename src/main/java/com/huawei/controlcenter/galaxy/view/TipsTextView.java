/*
 * Shows one persistent tip and temporary tips that fall back to it after TIPS_DURATION_MILLIS. A
 * persistent tip set while a temporary one is showing is stored but not shown, unless forced, and
 * it appears when the restore runnable fires. Text changes from showTips are posted to the view's
 * queue, while isShowTempTips changes right away.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

/**
 * <p>TipsTextView</p>
 * * TipsTextView
 */
@SuppressLint("AppCompatCustomView")
public class TipsTextView extends TextView {
    private static final String TAG = TipsTextView.class.getSimpleName();

    // 暂时的tips自动恢复为之前tips的显示时长，单位为毫秒。
    private static final int TIPS_DURATION_MILLIS = 5 * 1000;

    /**
     * The last persistent tip; restoreTips puts it back when a temporary tip expires.
     */
    private String mTips = "";

    private String mTempTips = "";

    private boolean isShowTempTips = false;

    public TipsTextView(Context context) {
        super(context);
    }

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 展示tips
     *
     * @param tips 展示文案
     * @param isTemp 是否为临时文案
     * @param isForceRefresh 是否强制刷新
     */
    public void showTips(String tips, boolean isTemp, boolean isForceRefresh) {
        HwLog.info(TAG, "showTips tips:", tips, "isTemp", isTemp, "isForceRefresh", isForceRefresh);
        // Example: ("A", false, false) shows A. Then ("B", true, …) shows B and schedules a
        // restore. Then ("C", false, false) within 5 s only stores C, and C appears when the
        // restore runs.
        if (isTemp) {
            mTempTips = tips;
            showTips(tips, true);
            isShowTempTips = true;
            // Removing the pending restore before posting a new one restarts the timer, so each
            // temporary tip gets the full duration.
            removeCallbacks(mRestoreRunnable);
            postDelayed(mRestoreRunnable, TIPS_DURATION_MILLIS);
        } else {
            mTips = tips;
            if (isForceRefresh) {
                // A forced update cancels the pending restore and shows the persistent tip at
                // once, clearing the temporary flag.
                removeCallbacks(mRestoreRunnable);
                showTips(mTips, false);
                isShowTempTips = false;
            } else if (!isShowTempTips) {
                showTips(tips, false);
            }
        }
    }

    /**
     * tips展示是否为临时tips标志位
     *
     * @return 布尔
     */
    public boolean isShowTempTips() {
        return isShowTempTips;
    }

    private void showTextWithColor(String text, boolean isTemp) {
        setText(text);
        setTipTextColor(isTemp);
    }

    private void setTipTextColor(boolean isTemp) {
        Context context = HiPlayApplication.getContext();
        setTextColor(isTemp ? context.getColor(R.color.emui_color_fg_10) :
            context.getColor(R.color.super_terminal_status_tips));
    }

    private void restoreTips() {
        setText(mTips);
        setTipTextColor(false);
        isShowTempTips = false;
    }

    private void showTips(String text, boolean isTemp) {
        // Posting defers the text change to the view's message queue, so it lands after the
        // caller's flag updates.
        post(() -> showTextWithColor(text, isTemp));
    }

    /**
     * One runnable instance is kept so removeCallbacks can match the one that postDelayed queued.
     */
    private Runnable mRestoreRunnable = () -> restoreTips();
}

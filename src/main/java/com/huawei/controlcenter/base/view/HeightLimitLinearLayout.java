/*
 * Caps a LinearLayout's measured height and width by rewriting the measure specs before
 * LinearLayout measures. init(), run from the constructor, picks both caps from the screen size. A
 * phone in landscape that is not foldable gets no height cap and the full screen width. Every
 * other case gets 80% of the height left after the status and navigation bars, plus a column-based
 * width from getCardWidth(). refreshLayout() and setMaxWidth() change the caps later, onMeasure()
 * applies the current values, and a cap of 0 or less is ignored.
 */
package com.huawei.controlcenter.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Limited horizontal and vertical screen container
 */
public class HeightLimitLinearLayout extends LinearLayout {
    /**
     * Fraction used by refreshLayout for the landscape and full-screen height caps.
     */
    private static final float MAX_HEIGHT_HORIZONTAL = 0.9f;

    /**
     * Fraction of the height left after the status and navigation bars, used in portrait.
     */
    private static final float MAX_HEIGHT_VERTICAL = 0.8f;

    /**
     * Margin in dip subtracted from the screen width when the column count matches no case in
     * getCardWidth().
     */
    private static final int GAP = 24;

    private static final int FIVE = 5;

    private static final int FOUR = 4;

    private static final int SIX = 6;

    private static final int THREE = 3;

    private static final int EIGHT = 8;

    private static final int TWELVE = 12;

    private static final String TAG = HeightLimitLinearLayout.class.getSimpleName();

    /**
     * Height cap in px; 0 or less turns it off in onMeasure.
     */
    private int mMaxHeight;

    private int mMaxWidth;

    public HeightLimitLinearLayout(Context context) {
        this(context, null);
    }

    public HeightLimitLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HeightLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Makes the card span some columns plus gutters from the column system, chosen by total column
     * count and device mode. For 4 columns it is 4 columns and 3 gutters, so 72 px columns with 16
     * px gutters give 288 + 48 = 336. Any other count falls back to the screen width minus GAP
     * dip. The float result is truncated to int.
     */
    private int getCardWidth(Context context) {
        HwColumnSystem columnInfo = new HwColumnSystem(context);
        columnInfo.setColumnType(3);
        int totalColumnCount = columnInfo.getTotalColumnCount();
        float singleColumnWidth = columnInfo.getSingleColumnWidth();
        int gutter = columnInfo.getGutter();
        HwLog.info(TAG, "ColumnInfo--->totalColumnCount:" + totalColumnCount
                + ",singleColumnWidth:" + singleColumnWidth + ",gutter:" + gutter
                + " margin:" + columnInfo.getMargin());
        float result;
        switch (totalColumnCount) {
            case FOUR:
                result = singleColumnWidth * FOUR + gutter * THREE;
                break;
            case EIGHT:
                if (UiUtil.isPadMode()) {
                    if (UiUtil.isLand(context)) {
                        // gutter * SIX / THREE is integer math done before the float add, so it is
                        // exactly two gutters: three columns and two gutters in all.
                        result = singleColumnWidth * THREE + gutter * SIX / THREE;
                    } else {
                        result = singleColumnWidth * FIVE + gutter * FIVE;
                    }
                } else {
                    result = singleColumnWidth * SIX + gutter * FIVE;
                }
                break;
            case TWELVE:
                if (!UiUtil.isPadMode()) {
                    // A phone with 12 columns spans 8 columns and 7 gutters.
                    result = singleColumnWidth * EIGHT + gutter * (EIGHT - 1);
                } else {
                    result = singleColumnWidth * FOUR + gutter * THREE;
                }
                break;
            default:
                result = ScreenUtil.getScreenWidthByDisplayMetrics(context)
                        - ScreenUtil.convertDipToPx(context, GAP);
                break;
        }
        return (int) result;
    }

    /**
     * Initialize the height of the page
     *
     * @param context context
     */
    public void init(Context context) {
        int screenHeight = ScreenUtil.getScreenHeightByDisplayMetrics(context);
        if (UiUtil.isPhoneLandMode(context) && !UiUtil.isIsFoldAble()) {
            // A height cap of 0 leaves only the width limit, set to the full screen width.
            mMaxHeight = 0;
            mMaxWidth = ScreenUtil.getScreenWidthByDisplayMetrics(context);
        } else {
            // A 2400 px screen with a 100 px status bar and a 120 px navigation bar gives (2400 -
            // 100 - 120) * 0.8 = 1744.
            mMaxHeight = (int) ((screenHeight - UiUtil.getStatusBarHeight(context)
                    - UiUtil.getNavigationBarHeight(context)) * MAX_HEIGHT_VERTICAL);
            mMaxWidth = getCardWidth(context);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each cap keeps the parent's mode and shrinks the size to the cap, while an UNSPECIFIED
        // spec becomes AT_MOST the cap, so content may be smaller but never larger. With a 1744
        // cap, EXACTLY 2000 becomes EXACTLY 1744, and AT_MOST 1200 stays AT_MOST 1200.
        if (mMaxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            switch (mode) {
                case MeasureSpec.UNSPECIFIED:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, mMaxHeight),
                            MeasureSpec.EXACTLY);
                    break;

                case MeasureSpec.AT_MOST:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, mMaxHeight),
                            MeasureSpec.AT_MOST);
                    break;

                default:
                    break;
            }
        }
        if (mMaxWidth > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            switch (mode) {
                case MeasureSpec.UNSPECIFIED:
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(width, mMaxWidth), MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.AT_MOST:
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(width, mMaxWidth), MeasureSpec.AT_MOST);
                    break;
                default:
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Refresh horizontal and vertical screens
     *
     * @param isFullScreen is full screen
     * @param orientation orientation
     */
    public void refreshLayout(boolean isFullScreen, int orientation) {
        // Recomputes only the height cap; mMaxWidth keeps its value.
        HwLog.info(TAG, "refreshLayout", isFullScreen, orientation);
        int screenHeight = ScreenUtil.getScreenHeightByDisplayMetrics(getContext());
        int statusBarHeight = UiUtil.getStatusBarHeight(getContext());
        if (isFullScreen) {
            // Full screen uses 90% of the screen width as the height cap, so a screen 1080 px wide
            // gives 972.
            mMaxHeight = (int) (ScreenUtil.getScreenWidthByDisplayMetrics(getContext())
                    * MAX_HEIGHT_HORIZONTAL);
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses 90% of the whole screen height, without subtracting the bars.
                mMaxHeight = (int) (screenHeight * MAX_HEIGHT_HORIZONTAL);
            } else {
                mMaxHeight = (int) ((screenHeight - statusBarHeight
                        - UiUtil.getNavigationBarHeight(getContext())) * MAX_HEIGHT_VERTICAL);
            }
        }
        // Starts a new measure pass so onMeasure applies the new cap.
        requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        // Applies at the next measure pass, since no layout is requested here; a value of 0 or
        // less removes the width cap.
        this.mMaxWidth = maxWidth;
    }
}

/*
 * Keeps a view's padding clear of the display cutout and of side display regions whenever window
 * insets are applied. The constructor records the view's padding once, and every inset pass
 * rebuilds padding from that record. onApplyWindowInsets picks a single-window or multi-window
 * layout from the display rotation and the locale's layout direction, then setRingArea adds
 * side-region safe insets on top. Because each pass starts from the recorded values, repeated
 * inset passes do not pile padding up.
 */
package com.huawei.controlcenter.ux;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Locale;

public class NotchRingOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    private static final String TAG = "NotchRingListener";
    private Context mContext;
    private View mView;
    /**
     * Base padding captured at construction; every padding path below adds cutout insets to these
     * values rather than to the view's current padding.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    private boolean mIsAdaptRing = false;
    private boolean isMultiWindowingMode;

    public NotchRingOnApplyWindowInsetsListener(Context context, View view, boolean isAdaptRing, boolean isMultiWindowingMode) {
        mContext = context;
        mView = view;
        // With a null view the base padding and flags keep their defaults, and onApplyWindowInsets
        // returns early before using them.
        if (mView == null) {
            HwLog.warn(TAG, "mView is null");
            return;
        }
        mPaddingLeft = mView.getPaddingLeft();
        mPaddingTop = mView.getPaddingTop();
        mPaddingRight = mView.getPaddingRight();
        mPaddingBottom = mView.getPaddingBottom();
        mIsAdaptRing = isAdaptRing;
        this.isMultiWindowingMode = isMultiWindowingMode;
    }

    /**
     * Falls back to 0 (ROTATION_0) when no context or WindowManager is available, which sends both
     * padding methods to their plain-reset branch.
     */
    private int getDisplayRotate() {
        if (mContext == null) {
            HwLog.warn(TAG, "getDisplayRotate mContext is null");
            return 0;
        }

        final WindowManager windowManager = mContext.getSystemService(WindowManager.class);
        if (windowManager == null) {
            HwLog.warn(TAG, "getDisplayRotate wmManager is null");
            return 0;
        }

        return windowManager.getDefaultDisplay().getRotation();
    }

    /** when not landscape, add the display side region safe insets to the view padding */
    private void setRingArea(WindowInsets insets) {
        boolean isLandscape = false;
        if (mContext != null) {
            isLandscape = (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        if (isLandscape || !mIsAdaptRing || mView == null) {
            return;
        }

        HwLog.debug(TAG, "setRing left=", mView.getPaddingLeft(), " right=", mView.getPaddingRight());
        DisplaySideRegionEx displaySideRegionEx = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
        if (displaySideRegionEx == null) {
            return;
        }
        Rect rect = displaySideRegionEx.getSafeInsets();
        if (rect == null) {
            return;
        }
        int rectLeft = rect.left;
        int rectRight = rect.right;
        HwLog.debug(TAG, "setRing safeLeft=", rectLeft, "safeRight=", rectRight);
        // Adds to the current padding, which onApplyWindowInsets has just rebuilt, so the ring
        // insets stack once on top of any cutout padding; e.g. left padding 16 plus a safe left
        // inset of 40 gives 56.
        int left = rectLeft + mView.getPaddingLeft();
        int right = rectRight + mView.getPaddingRight();
        mView.setPadding(left, mView.getPaddingTop(), right, mView.getPaddingBottom());
    }

    private void setViewPadding(DisplayCutout displayCutout, int rotate, boolean isRtl) {
        // Rotation 270 puts the cutout inset on the start edge for RTL and on the end edge for
        // LTR; rotation 90 does the reverse with the left inset.
        if (rotate == Surface.ROTATION_270) {
            if (isRtl) {
                mView.setPaddingRelative(displayCutout.getSafeInsetRight() + mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            } else {
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop, displayCutout.getSafeInsetRight() + mPaddingRight, mPaddingBottom);
            }
        } else if (rotate == Surface.ROTATION_90) {
            if (isRtl) {
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop, displayCutout.getSafeInsetLeft() + mPaddingRight, mPaddingBottom);
            } else {
                mView.setPaddingRelative(displayCutout.getSafeInsetLeft() + mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        } else {
            // Rotations 0 and 180 restore the recorded padding with no cutout offset.
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    private void setViewPaddingForMultiWindowMode(DisplayCutout displayCutout, int rotate, boolean isRtl) {
        if (rotate == Surface.ROTATION_90) {
            /*
             * 横屏多窗时避免内容被刘海遮挡，偏移量不超过状态栏高度
             */
            int heightTopArea = Math.min(displayCutout.getSafeInsetLeft(), CommonUtil.getStatusBarHeight(mContext));
            if (isRtl) {
                // The capped offset goes to the bottom in RTL and to the top in LTR.
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom + heightTopArea);
            } else {
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop + heightTopArea, mPaddingRight, mPaddingBottom);
            }
        } else if (rotate == Surface.ROTATION_180) {
            if (isRtl) {
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom + displayCutout.getSafeInsetBottom());
            } else {
                mView.setPaddingRelative(mPaddingLeft, mPaddingTop + displayCutout.getSafeInsetBottom(), mPaddingRight, mPaddingBottom);
            }
        } else {
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (mView == null) {
            HwLog.warn(TAG, "onApplyWindowInsets mView is null");
            return insets;
        }

        HwLog.debug(TAG, "onApplyWindowInsets");

        final DisplayCutout displayCutout = insets.getDisplayCutout();
        // Cutout padding applies only when the insets carry a cutout and the notch display setting
        // reports enabled.
        if (displayCutout != null && NotchRingUtil.isDisplayNotchEnable(mContext)) {
            int rotate = getDisplayRotate();
            HwLog.debug(TAG, "rotate == " + rotate + " cutout safeInset(" + displayCutout.getSafeInsetLeft() + ","
                    + displayCutout.getSafeInsetTop() + "," + displayCutout.getSafeInsetRight() + ","
                    + displayCutout.getSafeInsetBottom() + ")");
            boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            if (isMultiWindowingMode) {
                setViewPaddingForMultiWindowMode(displayCutout, rotate, isRtl);
            } else {
                setViewPadding(displayCutout, rotate, isRtl);
            }
        } else {
            // Restores the recorded padding, which removes any cutout offset left by an earlier
            // pass.
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        // Runs after the padding reset or cutout step so its additions build on the padding just
        // set.
        setRingArea(insets);
        // Returns the insets unconsumed so they still reach the view's children.
        return insets;
    }
}

/*
 * Builds one PopupWindow holding a bubble-shaped tip and shows it in one of two ways: as a
 * drop-down under a view, or at a fixed top-corner screen position derived from an anchor view.
 * The constructor converts dp sizes to pixels and inflates the content once; with a null context
 * the popup stays null, and the Optional guards make later display calls do nothing. Both show
 * paths post to the view's message queue, then resize the popup to the column-system width and
 * show it only if it is not already showing. The two tip entry points consult SharedPreferences
 * flags and update them after scheduling the show. The update methods re-show the tip at a fresh
 * width and position.
 */
package com.huawei.controlcenter.base.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.NotchUtil;
import com.huawei.controlcenter.base.utils.SharedPreferencesUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class TipBubbleViewManager {
    private static final String TAG = TipBubbleViewManager.class.getName();

    /**
     * Values in lines below are dp and are converted to pixels before use.
     */
    private static final int TOOLBAR_MARGIN_START_END_PHONE_LAND = 24;
    private static final int TOOLBAR_HEIGHT = 48;
    private static final int DIALOG_PADDING = 16;
    private static final int ARROW_OFFSET_POSITION = 33;
    private static final float OFFSET_X = 9.7f;
    private static final float OFFSET_Y = 4.0f;
    /**
     * getLocationOnScreen fills an x and a y entry.
     */
    private static final int LOCATION_SIZE = 2;

    private PopupWindow mPopupWindow;
    private HwBubbleLayout mBubbleLayout;
    /**
     * Pixel values computed once by initDimens from the dp constants.
     */
    private int mMarginStartEnd;
    private int mToolbarHeight;
    private int mDialogPadding;

    /**
     * Returns early on a null context, leaving both the popup and the pixel dimensions unset.
     */
    public TipBubbleViewManager(Context context, int resId) {
        if (context == null) {
            HwLog.error(TAG, "TipBubbleViewManager# context is null");
            return;
        }
        initDimens(context);
        initPopupWindow(context, resId);
    }

    /**
     * Worked example at density 3: a suggested width of 1000 px minus 16 dp (48 px) of padding
     * gives 952 px.
     */
    private int getColumnSuggestWidth(Context context) {
        return new HwColumnSystem(context, 12).getSuggestWidth() - mDialogPadding;
    }

    private void updatePopupIfHidden(Context context, View anchorView, PopupWindow popupWind) {
        // isHidePopupWindow dismisses the popup as a side effect, so the tip is re-shown at the
        // anchor only if it was visible.
        boolean isHide = isHidePopupWindow();
        HwLog.debug(TAG, "isHidePopupWindow:" + isHide);
        if (isHide) {
            showBubbleTipAtLocation(context, anchorView);
        }
    }

    private void initDimens(Context context) {
        mMarginStartEnd = UiUtil.dipToPx(context, TOOLBAR_MARGIN_START_END_PHONE_LAND);
        mToolbarHeight = UiUtil.dipToPx(context, TOOLBAR_HEIGHT);
        mDialogPadding = UiUtil.dipToPx(context, DIALOG_PADDING);
    }

    private void initContentView(Context context, View contentView, int tipTextRes) {
        if (contentView == null) {
            HwLog.error(TAG, "initContentView# contentView is null");
            return;
        }
        TextView textView = contentView.findViewById(R.id.popup_tips);
        setTipContentTextRes(context, textView, tipTextRes);
        mBubbleLayout = contentView.findViewById(R.id.pop_bubble_layout);
        // The arrow is not centered so that setBubbleArrowPosition can place it at a fixed offset.
        mBubbleLayout.setArrowPositionCenter(false);
        mBubbleLayout.setBubbleColor(context.getColor(R.color.emui_color_tooltips_bg));
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    private void updateNearDevicePopupLocation(boolean isHidePopupWindow, Context context,
            View anchorView, PopupWindow popupWind) {
        HwLog.debug(TAG, "updateNearDeviceTipPopupLocation#isHidePopupWindow:" + isHidePopupWindow);
        // The caller's flag, not the popup state, decides whether to show; this path shows the tip
        // as a drop-down, not at the anchor location.
        if (isHidePopupWindow) {
            int width = getColumnSuggestWidth(context);
            mPopupWindow.setWidth(width);
            showAndHideDelayBubbleTip(context, anchorView);
        }
    }

    private void setTipContentTextRes(Context context, TextView popTipTextView, int textRes) {
        if (popTipTextView == null) {
            HwLog.error(TAG, "setTipContentTextRes# popTipTextView is null");
            return;
        }
        popTipTextView.setText(textRes);
        // Uses the same string as the accessibility description; with no resources, the
        // description is null.
        final String contentDescription = Optional.ofNullable(context.getResources())
                .map(resources -> resources.getString(textRes)).orElse(null);
        popTipTextView.setContentDescription(contentDescription);
    }

    private void setBubbleArrowPosition(Context context) {
        // 33 dp converted to pixels, or 0 when the context is null.
        final int arrowPosition = Optional.ofNullable(context)
                .map(ctext -> UiUtil.dipToPx(ctext, ARROW_OFFSET_POSITION)).orElse(0);
        Optional.ofNullable(mBubbleLayout).ifPresent(layout -> {
            HwLog.debug(TAG, "arrowPosition:" + arrowPosition);
            layout.setArrowPosition(arrowPosition);
        });
    }

    private void showPopupAtLocationIfPresent(Context context, View anchorView) {
        Optional.ofNullable(mPopupWindow).ifPresent(popupWind -> showPopupAtLocation(context, anchorView, popupWind));
    }

    private void showPopupAtLocation(Context context, View anchorView, PopupWindow popupWind) {
        // The width is applied even when the popup is already showing, but it is only placed when
        // not showing.
        int width = getColumnSuggestWidth(context);
        mPopupWindow.setWidth(width);
        setBubbleArrowPosition(context);
        if (!popupWind.isShowing()) {
            int[] location = new int[LOCATION_SIZE];
            anchorView.getLocationOnScreen(location);
            int safeInset = NotchUtil.getSafePaddingTop(context, anchorView);
            // Example at density 3: an anchor at y=20 px with an 80 px safe inset and a 144 px
            // toolbar gives offsetY = 80 + 144 = 224.
            int offsetY = Math.max(location[1], safeInset) + mToolbarHeight;
            int marginStartEnd = mMarginStartEnd;
            if (UiUtil.isLand(context)) {
                // In landscape the navigation bar height is added so the bubble clears it.
                marginStartEnd += UiUtil.getNavigationBarHeight(context);
            }
            HwLog.debug(TAG, "offsetY:" + offsetY + " offsetX:" + marginStartEnd);
            // RIGHT gravity in left-to-right locales and LEFT in right-to-left ones both measure x
            // from the trailing screen edge.
            popupWind.showAtLocation(anchorView, Gravity.TOP | (isRtl() ? Gravity.LEFT : Gravity.RIGHT),
                    marginStartEnd, offsetY);
        }
    }

    private void showBubbleTipAsDropDown(Context context, View showAsDropDownView) {
        if (showAsDropDownView == null) {
            HwLog.error(TAG, "showAsDropDownView is null");
            return;
        }
        // Offsets are computed on the calling thread; the show itself is posted so it runs from
        // the view's message queue.
        final int dx = UiUtil.dipToPx(context, OFFSET_X);
        final int dy = UiUtil.dipToPx(context, OFFSET_Y);
        showAsDropDownView.post(() -> showPopupAsDropDownIfPresent(context, showAsDropDownView, dx, dy));
    }

    private void showPopupAsDropDownIfPresent(Context context, View showAsDropDownView, int dx, int dy) {
        Optional.ofNullable(mPopupWindow)
                .ifPresent(popupWind -> showPopupAsDropDown(context, showAsDropDownView, dx, dy, popupWind));
    }

    private void showPopupAsDropDown(Context context, View showAsDropDownView, int dx, int dy, PopupWindow popupWind) {
        int width = getColumnSuggestWidth(context);
        mPopupWindow.setWidth(width);
        // Requires window focus on the view; without it nothing is shown, but accessibility focus
        // is still moved below.
        if (!popupWind.isShowing() && showAsDropDownView.hasWindowFocus()) {
            HwLog.debug(TAG, "popupWindow is showing");
            try {
                // A negative x in left-to-right locales and a positive x in right-to-left ones
                // both shift the bubble away from the end-aligned edge; a negative dy pulls it up
                // toward the view.
                int offsetCoordinate = !isRtl() ? -dx : dx;
                int gravity = Gravity.END | Gravity.CENTER_HORIZONTAL;
                popupWind.showAsDropDown(showAsDropDownView, offsetCoordinate, -dy, gravity);
            } catch (WindowManager.BadTokenException tokenException) {
                HwLog.error(TAG, "tokenException");
            }
        }
        UiUtil.setAccessibilityEnabledFocus(showAsDropDownView);
    }

    private void showBubbleTipAtLocation(Context context, View anchorView) {
        if (anchorView == null) {
            HwLog.error(TAG, "showBubbleTipAtLocation is null");
            return;
        }
        // Posted so the anchor's screen location is read from its message queue.
        anchorView.post(() -> showPopupAtLocationIfPresent(context, anchorView));
    }

    private void initPopupWindow(Context context, int resId) {
        // The popup height wraps its content, and the width is set on every show from the column
        // system.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            View contentView = View.inflate(context, R.layout.layout_bubble_tip, null);
            initContentView(context, contentView, resId);
            mPopupWindow.setContentView(contentView);
        }
    }

    public void isFirstShowNeedEnableNearDeviceTip(Context context, View view) {
        // When the preference allows it, the tip is scheduled and the preference is updated right
        // away, whether or not the popup ends up visible.
        boolean isFirst = SharedPreferencesUtil.isShowUserNeedEnableNearDeviceTip(context);
        HwLog.debug(TAG, "isShowUserNeedEnableNearDeviceTip:" + isFirst);
        if (isFirst) {
            showAndHideDelayBubbleTip(context, view);
            SharedPreferencesUtil.setUserNeedEnableNearDeviceTip(context);
        }
    }

    /**
     * Dismisses the popup window if it is showing.
     *
     * @return true if the popup window was showing and has been dismissed
     */
    public boolean isHidePopupWindow() {
        // AtomicBoolean serves as a mutable holder, because the lambda can only capture
        // effectively final locals.
        AtomicBoolean isHidePopup = new AtomicBoolean(false);
        Optional.ofNullable(mPopupWindow).ifPresent(popupWindow -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                isHidePopup.set(true);
            }
        });
        return isHidePopup.get();
    }

    public void showAndHideDelayBubbleTip(Context context, View showAsDropDownView) {
        if (showAsDropDownView == null) {
            HwLog.error(TAG, "showAsDropDownView is null");
            return;
        }

        // A view not attached to a window cannot anchor a drop-down, so nothing is scheduled.
        if (!showAsDropDownView.isAttachedToWindow()) {
            HwLog.error(TAG, "showAsDropDownView is not AttachedToWindow");
            return;
        }
        showBubbleTipAsDropDown(context, showAsDropDownView);
    }

    public void showInterAccountBindTip(Context context, View anchorView) {
        boolean isShow = SharedPreferencesUtil.isShowInterAccountBindTip(context);
        boolean isBind = SuperTerminalViewManager.getInstance().isFromSettingBindDevice();
        HwLog.debug(TAG, "isShowInterAccountBindTip:" + isShow + "isFromSettingBindDevice:" + isBind);
        // Shown only when the preference allows it and the bind did not come from settings;
        // afterwards the showing is recorded in preferences.
        if (isShow && !isBind) {
            showBubbleTipAtLocation(context, anchorView);
            SharedPreferencesUtil.setInterAccountBindTipShowNum(context, false);
        }
    }

    /**
     * Does nothing when the popup was never created.
     */
    public void updateNearDeviceTipPopupLocation(Context context, View anchorView, boolean isHidePopupWindow) {
        Optional.ofNullable(mPopupWindow).ifPresent(popupWind -> {
            updateNearDevicePopupLocation(isHidePopupWindow, context, anchorView, popupWind);
        });
    }

    /**
     * Re-shows at the anchor only if the tip was visible, via updatePopupIfHidden.
     */
    public void updatePopupLocation(Context context, View anchorView) {
        Optional.ofNullable(mPopupWindow).ifPresent(popupWind -> {
            updatePopupIfHidden(context, anchorView, popupWind);
        });
    }
}

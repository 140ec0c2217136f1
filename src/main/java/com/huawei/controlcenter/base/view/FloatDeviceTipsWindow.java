/*
 * Shows one floating tooltip bubble under an anchor view, as a window added directly through the
 * WindowManager, and removes it again. The public showTips overloads map their arguments to a
 * caller flag; the private showTips checks it with checkTips, then posts to the main looper to
 * inflate the layout, cache sizes, add the view invisibly and schedule a dismissal after
 * MAX_SHOW_TIME. initPopLayout waits for layout, positions the window from the anchor's screen
 * location, reveals it and places the arrow. For the camera caller it also rotates the bubble and
 * hands it to the phone or pad rotation helpers. All state lives in static fields shared by every
 * method, and dismiss clears it through variableClear, which is what makes isShowing false again.
 */
package com.huawei.controlcenter.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.NotchUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Only static members and a private constructor, so every caller shares one set of popup state.
 */
public class FloatDeviceTipsWindow {
    private static final int COORDINATE_2D = 2;
    /**
     * Caller flags stored in sCallFrom; checkTips accepts only 0 through FLAG_CAMERA, and the flag
     * selects the window type in initParams and the positioning branch in initPopLayout.
     */
    private static final int FLAG_CAMERA = 2;
    private static final int FLAG_FA_DEVICE_LIST = 0;
    private static final int FLAG_SUPER_TERMINAL = 1;
    private static final int HALF = 2;
    /**
     * Used twice: as the throttle window in checkTips and as the delay of the timed dismissal
     * message.
     */
    private static final long MAX_SHOW_TIME = 5000L;
    /**
     * Equals the literal 0 that showTips sends and dismiss removes for the timed dismissal.
     */
    private static final int MSG_DISMISS_WINDOW = 0;
    private static final String TAG = "FloatDeviceTipsWindow";
    private static final int TYPE_COVER_SCREEN_ITEM = 2038;
    /**
     * Time of the last accepted show, written only by checkTips; variableClear does not reset it,
     * so the throttle spans dismissals.
     */
    private static final AtomicLong SHOW_TIME = new AtomicLong(Long.MIN_VALUE);

    @SuppressLint("StaticFieldLeak")
    private static View sAnchorView;
    /**
     * Anchor screen position captured in initPopLayout and read by radarChartLayout and the
     * rotation helpers.
     */
    private static int sAnchorViewX;
    private static int sAnchorViewY;
    private static int sBubbleArrowHeight;
    /**
     * Upper cap for the anchor-based arrow offset in updateBubbleArrow, computed once the popup
     * has been measured.
     */
    private static int sBubbleArrowMax;
    private static int sBubbleArrowWidth;
    private static int sBubbleViewRadius;
    private static int sCallFrom;
    private static int sCameraRotateDegree;
    /**
     * Main-looper handler created on each accepted show; its callback dismisses when the delayed
     * message arrives.
     */
    private static Handler sHandler;
    private static HwBubbleLayout sHwBubbleLayout;
    private static int sPopHeight;
    private static WindowManager.LayoutParams sPopLayoutParams;
    @SuppressLint("StaticFieldLeak")
    private static View sPopView;
    private static int sPopWidth;
    /**
     * Display safe insets; the left inset is subtracted in most x and arrow computations.
     */
    private static Rect sSafeInsetRect;
    private static int sScreenHeight;
    private static int sScreenWidth;
    private static int sStatusBarHeight;
    private static WindowManager sWindowManager;

    private FloatDeviceTipsWindow() {
    }

    /**
     * Dispatches on the exact rotation in degrees; any other value is only logged, so the bubble
     * keeps the rotation already applied by updateBubbleRotation but gets no translation or arrow
     * change.
     */
    private static void adjustPadBubbleRotate(int rotation, int rectLeft, int rectTop) {
        HwLog.info(TAG, "adjustPadBubbleRotate");
        switch (rotation) {
            case 0:
                setPadBubbleRotateDegree0(rectLeft, rectTop);
                break;
            case 90:
                setPadBubbleRotateDegree90(rectLeft, rectTop);
                break;
            case 180:
                setPadBubbleRotateDegree180(rectLeft, rectTop);
                break;
            case 270:
                setPadBubbleRotateDegree270(rectLeft, rectTop);
                break;
            default:
                HwLog.error(TAG, "unsupported rotation:", rotation);
                break;
        }
    }

    /**
     * Same dispatch as the pad version for phones, with the same logging for unsupported angles.
     */
    private static void adjustPhoneBubbleRotate(int rotation, int rectLeft, int rectTop) {
        HwLog.info(TAG, "adjustPhoneBubbleRotate");
        if (rotation == 0) {
            setPhoneBubbleRotateDegree0(rectLeft, rectTop);
            return;
        }
        if (rotation == 90) {
            setPhoneBubbleRotateDegree90(rectLeft, rectTop);
        } else if (rotation == 180) {
            setPhoneBubbleRotateDegree180(rectLeft, rectTop);
        } else if (rotation == 270) {
            setPhoneBubbleRotateDegree270(rectLeft, rectTop);
        } else {
            HwLog.error(TAG, "unsupported rotation:", rotation);
        }
    }

    /**
     * Runs under the class lock from the private showTips: flag range first, then the time
     * throttle, then whether a bubble already exists. Example: with a last show at 10000 ms, a
     * call at 14000 ms differs by 4000 and is rejected; one at 15001 ms passes and becomes the new
     * SHOW_TIME.
     */
    private static boolean checkTips(int callFrom) {
        if (callFrom < 0 || callFrom > FLAG_CAMERA) {
            HwLog.error(TAG, "checkTips call error, callFrom is", callFrom);
            return false;
        }
        long nowShowTimeMillis = System.currentTimeMillis();
        // Rejects a show within 5000 ms of SHOW_TIME in either direction. The initial
        // Long.MIN_VALUE makes the subtraction wrap to a large positive value, so the first call
        // passes this check. A call that passes every check records its time in SHOW_TIME.
        if (Math.abs(SHOW_TIME.get() - nowShowTimeMillis) <= MAX_SHOW_TIME) {
            HwLog.error(TAG, "checkTips show tips to often, ignore");
            return false;
        }
        if (isShowing()) {
            HwLog.info(TAG, "tips is showing, ignore");
            return false;
        }
        // Stamped only on success, so rejected calls never extend the throttle window.
        SHOW_TIME.set(nowShowTimeMillis);
        return true;
    }

    /**
     * Removes the popup window, cancels the pending timed dismissal and clears shared state;
     * reached from the touch listener, the handler message, updatePopLayout or outside callers.
     * After variableClear has run isShowing is false, so repeated calls return early.
     */
    public static synchronized void dismiss() {
        HwLog.info(TAG, "pop up window dismiss.");
        if (!isShowing()) {
            HwLog.info(TAG, "pop up window is not showing,dismiss ignore");
            return;
        }
        // The WindowManager is fetched again from the app context rather than taken from
        // sWindowManager.
        Object windowManagerObj = AppContextUtil.getHiPlayContext().getSystemService("window");
        if (!(windowManagerObj instanceof WindowManager)) {
            HwLog.error(TAG, "show pop up window error. windowManagerObj type error.");
            return;
        }
        ((WindowManager) windowManagerObj).removeView(sPopView);
        if (sHandler != null) {
            // Drops the delayed message so the handler does not call dismiss again after this
            // removal.
            sHandler.removeMessages(0);
        }
        variableClear();
    }

    /**
     * Must run after sPopView is inflated: it caches the arrow sizes, status bar height, screen
     * size and insets used by all later position maths, and finds the bubble view that
     * updateTipsContent and the arrow code need.
     */
    private static void initBubbleLayout() {
        if (sPopView == null) {
            return;
        }
        Context context = HiPlayApplication.getContext();
        sBubbleArrowWidth = (int) context.getResources().getDimension(R.dimen.device_corners_total_size_pad);
        sBubbleArrowHeight = (int) context.getResources().getDimension(R.dimen.margintop_8);
        sStatusBarHeight = UiUtil.getStatusBarHeight(context);
        sScreenWidth = ScreenUtil.getScreenWidthByDisplayMetrics(context);
        sScreenHeight = ScreenUtil.getScreenHeightByDisplayMetrics(context);
        sSafeInsetRect = HwColumnSystem.getDisplaySafeInsets();
        sHwBubbleLayout = sPopView.findViewById(R.id.pop_bubble_layout);
        // Corner inset derived from the bubble's corner radius as (2 - √2) × 2, about 1.17 times
        // the radius, truncated. A radius of 16 gives 18.7, stored as 18.
        sBubbleViewRadius = (int) ((2.0 - Math.sqrt(2.0)) * 2.0 * sHwBubbleLayout.getBubbleRadius());
        sHwBubbleLayout.setArrowPositionCenter(false);
        sHwBubbleLayout.setBubbleColor(context.getColor(R.color.emui_color_tooltips_bg));
        sHwBubbleLayout.invalidate();
    }

    /**
     * Builds fresh layout params on every show, before addView needs them. The super-terminal
     * caller gets its own window type and immersive system UI flags. Every other caller gets
     * TYPE_COVER_SCREEN_ITEM, and the camera caller then overrides width, height and
     * systemUiVisibility with its own values.
     */
    private static void initParams(int callFrom) {
        sCallFrom = callFrom;
        sPopLayoutParams = new WindowManager.LayoutParams();
        sPopLayoutParams.gravity = 8388659;
        sPopLayoutParams.height = -2;
        sPopLayoutParams.width = -2;
        sPopLayoutParams.format = -3;
        sPopLayoutParams.windowAnimations = android.R.style.Animation_Toast;
        if (sCallFrom == FLAG_SUPER_TERMINAL) {
            sPopLayoutParams.type = 2017;
            sPopLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            sPopLayoutParams.type = TYPE_COVER_SCREEN_ITEM;
        }
        if (sCallFrom == FLAG_CAMERA) {
            sPopLayoutParams.height = -1;
            sPopLayoutParams.width = -1;
            sPopLayoutParams.systemUiVisibility = 1028;
        }
    }

    /**
     * 初始化弹窗布局
     *
     * @param callFrom 调用来源
     * @param content 气泡框文字
     */
    private static void initPopLayout(int callFrom, String content) {
        // All positioning runs in sPopView.post so it executes after the newly added view has been
        // laid out and getWidth and getHeight return measured sizes; until then the view stays
        // invisible.
        HwLog.info(TAG, "initPopLayout", callFrom);
        sPopView.post(() -> {
            int[] location = new int[2];
            // location[0] is also handed to updateBubbleArrow as the anchor's left edge.
            sAnchorView.getLocationOnScreen(location);
            sAnchorViewX = location[0];
            sAnchorViewY = location[1];
            // 气泡Y轴定位
            sPopLayoutParams.y = location[1] + sAnchorView.getHeight() - sStatusBarHeight;
            sPopWidth = sPopView.getWidth();
            sPopHeight = sPopView.getHeight();
            if (sPopWidth == sScreenWidth || sCallFrom == FLAG_CAMERA) {
                // 弹窗宽度全屏或调用来源为摄像头时, 取气泡布局的宽高
                sPopWidth = sHwBubbleLayout.getWidth();
                sPopHeight = sHwBubbleLayout.getHeight();
            }
            // 箭头折角可移动的距离
            sBubbleArrowMax = sPopWidth - 2 * (sBubbleViewRadius + (sBubbleArrowWidth / COORDINATE_2D));
            if (callFrom == FLAG_FA_DEVICE_LIST) {
                // 气泡X轴定位
                sPopLayoutParams.x = location[0] - sPopWidth / 2 - sSafeInsetRect.left;
                // In RTL outside phone landscape the screen-centred position is always used.
                if (sPopLayoutParams.x < 0 || (UiUtil.isRtlLayout()
                    && !UiUtil.isPhoneLandMode(HiPlayApplication.getContext()))) {
                    // 默认由锚点居中显示, 如果超出边界, 则屏幕居中显示
                    sPopLayoutParams.x = (sScreenWidth - sPopWidth) / COORDINATE_2D - sSafeInsetRect.left;
                }
            } else if (callFrom == FLAG_SUPER_TERMINAL) {
                radarChartLayout(location);
            } else {
                HwLog.info(TAG, "default callFrom", callFrom);
            }
            HwLog.info(TAG, "initPopLayout pop width height:", sPopWidth, sPopHeight);
            // The view was added invisible; it is shown only now that its position is computed,
            // and then the window is updated with the new params.
            sPopView.setVisibility(View.VISIBLE);
            sPopView.setContentDescription(content);
            UiUtil.setAccessibilityEnabledFocus(sPopView);
            sWindowManager.updateViewLayout(sPopView, sPopLayoutParams);
            // 折角X轴定位
            updateBubbleArrow(location[0]);
            if (callFrom == FLAG_CAMERA) {
                // Only the camera caller rotates; sCameraRotateDegree was stored by the
                // four-argument showTips before this runnable ran.
                updateBubbleRotation(sCameraRotateDegree);
            }
        });
    }

    /**
     * True from the moment the posted show runnable assigns sPopView until variableClear nulls it,
     * including while the view is still invisible and unpositioned.
     */
    public static synchronized boolean isShowing() {
        if (sPopView != null) {
            boolean showing = sPopView != null;
            HwLog.debug(TAG, "tips window is showing ", showing);
            return showing;
        }
        return false;
    }

    /**
     * Positions the super-terminal popup. In phone landscape it is screen-centred and shifted by
     * the status bar height (right for LTR, left for RTL), with y at the anchor bottom minus a
     * padding. In portrait its right edge is set so the arrow near that edge lands on the anchor
     * centre; RTL instead aligns its left edge by the same amounts.
     */
    private static void radarChartLayout(int[] location) {
        int paddingTop = HiPlayApplication.getContext().getResources().getDimensionPixelSize(
            R.dimen.collaboration_name_padding_top);
        if (UiUtil.isPhoneLandMode(HiPlayApplication.getContext())) {
            sPopLayoutParams.x = (sScreenWidth - sPopWidth) / COORDINATE_2D
                - sSafeInsetRect.left + sStatusBarHeight;
            sPopLayoutParams.y = location[1] + sAnchorView.getHeight() - paddingTop;
            if (UiUtil.isRtlLayout()) {
                sPopLayoutParams.x = (sScreenWidth - sPopWidth) / COORDINATE_2D
                    - sSafeInsetRect.left - sStatusBarHeight;
            }
        } else {
            int anchorViewY = location[1] + sAnchorView.getHeight();
            sPopLayoutParams.y = anchorViewY - paddingTop - sStatusBarHeight;
            // Example: anchor at x 900 and width 120, corner inset 18, arrow width 24 give 900 +
            // 60 + 18 + 12 = 990, so a 600-wide popup gets x = 390.
            int anchorViewBottomRight = sAnchorViewX + sAnchorView.getWidth() / COORDINATE_2D
                + sBubbleViewRadius + sBubbleArrowWidth / COORDINATE_2D;
            sPopLayoutParams.x = anchorViewBottomRight - sPopWidth;
            if (UiUtil.isRtlLayout()) {
                sPopLayoutParams.x = sAnchorViewX - sBubbleViewRadius - sBubbleArrowWidth / COORDINATE_2D;
            }
        }
    }

    /**
     * 设置箭头到最大位置
     */
    private static void setBubbleArrowPositionMax() {
        // Puts the arrow near the popup's right end: width 600, arrow width 24 and inset 18 give
        // 600 - 12 - 36 = 552. This path skips the sBubbleArrowMax cap applied in
        // updateBubbleArrow.
        int arrowPositionX = sPopWidth - sBubbleArrowWidth / COORDINATE_2D
            - sBubbleViewRadius * 2;
        sHwBubbleLayout.setArrowPosition(arrowPositionX);
        HwLog.info(TAG, "setBubbleArrowPositionMax:", arrowPositionX);
    }

    /**
     * setCameraRotateDegree设置摄像头角度
     *
     * @param rotateDegree 角度
     */
    public static void setCameraRotateDegree(int rotateDegree) {
        // Kept until the next dismiss, where variableClear resets it to 0; read only when the
        // camera caller's popup is laid out.
        sCameraRotateDegree = rotateDegree;
    }

    /**
     * 气泡框旋转0°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPadBubbleRotateDegree0(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPadBubbleRotateDegree0 args error");
            return;
        }
        // Centres the bubble horizontally on the screen minus the left inset, and moves it
        // vertically by the gap between the anchor's bottom and the bubble's current y. Example:
        // screen 1600, popup 600 and no inset give translateX 500; an anchor at x 700 and width
        // 80, with inset 18 and arrow width 24, puts the arrow at 700 + 40 - 500 - 18 - 12 = 210.
        float translateX = (sScreenWidth - sPopWidth) / 2.0f - sSafeInsetRect.left;
        float translateY = sAnchorViewY + sAnchorView.getHeight() - y;
        // 箭头对准锚点中心
        int arrowPosition = sAnchorViewX + (sAnchorView.getWidth() / COORDINATE_2D) - (int) translateX -
            sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D);
        // 从右向左, 需翻转arrow
        if (UiUtil.isRtlLayout()) {
            // RTL mirrors the translation, lowers the bubble by the arrow height and measures the
            // anchor centre from the right screen edge.
            translateX = -((sScreenWidth - sPopWidth) / 2.0f - sSafeInsetRect.left);
            translateY += sBubbleArrowHeight;
            arrowPosition = sScreenWidth - sAnchorViewX - sAnchorView.getWidth() / COORDINATE_2D -
                sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D) - (int) Math.abs(translateX);
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转180°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPadBubbleRotateDegree180(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPadBubbleRotateDegree180 args error");
            return;
        }
        // The arrow offset is the bubble's x plus its translation, minus the anchor x, plus half
        // the anchor width, less inset and half arrow; translateY is the anchor top minus its
        // height, relative to the bubble's y.
        float translateX = (sScreenWidth - sPopWidth) / 2.0f - sSafeInsetRect.left;
        float translateY = sAnchorViewY - sAnchorView.getHeight() - y;
        int arrowPosition = (int) translateX + x - sAnchorViewX + (sAnchorView.getWidth() / COORDINATE_2D)
            - sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D);
        // 从右向左, 需翻转arrow
        if (UiUtil.isRtlLayout()) {
            translateX = -translateX;
            arrowPosition = (int) (sAnchorViewX - sAnchorView.getWidth() / COORDINATE_2D - sBubbleViewRadius
                - (sBubbleArrowWidth / COORDINATE_2D) - (x - Math.abs(translateX) - sPopWidth));
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转270°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPadBubbleRotateDegree270(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPadBubbleRotateDegree270 args error");
            return;
        }
        // For quarter turns the bubble's long side runs along the screen height, so centring uses
        // sScreenHeight and sPopWidth; translateY is applied as the X translation and
        // translateYCoordinate as the Y one. Example: screen height 2560 and popup 600 put the end
        // of the centred span at 2560 - 980 = 1580.
        float translateX = sAnchorViewY - (sAnchorView.getWidth() / 2.0f);
        float translateY = sAnchorViewX + sAnchorView.getWidth() - x;
        float translateYCoordinate = sScreenHeight - (sScreenHeight - sPopWidth) / 2.0f - y;
        int arrowPositionCoordinate =
            sScreenHeight - (sScreenHeight - sPopWidth) / 2 - sBubbleViewRadius - (sBubbleArrowWidth / 2);
        int arrowPosition = arrowPositionCoordinate - (int) translateX;
        // The rotation helpers are reached only for the camera caller, so this RTL branch is what
        // RTL layouts get here.
        if (UiUtil.isRtlLayout() && sCallFrom == FLAG_CAMERA) {
            arrowPosition = (int) translateX - (sScreenHeight - sPopWidth) / 2 - sBubbleViewRadius
                - (sBubbleArrowWidth / 2);
        }
        sHwBubbleLayout.setTranslationX(translateY);
        sHwBubbleLayout.setTranslationY(translateYCoordinate);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转90°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPadBubbleRotateDegree90(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPadBubbleRotateDegree90 args error");
            return;
        }
        // Centred along the screen height like the 270 case; the arrow offset is the anchor's y
        // plus half its width, minus the start of the centred span, inset and half arrow. RTL
        // measures that point from the bottom of the screen.
        float translateX = sAnchorViewX - sPopWidth / 2.0f - sAnchorView.getWidth() - (sPopHeight / 2.0f);
        float translateY = sScreenHeight - (sScreenHeight - sPopWidth) / 2.0f - (y + sPopWidth);
        // 箭头对准锚点中心
        int arrowPosition = sAnchorViewY + (sAnchorView.getWidth() / 2) - (
            sScreenHeight - sPopWidth) / 2 - sBubbleViewRadius - (sBubbleArrowWidth / 2);
        if (UiUtil.isRtlLayout()) {
            translateX = sAnchorViewX - sAnchorView.getHeight() - x;
            arrowPosition = sScreenHeight - (sAnchorViewY + (sAnchorView.getWidth() / 2))
                - sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D)
                - (sScreenHeight - sPopWidth) / COORDINATE_2D;
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转0°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPhoneBubbleRotateDegree0(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPhoneBubbleRotateDegree0 args error");
            return;
        }
        // Phone variant of the 0 degree case: no inset term in the translation, but the status bar
        // height comes off translateY and the left inset off the arrow offset.
        float translateX = (sScreenWidth - sPopWidth) / 2.0f;
        float translateY = sAnchorViewY + sAnchorView.getHeight() - y - sStatusBarHeight;
        // 箭头对准锚点中心
        int arrowPosition = sAnchorViewX + (sAnchorView.getWidth() / COORDINATE_2D) - (int) translateX -
            sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D) - sSafeInsetRect.left;
        // 从右向左, 需翻转arrow
        if (UiUtil.isRtlLayout()) {
            translateX = -((sScreenWidth - sPopWidth) / 2.0f);
            translateY += sBubbleArrowHeight;
            arrowPosition = sScreenWidth - sAnchorViewX - sAnchorView.getWidth() / COORDINATE_2D -
                sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D) - (int) Math.abs(translateX);
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转180°时调整其平移和箭头位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPhoneBubbleRotateDegree180(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPhoneBubbleRotateDegree180 args error");
            return;
        }
        // Places the bubble above the anchor: anchor top minus its height and the popup height,
        // plus the status bar height. RTL mirrors x, adds the arrow height and computes the arrow
        // from the anchor's left side.
        float translateX = (sScreenWidth - sPopWidth) / 2.0f;
        float translateY = sAnchorViewY - sAnchorView.getHeight() - y + sStatusBarHeight - sPopHeight;
        int arrowPosition = sScreenWidth - sAnchorViewX + (sAnchorView.getWidth() / COORDINATE_2D)
            - sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D) - (int) Math.abs(translateX);
        // 从右向左, 需翻转arrow
        if (UiUtil.isRtlLayout()) {
            translateX = -((sScreenWidth - sPopWidth) / 2.0f);
            translateY += sBubbleArrowHeight;
            arrowPosition = sAnchorViewX - sAnchorView.getWidth() / COORDINATE_2D
                - (int) Math.abs(translateX) - sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D)
                - sSafeInsetRect.left;
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
        sHwBubbleLayout.setArrowPosition(arrowPosition);
    }

    /**
     * 气泡框旋转270°时调整其平移
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPhoneBubbleRotateDegree270(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPhoneBubbleRotateDegree270 args error");
            return;
        }
        // Sets translation only; the arrow keeps the position updateBubbleArrow pinned to its
        // maximum. translateY subtracts that position, read back through getArrowPosition, so this
        // must run after updateBubbleArrow.
        float anchorCenterY = sAnchorViewY - sAnchorView.getHeight() / 2.0f;
        float translateX = sAnchorViewX + sAnchorView.getWidth() - x;
        float translateY = anchorCenterY - (sStatusBarHeight + y - sBubbleViewRadius
            - sBubbleArrowWidth / 2.0f - sHwBubbleLayout.getArrowPosition()) - sAnchorView.getHeight() / 2.0f;
        if (UiUtil.isRtlLayout()) {
            translateY = sAnchorViewY - (sAnchorView.getWidth() / 2.0f) - (y + sStatusBarHeight - sBubbleViewRadius
                - (sBubbleArrowWidth / 2.0f));
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
    }

    /**
     * 气泡框旋转90°时调整其平移
     *
     * @param x x坐标
     * @param y y坐标
     */
    private static void setPhoneBubbleRotateDegree90(int x, int y) {
        if (sHwBubbleLayout == null || sAnchorView == null || sSafeInsetRect == null) {
            HwLog.error(TAG, "setPhoneBubbleRotateDegree90 args error");
            return;
        }
        // Sets translation only, leaving the arrow as updateBubbleArrow set it. The anchor's width
        // is used along y because the bubble is turned; RTL shifts it beside the anchor by the
        // arrow height and takes y from the bubble's start instead of its end.
        float translateX = sAnchorViewX - sPopWidth / 2.0f - sAnchorView.getWidth() - sPopHeight / 2.0f
            - sSafeInsetRect.left;
        float translateY =
            sAnchorViewY + sAnchorView.getWidth() / 2.0f - (sPopWidth - sBubbleViewRadius
                - (sBubbleArrowWidth / 2.0f)) - y - sStatusBarHeight;
        if (UiUtil.isRtlLayout()) {
            translateX = sAnchorViewX - sAnchorView.getWidth() - x - sBubbleArrowHeight;
            translateY = sAnchorViewY + sAnchorView.getWidth() / 2.0f - (y + sBubbleViewRadius
                + (sBubbleArrowWidth / 2.0f)) - sStatusBarHeight;
        }
        sHwBubbleLayout.setTranslationX(translateX);
        sHwBubbleLayout.setTranslationY(translateY);
    }

    /**
     * 在设备列表锚点处显示气泡框
     *
     * @param view 锚点视图
     * @param tipText 提示文本
     * @param isShowFlag 未使用
     */
    public static synchronized void showTips(View view, String tipText, boolean isShowFlag) {
        // Reported before any throttle check, so rejected calls are counted too.
        ReporterUtil.reportShowFloatTips(1);
        showTips(view, tipText, FLAG_FA_DEVICE_LIST);
    }

    /**
     * Turns the anchor's screen x into an offset inside the popup so the arrow points at the
     * anchor centre, mirrored for RTL, shifted for phone landscape with a left safe padding and
     * capped at sBubbleArrowMax. Example LTR: anchor at 500 and width 80, popup x 200, inset 18,
     * arrow width 24 and no safe inset give 500 - 200 - 18 + 40 - 12 = 310, under a cap of 540.
     */
    private static void updateBubbleArrow(int rectLeft) {
        if (sCallFrom == FLAG_CAMERA) {
            setBubbleArrowPositionMax();
            return;
        }
        // 箭头对准锚点中心
        int arrowPosition = rectLeft - sPopLayoutParams.x - sBubbleViewRadius + (sAnchorView.getWidth() / COORDINATE_2D)
            - (sBubbleArrowWidth / COORDINATE_2D) - sSafeInsetRect.left;
        // 从右向左, 需翻转xPosition
        if (UiUtil.isRtlLayout()) {
            if (sCallFrom == FLAG_SUPER_TERMINAL) {
                arrowPosition = sPopLayoutParams.x + sPopWidth - sBubbleViewRadius - (sBubbleArrowWidth / COORDINATE_2D)
                    - (sAnchorView.getWidth() / COORDINATE_2D) - rectLeft + sSafeInsetRect.left;
            } else {
                arrowPosition = sScreenWidth - sPopLayoutParams.x - rectLeft - sBubbleViewRadius
                    - (sAnchorView.getWidth() / COORDINATE_2D) - (sBubbleArrowWidth / COORDINATE_2D)
                    - sSafeInsetRect.left;
            }
        }
        // 横屏适配
        if (UiUtil.isPhoneLandMode(HiPlayApplication.getContext())) {
            // With a left safe padding the arrow moves left by the status bar height; the RTL
            // branch recomputes from the popup's right edge, where subtracting the negative
            // padding adds the status bar height.
            int leftSafePadding = 0;
            if (NotchUtil.getSafePaddingLeft(HiPlayApplication.getContext()) > 0) {
                leftSafePadding = -sStatusBarHeight;
            }
            arrowPosition += leftSafePadding;
            if (UiUtil.isRtlLayout()) {
                arrowPosition = sPopLayoutParams.x + sPopWidth - rectLeft - sBubbleViewRadius - (
                    sAnchorView.getWidth() / COORDINATE_2D)
                    - (sBubbleArrowWidth / COORDINATE_2D) - leftSafePadding;
            }
        }
        // Only an upper cap; a negative offset is passed through unchanged.
        arrowPosition = arrowPosition > sBubbleArrowMax ? sBubbleArrowMax : arrowPosition;
        sHwBubbleLayout.setArrowPosition(arrowPosition);
        HwLog.info(TAG, "arrowPosition:", arrowPosition);
    }

    /**
     * 按摄像头角度旋转气泡框，然后调用adjustPhoneBubbleRotate或adjustPadBubbleRotate来调整气泡框的位置
     *
     * @param rotation 摄像头旋转角度
     */
    private static void updateBubbleRotation(int rotation) {
        // The rotation is applied before the window position is read, so the helpers receive
        // post-rotation coordinates. A device that is neither phone nor pad keeps the rotation
        // with no repositioning.
        if (!isShowing()) {
            return;
        }
        HwLog.info(TAG, "updateBubbleRotation", "rotation:", rotation);
        sHwBubbleLayout.setRotation(rotation);
        int[] location = new int[2];
        sHwBubbleLayout.getLocationInWindow(location);
        if (UiUtil.isPhone()) {
            adjustPhoneBubbleRotate(rotation, location[0], location[1]);
        } else if (UiUtil.isPadMode()) {
            adjustPadBubbleRotate(rotation, location[0], location[1]);
        } else {
            HwLog.error(TAG, "updateBubbleRotation unsupported devices");
        }
    }

    /**
     * updatePopLayout更新窗口布局
     */
    public static void updatePopLayout() {
        // Moves a shown popup vertically only; x and the arrow stay as they are. Example with a
        // status bar of 80: an anchor at y 200 with height 60 gives 180, so the popup follows; an
        // anchor at y 10 gives -10, so it is dismissed.
        if (!isShowing() || sAnchorView == null || sPopLayoutParams == null || sPopView == null) {
            return;
        }
        HwLog.info(TAG, "updatePopLayout");
        int[] location = new int[2];
        sAnchorView.getLocationOnScreen(location);
        int newY = location[1] + sAnchorView.getHeight() - sStatusBarHeight;
        if (location[1] > 0 && sStatusBarHeight < newY) {
            // 锚点仍在状态栏下方时跟随移动, 否则关闭弹窗
            sPopLayoutParams.y = newY;
            sWindowManager.updateViewLayout(sPopView, sPopLayoutParams);
        } else {
            dismiss();
        }
    }

    private static void updateTipsContent(String tips) {
        // Needs the bubble found by initBubbleLayout; sets the text and its accessibility
        // description, then changes the text size only when the large-font check asks for it.
        if (sHwBubbleLayout == null || TextUtils.isEmpty(tips)) {
            return;
        }
        TextView textViewTips = sHwBubbleLayout.findViewById(R.id.popup_tips);
        textViewTips.setText(tips);
        textViewTips.setContentDescription(tips);
        if (UiUtil.isNeedAdjustBigFontSize(textViewTips.getContext())) {
            UiUtil.adjustTextSize(textViewTips, R.dimen.emui_text_size_body2);
        }
    }

    /**
     * Resets state so isShowing turns false and the next show rebuilds everything. sAnchorView,
     * the anchor coordinates and the bubble sizes are not reset; showTips, initPopLayout and
     * initBubbleLayout set them again before they are read.
     */
    private static void variableClear() {
        sCallFrom = 0;
        sPopView = null;
        sHwBubbleLayout = null;
        sWindowManager = null;
        sPopLayoutParams = null;
        sHandler = null;
        sPopHeight = 0;
        sPopWidth = 0;
        sSafeInsetRect = null;
        sStatusBarHeight = 0;
        sScreenHeight = 0;
        sScreenWidth = 0;
        sCameraRotateDegree = 0;
        sBubbleArrowMax = 0;
    }

    /**
     * 显示气泡框
     *
     * @param view 锚点视图
     * @param tipText 提示文本
     * @param isShowFlag 是否来自超级终端, 否则视为来自摄像头
     * @param cameraRotate 摄像头旋转角度
     */
    public static synchronized void showTips(View view, String tipText, boolean isShowFlag, int cameraRotate) {
        // Stored before the throttle check, so the degree stays even when the show is rejected,
        // until a dismiss resets it or a later call overwrites it.
        setCameraRotateDegree(cameraRotate);
        showTips(view, tipText, isShowFlag ? FLAG_SUPER_TERMINAL : FLAG_CAMERA);
    }

    @SuppressLint("ClickableViewAccessibility")
    private static synchronized void showTips(View anchorView, String tipText, int callFrom) {
        // A missing anchor or empty text is ignored before any throttle bookkeeping.
        if (anchorView == null || TextUtils.isEmpty(tipText)) {
            return;
        }
        HwLog.info(TAG, "showTips", callFrom, sCameraRotateDegree);
        if (!checkTips(callFrom)) {
            return;
        }
        // Anchor and handler are set under the class lock; the runnable below runs later on the
        // main looper, outside that lock.
        sAnchorView = anchorView;
        // The only message sent is the delayed one queued at the end of the runnable, and dismiss
        // removes it.
        sHandler = new Handler(Looper.getMainLooper(), message -> {
            dismiss();
            return false;
        });
        sHandler.post(() -> {
            Object inflateObj;
            if (AppContextUtil.getHiPlayContext() == null) {
                HwLog.error(TAG, "showToast error. AppContextUtil.getHiPlayContext is null.");
                return;
            }
            inflateObj = AppContextUtil.getHiPlayContext().getSystemService("layout_inflater");
            if (!(inflateObj instanceof LayoutInflater)) {
                HwLog.error(TAG, "showToast error. inflateObj type error.");
                return;
            }
            // Order matters: initBubbleLayout reads views from sPopView, and updateTipsContent
            // needs the bubble that it finds.
            sPopView = ((LayoutInflater) inflateObj).inflate(R.layout.pop_layout, null);
            initBubbleLayout();
            updateTipsContent(tipText);
            Object windowManagerObj = AppContextUtil.getHiPlayContext().getSystemService("window");
            if (!(windowManagerObj instanceof WindowManager)) {
                HwLog.error(TAG, "showToast error. windowManagerObj type error.");
                return;
            }
            // The params are built just before addView, which needs them.
            initParams(callFrom);
            sWindowManager = (WindowManager) windowManagerObj;
            // 在window update前， 先将view设置为不可见，初始化完成后再设置展示出来
            sPopView.setVisibility(View.INVISIBLE);
            sWindowManager.addView(sPopView, sPopLayoutParams);
            // Any touch on the popup dismisses it and consumes the event.
            sPopView.setOnTouchListener((view, event) -> {
                dismiss();
                return true;
            });
            // Queues the positioning pass behind layout; the timed dismissal is armed only if
            // every step above succeeded, because each early return skips it.
            initPopLayout(callFrom, tipText);
            sHandler.sendEmptyMessageDelayed(0, MAX_SHOW_TIME);
        });
    }
}

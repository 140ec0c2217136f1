/*
 * Shows a bubble tip above a given screen point, as an overlay FrameLayout. The two-argument
 * constructor stores the point (first horizontal, second vertical) and inflates the tip invisible
 * while a 300 ms alpha fade-in starts. Afterwards, postTipLayoutPosition must be called. Once the
 * container has been measured, it makes the tip visible, places it above the point and sets the
 * bubble's side margins. A configuration change dismisses the tip through the listener.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.phone.hwbubblelayout.widget.HwBubbleLayout;

class DeviceBusinessTipLayout extends FrameLayout {
    private static final String TAG = DeviceBusinessTipLayout.class.getSimpleName();

    /**
     * Anchor point in pixels, set only by the two-argument constructor. Positioning reads both
     * values, so the other constructors leave it null.
     */
    private Pair<Integer, Integer> position;
    private LinearLayout tipContainer;
    private HwBubbleLayout bubbleLayout;
    private OnDeviceBusinessListener listener;
    /**
     * Set only by the two-argument constructor and used for the orientation, screen-size and
     * bar-height lookups.
     */
    private Context context;

    /**
     * Neither inflates views nor sets the anchor; the two-argument constructor does both.
     */
    public DeviceBusinessTipLayout(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflates the tip layout and fades it in.
     */
    void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_business_tips_layout, this, true);
        tipContainer = view.findViewById(R.id.device_business_tips);
        bubbleLayout = view.findViewById(R.id.device_business_bubble_layout);
        // Kept invisible until positioned, so the tip does not appear at the default place. The
        // fade-in still runs in the meantime.
        tipContainer.setVisibility(View.INVISIBLE);
        ObjectAnimator appearAnim = ObjectAnimator.ofFloat(tipContainer, "alpha", 0f, 1f);
        appearAnim.setDuration(300);
        appearAnim.start();
    }

    private void initTipLayoutPosition() {
        tipContainer.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams viewParams = tipContainer.getLayoutParams();
        // LayoutParams here resolves to FrameLayout.LayoutParams, since this class extends
        // FrameLayout. Other parameter types leave the tip unpositioned apart from becoming
        // visible.
        if (viewParams instanceof LayoutParams) {
            LayoutParams frameLayoutParams = (LayoutParams) viewParams;
            int tipViewHeight = tipContainer.getMeasuredHeight();
            int tipMoreTopMargin = ScreenUtil.convertDipToPx(getContext(), 8.0f);
            HwLog.info(TAG, "initTipLayoutPosition y = " + position.second + " tipMoreTopMargin = " + tipMoreTopMargin
                + " measuredHeight = " + tipViewHeight);
            // Puts the tip's bottom 8dp above the anchor's y. Example: y 1000, 8dp = 24px at
            // density 3, height 200, giving topMargin 776.
            frameLayoutParams.topMargin = position.second - tipMoreTopMargin - tipViewHeight;
            frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // In landscape the tip sits at the end edge (start when RTL) instead of centred.
            if (UiUtil.isLand(context)) {
                frameLayoutParams.gravity = UiUtil.isRtlLayout() ? Gravity.START : Gravity.END;
            }
            tipContainer.setLayoutParams(frameLayoutParams);
            setContentMarginRight();
        }
    }

    private void setContentMarginRight() {
        ViewGroup.LayoutParams linearLayoutParams = bubbleLayout.getLayoutParams();
        if (linearLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) linearLayoutParams;
            bubbleLayout.setArrowPositionCenter(true);
            if (UiUtil.isLand(context)) {
                // Landscape end margin places the bubble's centre near the anchor's x. Example:
                // screen 2400, x 2000, 40dp = 120px, bubble 600 gives minMarginRight = 2000 + 360
                // = 2360 and marginRight 40. With a nav bar of 0 the floor is 18, so 40 stays.
                int contentWidth = ScreenUtil.convertDipToPx(getContext(), 40.0f);
                int screenWidth = ScreenUtil.getScreenWidthByDisplayMetrics(context);
                if (UiUtil.isPhone()) {
                    // On phones in landscape, the navigation and status bar heights are added to
                    // the screen width before margins are computed.
                    screenWidth = ScreenUtil.getScreenWidthByDisplayMetrics(context)+
                            UiUtil.getNavigationBarHeight(context) + UiUtil.getStatusBarHeight(context);
                }
                int measuredWidth = bubbleLayout.getMeasuredWidth();
                int minMarginRight = position.first + (contentWidth + measuredWidth) / 2;
                int marginRight = screenWidth - minMarginRight;
                int navigationWidth = UiUtil.getNavigationBarHeight(context);
                int defaultMinMarginRight = navigationWidth + ScreenUtil
                        .convertDipToPx(getContext(), 6.0f);
                HwLog.info(TAG, "setContentMarginRight measuredWidth = " + measuredWidth + " marginRight = " + marginRight
                        + " minMarginRight = " + minMarginRight + " screenWidth = " + screenWidth);
                // The margin never goes below the navigation bar height plus 6dp.
                if (marginRight <= defaultMinMarginRight) {
                    marginRight = defaultMinMarginRight;
                }
                // RTL puts the margin on the start side and LTR on the end side, each with its own
                // arrow start location.
                if (UiUtil.isRtlLayout()) {
                    bubbleLayout.setArrowStartLocation(1);
                    childParams.setMarginStart(marginRight);
                }  else {
                    bubbleLayout.setArrowStartLocation(2);
                    childParams.setMarginEnd(marginRight);
                }
                // Space from the anchor's centre to the end edge, minus the floor. In the example:
                // 2400 − (2000 + 60) − 18 = 322.
                int maxWidth = screenWidth - (position.first + contentWidth / 2) - defaultMinMarginRight;
                int halfContentWidth = measuredWidth / 2;
                HwLog.info(TAG, "setContentMarginRight halfContentWidth = " + halfContentWidth
                        + " maxWidth = " + maxWidth);
                // If half the bubble reaches that space, the width is capped at twice it. A 600
                // bubble has half 300 < 322, so it is unchanged.
                if (halfContentWidth >= maxWidth) {
                    childParams.width = maxWidth * 2;
                }
            } else {
                // In portrait the bubble gets 16dp on both sides.
                childParams.setMarginStart(ScreenUtil.convertDipToPx(getContext(), 16.0f));
                childParams.setMarginEnd(ScreenUtil.convertDipToPx(getContext(), 16.0f));
            }
            bubbleLayout.setLayoutParams(childParams);
        }
    }

    /**
     * The listener is cleared after its removeView call, so later dismiss calls do nothing.
     * Nothing happens if no listener was set.
     */
    public void dismiss() {
        if (listener != null) {
            listener.removeView();
            listener = null;
        }
    }

    /**
     * setBusinessListener.
     *
     * @param listener listener.
     */
    public void setBusinessListener(OnDeviceBusinessListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.info(TAG, "onConfigurationChanged");
        // Any configuration change dismisses the tip, since its margins and anchor were computed
        // for the previous screen size and orientation.
        dismiss();
    }

    /**
     * OnDeviceBusinessListener.
     */
    public interface OnDeviceBusinessListener {
        /**
         * removeView.
         */
        void removeView();
    }

    public DeviceBusinessTipLayout(Context context, Pair<Integer, Integer> position) {
        this(context);
        this.context = context;
        this.position = position;
        initView();
    }

    public DeviceBusinessTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Posts the positioning to tipContainer's message queue, after pending layout, so the measured
     * height and width used there are real sizes rather than zero.
     */
    public void postTipLayoutPosition() {
        tipContainer.post(() -> initTipLayoutPosition());
    }
}

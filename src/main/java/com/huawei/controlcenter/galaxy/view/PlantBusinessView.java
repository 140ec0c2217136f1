/*
 * Shows a pop-up list of actions for a wearable device, placed next to a given screen point; each
 * action opens a health app page by URI. The full constructor stores the anchor point, light angle
 * and device, reports the opening, inflates the layout and registers a broadcast receiver.
 * initView builds the list, fixes its width, and after a posted layout pass works out margins for
 * the folding full-screen, super terminal or control center case, then fades the list in. Tapping
 * an item reports it and launches its URI. A tap on the root view, screen off, a configuration
 * change or a listened broadcast each call dismissDialog, which removes the view through the
 * listener and unregisters the receiver.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.WatchBusinessInfo;
import com.huawei.controlcenter.plugincard.presenter.DevPluginManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import huawei.android.widget.columnsystem.HwColumnSystem;

import java.util.ArrayList;

/**
 * 手环分身其他业务功能界面
 */
public class PlantBusinessView extends FrameLayout {
    private static final String TAG = PlantBusinessView.class.getSimpleName();
    /**
     * Used for both x control points of the cubic fade-out curve in startJumpActivityAnimation,
     * with y control points 0 and 1.
     */
    private static final float CONTROL_X = 0.2f;
    private static final String HEALTH_PACKAGE_NAME = "com.huawei.health";
    private static final String WATCH_MY_HEALTH_DATA = "huaweischeme://healthapp/home/main";
    private static final String WATCH_START_SPORT = "huaweischeme://healthapp/home/sport?sportType=2";
    private static final String WATCH_MY_PAN = "huaweischeme://healthapp/devicemgr?deviceMgrType=1";
    private static final String WATCH_MY_MUSIC = "huaweischeme://healthapp/devicemgr?deviceMgrType=8";
    /**
     * Fallback column span in getMaxWidth when the column system reports a total other than 8 or
     * 12.
     */
    private static final int DEFAULT_COLUMN_COUNT = 3;
    /**
     * Span used when the column system has 8 columns in total.
     */
    private static final int COLUMN_COUNT_SIX = 6;
    /**
     * Span used when the column system has 12 columns in total.
     */
    private static final int COLUMN_COUNT_EIGHT = 8;
    private static final int MAX_TOTAL_COLUMN_COUNT_TWELVE = 12;
    private static final int MAX_TOTAL_COLUMN_COUNT_EIGHT = 8;
    /**
     * Compared with the value passed to onScreenStateChanged; 0 is the value of
     * View.SCREEN_STATE_OFF.
     */
    private static final int SCREEN_OFF = 0;
    /**
     * Not a URI: a key passed to reportWearOperation from the constructor, which maps it to
     * operation code 0.
     */
    private static final String OPEN_WEAR_DIALOG = "open_wear_dialog";
    /**
     * A content provider is called at this URI with the method below to fetch a screenshot bitmap
     * for the control center blur background.
     */
    private static final String SYSTEMUI_REMOTE_URI = "content://com.android.systemui.remote";
    private static final String SYSTEMUI_REMOTE_METHOD_GET_SCREENSHOT_BACKGROUND = "getScreenShotBackground";
    /**
     * Bundle key under which the provider returns that bitmap.
     */
    private static final String SCREENSHOT_DIALOG_BACKGROUND = "screenShotDialogBg";
    private LinearLayout mDeviceBusinessLayout;
    private RelativeLayout mDeviceListLayout;
    private ConstraintLayout mDeviceImgLayout;
    private RecyclerView mDeviceRecycleView;
    private LottieAnimationView mLottieView;
    private ImageView mDeviceLightImg;
    private OnChangeViewListener mViewChangeListener;
    /**
     * first is an angle in degrees, shifted by 180 before use, and second is an alpha; both are
     * read only in startImgAnimation, so the value must be non-null on the super terminal path.
     */
    private Pair<Float, Float> mLightDrawableAngle = null;
    private QsBackgroundView mQsBackgroundView;
    private Context mContext;
    private ObjectAnimator mAlphaAnimator;
    /**
     * Chooses the super terminal path or the control center path for background, position,
     * animation and exit handling.
     */
    private boolean isCallInSuperTerminal;
    /**
     * Anchor point in pixels (first is x, second is y). Every margin method reads it, so it must
     * be non-null before updatePosition runs.
     */
    private Pair<Integer, Integer> mPosition = null;
    /**
     * Stays null until initListAdapter runs; getListWidth iterates it, so the adapter must be
     * built before any width or margin is computed.
     */
    private ArrayList<WatchBusinessInfo> mDeviceList;
    private ScreenOffReceiver mScreenOffReceiver;
    private Device mDevice;
    /**
     * Blur radius passed to BlurUtil.getBlurBg when the super terminal background is built.
     */
    private static final int BUSINESS_BG_BLUR_RADIUS = 8;

    /**
     * onReceive never checks the intent action, so every action in the filter built in
     * registerScreenOffReceiver dismisses the view, not only screen off.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "screenOffReceiver screen off");
            dismissDialog();
        }
    }

    /**
     * Supplied by the host through setOnRemoveViewListener; dismissDialog calls it at most once
     * and then clears it.
     */
    public interface OnChangeViewListener {
        /**
         * 移除View
         */
        void removeView();
    }

    /**
     * This constructor and the next two only create an empty FrameLayout: mContext stays unset and
     * no content is inflated.
     */
    public PlantBusinessView(Context context) {
        this(context, null);
    }

    public PlantBusinessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlantBusinessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here: mDevice must be set before reportWearOperation reads its device type,
     * and mContext must be set before initView inflates with it. The receiver is registered last
     * and is released only through dismissDialog.
     */
    public PlantBusinessView(Context context, Pair<Float,
            Float> lightDrawableAngle, Pair<Integer, Integer> position, boolean isCallInSuperTerminal, Device device) {
        this(context);
        mContext = context;
        this.isCallInSuperTerminal = isCallInSuperTerminal;
        mLightDrawableAngle = lightDrawableAngle;
        mPosition = position;
        mDevice = device;
        reportWearOperation(OPEN_WEAR_DIALOG);
        initView();
        registerScreenOffReceiver();
    }

    /**
     * Picks the margin strategy. Folding full-screen mode is checked first and wins over the super
     * terminal flag; that flag then chooses between the other two strategies. It runs posted after
     * the list width is fixed, so measured sizes are ready.
     */
    private void updatePosition() {
        if (UiUtil.isIsFoldAble() && UiUtil.isFoldingScreenFull()) { // 折叠屏全屏状态单独处理
            setFoldPhonePosition();
        } else {
            if (isCallInSuperTerminal) {
                setSuperTerminalPosition();
            } else {
                setControlCenterPosition();
            }
        }
    }

    /**
     * Keeps the given start margin unless the list plus the dialog bottom margin does not fit to
     * the right of the anchor. In that case it right-aligns the list. Example: screen 1800, list
     * 500, margin 24, anchor x 1400 gives right space 400 < 524, so the margin becomes 1800 - 500
     * - 24 = 1276. The super terminal variant also subtracts the 8 margin from the right space.
     */
    private int getFoldPhoneMarginStart(int oldMarginStart) {
        int baseMargin = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8);
        int rightSpace;
        if (isCallInSuperTerminal) {
            // Only reached from setFoldPhonePosition when isCallInSuperTerminal is false, so this
            // branch is never used there.
            rightSpace = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - mPosition.first - dimensionPixelSize;
        } else {
            rightSpace = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - mPosition.first;
        }
        int listWidth = getListWidth();
        if (listWidth + baseMargin > rightSpace) {
            // 右侧放不下，边距设置屏幕除去列表剩下的空间
            oldMarginStart = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - listWidth - baseMargin;
        }
        return oldMarginStart;
    }

    /**
     * Puts the list below the anchor, shifted down by half the picture size, when it fits above
     * the navigation bar and dialog bottom margin. Otherwise it places it above, by the picture
     * half-size, the list height and that margin. Example: anchor y 1500, half pic 40, list 600,
     * margin 24, bottom space 400 gives 1500 - 40 - 600 - 24 = 836.
     */
    private int getFoldPhoneMarginTop(int oldMarginTop) {
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        int recycleViewHeight = mDeviceListLayout.getMeasuredHeight();
        int screenHeightByDisplayMetrics = ScreenUtil.getScreenHeightByDisplayMetrics(mContext);
        int bottomSpace = screenHeightByDisplayMetrics - mPosition.second - UiUtil.getNavigationBarHeight(mContext);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.device_item_pic_total_size) / 2;
        if (recycleViewHeight + dimensionPixelSize > bottomSpace) {
            // 计算的底部strut距离屏幕距离小于cl需要的高度，变成在中心点上面显示, 在pic的下面
            oldMarginTop = oldMarginTop - margin - recycleViewHeight - dimensionPixelSize;
        } else {
            oldMarginTop = oldMarginTop + margin;
        }
        return oldMarginTop;
    }

    /**
     * A tap anywhere on this root view dismisses the pop-up. It is wired only after the list
     * exists, which on the super terminal path is after the fade-in ends.
     */
    private void initEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    /**
     * Control center case. In landscape the list sits beside the anchor, so the top is clamped
     * vertically and the start is computed by getMarginStart. In portrait the list sits below or
     * above, so getMarginTop and getListMarginStart are used.
     */
    private void setControlCenterPosition() {
        int marginStart;
        int marginTop;
        if (UiUtil.isLand(getContext())) {
            marginTop = getListMarginTop();
            marginStart = getMarginStart();
        } else {
            marginTop = getMarginTop();
            marginStart = getListMarginStart();
        }
        // If the parent layout params are not FrameLayout params, no margin is set and the list is
        // never faded in.
        if (mDeviceBusinessLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDeviceBusinessLayout.getLayoutParams();

            HwLog.info(TAG, "initView setControlCenterPosition marginStart = " + marginStart + " marginTop = "
                    + marginTop);

            layoutParams.setMarginStart(marginStart);
            layoutParams.topMargin = marginTop;

            mDeviceBusinessLayout.setLayoutParams(layoutParams);
            // Posted so the fade-in starts after the new margins have been laid out.
            mDeviceBusinessLayout.post(() -> {
                setBusinessListVisible();
            });
        }
    }

    /**
     * Super terminal case. The image block is placed exactly at the anchor, and the list is offset
     * from it inside the linear layout: vertically in landscape, horizontally in portrait.
     */
    private void setSuperTerminalPosition() {
        if (mDeviceImgLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDeviceImgLayout.getLayoutParams();
            int marginStart = mPosition.first;
            int marginTop = mPosition.second;
            HwLog.info(TAG, "initView setSuperTerminalPosition marginStart = " + marginStart + " marginTop = "
                    + marginTop);
            layoutParams.setMarginStart(marginStart);
            layoutParams.topMargin = marginTop;

            mDeviceImgLayout.setLayoutParams(layoutParams);
        }

        if (UiUtil.isLand(getContext())) {
            if (mDeviceListLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDeviceListLayout.getLayoutParams();
                int topMargin = getListMarginTop();
                HwLog.info(TAG, "initView setSuperTerminalPosition topMargin = " + topMargin);
                layoutParams.topMargin = topMargin;
                mDeviceListLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (mDeviceListLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDeviceListLayout.getLayoutParams();
                int listMarginStart = getListMarginStart();
                HwLog.info(TAG, "initView setSuperTerminalPosition listMarginStart = " + listMarginStart);
                layoutParams.setMarginStart(listMarginStart);
                mDeviceListLayout.setLayoutParams(layoutParams);
            }
        }
        // Unlike the other two strategies, the fade-in is posted here even when the layout params
        // checks fail.
        mDeviceListLayout.post(() -> {
            setBusinessListVisible();
        });
    }

    /**
     * In the super terminal the anchor is used unchanged. Otherwise it is adjusted by
     * getFoldPhoneMarginStart and getFoldPhoneMarginTop so the list stays on screen.
     */
    private void setFoldPhonePosition() {
        int marginStart = mPosition.first;
        int marginTop = mPosition.second;
        if (isCallInSuperTerminal) {
            HwLog.info(TAG, "setFoldPhonePosition marginStart = " + marginStart + " marginTop = " + marginTop);
        } else {
            marginStart = getFoldPhoneMarginStart(marginStart);
            marginTop = getFoldPhoneMarginTop(marginTop);
        }
        if (mDeviceBusinessLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDeviceBusinessLayout.getLayoutParams();

            HwLog.info(TAG, "initView setFoldPhonePosition marginStart = " + marginStart + " marginTop = "
                    + marginTop);

            layoutParams.setMarginStart(marginStart);
            layoutParams.topMargin = marginTop;

            mDeviceBusinessLayout.setLayoutParams(layoutParams);
            mDeviceBusinessLayout.post(() -> {
                setBusinessListVisible();
            });
        }
    }

    /**
     * listTop starts as the vertical anchor mPosition.second. If the list does not fit below
     * it, the list is pushed up so its bottom clears the screen bottom by bottomMargin plus
     * topMargin. Outside the super terminal the status bar height is also subtracted.
     */
    private int getListMarginTop() {
        // Example for the javadoc rule: screen 2000, anchor y 1700, list 500, bottom margin 24,
        // top margin 8. 524 > 300, so in the super terminal the top becomes 2000 - 500 - 24 - 8 =
        // 1468.
        int listTop = mPosition.second;
        int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8);
        int recycleViewHeight = mDeviceListLayout.getMeasuredHeight(); // 分身界面列表自身的高度

        int screenHeightByDisplayMetrics = ScreenUtil.getScreenHeightByDisplayMetrics(mContext); // 屏幕高度
        int bottomSpace = screenHeightByDisplayMetrics - listTop; // 矩形的底部距离屏幕底部的距离
        HwLog.info(TAG, "horizontal recycleViewHeight = " + recycleViewHeight + " bottomMargin = " + bottomMargin
                + " bottomSpace = " + bottomSpace);
        if (recycleViewHeight + bottomMargin > bottomSpace) {
            // 计算的底部strut距离屏幕距离小于cl需要的高度，变成在中心点上面显示
            if (isCallInSuperTerminal) {
                listTop =
                        ScreenUtil.getScreenHeightByDisplayMetrics(mContext) - recycleViewHeight - bottomMargin
                                - topMargin;
            } else {
                listTop =
                        ScreenUtil.getScreenHeightByDisplayMetrics(mContext) - recycleViewHeight - bottomMargin
                                - topMargin - UiUtil.getStatusBarHeight(mContext);
            }
        }
        return listTop;
    }

    /**
     * Portrait control center top. The list stays at the anchor y if it fits below with the bottom
     * margin. Otherwise it goes above, also clearing the device picture size. Example: screen
     * 2000, anchor 1500, list 600, margin 24, picture 96 gives 624 > 500, so 1500 - 600 - 24 - 96
     * = 780.
     */
    private int getMarginTop() {
        int recycleViewHeight = mDeviceListLayout.getMeasuredHeight();
        int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        float bottomSpace = ScreenUtil.getScreenHeightByDisplayMetrics(mContext) - mPosition.second;
        int margin;
        if (recycleViewHeight + bottomMargin > bottomSpace) { // 计算的底部strut距离屏幕距离小于cl需要的高度，变成在中心点上面显示
            margin = mContext.getResources().getDimensionPixelSize(R.dimen.device_item_pic_total_size);
            return mPosition.second - recycleViewHeight - bottomMargin - margin;
        } else {
            return mPosition.second;
        }
    }

    /**
     * Starts the list 8 px right of the anchor x when list width plus the bottom margin fits in
     * the remaining width. Otherwise it right-aligns the list to the screen edge minus that
     * margin. Example: screen 1080, anchor 700, list 400, margin 24: right space 372 < 424, so
     * 1080 - 400 - 24 = 656.
     */
    private int getListMarginStart() {
        int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8);
        int rightSpace = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - mPosition.first - topMargin;
        int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        int listWidth = getListWidth();
        if (listWidth + bottomMargin > rightSpace) {
            return ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - listWidth - bottomMargin;
        } else {
            return mPosition.first + topMargin;
        }
    }

    /**
     * Landscape control center start. If the list does not fit right of the anchor, it is placed
     * to its left, skipping the icon width and gap. Example: screen 2400, anchor 2000, list 500,
     * margin 24, icon 48, gap 8: 524 > 400, so 2000 - 500 - 48 - 8 = 1444.
     */
    private int getMarginStart() {
        int gapSpace = mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8);
        int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        int defaultLayoutIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.default_layout_icon_size);

        float rightSpace = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - mPosition.first;
        int listWidth = getListWidth();

        if (listWidth + bottomMargin > rightSpace) {
            return mPosition.first - listWidth - defaultLayoutIconSize - gapSpace;
        } else {
            return mPosition.first + gapSpace;
        }
    }

    /**
     * Measures the widest item name with a Paint at the item text size, then adds two 16 margins,
     * two 4 margins, an 8 margin and a 24 icon. The result is capped at getMaxWidth. An empty list
     * gives a text width of 0, so only the fixed parts count.
     */
    private int getListWidth() {
        float deviceBusinessItemTextSize =
                getResources().getDimensionPixelSize(R.dimen.device_business_item_text_size);
        float fontScale = getResources().getConfiguration().fontScale;
        // Caps effective scaling at 1.75. Example: size 28 with fontScale 2.0 becomes 28 / 2 *
        // 1.75 = 24.5, so very large fonts do not widen the list past that factor.
        if (fontScale > 1.75f) {
            deviceBusinessItemTextSize = deviceBusinessItemTextSize / fontScale * 1.75f;
        }
        float maxLength = 0;
        Paint paint = new Paint();
        paint.setTextSize(deviceBusinessItemTextSize);
        float value;
        for (WatchBusinessInfo info : mDeviceList) {
            value = paint.measureText(info.getName());
            if (value > maxLength) {
                maxLength = value;
            }
        }
        int picSize = getResources().getDimensionPixelSize(R.dimen.icon_size_24);
        int picMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_8);
        int recycleViewMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_16) * 2;
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_4) * 2;
        int actualWidth = Math.round(maxLength) + recycleViewMargin + itemMargin + picMargin + picSize;
        int maxWidth = getMaxWidth();
        HwLog.info(TAG,
                "getListWidth maxWidth = " + maxWidth + " actualWidth = " + actualWidth);
        return actualWidth > maxWidth ? maxWidth : actualWidth;
    }

    /**
     * Width spanned by 6 or 8 columns of the 12-column system, counting gutters between columns.
     * Example: column width 60, gutter 24, 8 total columns map to 6 spans, giving 60 * 6 + 5 * 24
     * = 480.
     */
    private int getMaxWidth() {
        HwColumnSystem columnCalc = new HwColumnSystem(mContext);
        columnCalc.setColumnType(MAX_TOTAL_COLUMN_COUNT_TWELVE);
        int columnSystem;
        switch (columnCalc.getTotalColumnCount()) {
            case MAX_TOTAL_COLUMN_COUNT_EIGHT:
                columnSystem = COLUMN_COUNT_SIX;
                break;
            case MAX_TOTAL_COLUMN_COUNT_TWELVE:
                columnSystem = COLUMN_COUNT_EIGHT;
                break;
            default:
                HwLog.info(TAG, "not support totalColumnCount");
                columnSystem = DEFAULT_COLUMN_COUNT;
                break;
        }
        HwLog.info(TAG, "getMaxWidth columnSystem = " + columnSystem);

        int columnWidth = Math.round(columnCalc.getSingleColumnWidth());
        int columnSpace = columnCalc.getGutter();
        return columnWidth * columnSystem + (columnSystem - 1) * columnSpace;
    }

    /**
     * Super terminal only. It starts the looping Lottie pairing animation and draws the light ball
     * rotated by the stored angle. Example: a stored angle of 225 becomes 45.
     */
    private void startImgAnimation() {
        UiUtil.setLottieAnimationViewJsonFile(mLottieView, "Pairing_loop_48dp.json");
        // -1 is Lottie's infinite repeat count, so the loop runs until the view is removed.
        mLottieView.setRepeatCount(-1);
        mLottieView.setProgress(0f);
        mLottieView.playAnimation();

        float angle = mLightDrawableAngle.first - 180;
        float alpha = mLightDrawableAngle.second;
        HwLog.info(TAG, "initView angle = " + angle + " alpha = " + alpha);
        DeviceLightDrawable drawable =
                new DeviceLightDrawable(getContext(), R.drawable.ic_icon_blue_ball_small_light);
        drawable.rotationLightDrawable(angle, alpha);
        mDeviceLightImg.setImageDrawable(drawable);
    }

    /**
     * A running fade is cancelled first so a second posted call restarts cleanly from alpha 0
     * instead of two animators fighting over alpha.
     */
    private void setBusinessListVisible() {
        mDeviceBusinessLayout.setVisibility(View.VISIBLE);
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator = ObjectAnimator.ofFloat(mDeviceBusinessLayout, "alpha", 0, 1);
        mAlphaAnimator.setDuration(300);
        mAlphaAnimator.start();
    }

    /**
     * Sets the list beside the image in landscape and below it in portrait. It then fixes the list
     * width and posts updatePosition so margin math reads measured sizes. Requires mDeviceList,
     * because getListWidth iterates it.
     */
    private void initPosition() {
        if (UiUtil.isLand(getContext())) {
            mDeviceBusinessLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mDeviceBusinessLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // For right-to-left layouts the root is forced to left-to-right so start margins, computed
        // from the left edge, land where intended. The list itself is kept right-to-left for its
        // items.
        if (UiUtil.isRtlLayout()) { // 阿拉伯语屏幕左右翻转
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mDeviceRecycleView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // If these are not LinearLayout params, width is left unset and updatePosition never runs,
        // so the list stays hidden.
        if (mDeviceListLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mDeviceListLayout.getLayoutParams();
            // 为了计算高度和宽度的范围取值，首先规定列表的固定宽度
            layoutParams.width = getListWidth();
            mDeviceListLayout.setLayoutParams(layoutParams);
            mDeviceListLayout.post(() -> {
                updatePosition();
            });
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        // Layout is attached to this view; the pad or phone variant comes from getLayout.
        View view = LayoutInflater.from(mContext).inflate(getLayout(), this, true);
        mDeviceBusinessLayout = view.findViewById(R.id.ic_device_business_ll);
        mDeviceImgLayout = view.findViewById(R.id.ic_start_device_img_cl);
        mQsBackgroundView = view.findViewById(R.id.ic_device_list_bg);
        mDeviceLightImg = view.findViewById(R.id.ic_device_light_pic);
        mDeviceListLayout = view.findViewById(R.id.ic_start_device_list);
        mDeviceRecycleView = view.findViewById(R.id.ic_start_device_rv);
        mLottieView = view.findViewById(R.id.ic_start_device_loop);
        // Super terminal path: the view stays invisible until a posted run, after attach, builds
        // the blurred background. It then fades the whole view in over 300 ms. List setup,
        // positioning, the light animation and tap handling start only when that fade ends.
        if (isCallInSuperTerminal) {
            setVisibility(View.INVISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    setBackGround();
                    mDeviceListLayout.setAlpha(0.8f);
                    Drawable backgroundDrawable =
                            ContextCompat.getDrawable(mContext, R.drawable.device_business_list_bg);
                    mDeviceListLayout.setBackground(backgroundDrawable);
                    setVisibility(View.VISIBLE);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(PlantBusinessView.this, "alpha", 0, 1);
                    alphaAnimator.setDuration(300);
                    alphaAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                            initListAdapter();
                            initPosition();
                            startImgAnimation();
                            initEvent();
                        }

                        @Override
                        public void onAnimationStart(Animator animation, boolean isReverse) {
                        }
                    });
                    alphaAnimator.start();
                }
            });
        } else {
            // Control center path: no fade of the whole view and no light animation; only the list
            // fades in once positioned.
            initListAdapter();
            initPosition();
            setControlCenterCardBg();
            initEvent();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setControlCenterCardBg() {
        // 背景的宽高需要测量后获取
        mDeviceListLayout.post(() -> {
            applyBlurBackground();
        });
    }

    /**
     * Hides the image block and shows the blur view. It asks the provider for a screenshot bitmap
     * and passes it on, with cover and theme colors and the list size as (height, width). If the
     * provider returns no bundle, the bitmap passed on is null.
     */
    private void applyBlurBackground() {
        mDeviceImgLayout.setVisibility(GONE);
        mQsBackgroundView.setVisibility(VISIBLE);
        int backgroundFilterColor = ContextCompat.getColor(mContext, R.color.control_center_card_bg_cover);
        int themeColor = ContextCompat.getColor(mContext, R.color.qs_customize_background_color1);
        Pair<Integer, Integer> frameHeightWidth =
                new Pair<>(mDeviceListLayout.getMeasuredHeight(), mDeviceListLayout.getMeasuredWidth());
        Bitmap bitmap = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri systemuiRemoteUri = Uri.parse(SYSTEMUI_REMOTE_URI);
        Bundle bundle = contentResolver.call(systemuiRemoteUri,
                SYSTEMUI_REMOTE_METHOD_GET_SCREENSHOT_BACKGROUND, null, null);
        if (bundle != null) {
            bitmap = bundle.getParcelable(SCREENSHOT_DIALOG_BACKGROUND);
        }
        mQsBackgroundView.setBlurBackground(bitmap, backgroundFilterColor, themeColor, frameHeightWidth);
    }

    /**
     * Super terminal background: a blurred, masked bitmap set as this root view's background. The
     * second argument to getBlurBg depends only on whether the top area is hidden.
     */
    private void setBackGround() {
        mDeviceImgLayout.setVisibility(VISIBLE);
        Bitmap bitmap;
        if (UiUtil.isHideTopArea(mContext)) {
            bitmap = BlurUtil.getBlurBg(BUSINESS_BG_BLUR_RADIUS, false);
            bitmap = BlurUtil.getMaskedBackground(bitmap);
        } else {
            bitmap = BlurUtil.getBlurBg(BUSINESS_BG_BLUR_RADIUS, true);
            bitmap = BlurUtil.getMaskedBackground(bitmap);
        }
        setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
    }

    /**
     * Builds a fresh list each call: health data, start exercise and watch faces always, and music
     * only when the device reports support as 1. The sports icon is mirrored in right-to-left
     * layouts. Item taps pass the item URI to startJumpActivityAnimation.
     */
    private void initListAdapter() {
        mDeviceList = new ArrayList<>();
        String dataName = mContext.getResources().getString(R.string.device_list_my_health_data);
        mDeviceList.add(new WatchBusinessInfo(dataName, R.drawable.ic_svgic_heathdate, WATCH_MY_HEALTH_DATA));

        String startSportName = mContext.getResources().getString(R.string.device_list_start_exercise);
        int watchStartSportId;
        if (UiUtil.isRtlLayout()) {
            watchStartSportId = R.drawable.ic_svgic_sports_mirror;
        } else {
            watchStartSportId = R.drawable.ic_svgic_sports;
        }
        mDeviceList.add(new WatchBusinessInfo(startSportName, watchStartSportId, WATCH_START_SPORT));

        String myPanName = mContext.getResources().getString(R.string.device_list_my_dail);
        mDeviceList.add(new WatchBusinessInfo(myPanName, R.drawable.ic_svgic_dial, WATCH_MY_PAN));
        if (mDevice.isSupportMusic() == 1) {
            String myMusicName = mContext.getResources().getString(R.string.device_list_my_music);
            mDeviceList.add(new WatchBusinessInfo(myMusicName, R.drawable.ic_svgic_mymusic, WATCH_MY_MUSIC));
        }

        PlantBusinessRvAdapter adapter = new PlantBusinessRvAdapter(mContext, mDeviceList);

        adapter.setOnItemClickListener((String uri) -> {
            startJumpActivityAnimation(uri);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mDeviceRecycleView.setLayoutManager(layoutManager);
        mDeviceRecycleView.setAdapter(adapter);
    }

    /**
     * Maps a URI or the open key to an operation code 0 to 4 and reports it with the device type.
     * A null input returns early, and an unknown input maps to -1 and is not reported.
     */
    private void reportWearOperation(String webUrl) {
        if (webUrl == null) {
            HwLog.warn(TAG, "reportWearOperation uri is null");
            return;
        }
        int opWear;
        switch (webUrl) {
            case WATCH_MY_HEALTH_DATA:
                opWear = 1;
                break;
            case WATCH_START_SPORT:
                opWear = 2;
                break;
            case WATCH_MY_PAN:
                opWear = 3;
                break;
            case WATCH_MY_MUSIC:
                opWear = 4;
                break;
            case OPEN_WEAR_DIALOG:
                opWear = 0;
                break;
            default:
                opWear = -1;
                HwLog.info(TAG, "not support opWear");
        }

        if (opWear != -1) {
            HwLog.info(TAG, "reportWearOperation opWear = " + opWear);
            ReporterUtil.reportWearOperation(mDevice.getDeviceType(), opWear);
        }
    }

    /**
     * In the super terminal the activity starts at once. Otherwise this view fades from its
     * current alpha to 0 over 300 ms, and the launch happens only when the fade ends.
     */
    private void startJumpActivityAnimation(String webUrl) {
        if (mContext == null) {
            HwLog.warn(TAG, "startActivity context is null");
            return;
        }
        if (isCallInSuperTerminal) {
            startActivity(webUrl);
        } else {
            // 淡出动画的插值曲线
            PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_X, 0f, CONTROL_X, 1f);

            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0);
            animator.setDuration(300);
            animator.setInterpolator(pathInterpolator);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    startActivity(webUrl);
                }
            });
            animator.start();
        }
    }

    /**
     * Listens for screen off, shutdown, user present, close-system-dialog and sub-panel close
     * broadcasts; any of them dismisses the view. A registration failure is logged and leaves the
     * view without that dismissal trigger.
     */
    private void registerScreenOffReceiver() {
        mScreenOffReceiver = new ScreenOffReceiver();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            filter.addAction("com.android.systemui.CLOSE_SUB_PANEL");

            mContext.registerReceiver(mScreenOffReceiver, filter);
        } catch (IllegalArgumentException ex) {
            HwLog.warn(TAG, "registerScreenOffReceiver receiver failed");
        }
    }

    /**
     * Called only from dismissDialog. The IllegalArgumentException thrown when the receiver is not
     * registered is caught and logged.
     */
    private void unregisterReceivers() {
        try {
            HwLog.info(TAG, "unregisterReceivers");
            if (mScreenOffReceiver != null) {
                AppContextUtil.getContext().unregisterReceiver(mScreenOffReceiver);
            }
        } catch (IllegalArgumentException ex) {
            HwLog.warn(TAG, "unregisterReceivers failed.", ex);
        }
    }

    /**
     * If the health package is missing, it shows an install toast and dismisses. Otherwise it
     * reports the item, then views the URI in a new task so it launches from a non-Activity
     * context. Because the report comes first, a launch that fails is still reported.
     */
    private void startActivity(String webUrl) {
        if (!AppInfoUtil.isAppExist(mContext, HEALTH_PACKAGE_NAME)) {
            HwLog.warn(TAG, "startActivity not install health support app");
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.please_install_sports_health_app_try_again));
            dismissDialog();
            return;
        }
        try {
            reportWearOperation(webUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // After a successful launch, the host surface is closed too: the super terminal
            // animates out, or the plugin panel is dismissed.
            if (isCallInSuperTerminal) {
                SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
            } else {
                DevPluginManager.dismissPanel();
            }
            dismissDialog();
            HwLog.info(TAG, "startActivity success uri = " + webUrl);
        } catch (ActivityNotFoundException ex) {
            HwLog.error(TAG, "startActivity ActivityNotFoundException ex = " + ex);
            ToastUtil.showToast(mContext, mContext.getResources().getString(
                    R.string.sports_health_app_version_is_too_low));
            dismissDialog();
        } catch (SecurityException ex) {
            HwLog.error(TAG, "startActivity SecurityException");
        }
    }

    /** 移除业务view */
    public void dismissDialog() {
        // Acts only while a listener is set, and clears it afterwards. Repeated calls from taps,
        // broadcasts and state changes therefore do nothing after the first. Without a listener
        // the receiver is never unregistered.
        if (mViewChangeListener != null) {
            HwLog.info(TAG, "dismissDialog");
            mDeviceBusinessLayout.setVisibility(GONE);
            mViewChangeListener.removeView();
            mViewChangeListener = null;
            unregisterReceivers();
        }
    }

    /**
     * Must be called for dismissDialog to remove the view and release the receiver.
     */
    public void setOnRemoveViewListener(OnChangeViewListener listener) {
        mViewChangeListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.info(TAG, "onConfigurationChanged");
        dismissDialog();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        HwLog.info(TAG, "onScreenStateChanged screenState1 = " + screenState);
        if (screenState == SCREEN_OFF) {
            dismissDialog();
        }
    }

    /**
     * Pad mode uses the pad layout, and every other case the phone layout; both must supply the
     * view ids looked up in initView.
     */
    private int getLayout() {
        return UiUtil.isPadMode() ? R.layout.layout_pad_device_business_view :
                R.layout.layout_phone_device_business_view;
    }
}

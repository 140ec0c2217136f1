/*
 * Shows a full-screen overlay with one device card and, when there is more than one device, a
 * horizontal row of device icons above the card. The list constructor builds everything: it
 * inflates the views, positions the card, sets its background, shows entry 0's remote view, adds
 * the icons one by one after delays, and subscribes to remote view updates. An icon click or a
 * device removal changes mSelectPosition, then swaps the card after a short delay. Back, a
 * configuration change, screen off, a tap outside the card and several system broadcasts all lead
 * to dismissDialog. dismissDialog sets isDismiss, which every delayed step checks, then runs an
 * exit animation before clearing the card, notifying the listener and unregistering the receiver.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IMultiRemoteViewsUpdateListener;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.model.MultiBusinessRemoteViewInfo;
import com.huawei.controlcenter.model.MultiLayoutViewInfo;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.hwscrollbarview.widget.ScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Custom multi business layout
 */
public class MultiBusinessLayout extends FrameLayout {
    private static final String TAG = MultiBusinessLayout.class.getSimpleName();

    /**
     * 屏幕息屏
     */
    private static final int SCREEN_OFF = 0;

    /**
     * 移除设备后刷新卡片的延时
     */
    private static final long REMOVE_DELAY_ANIMATION_TIME = 50L;

    /**
     * 点击设备后切换卡片的延时
     */
    private static final long CLICK_DELAY_ANIMATION_TIME = 200L;

    /**
     * 弹窗动画时间
     */
    private static final long DIALOG_ANIMATION_TIME = 300L;

    /**
     * item放大入场放大时间
     */
    private static final long ADD_ITEM_SCALE_TIME = 400L;

    /**
     * item放大入场透明时间
     */
    private static final long ADD_ITEM_ALPHA_TIME = 100L;

    /**
     * item入场间隔时间
     */
    private static final long ADD_ITEM_DELAY_TIME = 350L;

    /**
     * Count threshold used three ways: with this many entries the icon row is hidden, the card is
     * pinned to the root's bottom, and removing a device whose removal leaves this many or fewer
     * dismisses the dialog.
     */
    private static final int ONLY_ONE_ITEM = 1;

    /**
     * 图片从透明转完全不透明
     */
    private static final float IMAGE_START_ALPHA = 0.33F;

    /**
     * 图片从完全不透明转透明
     */
    private static final float IMAGE_NO_ALPHA = 1F;

    /**
     * 背景图片透明度
     */
    private static final float BACK_ZERO_ALPHA = 0F;

    /**
     * scrollbar透明度
     */
    private static final float SCROLL_BAR_ALPHA = 0.38F;

    /**
     * Alpha animation length in milliseconds, used for the fade-out of the previous card and in
     * the enter animation.
     */
    private static final int SINGLE_CARD_ALPHA_TIME = 150;

    /**
     * Scale animation length in milliseconds, shared by the enter animation and the exit
     * animation.
     */
    private static final int SINGLE_CARD_SCALE_TIME = 250;

    /**
     * With CONTROL_Y and CONTROL_Z, this gives the first control points of the cubic Bezier curve
     * in startEnterAnimation; because CONTROL_Y is above 1, the card's scale overshoots slightly
     * before settling.
     */
    private static final float CONTROL_X = 0.38F;

    private static final float CONTROL_Y = 1.33F;

    private static final float CONTROL_Z = 0.6F;

    /**
     * Lowest scale of the 1 → 0.9 → 1 press bounce in showItemCard.
     */
    private static final float CONTROL_M = 0.9F;

    /**
     * Full scale, and the end point of the enter curve.
     */
    private static final float CONTROL_N = 1.0F;

    /**
     * Smallest card scale: the enter animation grows from it and the exit animation shrinks to it.
     */
    private static final float CONTROL_F = 0.85F;

    /**
     * 竖屏起始百分比位置
     */
    private static final float VERTICAL_PERCENTAGE_FROM_TOP = 0.2F;

    /**
     * pad竖屏起始百分比位置
     */
    private static final float PAD_VERTICAL_PERCENTAGE_FROM_TOP = 0.18F;

    /**
     * 横屏起始百分比位置
     */
    private static final float LAND_PERCENTAGE_FROM_TOP = 0.28F;

    /**
     * Set only by the list constructor; the other constructors leave it null, and initView and
     * every later method read it.
     */
    private Context mContext;

    /**
     * Cleared at the end of the exit animation, so a later dismissDialog returns early without
     * repeating the cleanup.
     */
    private OnDeviceBusinessListener mBusinessListener;

    /**
     * Root of the inflated layout; the exit animation fades it out, and in single-entry mode its
     * id is the card's bottom constraint target.
     */
    private ConstraintLayout mMultiLayout;

    /**
     * 可滚动设备入口区域
     */
    private HorizontalScrollView mTopScrollView;

    /**
     * 滚动设备入口列表
     */
    private FrameLayout mDeviceListLayout;

    /**
     * 控制中心样式的业务页面
     */
    private MutilateBusinessScrollView mScrollView;

    /**
     * 滚动条
     */
    private HwScrollbarView mScrollBar;

    /**
     * Container for the remote view currently shown; each show path clears it or removes the old
     * view so it holds one card at a time.
     */
    private FrameLayout mMutilateDeviceLayout;

    /**
     * Card frame that is clipped to a rounded outline and scaled by the enter, exit and press
     * animations.
     */
    private FrameLayout mItemLayout;

    private ScreenOffReceiver mScreenOffReceiver;

    /**
     * Entries indexed by position; it never shrinks, and removed devices are tracked in
     * mRemoveDeviceIds instead. Each entry's getSelectPosition is compared to its index to decide
     * which card is visible or must be closed.
     */
    private List<MultiLayoutViewInfo> mMultiLayoutList;

    /**
     * Icon views in the order their delayed adds ran; removeDeviceItem rebuilds the list, so
     * indexes here can differ from mMultiLayoutList indexes.
     */
    private final ArrayList<MultiBusinessItemView> mItemViews = new ArrayList<>();

    /**
     * Ids already removed; they block repeat removals, and the remaining device count is
     * mMultiLayoutList.size() minus this list's size.
     */
    private final ArrayList<String> mRemoveDeviceIds = new ArrayList<>();

    /**
     * Runs the staggered icon adds and the delayed card swaps on the main thread; each posted step
     * checks isDismiss before touching views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into mMultiLayoutList of the card to show next; set by a click, or by a removal to a
     * neighbouring index.
     */
    private int mSelectPosition = 0;

    /**
     * 此动画已经在进行
     */
    private boolean isInAnimation = false;

    /**
     * Posted DIALOG_ANIMATION_TIME after a click to re-enable clicks, so at most one card switch
     * starts per 300 ms.
     */
    private final Runnable mAnimationRunnable = () -> clearInAnimation();

    /**
     * Set once by dismissDialog and never reset, so delayed adds, fades and swaps that fire during
     * or after the exit animation do nothing.
     */
    private boolean isDismiss = false;

    /**
     * MultiBusinessLayout
     *
     * @param context Context
     */
    public MultiBusinessLayout(Context context) {
        // The plain constructors only build the FrameLayout; content, mContext and the receiver
        // come only from the list constructor.
        this(context, null, 0);
    }

    public MultiBusinessLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiBusinessLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fields must be set before initView, because initView and its callees read mContext and
     * mMultiLayoutList. initEvent then makes taps that reach this view dismiss it, and the
     * receiver is registered last.
     */
    public MultiBusinessLayout(Context context, List<MultiLayoutViewInfo> multiLayoutViewInfos) {
        this(context);
        mContext = context;
        mMultiLayoutList = multiLayoutViewInfos;
        initView();
        initEvent();
        registerScreenOffReceiver();
    }

    /**
     * 释放资源，回调设备remoteView
     */
    public void dismissDialog() {
        // Set before the null check so that, even when cleanup cannot run, pending delayed steps
        // stop.
        isDismiss = true;
        // After a completed dismissal both fields are null; this is how repeated calls become
        // no-ops.
        if (mBusinessListener == null || mMutilateDeviceLayout == null) {
            HwLog.warn(TAG, "dismissDialog view or listener is ull");
            return;
        }
        HwLog.info(TAG, "dismissDialog and removeAllViews");
        AnimatorSet exitAnimatorSet = new AnimatorSet();
        // The root fades from 1 to 0 while the card shrinks from 1 to 0.85; IMAGE_NO_ALPHA serves
        // here as scale 1, and the whole set gets 250 ms and the friction curve.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(mMultiLayout, "alpha", IMAGE_NO_ALPHA,
                BACK_ZERO_ALPHA);
        ObjectAnimator enterScaleXAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleX", IMAGE_NO_ALPHA, CONTROL_F);
        ObjectAnimator enterScaleYAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleY", IMAGE_NO_ALPHA, CONTROL_F);
        exitAnimatorSet.setDuration(SINGLE_CARD_SCALE_TIME);
        exitAnimatorSet.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.FRICTION_CURVE));
        exitAnimatorSet.playTogether(enterScaleXAnim, enterScaleYAnim, alphaObjectAnimator);
        exitAnimatorSet.start();
        // Cleanup waits for the end callback so the exit animation stays visible until its last
        // frame.
        exitAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Overlapping calls each start an exit animation; whichever ends first does the
                // cleanup, and this check makes the others skip it.
                if (mBusinessListener == null || mMutilateDeviceLayout == null) {
                    return;
                }
                // The close broadcasts go out before the card is cleared, and the owner is told to
                // remove this view before the receiver is unregistered.
                notifyCloseDialog();
                mMutilateDeviceLayout.removeAllViews();
                mBusinessListener.removeView();
                mBusinessListener = null;
                unregisterReceivers();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press sends both a down and an up event, so dismissDialog runs twice; the second
        // end callback finds the listener already cleared.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            HwLog.info(TAG, "dispatchKeyEvent event = " + event);
            dismissDialog();
        }
        // Every key is consumed, including non-back keys, so none reach children or default
        // handling.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.info(TAG, "onConfigurationChanged");
        // Positions and the max height are computed once from orientation and screen size in
        // initPosition, so the dialog closes on any configuration change rather than laying itself
        // out again.
        dismissDialog();
    }

    /**
     * 屏幕息屏，退出多设备页面
     *
     * @param screenState int
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // 0 matches View.SCREEN_STATE_OFF; screen on leaves the dialog open.
        if (screenState == SCREEN_OFF) {
            dismissDialog();
        }
    }

    /**
     * 设备id移除
     *
     * @param deviceId String
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeViewByDeviceId(String deviceId) {
        if (mMultiLayoutList == null || mMultiLayoutList.isEmpty()) {
            HwLog.warn(TAG, "executeCallBack multiLayoutList is empty");
            return;
        }
        // Repeated removal requests for the same device are ignored.
        if (mRemoveDeviceIds.contains(deviceId)) {
            HwLog.warn(TAG, "executeCallBack this device has removed");
            return;
        }
        // The check counts devices before this removal is recorded. With 3 devices: the first
        // removal sees 3 − 0 = 3 and proceeds, the second sees 3 − 1 = 2 and proceeds, and the
        // third sees 3 − 2 = 1 and dismisses instead.
        if (mMultiLayoutList.size() == ONLY_ONE_ITEM
                || mMultiLayoutList.size() - mRemoveDeviceIds.size() <= ONLY_ONE_ITEM) {
            HwLog.warn(TAG, "executeCallBack removeViewByDeviceId only one item");
            dismissDialog();
            return;
        }
        // updateMultiCardView finds the entry by id in the full list, which still includes removed
        // devices.
        updateMultiCardView(deviceId);
        mRemoveDeviceIds.add(deviceId);
    }

    public void setOnDeviceBusinessListener(OnDeviceBusinessListener onDeviceBusinessListener) {
        this.mBusinessListener = onDeviceBusinessListener;
    }

    /**
     * Run only through mAnimationRunnable.
     */
    private void clearInAnimation() {
        isInAnimation = false;
    }
    private void initEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dismissDialog();
            }
        });
    }

    /**
     * With one entry, the card's bottom is tied to the root's bottom. With several, the card's top
     * margin is a share of screen height and the icon row sits above it: on a 2400 px portrait
     * phone the card's top margin is 480, and the row's is 480 − round(spacing + icon height).
     */
    private void initPosition() {
        if (mMultiLayoutList == null) {
            HwLog.info(TAG, "initPosition multiLayoutList is null");
            return;
        }
        // Hidden while constraints and max height change; startEnterAnimation at the end makes it
        // visible again.
        mItemLayout.setVisibility(View.INVISIBLE);
        setDialogMaxHeight();
        int topMargin;
        if (mMultiLayoutList.size() == ONLY_ONE_ITEM) {
            if (mItemLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mItemLayout.getLayoutParams();
                lp.bottomToBottom = R.id.ic_multi_device_business_layout;
                mItemLayout.setLayoutParams(lp);
            }
        } else {
            topMargin = getTopMargin();
            HwLog.info(TAG, "multiDevice initPosition topMargin = " + topMargin);
            if (mItemLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mItemLayout.getLayoutParams();
                lp.topMargin = topMargin;
                mItemLayout.setLayoutParams(lp);
            }
            if (mTopScrollView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mTopScrollView.getLayoutParams();
                float lineSpacingExtra = mContext.getResources().getDimension(R.dimen.layout_margin_30);
                float itemMargin = mContext.getResources().getDimension(R.dimen.layout_margin_12);
                // The larger gap applies on pads and in portrait; a phone in landscape uses the
                // smaller margin.
                lineSpacingExtra = UiUtil.isPadMode() || !UiUtil.isLand(mContext) ? lineSpacingExtra : itemMargin;
                float itemHeight = mContext.getResources().getDimension(R.dimen.multi_device_business_height);
                lp.topMargin = topMargin - Math.round(lineSpacingExtra + itemHeight);
                mTopScrollView.setLayoutParams(lp);
            }
        }
        mItemLayout.setClipToOutline(true);
        // The radius is read from resources each time an outline is requested, so the rounded clip
        // follows the card's current size.
        mItemLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = mContext.getResources().getDimension(R.dimen.layout_radius_16);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        startEnterAnimation();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Attaches the inflated layout to this view; all the findViewById calls must come before
        // initPosition, which reads mItemLayout, mTopScrollView and mScrollView.
        View rootView = layoutInflater.inflate(R.layout.layout_mutilate_device_business_list_view, this, true);
        mMultiLayout = rootView.findViewById(R.id.ic_multi_device_business_layout);
        mTopScrollView = rootView.findViewById(R.id.ic_mutilate_device_scrollview);
        mDeviceListLayout = rootView.findViewById(R.id.ic_mutilate_device_list);
        mScrollView = rootView.findViewById(R.id.ic_device_business_scroll_view);
        mScrollBar = rootView.findViewById(R.id.ic_mutilate_scrollbar);
        mScrollBar.setAlpha(SCROLL_BAR_ALPHA);
        TypedValue foregroundValue = new TypedValue();
        // The scrollbar takes the theme's foreground colour at 0.38 alpha, so it follows day and
        // night themes.
        mContext.getTheme().resolveAttribute(android.R.attr.colorForeground, foregroundValue, true);
        mScrollBar.setBackgroundColor(foregroundValue.data);
        ScrollbarHelper.bindScrollView(mScrollView, mScrollBar);
        mMutilateDeviceLayout = rootView.findViewById(R.id.ic_mutilate_device_layout);
        mItemLayout = rootView.findViewById(R.id.ic_device_business_item_layout);
        initPosition();
        setBackGround();
        // Shows entry 0's view immediately and sends its open broadcast; mSelectPosition starts at
        // 0 to match.
        updateCardView(0, false);
        addItemView();
        setOnRemoteViewUpdateListener();
    }

    /**
     * 点击设备图标切换卡片
     */
    private void itemClick(int oldPosition) {
        // Clicks while a switch is in progress are dropped until mAnimationRunnable clears the
        // flag.
        if (isInAnimation) {
            HwLog.warn(TAG, "itemClick repeat click");
            return;
        }
        isInAnimation = true;
        // Posted on the pool's UI handler rather than mHandler; nothing cancels it, and it only
        // clears the flag.
        ThreadPoolManager.getInstance().getUiHandler().postDelayed(mAnimationRunnable, DIALOG_ANIMATION_TIME);
        int index = oldPosition;
        // The position passed in becomes the selection that showItemCard reads after the 200 ms
        // delay.
        mSelectPosition = oldPosition;
        HwLog.info(TAG, "itemClick oldPosition = " + oldPosition);
        updateCardView(index, true);
    }

    private void refreshRemoteView(MultiLayoutViewInfo dataInfo, View view) {
        // A new view replaces the shown card only when this entry is the visible one; otherwise it
        // waits in the entry's stored view until the entry is selected.
        if (mSelectPosition == dataInfo.getSelectPosition()) {
            HwLog.info(TAG, "executeCallBack update remoteView deviceName = " + dataInfo.getDeviceName());
            mMutilateDeviceLayout.removeAllViews();
            mMutilateDeviceLayout.addView(view);
        }
    }

    private void notifyCloseDialog() {
        if (mMultiLayoutList == null || mMultiLayoutList.isEmpty()) {
            HwLog.warn(TAG, "multiLayoutList is empty");
            return;
        }
        // Sends a close broadcast for each entry whose getSelectPosition equals its index.
        for (int i = 0; i < mMultiLayoutList.size(); i++) {
            if (i > mMultiLayoutList.size() - 1) {
                HwLog.warn(TAG, "position is invalid");
                continue;
            }
            MultiLayoutViewInfo dataInfo = mMultiLayoutList.get(i);
            if (dataInfo.getSelectPosition() != i) {
                continue;
            }
            HwLog.info(TAG, "notifyCloseDialog deviceName = " + dataInfo.getDeviceName());
            sendStateChangeReceiver(dataInfo, false);
        }
    }

    /**
     * 退出多设备页面
     */
    private void registerScreenOffReceiver() {
        // Any of the five actions leads to dismissal: screen off, shutdown, user unlock, closing
        // system dialogs, and a system UI sub-panel close. A registration failure is only logged.
        mScreenOffReceiver = new ScreenOffReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction("com.android.systemui.CLOSE_SUB_PANEL");
            mContext.registerReceiver(mScreenOffReceiver, intentFilter);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "registerScreenOffReceiver receiver failed");
        }
    }

    private void removeDeviceItem(String deviceId) {
        if (mDeviceListLayout == null) {
            HwLog.warn(TAG, "removeItem view parent is null");
            return;
        }
        if (mItemViews == null || mItemViews.isEmpty()) {
            HwLog.warn(TAG, "removeItem itemViews is empty");
            return;
        }
        // Every icon whose device id matches is removed from the row, and mItemViews is rebuilt
        // from the rest in their original order.
        ArrayList<MultiBusinessItemView> businessItemViewArrayList = new ArrayList<MultiBusinessItemView>();
        for (MultiBusinessItemView businessItem : mItemViews) {
            if (Objects.equals(deviceId, businessItem.getViewInfo().getDeviceId())) {
                mDeviceListLayout.removeView(businessItem);
                HwLog.info(TAG, "removeItem success deviceName = ", businessItem.getViewInfo().getDeviceName());
            } else {
                businessItemViewArrayList.add(businessItem);
            }
        }
        mItemViews.clear();
        mItemViews.addAll(businessItemViewArrayList);
    }

    /**
     * 只移除设备图标
     *
     * @param position int
     */
    private void removeIcon(int position) {
        if (mItemViews == null || mItemViews.isEmpty()) {
            HwLog.warn(TAG, "item views is empty");
            return;
        }
        // Icons are added after staggered delays, so a position beyond the icons added so far is
        // ignored.
        if (position > mItemViews.size() - 1) {
            return;
        }
        HwLog.info(TAG, "only remove icon");
        // No card change: the icons only refresh their selection state with the removed position.
        updateTopItemView(false, false, position);
    }

    /**
     * 移除图标以及移除item卡片
     *
     * @param removePosition int
     */
    private void removeIconItem(int removePosition) {
        // Picks a neighbour for the new selection: removing index 0 selects 1, and removing index
        // 2 selects 1. The selection changes even if one of the checks below returns.
        if (removePosition == 0) {
            mSelectPosition = removePosition + 1;
        } else {
            mSelectPosition = removePosition - 1;
        }
        if (mItemViews == null || mItemViews.isEmpty()) {
            HwLog.warn(TAG, "item views is empty");
            return;
        }
        if (removePosition > mItemViews.size() - 1) {
            return;
        }

        int position = removePosition;
        // The card swap runs 50 ms later on mHandler; `position` is copied into an effectively
        // final local for the lambda.
        mHandler.postDelayed(() -> updateCardAfterRemove(position), REMOVE_DELAY_ANIMATION_TIME);
        return;
    }

    private void sendStateChangeReceiver(MultiLayoutViewInfo dataInfo, boolean isShow) {
        String deviceType = dataInfo.getDeviceType();
        // Two device type codes each map to an open/close broadcast pair, and other types only
        // log; switching on a null String throws NullPointerException.
        switch (deviceType) {
            case "082":
                String action = isShow ? "com.huawei.controlcenter.action.OPEN_HEADSET_DIALOG_ACTION" :
                        "com.huawei.controlcenter.action.CLOSE_HEADSET_DIALOG_ACTION";
                MultiBusinessUtils.getInstance().sendMultiBusinessReceiver(AppContextUtil.getContext(), action);
                break;
            case "A09":
                action = isShow ? "com.huawei.controlcenter.action.OPEN_PRINTER_DIALOG_ACTION" :
                        "com.huawei.controlcenter.action.CLOSE_PRINTER_DIALOG_ACTION";
                MultiBusinessUtils.getInstance().sendMultiBusinessReceiver(AppContextUtil.getContext(), action);
                break;
            default:
                HwLog.info(TAG, "executeCallBack deviceType = " + dataInfo.getDeviceType() + " don't need send " +
                        "broadcast");
                break;
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setBackGround() {
        if (UiUtil.isNightMode(mContext)) {
            if (UiUtil.isPadMode()) {
                mItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.device_business_list_pad_night_background));
            } else {
                mItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.device_business_list_phone_night_background));
            }
        } else {
            if (UiUtil.isPadMode()) {
                mItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.device_business_list_pad_normal_background));
            } else {
                mItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.device_business_list_phone_normal_background));
            }
        }
    }

    private void setDialogMaxHeight() {
        // Integer arithmetic multiplies before dividing. In landscape with one entry, a 1080 px
        // screen and an 80 px status bar give (1080 − 80) × 9 / 10 = 900.
        int height = ScreenUtil.getScreenHeightByDisplayMetrics(mContext);
        final int statusBarHeight = UiUtil.getStatusBarHeight(getContext());
        final int maxDialogHeight;
        if (UiUtil.isLand(mContext)) {
            if (mMultiLayoutList == null || mMultiLayoutList.size() <= ONLY_ONE_ITEM) {
                maxDialogHeight = (height - statusBarHeight) * 9 / 10;
            } else {
                int cardMargin = Math.round(mContext.getResources().getDimension(R.dimen.layout_margin_24));
                // In landscape with several entries, the card may extend from its top margin down
                // to a 24 dp margin above the screen's bottom.
                maxDialogHeight = ScreenUtil.getScreenHeightByDisplayMetrics(mContext) - (getTopMargin() + cardMargin);
            }
        } else {
            final int navigationBarHeight = UiUtil.getNavigationBarHeight(getContext());
            // In portrait, 2400 − 100 − 140 = 2160 gives 2160 × 8 / 10 = 1728.
            maxDialogHeight = (height - statusBarHeight - navigationBarHeight) * 8 / 10;
        }
        HwLog.info(TAG, "height = " + height + " maxDialogHeight = " + maxDialogHeight);
        mScrollView.setDeviceListMaxHeight(maxDialogHeight);
    }

    private int getTopMargin() {
        float verticalPercent = VERTICAL_PERCENTAGE_FROM_TOP;
        // A foldable in full-screen state keeps 0.2 in any orientation; otherwise landscape uses
        // 0.28, and a pad in portrait uses 0.18.
        if (!UiUtil.isIsFoldAble() || !UiUtil.isFoldingScreenFull()) {
            if (UiUtil.isLand(mContext)) {
                // 横屏
                verticalPercent = LAND_PERCENTAGE_FROM_TOP;
            } else if (UiUtil.isPadMode()) {
                // pad竖屏
                verticalPercent = PAD_VERTICAL_PERCENTAGE_FROM_TOP;
            }
        }
        // Example: 0.28 × 1080 = 302.4 rounds to 302 px.
        return Math.round(verticalPercent * ScreenUtil.getScreenHeightByDisplayMetrics(mContext));
    }

    private void addItemViewAt(int position) {
        if (isDismiss) {
            HwLog.warn(TAG, "addItemView dialog is dismiss");
            return;
        }
        // The icon keeps its list position, which comes back through onItemClick as the new
        // selection.
        MultiLayoutViewInfo multiLayoutViewInfo = mMultiLayoutList.get(position);
        MultiBusinessItemView businessItem = new MultiBusinessItemView(mContext, multiLayoutViewInfo, position);
        setItemClickListener(businessItem);
        mItemViews.add(businessItem);
        mDeviceListLayout.addView(businessItem);
        HwLog.info(TAG, "addItemView success deviceName = " + multiLayoutViewInfo.getDeviceName());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addItemView() {
        if (isDismiss) {
            HwLog.warn(TAG, "addItemView dialog is dismiss");
            return;
        }
        if (mMultiLayoutList == null || mMultiLayoutList.isEmpty()) {
            HwLog.warn(TAG, "multiLayoutList is empty");
            return;
        }
        // A single entry needs no icon row, so it is hidden and no icons are created.
        if (mMultiLayoutList.size() == ONLY_ONE_ITEM) {
            mTopScrollView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < mMultiLayoutList.size(); i++) {
            int position = i;
            // Entry i is added after 350 × i ms, so three devices appear at 0, 350 and 700 ms;
            // each add rechecks isDismiss.
            mHandler.postDelayed(() -> addItemViewAt(position), ADD_ITEM_DELAY_TIME * i);
        }
    }

    private void setItemClickListener(MultiBusinessItemView businessItemView) {
        if (businessItemView == null) {
            HwLog.warn(TAG, "setItemClickListener businessItemView is null");
            return;
        }
        // Icon clicks switch the card, and an icon's removeItem callback removes every icon with
        // that device id from the row.
        businessItemView.setOnItemClickListener(new MultiBusinessItemView.OnItemClickListener() {
            @Override
            public void onItemClick(MultiBusinessItemView view, int position) {
                itemClick(position);
            }

            @Override
            public void removeItem(String deviceId) {
                removeDeviceItem(deviceId);
            }
        });
    }

    private void setOnRemoteViewUpdateListener() {
        // The listener is set on a shared singleton, so the layout that registered last receives
        // the updates.
        MultiBusinessUtils.getInstance().setMultiRemoteViewsUpdateListener(new IMultiRemoteViewsUpdateListener() {
            @Override
            public void removeCurrentRemoteView(String deviceId) {
                // 超级终端处理多设备下外设断开连接场景
                HwLog.info(TAG, "superTerminal deal with multi business device offline");
                // The call comes on a binder thread: the dialog's views change on the UI thread.
                ThreadPoolManager.getInstance().getUiHandler().post(() -> removeViewByDeviceId(deviceId));
            }

            @Override
            public void updateRemoteViews(String deviceId) {
                // RemoteViews are applied on the calling thread; only the container swap is posted
                // to the UI handler in updateView.
                updateView(deviceId);
            }
        });
    }

    private void showItemCard() {
        // 点击item缩放动画
        AnimatorSet scalePressAnimatorSet = new AnimatorSet();
        // Bounce from 1 down to 0.9 and back over 400 ms, started before the bounds check, so it
        // plays even when no swap follows.
        ObjectAnimator scalePressXObjectAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleX", CONTROL_N, CONTROL_M, CONTROL_N);
        ObjectAnimator scalePressYObjectAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleY", CONTROL_N, CONTROL_M, CONTROL_N);
        scalePressAnimatorSet.setDuration(ADD_ITEM_SCALE_TIME);
        scalePressAnimatorSet.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.FRICTION_CURVE));
        scalePressAnimatorSet.playTogether(scalePressXObjectAnim, scalePressYObjectAnim);
        scalePressAnimatorSet.start();
        if (mSelectPosition > mMultiLayoutList.size() - 1) {
            return;
        }
        MultiLayoutViewInfo viewInfo = mMultiLayoutList.get(mSelectPosition);
        if (viewInfo == null) {
            return;
        }
        // 淡出上一次选中的卡片
        // 获取上一次选中位置
        int removePosition = viewInfo.getSelectPosition();
        HwLog.info(TAG, "mSelectPosition = " + mSelectPosition + " removePosition = " + removePosition);
        MultiLayoutViewInfo dataInfo = mMultiLayoutList.get(removePosition);
        View itemView = dataInfo.getView();
        ObjectAnimator hideAlphaAnim = ObjectAnimator.ofFloat(itemView, "alpha", IMAGE_NO_ALPHA, BACK_ZERO_ALPHA);
        hideAlphaAnim.setDuration(SINGLE_CARD_ALPHA_TIME);
        hideAlphaAnim.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.SHARP_CURVE));
        hideAlphaAnim.start();
        // Once the fade ends, the old view leaves the container and the close broadcast is sent.
        hideAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                mMutilateDeviceLayout.removeView(itemView);
                sendStateChangeReceiver(dataInfo, false);
            }
        });

        // 延时后新卡片透明度从0.33过渡到1
        mHandler.postDelayed(() -> fadeInItemView(viewInfo), ADD_ITEM_ALPHA_TIME);
    }

    private void startEnterAnimation() {
        // Becomes visible only now, so the card is never seen at full size before the animation
        // grows it from 0.85 to 1.
        mItemLayout.setVisibility(View.VISIBLE);
        // 从0.85缩放回到1的动画
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        // The custom curve is attached to the whole set, which also gets the 250 ms duration.
        PathInterpolator springInterpolator = new PathInterpolator(CONTROL_X, CONTROL_Y, CONTROL_Z, CONTROL_N);
        ObjectAnimator enterScaleXAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleX", CONTROL_F, CONTROL_N);
        ObjectAnimator enterScaleYAnim = ObjectAnimator.ofFloat(mItemLayout, "scaleY", CONTROL_F, CONTROL_N);
        enterAnimatorSet.setDuration(SINGLE_CARD_SCALE_TIME);
        enterAnimatorSet.setInterpolator(springInterpolator);
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(mItemLayout, "alpha", BACK_ZERO_ALPHA, IMAGE_NO_ALPHA);
        alphaObjectAnimator.setDuration(SINGLE_CARD_ALPHA_TIME);
        alphaObjectAnimator.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.SHARP_CURVE));
        enterAnimatorSet.playTogether(enterScaleXAnim, enterScaleYAnim, alphaObjectAnimator);
        enterAnimatorSet.start();
        HwLog.info(TAG, "startEnterAnimation");
    }

    private void unregisterReceivers() {
        try {
            HwLog.info(TAG, "unregisterReceivers");
            if (mScreenOffReceiver != null) {
                // Unregisters through the application context; a receiver that is not registered
                // throws IllegalArgumentException, which is logged.
                AppContextUtil.getContext().unregisterReceiver(mScreenOffReceiver);
            }
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unregisterReceivers failed.", e);
        }
    }

    private void updateCardView(int position, boolean isClick) {
        try {
            // isClick chooses the path: a click goes through the delayed swap with animations,
            // while the first load adds the view immediately. IllegalStateException, such as
            // adding a view that already has a parent, is only logged.
            if (isDismiss) {
                HwLog.warn(TAG, "setVisibleCard dialog is dismiss");
                return;
            }
            if (mMultiLayoutList == null || mMultiLayoutList.isEmpty()) {
                HwLog.warn(TAG, "multiLayoutList is empty");
                return;
            }
            if (position > mMultiLayoutList.size() - 1) {
                return;
            }
            MultiLayoutViewInfo viewInfo = mMultiLayoutList.get(position);
            if (isClick) {
                clickUpdateCardView(viewInfo);
            } else {
                firstUpdateCardView(viewInfo);
            }
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "initFistLoadView fail");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateMultiCardView(String deviceId) {
        for (int index = 0; index < mMultiLayoutList.size(); index++) {
            MultiLayoutViewInfo viewInfo = mMultiLayoutList.get(index);
            if (!Objects.equals(viewInfo.getDeviceId(), deviceId)) {
                continue;
            }
            HwLog.info(TAG, "updateMultiCardView deviceName = " + viewInfo.getDeviceName());
            // If the device's entry is the one currently shown, both its icon and its card are
            // replaced; otherwise only the icon state changes. Only the first matching entry is
            // handled.
            if (index == viewInfo.getSelectPosition()) {
                removeIconItem(index);
            } else {
                removeIcon(index);
            }
            break;
        }
    }

    private void updateTopItemView(boolean isClick, boolean isRemove, int removePosition) {
        if (mItemViews == null || mItemViews.isEmpty()) {
            HwLog.warn(TAG, "itemViews is empty");
            return;
        }
        for (MultiBusinessItemView businessItem : mItemViews) {
            // Every icon receives the same flags, the current selection and the removed or
            // previous position, and decides its own state from them.
            businessItem.updateSelection(isClick, isRemove, mSelectPosition, removePosition);
        }
    }

    private void updateView(String deviceId) {
        MultiBusinessRemoteViewInfo info = MultiBusinessUtils.getInstance().getRemoteView(deviceId);
        if (mMultiLayoutList == null) {
            return;
        }
        // Every entry with a matching id receives the freshly applied view.
        for (MultiLayoutViewInfo data : mMultiLayoutList) {
            if (!deviceId.equals(data.getDeviceId())) {
                continue;
            }
            updateView(info, data);
        }
    }

    private void updateView(MultiBusinessRemoteViewInfo remoteViewInfo, MultiLayoutViewInfo dataInfo) {
        if (remoteViewInfo == null || remoteViewInfo.getRemoteViews() == null) {
            return;
        }
        // Each update inflates a new view, and the entry keeps it, so a later switch shows the
        // latest content.
        View view = remoteViewInfo.getRemoteViews().apply(mContext, null);
        dataInfo.setView(view);
        updateView(dataInfo, view);
    }

    private void updateView(MultiLayoutViewInfo oldDataInfo, View view) {
        // The swap is posted to the UI thread; refreshRemoteView rechecks the selection when it
        // runs.
        ThreadPoolManager.getInstance().getUiHandler().post(() -> refreshRemoteView(oldDataInfo, view));
    }

    private void clickUpdateCardView(MultiLayoutViewInfo viewInfo) {
        // The 200 ms delay lets the icon click feedback play before the card switches.
        mHandler.postDelayed(() -> updateCardAfterClick(viewInfo), CLICK_DELAY_ANIMATION_TIME);
    }

    private void firstUpdateCardView(MultiLayoutViewInfo viewInfo) {
        // The container is cleared first; if the entry has no view, it stays empty and no open
        // broadcast is sent.
        mMutilateDeviceLayout.removeAllViews();
        View remoteView = viewInfo.getView();
        if (remoteView == null) {
            HwLog.warn(TAG, "view is null");
            return;
        }
        mMutilateDeviceLayout.addView(remoteView);
        sendStateChangeReceiver(viewInfo, true);
    }

    private void fadeInItemView(MultiLayoutViewInfo viewInfo) {
        if (isDismiss) {
            HwLog.warn(TAG, "dialog is dismiss");
            return;
        }
        View removeView = viewInfo.getView();
        if (removeView == null) {
            HwLog.warn(TAG, "view is null");
            return;
        }
        // Removing and then re-adding the view detaches it from any earlier parent and puts it on
        // top before it fades from 0.33 to 1 over 100 ms.
        mMutilateDeviceLayout.removeView(removeView);
        removeView.setAlpha(IMAGE_START_ALPHA);
        mMutilateDeviceLayout.addView(removeView);
        ObjectAnimator showAlphaAnim = ObjectAnimator.ofFloat(removeView, "alpha", IMAGE_START_ALPHA, IMAGE_NO_ALPHA);
        showAlphaAnim.setDuration(ADD_ITEM_ALPHA_TIME);
        showAlphaAnim.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.SHARP_CURVE));
        showAlphaAnim.start();
        sendStateChangeReceiver(viewInfo, true);
    }

    /**
     * 点击设备后切换卡片
     *
     * @param dataInfo MultiLayoutViewInfo
     */
    private void updateCardAfterClick(MultiLayoutViewInfo dataInfo) {
        if (isDismiss) {
            HwLog.warn(TAG, "dialog is dismiss");
            return;
        }
        showItemCard();
        // The icons refresh with the new selection and with the entry's previous position as the
        // removed position.
        updateTopItemView(true, false, dataInfo.getSelectPosition());
    }

    private void updateCardAfterRemove(int position) {
        if (isDismiss) {
            HwLog.warn(TAG, "dialog is dismiss");
            return;
        }
        if (mMultiLayoutList == null || mMultiLayoutList.isEmpty()) {
            HwLog.warn(TAG, "multiLayoutList is empty");
            return;
        }
        // showItemCard reads the neighbour selection that removeIconItem set 50 ms earlier.
        showItemCard();
        HwLog.info(TAG, "remove icon item");
        updateTopItemView(false, true, position);
    }

    /**
     * 屏幕息屏，退出多设备弹窗广播
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        /**
         * Every registered action is handled the same way, so the intent's action is never
         * inspected.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "screenOffReceiver screen off");
            dismissDialog();
        }
    }

    /**
     * 信息卡片监听
     */
    public interface OnDeviceBusinessListener {
        /**
         * Called once, at the end of the exit animation, after the card container has been
         * cleared.
         */
        void removeView();
    }
}

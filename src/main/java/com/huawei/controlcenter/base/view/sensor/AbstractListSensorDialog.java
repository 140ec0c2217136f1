/*
 * A base dialog that shows a header, then either a device list or a no-device tips panel, then a
 * bottom area, and sizes and places itself from its measured content. initFrameLayout binds the
 * views, inflates the subclass header and bottom layouts, wires a CategoryListViewAdapter to the
 * recycler, records the screen's long and short sides, and then calls the subclass hook. When the
 * adapter reports an item change, the dialog recomputes its target rectangle and animates to it.
 * Height is the measured content clamped between a minimum and a maximum, and position depends on
 * pad mode, foldable state, orientation and sensor support.
 */
package com.huawei.controlcenter.base.view.sensor;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.recyclerview.CategoryListViewAdapter;
import com.huawei.controlcenter.base.view.recyclerview.LineItemDecoration;
import com.huawei.controlcenter.base.view.recyclerview.RecyclerViewLinearLayoutManager;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwscrollbarview.widget.ScrollbarHelper;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import huawei.android.widget.ScrollView;
import huawei.android.widget.columnsystem.HwColumnSystem;

/**
 * dialog 基类
 *
 */
public abstract class AbstractListSensorDialog extends AbstractTranspositionSensorDialog {
    private static final String TAG = AbstractListSensorDialog.class.getSimpleName();

    /**
     * Minimum dialog height in dp, converted to pixels by getDialogMinHeight.
     */
    private static final int MIN_HEIGHT_DP = 220;

    /**
     * Fraction of the short screen side, less the status bar, used as the maximum height in
     * landscape or pad mode.
     */
    private static final float NORMAL_SCREEN_FULL_RADIUS = 0.9f;

    private RelativeLayout mMainView;

    private FrameLayout mHeaderContainer;

    private FrameLayout mListLayout;

    private HwRecyclerView mRecyclerView;

    // 内容布局
    private FrameLayout mBottomContainer;

    private CategoryListViewAdapter mCategoryListViewAdapter;

    /**
     * Longer screen side in pixels, whatever the current orientation; set in initFrameLayout.
     */
    private int mScreenHeight;

    /**
     * Shorter screen side in pixels; the layout rectangles choose which side is horizontal from
     * the mode.
     */
    private int mScreenWidth;

    private FrameLayout mNoDeviceTipsLayout;

    private HwScrollbarView mNoDeviceTipsScrollBar;

    private ScrollView mNoDeviceTipsScrollview;

    private HwTextView mNoDeviceTipsTitle;

    private HwTextView mNoDeviceTipsContent;

    private LinearLayout mNoDeviceTipsContentLayout;

    /**
     * item变化动画
     */
    private AnimatorSet mItemChangeAnimatorSet;

    /**
     * 构造函数
     * @param context context
     * @param isPadShowMiddle 是否是pad上显示中间
     */
    public AbstractListSensorDialog(Context context, boolean isPadShowMiddle) {
        super(context, isPadShowMiddle);
    }

    /**
     * Cancels a resize that is still running so two animations do not drive the view at once, then
     * animates mMainView to the rectangle computed from the current content. Only the child
     * animators of the resize set are reused, inside a fresh set.
     */
    private void doItemChangeAnimation() {
        if (mItemChangeAnimatorSet != null && mItemChangeAnimatorSet.isRunning()) {
            mItemChangeAnimatorSet.cancel();
        }
        mItemChangeAnimatorSet = new AnimatorSet();

        // 动态修改dialog高度
        Rect sensorRect = getCalDisplayRect();
        AnimatorSet resizeAnimatorSet = getResizeAnimatorSet(sensorRect, mMainView);
        mItemChangeAnimatorSet.playTogether(resizeAnimatorSet.getChildAnimations());

        // 执行动画
        mItemChangeAnimatorSet.start();
    }

    private int getColumnSuggestWidth() {
        return new HwColumnSystem(getContext(), 12).getSuggestWidth();
    }

    /**
     * Sums the measured heights of the header, middle and bottom. When the tips panel is visible,
     * its content layout supplies the middle height; otherwise the recycler is remeasured at its
     * current width with an unspecified height, so it reports its full content height. Phones at a
     * font scale of 1.45 or more get extra padding, made of two margins whose size differs per
     * branch.
     */
    private int getDialogHeight() {
        int headerHeight = mHeaderContainer.getMeasuredHeight();
        int contentHeight = mBottomContainer.getMeasuredHeight();
        float fontScale = getResources().getConfiguration().fontScale;
        int totalHeight;
        if (mNoDeviceTipsLayout.getVisibility() == View.VISIBLE) {
            int noDeviceTipsContentHeight = mNoDeviceTipsContentLayout.getMeasuredHeight();
            int paddingOffset = 0;
            if (UiUtil.isPhone() && fontScale >= 1.45f) {
                paddingOffset = 2 * getContext().getResources().getDimensionPixelSize(R.dimen.layout_margin_16);
            }
            totalHeight = headerHeight + noDeviceTipsContentHeight + contentHeight + paddingOffset;
        } else {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    mRecyclerView.getWidth(), View.MeasureSpec.EXACTLY);
            // A spec of 0 is UNSPECIFIED mode with size 0, so the list is not capped by the
            // dialog's current height.
            int heightSpec = 0;
            mRecyclerView.measure(widthSpec, heightSpec);
            totalHeight = headerHeight + mRecyclerView.getMeasuredHeight() + contentHeight;
            if (UiUtil.isPhone() && fontScale >= 1.45f) {
                totalHeight += 2 * getContext().getResources().getDimensionPixelSize(R.dimen.layout_margin_12);
                HwLog.info(TAG, "getDialogHeight totalHeight = " + totalHeight + " fontScale = " + fontScale);
            }
        }

        int limitMaxDialogHeight = limitMaxDialogHeight(totalHeight);
        int limitMinDialogHeight = limitMinDialogHeight(totalHeight);
        // Content above the maximum gets the maximum; otherwise the result is at least the
        // minimum. Example: 500 px of content with a 660 px minimum and a 1704 px maximum gives
        // 660.
        return totalHeight > limitMaxDialogHeight ? limitMaxDialogHeight : limitMinDialogHeight;
    }

    /**
     * In landscape or pad mode the limit is (short side - status bar) * 0.9, truncated to int. In
     * phone portrait it is (long side - navigation bar - status bar) * 8 / 10 in integer math.
     * Example: long side 2340, navigation bar 126 and status bar 84 give 2130 * 8 / 10 = 1704.
     */
    private int getDialogMaxHeight(boolean isLand) {
        int navBarHeight = UiUtil.getNavigationBarHeight(getContext());
        int statusBarHeight = UiUtil.getStatusBarHeight(getContext());

        return isLand || UiUtil.isPadMode() ? (int) ((mScreenWidth - statusBarHeight) * NORMAL_SCREEN_FULL_RADIUS)
                : (mScreenHeight - navBarHeight - statusBarHeight) * 8 / 10;
    }

    /**
     * 获取dialog最小高度
     * @return min dialog height
     */
    private int getDialogMinHeight() {
        return ScreenUtil.convertDipToPx(getContext(), MIN_HEIGHT_DP);
    }

    /**
     * Centres a rectangle of column width and computed dialog height. In landscape the long side
     * is the horizontal extent; in portrait it also is when sensor events are supported, otherwise
     * the short side is. Example: long side 2560, short side 1600, width 800 and height 600 in
     * landscape give left 880 and top 500.
     */
    private Rect getPadLayoutRect(boolean isLand) {
        Rect segmentRect = new Rect();

        int width = getColumnSuggestWidth();
        int height = getDialogHeight();
        if (isLand) {
            segmentRect.left = (mScreenHeight - width) / 2;
            segmentRect.top = (mScreenWidth - height) / 2;
        } else {
            segmentRect.left = ((isSupportSensorEvent() ? mScreenHeight : mScreenWidth) - width) / 2;
            segmentRect.top = ((isSupportSensorEvent() ? mScreenWidth : mScreenHeight) - height) / 2;
        }

        segmentRect.right = segmentRect.left + width;
        segmentRect.bottom = segmentRect.top + height;
        return segmentRect;
    }

    /**
     * In landscape the rectangle is centred, using the long side horizontally unless sensor events
     * are supported, in which case the short side is horizontal. In portrait it is centred
     * horizontally, and its bottom sits above the navigation bar by the dialog bottom margin.
     */
    private Rect getPhoneLayoutRect(boolean isLand) {
        Rect segmentRect = new Rect();

        int width = getColumnSuggestWidth();
        int height = getDialogHeight();
        if (isLand) {
            segmentRect.left = ((isSupportSensorEvent() ? mScreenWidth : mScreenHeight) - width) / 2;
            segmentRect.top = ((isSupportSensorEvent() ? mScreenHeight : mScreenWidth) - height) / 2;
        } else {
            segmentRect.left = (mScreenWidth - width) / 2;
            segmentRect.top = mScreenHeight - UiUtil.getNavigationBarHeight(getContext()) - height
                    - getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_dialog_bottom);
        }

        segmentRect.right = segmentRect.left + width;
        segmentRect.bottom = segmentRect.top + height;
        return segmentRect;
    }

    /**
     * Checks the smart-collaboration display first, then the device-plus display, and falls back
     * to the default tip text.
     */
    private static int getSearchDeviceTipsResId() {
        if (UiUtil.isDisplaySmartCollaboration()) {
            return R.string.smart_collaboration_dialog_content_make_sure_bluetooth_wifi_is_on;
        } else if (UiUtil.isDisplayDevicePlus()) {
            return R.string.dialog_content_make_sure_bluetooth_wifi_is_on_oversea;
        } else {
            return R.string.dialog_content_make_sure_bluetooth_wifi_is_on;
        }
    }

    private void initNoDeviceTips() {
        mNoDeviceTipsLayout = (FrameLayout) findViewById(R.id.no_device_tips_layout);
        mNoDeviceTipsScrollview = (ScrollView) findViewById(R.id.no_device_tips_scrollview);
        mNoDeviceTipsContentLayout = (LinearLayout) findViewById(R.id.no_device_tips_content_layout);
        mNoDeviceTipsScrollBar = (HwScrollbarView) findViewById(R.id.no_device_tips_scrollbar);
        // The bottom container is bound here, so initNoDeviceTips must run before
        // loadContainerView fills that container in initFrameLayout.
        mBottomContainer = (FrameLayout) findViewById(R.id.bottom_layout);
        mNoDeviceTipsTitle = (HwTextView) findViewById(R.id.no_device_search_device_title);
        mNoDeviceTipsContent = (HwTextView) findViewById(R.id.no_device_search_device_tips);
        mNoDeviceTipsTitle.setText(R.string.device_list_search_devices);
        int searchDeviceTipsResId = getSearchDeviceTipsResId();
        mNoDeviceTipsContent.setText(HiPlayApplication.getContext().getString(searchDeviceTipsResId));
        // Pairs the tips scroll view with its scrollbar view through the UI kit helper.
        ScrollbarHelper.bindScrollView(mNoDeviceTipsScrollview, mNoDeviceTipsScrollBar);
    }

    /**
     * Inflates without a parent, so the layout's own root params are dropped and replaced by full
     * width and content height before the view is appended to container.
     */
    private void loadContainerView(ViewGroup container, int resId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(resId, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(view, params);
    }

    @Override
    protected Rect getCalDisplayRect() {
        Rect segmentRect;
        // Pad mode and a fully opened foldable share the centred pad layout; every other case uses
        // the phone layout.
        if (UiUtil.isPadMode() || (UiUtil.isIsFoldAble() && UiUtil.isFoldingScreenFull())) {
            segmentRect = getPadLayoutRect(isLandMode());
        } else {
            segmentRect = getPhoneLayoutRect(isLandMode());
        }
        return segmentRect;
    }

    /**
     * 获取adapter实例
     * @return CategoryListViewAdapter
     */
    public CategoryListViewAdapter getCategoryListViewAdapter() {
        return mCategoryListViewAdapter;
    }

    /**
     * 获取头部
     * @return view
     */
    public View getHeadView() {
        return mHeaderContainer;
    }

    /**
     * 获取list view实例
     * @return FrameLayout
     */
    public FrameLayout getListLayout() {
        return mListLayout;
    }

    /**
     * 获取无数据布局
     * @return FrameLayout
     */
    public FrameLayout getNoDeviceTipsLayout() {
        return mNoDeviceTipsLayout;
    }

    /**
     * 获取recyclerview实例
     *
     * @return RecyclerView
     */
    public HwRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 获取旋转View
     * @return ViewGroup
     */
    @Override
    protected ViewGroup getRotationView() {
        return mMainView;
    }

    /**
     * 获取底部Layout
     * @return 底部Layout
     */
    protected abstract int getBottomResourceId();

    /**
     * 获取头布局
     * @return 头布局
     */
    protected abstract int getHeaderResourceId();

    @Override
    protected void inflateLayoutXml() {
        // The common dialog layout is inflated straight into this view, which is where
        // initFrameLayout looks up its views.
        FrameLayout.inflate(getContext(), R.layout.layout_common_list_dialog, this);
    }

    /**
     * 初始化扩展Adapter
     * @return extend adapter
     */
    protected CategoryListViewAdapter initCategoryListViewAdapter() {
        // Subclasses may override this to supply an adapter subclass; initFrameLayout calls it
        // once and keeps the result.
        return new CategoryListViewAdapter();
    }

    @Override
    protected void initFrameLayout() {
        mMainView = (RelativeLayout) findViewById(R.id.main_dialog_layout);
        mHeaderContainer = (FrameLayout) findViewById(R.id.header_layout);
        mListLayout = (FrameLayout) findViewById(R.id.list_layout);
        mRecyclerView = (HwRecyclerView) findViewById(R.id.recycle_list);
        initNoDeviceTips();

        loadContainerView(mHeaderContainer, getHeaderResourceId());

        // 创建并initAdapter
        mCategoryListViewAdapter = initCategoryListViewAdapter();
        // 设置item变更监听
        mCategoryListViewAdapter.setItemChangeListener(this::doItemChangeAnimation);
        mRecyclerView.setAdapter(mCategoryListViewAdapter);
        // This layout manager drops index errors during layout instead of letting them propagate.
        mRecyclerView.setLayoutManager(new RecyclerViewLinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new LineItemDecoration(getContext()));

        // item动画设置为空
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(mRecyclerView) {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                // Reports an item count of 0 on every accessibility event the list initializes.
                event.setItemCount(0);
            }
        });
        loadContainerView(mBottomContainer, getBottomResourceId());
        int screenHeight = ScreenUtil.getScreenHeight(getContext(), true);
        int screenWidth = ScreenUtil.getScreenWidth(getContext(), true);
        // The sides are normalised so that mScreenHeight is always the longer one, whatever the
        // orientation when this runs.
        mScreenHeight = Math.max(screenHeight, screenWidth);
        mScreenWidth = Math.min(screenHeight, screenWidth);
        // The subclass hook runs last, so every field set above is available to it.
        initCustomComponent();
    }

    /**
     * Called at the end of initFrameLayout, after the views, the adapter and the screen sizes are
     * set.
     */
    protected abstract void initCustomComponent();

    /**
     * 获取最大高度
     *
     * @param height height
     * @return max height
     */
    protected int limitMaxDialogHeight(int height) {
        // Clamps height down to the orientation-dependent maximum; smaller values pass through.
        int maxHeight = getDialogMaxHeight(isLandMode());
        if (height > maxHeight) {
            height = maxHeight;
        }
        return height;
    }

    /**
     * 获取最小高度
     *
     * @param height height
     * @return min height
     */
    protected int limitMinDialogHeight(int height) {
        // Clamps height up to MIN_HEIGHT_DP converted to pixels; larger values pass through.
        int minHeight = getDialogMinHeight();
        if (height < minHeight) {
            height = minHeight;
        }
        return height;
    }

}

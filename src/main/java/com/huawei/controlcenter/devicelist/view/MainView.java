/*
 * Shows a full-window overlay with a title card and a device-list card over a blurred background,
 * and decides which state the list shows. Construction inflates the layout, sizes both cards for
 * the current orientation, posts the show animation and checks login, Wi-Fi and Bluetooth before
 * asking DeviceListViewManager to start discovery. Device lists and Wi-Fi/Bluetooth changes arrive
 * through the IDeviceListView methods and are posted to the view's message queue before any child
 * view is touched. A touch outside the cards, or the release of Home or Back, routes dismissal
 * through DeviceListViewManager, and attaching or detaching the view registers or unregisters the
 * manager's broadcasts.
 */
package com.huawei.controlcenter.devicelist.view;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.HeightLimitLinearLayout;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.devicelist.model.AppRegInfo;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.presenter.DeviceListViewManager;
import com.huawei.controlcenter.devicelist.utils.ViewUtil;
import com.huawei.controlcenter.devicelist.view.base.IDeviceListView;
import com.huawei.controlcenter.fatransfer.animation.FloatDeviceListAnimation;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

public class MainView extends FrameLayout implements IDeviceListView {
    /**
     * Margin in raw screen pixels added on every side of the cards' bounding box in onTouchEvent;
     * a touch inside this margin does not dismiss the view.
     */
    private static final int AROUND_SPACE = 24;

    /**
     * Alpha out of 255 applied to both card backgrounds, so 217 leaves them about 85% opaque.
     */
    private static final int CARD_ALPHA = 217;

    private static final String TAG = MainView.class.getSimpleName();

    private static final int LOCATION_ARRAY_LENGTH = 2; // x, y

    /**
     * Supplies the ability info for the title card and the transfer scene used each time the title
     * description is refreshed.
     */
    private AppRegInfo mAppRegInfo;

    private DevicesView mDeviceListLayout;

    private LinearLayout mRootLayout;

    private TitleView mTitleLayout;

    private Context mContext;

    /**
     * Night-mode flag last seen, compared in onConfigurationChanged so the themed backgrounds are
     * rebuilt only when it flips.
     */
    private boolean mIsNightMode;

    /**
     * Value from ViewUtil.getLayoutOrientation, compared against
     * Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT in updateLayout.
     */
    private int mLayoutOrientation;

    private FloatDeviceListAnimation mAnimation;

    /**
     * mContext and mAppRegInfo are assigned before init because init reads both, and mAnimation
     * must exist before the animation that init posts runs.
     */
    public MainView(Context context, AppRegInfo appRegInfo) {
        super(context);
        mContext = context;
        mAppRegInfo = appRegInfo;
        mIsNightMode = ViewUtil.isNightMode(context);
        mAnimation = new FloatDeviceListAnimation(mContext);
        init(context);
    }

    /**
     * Hides this view at once, then lets the manager run its own dismissal.
     */
    @Override
    public void dismiss() {
        setVisibility(GONE);
        DeviceListViewManager.getInstance().dismiss();
    }

    /**
     * Only the release of Home or Back is consumed: it dismisses and returns true. A key-down, or
     * any other key, returns false without calling super, so the event is not passed to the
     * children. For example, Back down returns false and Back up dismisses.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null || event.isCanceled()) {
            HwLog.warn(TAG, "dispatchKeyEvent event is null or is canceled");
            return false;
        }

        HwLog.debug(TAG, "dispatch code:", event.getKeyCode(), "action:", event.getAction());

        boolean isActionDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) && !isActionDown) {
            HwLog.info(TAG, "dispatchKeyEvent--->dismiss view");
            DeviceListViewManager.getInstance().dismiss();
            return true;
        }

        HwLog.debug(TAG, "stop dispatch to child");
        return false;
    }

    /**
     * 加载动画入口
     *
     * @param isShowAnim 当前是否为显示状态
     * @param listener 动画监听回调
     */
    public void doLoadAnimation(boolean isShowAnim, AnimatorListenerAdapter listener) {
        // Posting runs the animation in a later message, so when init calls this it runs only
        // after the constructor has returned rather than inside it.
        post(() -> startDeviceListAnimation(isShowAnim, listener));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, " onAttachedToWindow");
        DeviceListViewManager.getInstance().registerBroadcasts();
    }

    /**
     * A night-mode flip rebuilds the card backgrounds and reapplies the orientation layout. The
     * layout is then applied again when the orientation changed, and on foldable devices after
     * every configuration change, even if the orientation is the same.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newMode = ViewUtil.isNightMode(mContext);
        HwLog.info(TAG, "onConfigurationChanged,newMode:", newMode, ",oldMode:", mIsNightMode);
        if (newMode != mIsNightMode) {
            mIsNightMode = newMode;
            adapterNightMode();
            onOrientationChanged(mLayoutOrientation);
        }
        final int orientation = ViewUtil.getLayoutOrientation(newConfig.orientation);
        if (orientation != mLayoutOrientation || ViewUtil.isFoldAble()) {
            mLayoutOrientation = orientation;
            onOrientationChanged(orientation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, " onDetachedFromWindow");
        DeviceListViewManager.getInstance().unregisterBroadcasts();
    }

    /**
     * On ACTION_DOWN this builds a screen-space rectangle from the leftmost to the rightmost card
     * edge and from the title's top to the list's bottom, grown by AROUND_SPACE. Raw coordinates
     * are used so they match getLocationOnScreen. Example: title at (100,200) 500 wide, list at
     * (100,300) 500 wide and 400 tall gives left 76, top 176, right 624, bottom 724, so a touch at
     * (50,400) dismisses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Dismiss the view when the touch lands outside the cards area (plus a small margin).
            int[] titleViewPos = new int[LOCATION_ARRAY_LENGTH];
            mTitleLayout.getLocationOnScreen(titleViewPos);
            int[] cardListViewPos = new int[LOCATION_ARRAY_LENGTH];
            mDeviceListLayout.getLocationOnScreen(cardListViewPos);

            int startX = Math.min(titleViewPos[0], cardListViewPos[0]);
            int endX = Math.max(titleViewPos[0] + mTitleLayout.getWidth(),
                    cardListViewPos[0] + mDeviceListLayout.getWidth());

            RectF cancelTouchRect = new RectF();
            cancelTouchRect.left = startX - AROUND_SPACE;
            cancelTouchRect.top = titleViewPos[1] - AROUND_SPACE;
            cancelTouchRect.right = endX + AROUND_SPACE;
            cancelTouchRect.bottom = cardListViewPos[1] + mDeviceListLayout.getHeight() + AROUND_SPACE;

            if (!cancelTouchRect.contains(ev.getRawX(), ev.getRawY())) {
                DeviceListViewManager.getInstance().dismiss();
            }
        }
        // The event still goes to FrameLayout, so the return value is its default even when a
        // dismissal was triggered.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWifiBtStateChanged() {
        // Re-runs the login, Wi-Fi and Bluetooth checks on the view's queue, because the broadcast
        // may arrive outside the view's thread.
        post(this::recheckConditions);
    }

    @Override
    public void setMoreDevices(List<DeviceItem> deviceInfoList) {
        post(() -> applyMoreDevices(deviceInfoList));
    }

    @Override
    public void setMyDevices(List<DeviceItem> deviceInfoList) {
        post(() -> applyMyDevices(deviceInfoList));
    }

    /**
     * Builds a context themed with the fixed theme id so the card drawables resolve against it.
     * mutate() gives each background its own state, so setting the alpha does not change other
     * drawables that share the resource.
     */
    private void adapterNightMode() {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(getContext(), 33947656);
        mTitleLayout.setBackground(themeContext.getDrawable(R.drawable.device_layout_bg));
        mDeviceListLayout.setBackground(themeContext.getDrawable(R.drawable.device_layout_bg));
        mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
        mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
        mTitleLayout.adapterNightMode();
        mDeviceListLayout.adapterNightMode();
    }

    /**
     * Runs through post from loadBlurredBackground, so the background is set on the view's thread.
     */
    private void applyBackground(Context context, Bitmap bitmap) {
        setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * Switches to SEARCHING only when both lists are null or empty. It never switches to
     * DEVICE_LIST, so a non-empty "more" list alone leaves the current state unchanged.
     */
    private void applyMoreDevices(List<DeviceItem> deviceInfoList) {
        mDeviceListLayout.setMoreDevices(deviceInfoList);
        if ((deviceInfoList == null || deviceInfoList.isEmpty()) && mDeviceListLayout.isMyDevicesEmpty()) {
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.SEARCHING);
        }
    }

    /**
     * The title description is refreshed first. An empty or null list together with an empty
     * "more" list gives SEARCHING; any other case gives DEVICE_LIST.
     */
    private void applyMyDevices(List<DeviceItem> deviceInfoList) {
        mDeviceListLayout.setMyDevices(deviceInfoList);
        mTitleLayout.setContinueDescribe(mAppRegInfo.getTransferScene(), deviceInfoList);
        if ((deviceInfoList == null || deviceInfoList.isEmpty()) && mDeviceListLayout.isMoreDevicesEmpty()) {
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.SEARCHING);
        } else {
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.DEVICE_LIST);
        }
    }

    /**
     * Order matters: the background blur starts on a pool thread before inflation, inflation must
     * come before findViewById, and the cards must be found before orientation layout, the posted
     * animation and checkConditions use them.
     */
    private void init(Context context) {
        takeBackground();
        inflate(context, R.layout.device_list_main, this);
        setWillNotDraw(true);
        UiUtil.setDefaultDisplay(context);

        mRootLayout = findViewById(R.id.root_device_layout);
        mTitleLayout = findViewById(R.id.title_layout);
        mDeviceListLayout = findViewById(R.id.device_list_layout);

        mTitleLayout.initAbilityInfo(mAppRegInfo);

        mLayoutOrientation = ViewUtil.getLayoutOrientation(
                mContext.getResources().getConfiguration().orientation);
        onOrientationChanged(mLayoutOrientation);
        doLoadAnimation(true, null);
        checkConditions();
    }

    /**
     * Runs on a ThreadPoolManager thread, so the blurred bitmap is built off the view's thread and
     * only handed back through post to be set.
     */
    private void loadBlurredBackground(Context context) {
        HwLog.debug(TAG, "set bg start");
        Bitmap bitmap = BlurUtil.getMaskedBackground(BlurUtil.getBlurBg());
        post(() -> applyBackground(context, bitmap));
        HwLog.debug(TAG, "set bg finish");
    }

    private void onOrientationChanged(int layoutOrientation) {
        updateLayout(layoutOrientation);

        mTitleLayout.onOrientationChanged(layoutOrientation);
    }

    private void recheckConditions() {
        checkConditions();
    }

    /**
     * If discovery is already running it is left alone, so repeated checks, such as one after each
     * Wi-Fi or Bluetooth broadcast, neither restart it nor reset the list to SEARCHING.
     */
    private void searchDevices() {
        if (DeviceListViewManager.getInstance().isDiscoveryStarted()) {
            HwLog.warn(TAG, "searchDevices, discovery started before");
        } else {
            HwLog.warn(TAG, "searchDevices, start");
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.SEARCHING);
            DeviceListViewManager.getInstance().startDiscoveryDevices();
        }
    }

    private void startDeviceListAnimation(boolean isShowAnim, AnimatorListenerAdapter listener) {
        mAnimation.startDeviceListLayoutAnimation(mDeviceListLayout, mTitleLayout,
            mDeviceListLayout, isShowAnim, listener);
    }

    private void takeBackground() {
        // The application context is captured here and used for the background's resources on the
        // pool thread.
        Context context = HiPlayApplication.getContext();
        ThreadPoolManager.getInstance().executeRunnable(() -> loadBlurredBackground(context));
    }

    /**
     * The root orientation is set first, then the card parameters. A value other than landscape or
     * portrait is logged, and the card parameters are left as they were.
     */
    private void updateLayout(int layoutOrientation) {
        if (mDeviceListLayout == null || mTitleLayout == null) {
            HwLog.error(TAG, "updateLayout, mDeviceListLayout or mTitleLayout is null");
            return;
        }
        updateRootLayout(layoutOrientation);
        if (layoutOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateLayoutForLand();
        } else if (layoutOrientation == Configuration.ORIENTATION_PORTRAIT) {
            updateLayoutForPortrait();
        } else {
            HwLog.error(TAG, "orientation invalid, orientation:", layoutOrientation);
        }
    }

    /**
     * Both cards get the same width and the landscape height. The width is three columns plus
     * three gutters, for example column 100 and gutter 24 give 372. Pad and foldable devices use
     * ViewUtil.getCardWidth instead. The title's end margin of one gutter separates the cards side
     * by side.
     */
    private void updateLayoutForLand() {
        HwLog.info(TAG, "updateLayoutForLand");
        if (mDeviceListLayout == null || mTitleLayout == null) {
            HwLog.error(TAG, "updateLayoutForLand, mDeviceListLayout or mTitleLayout is null");
            return;
        }

        HwColumnSystem hwColumnSystem = ViewUtil.getHwColumnSystem(mContext, 3);
        int deviceListColumn = hwColumnSystem.getTotalColumnCount();
        int columnWidth = (int) hwColumnSystem.getSingleColumnWidth();
        int gutterWidth = hwColumnSystem.getGutter();
        int cardWidth = (columnWidth + gutterWidth) * 3;
        if (UiUtil.isPadMode() || ViewUtil.isFoldAble()) {
            cardWidth = ViewUtil.getCardWidth(mContext, deviceListColumn, columnWidth, gutterWidth);
        }

        ViewGroup.LayoutParams titleViewParams = mTitleLayout.getLayoutParams();
        if (titleViewParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleViewParams;
            params.width = cardWidth;
            params.height = (int) mContext.getResources().getDimension(R.dimen.device_list_land_height);
            params.setMarginEnd(gutterWidth);
            params.topMargin = 0;
            mTitleLayout.setPadding(mTitleLayout.getPaddingStart(), mTitleLayout.getPaddingTop(),
                mTitleLayout.getPaddingEnd(), (int) mContext.getResources().getDimension(R.dimen.layout_margin_12));
            mTitleLayout.setLayoutParams(params);
            mTitleLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mTitleLayout.invalidate();
        }

        ViewGroup.LayoutParams deviceViewParams = mDeviceListLayout.getLayoutParams();
        if (deviceViewParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceViewParams;
            params.width = cardWidth;
            params.height = (int) mContext.getResources().getDimension(R.dimen.device_list_land_height);
            // Margins from an earlier portrait pass, such as the list's top margin, are cleared
            // here.
            params.setMargins(0, 0, 0, 0);
            mDeviceListLayout.setLayoutParams(params);
            mDeviceListLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mDeviceListLayout.invalidate();
        }
    }

    /**
     * On pads and fully unfolded screens each card takes ViewUtil.getCardTypeWidth; otherwise it
     * fills the parent's width. The list gets a top margin below the title and a minimum height so
     * an empty list keeps its size.
     */
    private void updateLayoutForPortrait() {
        HwLog.info(TAG, "updateLayoutForPortrait");

        int cardWidth = ViewUtil.getCardTypeWidth(mContext, true);
        ViewGroup.LayoutParams titleViewParams = mTitleLayout.getLayoutParams();
        if (titleViewParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleViewParams;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;
            mTitleLayout.setPadding(mTitleLayout.getPaddingStart(), mTitleLayout.getPaddingTop(),
                mTitleLayout.getPaddingEnd(), (int) mContext.getResources().getDimension(R.dimen.layout_padding_16));

            if (UiUtil.isPadMode() || ViewUtil.isFoldingScreenFull()) {
                params.width = cardWidth;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTitleLayout.setLayoutParams(params);
            mTitleLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mTitleLayout.invalidate();
        }

        ViewGroup.LayoutParams deviceViewParams = mDeviceListLayout.getLayoutParams();
        if (deviceViewParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceViewParams;
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_12);
            if (UiUtil.isPadMode() || ViewUtil.isFoldingScreenFull()) {
                params.width = cardWidth;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mDeviceListLayout.setMinimumHeight((int) mContext.getResources().
                getDimension(R.dimen.device_list_min_height));
            mDeviceListLayout.setLayoutParams(params);
            mDeviceListLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mDeviceListLayout.invalidate();
        }
    }

    /**
     * After an orientation change, a HeightLimitLinearLayout root is re-initialised through its
     * init method.
     */
    private void updateRootLayout(int layoutOrientation) {
        HwLog.info(TAG, "updateRootLayout, orientation:", layoutOrientation);
        if (mRootLayout == null) {
            HwLog.info(TAG, "updateRootLayout, mRootLayout is null");
            return;
        }
        mRootLayout.setOrientation(layoutOrientation);
        if (mRootLayout instanceof HeightLimitLinearLayout) {
            ((HeightLimitLinearLayout) mRootLayout).init(mContext);
        }
    }

    /**
     * Checks run in order: login first, then Wi-Fi and Bluetooth both on, and only then discovery.
     * Each failing branch stops discovery and shows its prompt, so a later successful check starts
     * a new search through searchDevices.
     */
    public void checkConditions() {
        if (!SystemStatUtil.isHwAccountLogin()) {
            HwLog.info(TAG, "account not login");
            DeviceListViewManager.getInstance().stopDiscoveryDevices();
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.LOGIN_ACCOUNT);
        } else if (!SystemStatUtil.isWifiEnable() || !SystemStatUtil.isBtEnable()) {
            HwLog.info(TAG, " wifi or bt is closed");
            DeviceListViewManager.getInstance().stopDiscoveryDevices();
            mDeviceListLayout.updateSubViewVisibility(DeviceListViewState.OPEN_WIFI_AND_BT);
        } else {
            searchDevices();
        }
    }
}
